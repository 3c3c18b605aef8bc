/*
 * Stand-in for JIDE Docking Framework's com.jidesoft.docking.DockingManager (commercial, not on
 * Maven Central): only the members the code calls. Keeps the dockable frames by name, in the
 * order they were added.
 */
package com.jidesoft.docking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DockingManager {

	private final Map<String, DockableFrame> frames = new LinkedHashMap<>();

	public void addFrame(DockableFrame frame) {
		frames.put(frame.getName(), frame);
	}

	public List<String> getAllFrames() {
		return new ArrayList<>(frames.keySet());
	}

	public DockableFrame getFrame(String name) {
		return frames.get(name);
	}
}

/*
 * Stand-in for JIDE Docking Framework's com.jidesoft.docking.DockableFrame (commercial, not on
 * Maven Central): only the members the code calls. A named panel with a content pane, its title,
 * side-pane and tab titles, and the title-bar actions (close, floating, autohide, maximize,
 * dockable, hide-autohide), each a plain action that the docking host can bind.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

public class DockableFrame extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JPanel contentPane = new JPanel(new BorderLayout());
	private String title;
	private String sideTitle;
	private String tabTitle;
	private final Action closeAction = action("Close", () -> setVisible(false));
	private final Action floatingAction = action("Floating", null);
	private final Action autohideAction = action("Autohide", null);
	private final Action maximizeAction = action("Maximize", null);
	private final Action dockableAction = action("Dockable", null);
	private final Action hideAutohideAction = action("Hide", () -> setVisible(false));

	public DockableFrame(String name) {
		super(new BorderLayout());
		setName(name);
		this.title = name;
		add(contentPane, BorderLayout.CENTER);
	}

	private static Action action(String name, Runnable r) {
		return new AbstractAction(name) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				if (r != null) r.run();
			}
		};
	}

	public Container getContentPane() { return contentPane; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getSideTitle() { return sideTitle; }
	public void setSideTitle(String sideTitle) { this.sideTitle = sideTitle; }
	public String getTabTitle() { return tabTitle; }
	public void setTabTitle(String tabTitle) { this.tabTitle = tabTitle; }
	public Action getCloseAction() { return closeAction; }
	public Action getFloatingAction() { return floatingAction; }
	public Action getAutohideAction() { return autohideAction; }
	public Action getMaximizeAction() { return maximizeAction; }
	public Action getDockableAction() { return dockableAction; }
	public Action getHideAutohideAction() { return hideAutohideAction; }
}

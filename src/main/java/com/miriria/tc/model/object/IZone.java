package com.miriria.tc.model.object;

import java.awt.geom.Rectangle2D;

/**
 * Script view of a zone of a sample page.
 */
public interface IZone {

	String getName();

	Rectangle2D.Double getRect();
}

package com.miriria.tc.model.object;

/**
 * Where a page stands in its document; Any matches every position.
 */
public enum PagePosition {
	First,
	Middle,
	Last,
	Any
}

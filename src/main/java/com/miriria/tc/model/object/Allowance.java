package com.miriria.tc.model.object;

/**
 * Whether an input (such as a free-text reason) is allowed, not allowed or required.
 */
public enum Allowance {
	ALLOW,
	DISALLOW,
	REQUIRE
}

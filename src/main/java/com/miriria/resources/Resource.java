package com.miriria.resources;

/**
 * The resource type callers use: daltetec.util.resource.Resource (the same abstraction under its
 * older name) plus the absolute path of the resource.
 */
public interface Resource extends daltetec.util.resource.Resource {
	public String getAbsolutePath();
}

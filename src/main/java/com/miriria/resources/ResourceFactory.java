package com.miriria.resources;

/**
 * The factory under the name callers use; the scheme rules are in daltetec.util.resource.ResourceFactory.
 */
public class ResourceFactory extends daltetec.util.resource.ResourceFactory {
}

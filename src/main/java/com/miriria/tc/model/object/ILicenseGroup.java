package com.miriria.tc.model.object;

/**
 * Script view of a licence group.
 */
public interface ILicenseGroup {

	String getName();

	String getDescription();

	int getMaxUsers();
}

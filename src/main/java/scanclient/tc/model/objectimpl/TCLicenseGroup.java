/*
 * Exposes a license group's name, description and user limit through ILicenseGroup, using
 * read-only getters that delegate to the wrapped group.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.ILicenseGroup;

import scanclient.model.auth.LicenseGroup;

public class TCLicenseGroup extends TCObject<LicenseGroup> implements ILicenseGroup {


    private final LicenseGroup licenseGroup;

    public TCLicenseGroup(LicenseGroup lg, TCContext ctx) {
        super(ctx);
        this.licenseGroup = lg;
    }

	/**
	 * The base class builds equals, hashCode and toString on this, so two wrappers of the same
	 * license group compare equal.
	 */
	@Override
	public LicenseGroup getWrappedObject() {
		return this.licenseGroup;
	}

	public String getName() {
		return licenseGroup.getName();
	}
	
	public String getDescription() {
		return licenseGroup.getDescription();
	}

	public int getMaxUsers() {
		return licenseGroup.getMaxUsers();
	}

}

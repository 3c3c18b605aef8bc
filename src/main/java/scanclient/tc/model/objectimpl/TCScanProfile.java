/*
 * Wraps a ScanProfile as an IScanProfile, forwarding the name, source and custom data reads to the
 * wrapped profile.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IScanProfile;
import com.miriria.tc.model.object.ScanSource;

import scanclient.model.ScanProfile;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class TCScanProfile extends TCObject<ScanProfile> implements IScanProfile {

    private final ScanProfile scanProfile;

    TCScanProfile(ScanProfile sp, TCContext ctx) {
        super(ctx);
        this.scanProfile = sp;
    }

    @Override
    public ScanProfile getWrappedObject() { return scanProfile; }

    @Override
    public String getName() { return scanProfile.getName(); }

    @Override
    public ScanSource getSource() { return scanProfile.getSource(); }

    // Unlike the other accessors, this is not marked as an override; the bytes are whatever the
    // wrapped profile's getCustomData returns.
    public byte[] getCustomData() { return scanProfile.getCustomData(); }
}

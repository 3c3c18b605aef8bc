/*
 * Holds a named scanner setting that is marked deleted through the IDeletable flag instead of
 * being removed, and whose clone carries its own copy of the driver bytes.
 */
package scanclient.model;

import com.miriria.tc.model.object.ScanSource;

/**
 * A named scanner setting a job may allow: the paper source and the driver specific settings
 * (custom data, opaque bytes saved from the scanner driver).
 */
public class ScanProfile extends AbstractUuidEntity implements IDeletable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private ScanSource source;
    private byte[] customData;
    private boolean deleted = false;

    public ScanProfile() {
    }

    public ScanProfile(String name, ScanSource source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ScanSource getSource() {
        return source;
    }

    public void setSource(ScanSource source) {
        this.source = source;
    }

    /**
     * Hands out the stored array itself, not a copy, so changes made through it reach this
     * profile.
     */
    public byte[] getCustomData() {
        return customData;
    }

    public void setCustomData(byte[] customData) {
        this.customData = customData;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public ScanProfile clone() {
        ScanProfile p = (ScanProfile) super.clone();
        // Gives the copy its own byte array, so changing one profile's driver data cannot show up
        // in the other; null stays null.
        p.customData = customData != null ? customData.clone() : null;
        return p;
    }

    @Override
    public String toString() {
        // Null when the profile was made without a name.
        return name;
    }
}

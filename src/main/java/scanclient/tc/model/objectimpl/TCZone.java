/*
 * Wraps a Zone as an IZone, exposing its name and bounding rectangle by direct reads of the
 * wrapped zone.
 */
package scanclient.tc.model.objectimpl;

import com.miriria.tc.model.object.IZone;

import java.awt.geom.Rectangle2D;

import scanclient.model.index.Zone;

public class TCZone extends TCObject<Zone> implements IZone {

    private final Zone zone;

    public TCZone(Zone z, TCContext ctx) {
        super(ctx);
        this.zone = z;
    }

    @Override
    public Zone getWrappedObject() { return zone; }

    @Override
    public String getName() { return zone.getName(); }

    /**
     * The rectangle is taken from the zone's getRectD in double precision.
     */
    @Override
    public Rectangle2D.Double getRect() { return zone.getRectD(); }

}

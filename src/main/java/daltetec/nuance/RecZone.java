/*
 * A SimpleZone paired with the ZoneSettings used to recognise it; getZoneSettings returns that
 * object itself, not a copy.
 */
package daltetec.nuance;

import java.awt.Rectangle;

public class RecZone extends SimpleZone {

	private ZoneSettings _rs = new ZoneSettings();

	RecZone(ZoneSettings rs) {
		_rs = rs;
	}
	
	public RecZone(Rectangle rc, ZoneSettings rs) {
		super(rc);
		_rs = rs;
	}

	public ZoneSettings getZoneSettings() {
		return _rs;
	}
}

/*
 * Recognition type, zone type and filter for one zone, defaulting to RecType.Default,
 * ZoneType.Auto and a RecFilter built with false.
 */
package daltetec.nuance;

import daltetec.nuance.RecognitionSettings.RecFilter;
import daltetec.nuance.RecognitionSettings.RecType;
import daltetec.nuance.RecognitionSettings.ZoneType;

public class ZoneSettings implements Cloneable {

	private RecType _recType = RecType.Default;
	private RecFilter _recFilter = new RecFilter(false);
	private ZoneType _zoneType = ZoneType.Auto;

	public ZoneSettings() {
	}
	
	public ZoneSettings(RecType type, ZoneType zoneType, RecFilter filter) {
		_recType = type;
		_zoneType = zoneType;
		_recFilter = filter;
	}

	public RecType getType() {
		return _recType;
	}

	public void setType(RecType recType) {
		_recType = recType;
	}

	public RecFilter getFilter() {
		return _recFilter;
	}

	public void setFilter(RecFilter recFilter) {
		// Stores a clone so later changes to the caller's filter do not reach these settings; if
		// cloning fails the filter becomes null.
		try {
			_recFilter = recFilter.clone();
		} catch (CloneNotSupportedException e) {
			_recFilter = null;
		}
	}

	public ZoneType getZoneType() {
		return _zoneType;
	}

	public void setZoneType(ZoneType zoneType) {
		_zoneType = zoneType;
	}

	@Override
	protected ZoneSettings clone() throws CloneNotSupportedException {
		ZoneSettings cl = (ZoneSettings)super.clone();
		// super.clone shares the filter reference, so setFilter replaces it with a fresh copy.
		cl.setFilter(_recFilter);
		return cl;
	}
}

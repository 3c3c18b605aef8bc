package scanclient.model.index;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import scanclient.model.AbstractUuidEntity;

/**
 * A page of a form type carrying the zones of index fields. pageNumber is 1-based; -1 stands for
 * the last page and 0 for the page whose classification id equals the alias.
 */
public class SamplePage extends AbstractUuidEntity {

	private static final long serialVersionUID = -6165101993120934781L;

	private int pageNumber = 1;
	private String alias = null;
	private List<IndexZone> indexZones = new ArrayList<IndexZone>();

	public SamplePage() {
	}

	public SamplePage(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public List<IndexZone> getIndexZones() {
		return indexZones;
	}

	public void addIndexZone(IndexZone zone) {
		indexZones.add(zone);
	}

	public boolean usesRecognitionProfile(RecognitionProfile profile) {
		for (IndexZone zone : indexZones) {
			if (zone.getRecognitionProfile() != null && zone.getRecognitionProfile().equals(profile))
				return true;
		}
		return false;
	}

	/**
	 * Re-points the zones at other fields (the copies of an index class); fields not in the map
	 * stay.
	 */
	void replaceFields(Map<Field, Field> fmap) {
		for (IndexZone zone : indexZones) {
			Field f = fmap.get(zone.getField());
			if (f != null)
				zone.setField(f);
		}
	}

	@Override
	public SamplePage clone() {
		SamplePage clone = (SamplePage) super.clone();
		clone.indexZones = new ArrayList<IndexZone>(indexZones.size());
		for (IndexZone zone : indexZones)
			clone.indexZones.add(zone.clone());
		clone.replaceUseValueFrom(this);
		return clone;
	}

	@Override
	public SamplePage backup() {
		SamplePage backup = (SamplePage) super.backup();
		backup.indexZones = new ArrayList<IndexZone>(indexZones.size());
		for (IndexZone zone : indexZones)
			backup.indexZones.add(zone.backup());
		backup.replaceUseValueFrom(this);
		return backup;
	}

	/**
	 * A zone that takes its value from another zone of the page refers to that zone's copy.
	 */
	private void replaceUseValueFrom(SamplePage orig) {
		for (int i = 0; i < indexZones.size(); i++) {
			int idx = orig.indexZones.indexOf(orig.indexZones.get(i).getUseValueFrom());
			if (idx >= 0)
				indexZones.get(i).setUseValueFrom(indexZones.get(idx));
		}
	}

	public boolean equalsWithSamplePage(SamplePage sp) {
		if (sp == null)
			return false;
		if (pageNumber != sp.pageNumber || !Objects.equals(alias, sp.alias) || indexZones.size() != sp.indexZones.size())
			return false;
		for (int i = 0; i < indexZones.size(); i++) {
			if (!indexZones.get(i).equalsWithIndexZone(sp.indexZones.get(i)))
				return false;
		}
		return true;
	}
}

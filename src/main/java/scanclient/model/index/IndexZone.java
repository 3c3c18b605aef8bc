/*
 * Ties a recognition zone to the index field it fills and, optionally, to another zone whose value
 * it reuses. Clone and backup defer to the parent copies and only narrow the return type.
 * SamplePage later points useValueFrom at the matching copied zone.
 */
package scanclient.model.index;

/**
 * Zone of a sample page from which an index field is filled. useValueFrom names another zone
 * whose recognised value this zone takes.
 */
public class IndexZone extends RecognitionZone {

	private static final long serialVersionUID = 3150592800116519082L;

	private Field field = null;
	private IndexZone useValueFrom = null;

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

	public IndexZone getUseValueFrom() {
		return useValueFrom;
	}

	public void setUseValueFrom(IndexZone useValueFrom) {
		this.useValueFrom = useValueFrom;
	}

	@Override
	public IndexZone clone() {
		return (IndexZone) super.clone();
	}

	@Override
	public IndexZone backup() {
		return (IndexZone) super.backup();
	}

	public boolean equalsWithIndexZone(IndexZone zone) {
		if (!super.equalsWithRecognitionZone(zone))
			return false;
		// Fields match when they are the same object, or when both are non-null and have equal
		// names; a null on one side only is unequal.
		if (field != zone.field && (field == null || zone.field == null || !field.getName().equals(zone.field.getName())))
			return false;
		// The linked zone is compared by name only, so the comparison never walks a chain of
		// linked zones.
		return (useValueFrom == null) == (zone.useValueFrom == null)
				&& (useValueFrom == null || java.util.Objects.equals(useValueFrom.getName(), zone.useValueFrom.getName()));
	}
}

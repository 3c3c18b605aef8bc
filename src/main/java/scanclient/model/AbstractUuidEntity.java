package scanclient.model;

/**
 * Base of entities identified by a uuid. Two such entities are equal when their uuids are equal.
 * clone() gives a new entity with a fresh uuid and id 0; backup() keeps id and uuid.
 */
public abstract class AbstractUuidEntity extends AbstractUniqueEntity implements UuidEntity {
	private static final long serialVersionUID = 1L;

	private String uuid = UuidUtil.generateUuid();

	@Override
	public String getUuid() {
		return uuid;
	}

	/** Set by the persistence layer (also found by reflection in EntityPropertySetters). */
	protected void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public AbstractUuidEntity backup() {
		return (AbstractUuidEntity) super.backup();
	}

	@Override
	public AbstractUuidEntity clone() {
		AbstractUuidEntity clone = (AbstractUuidEntity) super.clone();
		clone.uuid = UuidUtil.generateUuid();
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		return UuidUtil.uuidEntitiesEqual(this, obj);
	}

	@Override
	public int hashCode() {
		return uuid != null ? uuid.hashCode() : System.identityHashCode(this);
	}
}

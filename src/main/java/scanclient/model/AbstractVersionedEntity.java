package scanclient.model;

/**
 * Base of uuid entities with a version. A clone starts at version 0, a backup keeps the version.
 */
public abstract class AbstractVersionedEntity extends AbstractUuidEntity implements VersionedEntity {
	private static final long serialVersionUID = 1L;

	private int version = 0;

	@Override
	public int getVersion() {
		return version;
	}

	/** Set by the persistence layer (also found by reflection in EntityPropertySetters). */
	protected void setVersion(int version) {
		this.version = version;
	}

	@Override
	public AbstractVersionedEntity backup() {
		return (AbstractVersionedEntity) super.backup();
	}

	@Override
	public AbstractVersionedEntity clone() {
		AbstractVersionedEntity clone = (AbstractVersionedEntity) super.clone();
		clone.version = 0;
		return clone;
	}
}

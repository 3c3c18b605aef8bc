package scanclient.model;

import java.io.Serializable;

/**
 * Base of entities with a numeric id. clone() gives a new, unsaved entity (id 0); backup() gives a
 * copy with the same identity.
 */
public abstract class AbstractUniqueEntity implements Unique, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private long id = 0;

	@Override
	public long getId() {
		return id;
	}

	/** Set by the persistence layer (also found by reflection in EntityPropertySetters). */
	protected void setId(long id) {
		this.id = id;
	}

	/**
	 * Copy with the same identity.
	 */
	public AbstractUniqueEntity backup() {
		try {
			return (AbstractUniqueEntity) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copy that is a new entity: the id is reset to 0.
	 */
	@Override
	public AbstractUniqueEntity clone() {
		AbstractUniqueEntity clone = backup();
		clone.id = 0;
		return clone;
	}
}

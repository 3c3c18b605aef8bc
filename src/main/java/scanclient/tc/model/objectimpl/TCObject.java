package scanclient.tc.model.objectimpl;

/**
 * Base class for client implementations of model object interfaces.
 * 
 * The basic idea used by most subclasses is to wrap around a "standard"
 * object, e.g. WObject, Page, WFolder, and set the model interfaces
 * (IObject, INode, IIndexObject, etc...) as the result of method calls.
 * <p>
 * The method implementation is at most a simple call to the method on the underlying object.
 *
 */
public abstract class TCObject<E> {
    protected final TCContext ctx;

    public TCObject(TCContext ctx) {
        this.ctx = ctx;
    }

    /**
     * @return the context associated with this object
     */
    public TCContext getContext() {
        return ctx;
    }

    /**
     * Get the object being wrapped by this object.
     * @return the model object being wrapped.
     */
    public abstract E getWrappedObject();

    /**
     * Delegates to {@link #getWrappedObject()}
     */
    public int hashCode() {
        // Uses only the wrapped object, so it agrees with equals. A null wrapped object gives 97 *
        // 5 = 485.
        int hash = 5;
        hash = 97 * hash + (getWrappedObject() != null ? getWrappedObject().hashCode() : 0);
        return hash;
    }

    /**
     * If the other object is of same class, uses {@link #getWrappedObject()} to compare for equality.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match. A TCNodeReviewComment and a TCNodeComment wrapping the same comment
        // are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TCObject<?> other = (TCObject<?>) obj;
        // Identity also covers both wrapped objects being null, so two wrappers of null are equal.
        if (this.getWrappedObject() == other.getWrappedObject()) {
            return true;
        }
        // From here, this side is non-null and the other may be null; the wrapped object's equals
        // decides.
        if (this.getWrappedObject() == null || !this.getWrappedObject().equals(other.getWrappedObject())) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to {@link #getWrappedObject()}
     */
    public String toString() {
        if (getWrappedObject() != null) {
            return getWrappedObject().toString();
        } else
            return super.toString();
    }
}

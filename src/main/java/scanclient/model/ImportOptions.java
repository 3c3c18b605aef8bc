package scanclient.model;

import java.io.Serializable;

/**
 * Base of the import option sets of a job (file import, e-mail import). Options have no identity
 * of their own, so a backup and a clone are both plain copies.
 */
public class ImportOptions implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    public ImportOptions backup() {
        try {
            return (ImportOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ImportOptions clone() {
        return backup();
    }
}

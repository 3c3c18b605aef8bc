/*
 * Holds one string value, stored in one of two fields according to its length. setValue puts
 * values longer than 2000 characters in valueBlob and shorter ones in valueStr. getValue merges
 * the fields back into one value. equals, hashCode and toString all go through getValue, so the
 * field a value is stored in does not affect comparison.
 */
package daltetec.util;

import scanclient.util.StringUtils;

public class StringValueEx implements Cloneable {
    private String valueStr;
    private String valueBlob;

    private StringValueEx() {
    }

    private String getValueStr() {
        return this.valueStr;
    }

    private void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }

    private String getValueBlob() {
        return this.valueBlob;
    }

    private void setValueBlob(String valueBlob) {
        this.valueBlob = valueBlob;
    }

    public StringValueEx(String value) {
        this.setValue(value);
    }

    public StringValueEx(String valueStr, String valueBlob) {
        // Rejects input where StringUtils.nullOrEmpty finds both fields non-empty. The length
        // split is not applied here, so a short value can end up in valueBlob.
        if (!StringUtils.nullOrEmpty(valueStr) && !StringUtils.nullOrEmpty(valueBlob)) {
            throw new RuntimeException("Not allowed to have non-empty strings for both valueStr and valueBlob");
        } else {
            this.valueStr = valueStr;
            this.valueBlob = valueBlob;
        }
    }

    public void setValue(String value) {
        try {
            // long values are kept in the blob field
            if (value != null && value.length() > 2000) {
                // Example: a 2001-character string goes to valueBlob and valueStr becomes null,
                // while a 2000-character string, or null, stays in valueStr and clears valueBlob.
                this.valueStr = null;
                this.valueBlob = value;
            } else {
                this.valueStr = value;
                this.valueBlob = null;
            }

        } catch (RuntimeException e) {
            throw passThrough(e);
        }
    }

    public String getValue() {
        try {
            // valueBlob wins whenever StringUtils.nullOrEmpty finds it non-empty. So new
            // StringValueEx(null, "abc") and new StringValueEx("abc") both return "abc" and are
            // equal.
            return StringUtils.nullOrEmpty(this.valueBlob) ? this.valueStr : this.valueBlob;
        } catch (RuntimeException e) {
            throw passThrough(e);
        }
    }

    public String toString() {
        return this.getValue();
    }

    public StringValueEx clone() {
        try {
            // Object.clone copies both field references, so the strings themselves are shared.
            return (StringValueEx)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public int hashCode() {
        int hash = 7;

        try {
            // The result is 37 * (259 + hash of the value), so a null value gives 9583.
            hash = 37 * hash + (this.getValue() != null ? this.getValue().hashCode() : 0);
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        try {
            hash = 37 * hash;
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        return hash;
    }

    public boolean equals(Object obj) {
        try {
            if (this == obj) {
                return true;
            }
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        try {
            if (obj == null) {
                return false;
            }
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        try {
            // Requires an exact class match, so an instance of a subclass never equals an instance
            // of this class.
            if (this.getClass() != obj.getClass()) {
                return false;
            }
        } catch (RuntimeException e) {
            throw passThrough(e);
        }

        StringValueEx other = (StringValueEx)obj;
        String value = this.getValue();
        String otherVal = other.getValue();

        try {
            if (value == null) {
                if (otherVal != null) {
                    return false;
                }
            } else if (!value.equals(otherVal)) {
                return false;
            }

            return true;
        } catch (RuntimeException e) {
            throw passThrough(e);
        }
    }

    private static RuntimeException passThrough(RuntimeException t) {
        return t;
    }
}

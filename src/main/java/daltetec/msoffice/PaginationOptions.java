/*
 * Holds a page size and orientation pair used as a cache key for paginated documents. Equality
 * compares both fields with null-safe checks, and hashCode returns a constant, so all instances
 * share one hash value. A clone is a shallow copy of both references.
 */
package daltetec.msoffice;

import com.miriria.tc.model.object.PageOrientation;
import com.miriria.tc.model.object.PageSize;

import java.util.Objects;

public class PaginationOptions implements Cloneable {
    private static final String[] messages;

    // Decodes the message table: length-prefixed chunks, each XOR-ed with a 7-value key.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int chunkLength = '\u001b';
        int pos = 0;
        while (true) {
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength));
            pos += chunkLength;
            if (pos >= packed.length())
                break;
            chunkLength = packed.charAt(pos);
            pos++;
        }
        messages = decoded;
    }

    private static String decode(String chunk) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 3;
                    break;
                case 4:
                    key = 33;
                    break;
                case 5:
                    key = 34;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private PageSize _pageSize;
    private PageOrientation _orientation;

    public PaginationOptions(PageSize pageSize, PageOrientation orientation) {
        _pageSize = pageSize;
        _orientation = orientation;
    }

    public PageSize getPageSize() {
        return _pageSize;
    }

    public PageOrientation getOrientation() {
        return _orientation;
    }

    @Override
    public int hashCode() {
        // All instances share one hash bucket, so hash-based lookups fall back to equals against
        // each entry that shares it.
        return 5; // constant; equals() decides equality
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a
        // PaginationOptions.
        if (o == null || getClass() != o.getClass()) return false;

        PaginationOptions that = (PaginationOptions) o;

        // Objects.equals counts two null page sizes as equal, and the same holds for orientations
        // below.
        if (!Objects.equals(_pageSize, that._pageSize)) return false;
        if (!Objects.equals(_orientation, that._orientation)) return false;

        return true;
    }

    @Override
    protected PaginationOptions clone() throws CloneNotSupportedException {
        // Object.clone copies the two field references, so the PageSize and PageOrientation
        // objects are shared with the original.
        return (PaginationOptions) super.clone();
    }

    @Override
    public String toString() {
        return messages[0] + _pageSize + messages[1] + _orientation + "";
    }
}

/*
 * Metadata instance owned by a file or a folder, with scope, template and type text and a
 * collection of property rows that findPropertyWithKey searches by path.
 */
package daltetec.boxcrawler.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;

@DatabaseTable(tableName = "box-metadata")
public class IT_BoxMetadata {

    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String parent;

    @DatabaseField
    public String scope;

    @DatabaseField
    public String template;

    @DatabaseField
    public String type;

    /**
     * Both owners are nullable, so a row can hang off a folder instead of a file, or the reverse.
     */
    @DatabaseField(foreign = true, canBeNull = true)
    public IT_BoxFile fileOwner;

    @DatabaseField(foreign = true, canBeNull = true)
    public IT_BoxFolder folderOwner;

    @ForeignCollectionField
    public Collection<IT_BoxMetadataProperty> properties;

    /**
     * Returns the first property in iteration order whose path equals key ignoring case (key
     * "Status" matches path "status"); a null collection or no match gives an empty Optional.
     */
    public Optional<IT_BoxMetadataProperty> findPropertyWithKey(String key) {
        if (properties == null) {
            return Optional.empty();
        } else {
            IT_BoxMetadataProperty prop = null;
            Iterator<IT_BoxMetadataProperty> it = properties.iterator();
            while (it.hasNext()) {
                IT_BoxMetadataProperty p = it.next();
                if (p.path.equalsIgnoreCase(key)) {
                    prop = p;
                    break;
                }
            }
            return Optional.<IT_BoxMetadataProperty>ofNullable(prop);
        }
    }

}

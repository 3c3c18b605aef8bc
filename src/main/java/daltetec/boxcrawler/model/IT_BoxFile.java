/*
 * ORMLite row for a crawled Box file, keyed by string id, with 404, download and processing flags
 * that default to false, linked to its parent folder and to metadata rows whose fileOwner points
 * back to it.
 */
package daltetec.boxcrawler.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "box-files")
public class IT_BoxFile {

    @DatabaseField(id = true)
    public String id;

    @DatabaseField(unique = true,canBeNull = true)
    public String downloadUuid;

    @DatabaseField
    public String name;

    @DatabaseField
    public String boxPath;

    @DatabaseField(defaultValue = "false")
    public Boolean produced404;

    @DatabaseField(defaultValue = "false")
    public Boolean downloaded;

    @DatabaseField(defaultValue = "false")
    public Boolean alredyProcessed;

    /**
     * Stored as the folder's id column, so a loaded parent carries only its id unless refreshed.
     */
    @DatabaseField(foreign = true)
    public IT_BoxFolder parent;

    @ForeignCollectionField
    public Collection<IT_BoxMetadata> metadata;

}

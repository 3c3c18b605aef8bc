/*
 * ORMLite row for a Box folder keyed by string id; its files and metadata collections are read
 * from rows whose parent or folderOwner references this folder.
 */
package daltetec.boxcrawler.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "box-folder")
public class IT_BoxFolder {

    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String name;

    @ForeignCollectionField
    public Collection<IT_BoxFile> files;

    @ForeignCollectionField
    public Collection<IT_BoxMetadata> metadata;

}

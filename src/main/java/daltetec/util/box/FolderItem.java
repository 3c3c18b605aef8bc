package daltetec.util.box;

import java.util.Map;

/**
 * A Box file, folder or web link, built from the JSON object Box returns for it.
 */
public class FolderItem {

    public enum Type {
        File, Folder, WebLink;

        static Type of(String boxType) {
            if ("file".equals(boxType)) {
                return File;
            }
            if ("folder".equals(boxType)) {
                return Folder;
            }
            if ("web_link".equals(boxType)) {
                return WebLink;
            }
            return null;
        }
    }

    private final String id;
    private final String name;
    private final String etag;
    private final Type type;
    private final Map<String, Object> parent;

    @SuppressWarnings("unchecked")
    public FolderItem(Map<String, Object> boxJson) {
        Object idObj = boxJson.get("id");
        this.id = idObj != null ? idObj.toString() : null;
        this.name = (String) boxJson.get("name");
        Object etagObj = boxJson.get("etag");
        this.etag = etagObj != null ? etagObj.toString() : null;
        this.type = Type.of((String) boxJson.get("type"));
        this.parent = (Map<String, Object>) boxJson.get("parent");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Version tag of the item, sent as If-Match on rename and delete. */
    public String getEtag() {
        return etag;
    }

    public Type getType() {
        return type;
    }

    /** JSON object of the parent folder (id, name ...), or null when Box sent none. */
    public Map<String, Object> getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return name;
    }
}

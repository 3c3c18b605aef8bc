package daltetec.util.box;

import java.io.Serializable;

/**
 * A Box user (normally an app user) the release acts as; stored as XML in the AppUser parameter.
 */
public class BoxUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;

    public BoxUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

package daltetec.util.box;

import java.util.UUID;

/**
 * Claims of the JWT assertion exchanged for a Box access token. BoxJwsFactory serializes the
 * private fields, so the field names are the claim names.
 */
public class BoxJwt {

    /** Whose token is asked for: the enterprise's service account or one (app) user. */
    public enum BoxSubType {
        Enterprise("enterprise"), User("user");

        private final String claim;

        BoxSubType(String claim) {
            this.claim = claim;
        }
    }

    private final String iss;
    private final String sub;
    private final String box_sub_type;
    private final String aud = "https://api.box.com/oauth2/token";
    private final String jti;
    private final long exp;

    /**
     * @param clientId   the app's client ID (issuer)
     * @param sub        enterprise ID or user ID, after subType
     * @param subType    kind of subject
     * @param expSeconds lifetime of the assertion from now (Box allows at most 60 s)
     */
    public BoxJwt(String clientId, String sub, BoxSubType subType, int expSeconds) {
        this.iss = clientId;
        this.sub = sub;
        this.box_sub_type = subType.claim;
        // a fresh unique id per assertion; Box refuses a jti it has seen before
        this.jti = UUID.randomUUID().toString();
        this.exp = System.currentTimeMillis() / 1000 + expSeconds;
    }
}

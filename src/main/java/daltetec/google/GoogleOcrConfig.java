package daltetec.google;

import scanclient.model.index.RecognitionProfile;
import scanclient.util.EncryptUtils;

/**
 * Google Vision settings: the API host (scheme and authority, no path) and the API key. The
 * profile holds them as google_host and google_key, the key encrypted.
 */
public class GoogleOcrConfig {
    private String host;
    private String key;

    public GoogleOcrConfig(String host, String key) {
        this.host = host;
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public String getKey() {
        return key;
    }

    public static GoogleOcrConfig getConfigFromProfile(RecognitionProfile profile) {
        return new GoogleOcrConfig(profile.getParameter("google_host"), EncryptUtils.decryptString(profile.getParameter("google_key")));
    }
}

/*
 * Holds the ABBYY connection and credential settings, built from an OCRProfile's abbyy_*
 * parameters by getConfigFromProfile. Configs are compared by value, so two built from equal
 * parameters are equal. Both engine builders call the factory method and turn its ABException into
 * an IllegalArgumentException.
 */
package daltetec.abbyy;

import java.util.Objects;

import scanclient.model.index.OCRProfile;
import scanclient.util.EncryptUtils;

public class ABEngineConfig {
    public String host;
    public String username;
    public String password;
    public String client_id;
    public String client_secret;
    public String tenant;
    /**
     * Polling interval, 2000 unless changed. It is not read from the profile, but it takes part in
     * equals and hashCode.
     */
    public int msPolling = 2000;
    public String skillId;

    /**
     * Accepts the 8-4-4-4-12 hex-digit GUID layout, with an optional opening and closing brace.
     */
    static private final String TENANT_CHECKER_REGEX = "^[{]?[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}[}]?$";

    public static ABEngineConfig getConfigFromProfile(OCRProfile profile) throws ABException {
        ABEngineConfig config = new ABEngineConfig();
        config.host = profile.getParameter("abbyy_host");
        config.username = profile.getParameter("abbyy_username");
        // The password and client secret go through EncryptUtils.decryptString; the other
        // parameters are copied as given.
        config.password = EncryptUtils.decryptString(profile.getParameter("abbyy_password"));
        config.client_id = profile.getParameter("abbyy_clientid");
        config.client_secret = EncryptUtils.decryptString(profile.getParameter("abbyy_clientsecret"));
        config.tenant = profile.getParameter("abbyy_tenant");
        config.skillId = profile.getParameter("abbyy_skillid");
        // A null or blank tenant skips the check, so only a non-blank tenant must match the
        // pattern. The untrimmed value is matched, so a tenant with surrounding spaces fails.
        if (config.tenant != null && !config.tenant.trim().isEmpty()) {
            if (!config.tenant.matches(TENANT_CHECKER_REGEX)) {
                throw new ABException("Tenant name contains invalid character(s)");
            }
        }
        return config;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ABEngineConfig that = (ABEngineConfig) o;
        return msPolling == that.msPolling &&
                Objects.equals(host, that.host) && Objects.equals(username, that.username) &&
                Objects.equals(password, that.password) &&
                Objects.equals(client_id, that.client_id) &&
                Objects.equals(client_secret, that.client_secret) &&
                Objects.equals(tenant, that.tenant) &&
                Objects.equals(skillId, that.skillId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, username, password, client_id,
                client_secret, tenant, msPolling, skillId);
    }
}

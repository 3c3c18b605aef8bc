/*
 * Holds the Hyperscience connection settings read from an OCR profile's "hs_" parameters, with the
 * token decrypted as it is read. toString hides the token, and equals and hashCode cover all five
 * fields.
 */
package daltetec.hyperscience;

import scanclient.model.index.OCRProfile;
import scanclient.util.EncryptUtils;

public class HyperscienceConfig
{
  public String url;
  public String token;
  public String flowUuid;
  public String layoutUuid;
  public boolean machineOnly = true;

  public static HyperscienceConfig getConfigFromProfile(OCRProfile profile)
  {
    HyperscienceConfig config = new HyperscienceConfig();
    config.url = profile.getParameter("hs_url");
    config.token = EncryptUtils.decryptString(profile.getParameter("hs_token"));
    // Boolean.parseBoolean returns false for a missing parameter or any text other than "true"
    // (case ignored), so the field default of true never survives this method.
    config.machineOnly = Boolean.parseBoolean(profile.getParameter("hs_machine_only"));
    config.flowUuid = profile.getParameter("hs_flow_uuid");
    config.layoutUuid = profile.getParameter("hs_layout_uuid");
    return config;
  }

  @Override
  public String toString()
  {
    // The token shows only as '***' or null, so its value does not appear in this text.
    return "HyperscienceConfig{" +
           "url='" + url + '\'' +
           ", token=" + (token != null ? "'***'" : "null") +
           ", flowUuid='" + flowUuid + '\'' +
           ", layoutUuid='" + layoutUuid + '\'' +
           ", machineOnly=" + machineOnly +
           '}';
  }

  @Override
  public boolean equals(Object o)
  {
    if(this == o) return true;
    if(!(o instanceof HyperscienceConfig that)) return false;

    if(machineOnly != that.machineOnly)
      return false;

    // url and token are dereferenced directly here and in hashCode, so both must be non-null;
    // flowUuid and layoutUuid are compared null-tolerantly.
    if(!url.equals(that.url))
      return false;
    if(!token.equals(that.token))
      return false;
    if(flowUuid != null ? !flowUuid.equals(that.flowUuid) : that.flowUuid != null) return false;
    return layoutUuid != null ? layoutUuid.equals(that.layoutUuid) : that.layoutUuid == null;
  }

  @Override
  public int hashCode()
  {
    int result = url.hashCode();
    result = 31*result+token.hashCode();
    result = 31*result + (flowUuid != null ? flowUuid.hashCode() : 0);
    result = 31*result + (layoutUuid != null ? layoutUuid.hashCode() : 0);
    result = 31*result + (machineOnly ? 1 : 0);
    return result;
  }
}

/*
 * Describes one stored data item of a node: its type, name, optional URI, data version, rotation
 * and owning batch. The nested Type enum builds storage file names from a prefix, an id and an
 * extension. getFileName uses that only when no URI is set. getResource then picks between
 * resolving the URI and building an ITFSLocalResource from the batch id and that file name. clone
 * clears the batch link, and deleteRemoteData acts only on URIs with the itfs scheme.
 */
package scanclient.model;

import com.miriria.resources.Resource;
import com.miriria.resources.ResourceFactory;

import java.net.URI;
import java.net.URISyntaxException;

import scanclient.model.meta.EntityPropertySetters;
import scanclient.util.StringUtils;

import daltetec.util.G2DUtils;
import daltetec.util.resource.ITFSLocalResource;

public class NodeMetaData extends AbstractUuidEntity{

  public enum Type {
    REGISTERED_IMAGE,
    BINARY_IMAGE,

    OCR_DATA,
    EXTRACTED_ENTITIES,
    EXTRACTION_RESPONSE,
    ALT_IMAGE,
    ORIG_IMAGE,
    CALLBACK_PAYLOAD,
    CUSTOM_DATA;

    public String getPrefix() {
      switch (this) {
        case  OCR_DATA:
          return "ocrdata-";
        case EXTRACTED_ENTITIES:
          return "entitydata-";
        case EXTRACTION_RESPONSE:
          return "rawdata-";
        case ALT_IMAGE:
        case ORIG_IMAGE:
          return "image-";
        default:
          return null;
      }
    }

    public String getExtension(){
      switch (this) {
        case OCR_DATA:
          // Yields "json", the same extension as EXTRACTED_ENTITIES.
          return ".json".substring(1);
        case EXTRACTED_ENTITIES:
          return "json";
        case EXTRACTION_RESPONSE:
          // An empty extension makes getName append no dot, so EXTRACTION_RESPONSE names have no
          // suffix.
          return "";
        case ALT_IMAGE:
        case ORIG_IMAGE:
          return "tiff";
        default:
          return null;
      }
    }
    /**
     * Joins the prefix, the id and the extension when each is non-empty: OCR_DATA with id "abc"
     * gives "ocrdata-abc.json", EXTRACTION_RESPONSE gives "rawdata-abc", and REGISTERED_IMAGE
     * (null prefix and extension) gives just "abc".
     */
    public String getName(String id){
      String prefix = getPrefix();
      String name = StringUtils.nullOrEmpty(prefix)?id:(prefix+id);
      String extension = getExtension();
      if (!StringUtils.nullOrEmpty(extension)) {
        name += "."+extension;
      }
      return name;
    }
  }
  protected String batchUuid;
  protected Type type;
  protected String name;
  protected String uri;
  protected String dataVersion;
  protected double rotation = 0.0;

  public NodeMetaData() {
    super();
  }


  public NodeMetaData(Type type, String name) {
    super();
    this.setType(type);
    this.setName(name);
  }

  public NodeMetaData(Type type, String name, Resource content, String uuid) {
    super();
    this.setType(type);
    this.setName(name);
    EntityPropertySetters.setUuid(this, uuid);
    if (content != null) {

      // Local resources leave uri unset, so getFileName and getResource later rebuild their name
      // from the type and uuid instead of a stored URI.
      if (!(content instanceof ITFSLocalResource)) {
        setUri(content.getURI().toString());
      }
    }
  }

  @Override
  public NodeMetaData clone() {
    // The copy keeps type, name, uri, version and rotation but drops batchUuid, so it must be
    // assigned to a batch separately.
    NodeMetaData other = (NodeMetaData) super.clone();
    other.batchUuid = null;
    return other;
  }

  public String getBatchUuid() {
    return batchUuid;
  }

  public void setBatchUuid(String batchUuid) {
    this.batchUuid = batchUuid;
  }

  public Type getType() {
    return type;
  }

  protected void setType(Type type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getDataVersion() {
    return dataVersion;
  }

  public void setDataVersion(String dataVersion) {
    this.dataVersion = dataVersion;
  }

  public double getRotation() {
    return rotation;
  }

  public void setRotation(double rotation) {
    this.rotation = rotation;
  }

  /**
   * Fails on a missing URI; a URI whose scheme is not itfs (compared case-insensitively) is left
   * untouched without error.
   */
  public void deleteRemoteData() throws Exception {
    if (StringUtils.nullOrEmpty(uri)) {
      throw new RuntimeException("Null URI");
    }
    URI uriObj = new URI(uri);
    if ("itfs".equals(uriObj.getScheme().toLowerCase())) {
      new ResourceFactory();
      Resource resource = ResourceFactory.getResourceForURI(uriObj);
      resource.delete();
    }
  }

  /**
   * A name can only be derived for entries without a URI; with a URI set this throws rather than
   * guessing.
   */
  public String getFileName() {
    if (StringUtils.nullOrEmpty(uri)) {
      return type.getName(getUuid());
    } else {
      throw new RuntimeException("File name cannot be determined");
    }
  }

  /**
   * Reverses Type.getName: "ocrdata-abc.json" for OCR_DATA yields "abc"; for EXTRACTION_RESPONSE
   * the suffix checked is just ".", so "rawdata-abc" keeps everything after the prefix.
   */
  private static String extractUuidFromITFSLocalResource(ITFSLocalResource res, Type type) {
    String name = res.getName();

    String prefix = type.getPrefix();
    if (prefix != null && name.startsWith(prefix)) {
      name = name.substring(prefix.length());
    }

    String extension = type.getExtension();
    if (extension != null) {
      extension = "." + extension;
      if (name.endsWith(extension)) {
        name = name.substring(0, name.length() - extension.length());
      }
    }
    return name;
  }

  public void rotate(double amount) {
    // The summed angle is passed through G2DUtils.fixRotationAngle, so repeated rotations stay
    // normalised rather than growing without bound.
    rotation = G2DUtils.fixRotationAngle(rotation + amount);
  }

  /**
   * With a URI the resource comes from ResourceFactory; otherwise a local resource is built, which
   * needs a non-zero batchId and goes through getFileName.
   */
  public Resource getResource(long batchId) {
    if (!StringUtils.nullOrEmpty(getUri())) {
      ResourceFactory resourceFactory = new ResourceFactory();
      return resourceFactory.getResourceForURI(getUri());
    } else {
      if (batchId==0) throw new RuntimeException("batchId cannot be 0");
      String fileName = getFileName();
      return new ITFSLocalResource(batchId, fileName);
    }
  }

  // Rethrows a checked exception without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}

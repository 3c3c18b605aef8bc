/*
 * Extends the engine contract with OCR of a single page resource, optionally taking a String
 * argument. It also provides a helper that serializes a page's OCR data into a new resource under
 * a fresh UUID. The nested Builder adds an OCR profile and a flag restricting the engine to
 * synchronous OCR.
 */
package daltetec.extract;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;

import java.io.IOException;
import java.io.OutputStream;

import scanclient.model.NodeMetaData;
import scanclient.model.UuidUtil;
import scanclient.model.index.OCRProfile;
import scanclient.util.Pair;

import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;

public interface ExternalOcrEngine extends ExternalEngine {
  
  public OcrPageInfo getPage(Resource pageRes) throws OcrException;

  public OcrPageInfo getPage(Resource pageRes, String extractOCR) throws OcrException;



  static <D> Pair<Resource, String> saveDataAsResource(DirResource dirResource, OcrPage ocrPage) throws IOException {
    // The same UUID names the new OCR_DATA resource and is returned, so the caller can refer to
    // the saved data later.
    String uuid = UuidUtil.generateUuid();
    Resource ocrDataRes = dirResource.getResource(NodeMetaData.Type.OCR_DATA.getName(uuid));
    // try-with-resources closes the stream even when serialize throws.
    try(OutputStream out = ocrDataRes.getOutputStream()){
      ocrPage.serialize(out);
    }
    return new Pair<>(ocrDataRes,uuid);
  }
  
  public static abstract class Builder<E extends ExternalOcrEngine> extends ExternalEngine.Builder {
    protected OCRProfile profile;
    protected boolean onlySynchronousOCR = false;
    
    public Builder(OCRProfile ocrProfile) {
      this.profile = ocrProfile;
    }
    
    /**
     * The flag can only be turned on, and the default is false.
     */
    public Builder<E> onlySynchronousOCR() {
      this.onlySynchronousOCR = true;
      return this;
    }
    
    /**
     * Narrows the generic build to E, the concrete engine type.
     */
    @Override
    public abstract E build();
  }
  
}

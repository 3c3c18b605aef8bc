/*
 * Defines engines that extract entities from an ordered list of page resources, each paired with
 * its renditions, and deliver the results through a future. Implementations are created through
 * the nested Builder, which holds the OCR profile and a synchronous-only flag. saveDataAsResource
 * writes an OCR page, extraction data or a raw string into the temp directory under a fresh id and
 * returns the resource together with that id.
 */
package daltetec.extract;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.model.NodeMetaData;
import scanclient.model.UuidUtil;
import scanclient.model.index.OCRProfile;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.async.ICompletableFuture;
import daltetec.engines.IntelligentEngine;
import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;

public interface IntelligentExtractionEngine extends IntelligentEngine {

    /**
     * Abstract Builder class
     */
    abstract class Builder<E extends IntelligentExtractionEngine> extends ExternalEngine.Builder {
        /**
         * Protected so that subclasses' build methods can pass it to the engine they create.
         */
        protected OCRProfile profile;

        protected boolean onlySynchronousOCR = false;

        public Builder(OCRProfile profile) {
            this.profile = profile;
        }

        /**
         * Sets a flag that forces the underlying engine to always use
         * synchronous OCR.
         */
        public Builder<E> onlySynchronousOCR() {
            // Returns this so the call can be chained before build.
            this.onlySynchronousOCR = true;

            return this;
        }

        public abstract E build();
    }

    ICompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String applicationId, List<Pair<Resource, List<RenditionInfo>>> orderedPages, DirResource tempDir)
            throws IOException;

    /**
     * Engines that do not override this overload throw UnsupportedOperationException, so callers
     * that pass a business-process name future need an implementation that supports it.
     */
    default ICompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String applicationId, List<Pair<Resource, List<RenditionInfo>>> orderedPages, DirResource tempDir, CompletableFuture<String> bpName)
            throws IOException {
        throw new UnsupportedOperationException("Method not yet supported");
    }

    /**
     * The resource name comes from a fresh UUID and the node type matching the data's class. Any
     * other class, including null data, throws IllegalArgumentException before anything is
     * written.
     */
    static <D> Pair<Resource,String> saveDataAsResource(DirResource tempDir, D data)
            throws IOException {

        long startTime = System.currentTimeMillis();
        Logger logger = LogManager.getLogger(IntelligentExtractionEngine.class);

        // generate id and resource
        String id = UuidUtil.generateUuid();
        String resourceName;
        if(data instanceof EntityExtractionData){
            resourceName = NodeMetaData.Type.EXTRACTED_ENTITIES.getName(id);
        }else if(data instanceof OcrPage){
            resourceName= NodeMetaData.Type.OCR_DATA.getName(id);
        }else if(data instanceof String) { //handle simple file write for large string
            resourceName= NodeMetaData.Type.EXTRACTION_RESPONSE.getName(id);
        }else{
            throw new IllegalArgumentException(String.format("Method only supports %s or %s, but got %s", EntityExtractionData.class.getName(), OcrPage.class.getName(), data!=null? data.getClass().getName():null ));
        }
        // The returned id is the one embedded in this resource name, so callers can find the
        // resource again by id.
        Resource resource = tempDir.getResource(resourceName);
        OutputStream outputStream = resource.getOutputStream();
        // The finally block closes the output stream even when serialization throws, leaving a
        // possibly partial resource behind.
        try {
            //serialize data
            if (data instanceof OcrPage){
                ((OcrPage) data).serialize(outputStream);
            }else if (data instanceof String) {   //handle simple file write for large string
                try (BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream)){
                    String str = (String) data;
                    // Large strings are written as UTF-8 bytes through a buffer instead of being
                    // serialized as JSON.
                    byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
                    bufferedStream.write(bytes);
                  }
            } else {
                // EntityExtractionData reaches this branch and is written as JSON through
                // ObjUtils.
                ObjUtils.objToJson(data, outputStream);
            }
        } finally {
            outputStream.close();
        }

        // The check keeps resource.length() and the message from being computed unless debug
        // logging is on.
        if(logger.isDebugEnabled()) {
            logger.debug("Wrote data of class={} to resource {}, size={}, in {} msec", data.getClass().getName(), resource.getURI(),resource.length(), System.currentTimeMillis()-startTime);
        }
        return new Pair<>(resource, id);
    }
}

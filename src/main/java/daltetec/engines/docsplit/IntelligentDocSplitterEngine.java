package daltetec.engines.docsplit;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import scanclient.model.UuidUtil;
import scanclient.model.index.DocSplitProfile;
import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.async.ICompletableFuture;
import daltetec.engines.IntelligentEngine;
import daltetec.extract.ExternalEngine;

/**
 * Interface meant for engines that split multipage documents
 */
public interface IntelligentDocSplitterEngine extends IntelligentEngine {

    /**
     *  Splits the given pages and returns the result as an {@link IntelligentDocSplitterResponse}
     **/
    ICompletableFuture<IntelligentDocSplitterResponse> splitDocument(String taskidentifier, List<Pair<Resource, List<RenditionInfo>>> pdfPages,
                                                                     DirResource xmlSplitterRoot) throws IOException;

    /**
     * This variant also takes a future for the raw response text. Engines that do not override it
     * always throw.
     */
    default ICompletableFuture<IntelligentDocSplitterResponse> splitDocument(String taskId, List<Pair<Resource, List<RenditionInfo>>> pdfPages,
                                                                           DirResource xmlSplitterRoot, CompletableFuture<String> rawResponse) throws IOException{
        throw new UnsupportedOperationException("Method not yet supported");
    }

    /**
     * Builder for doc splitter engines, to be implemented by each engine
     */
    abstract class Builder<E extends IntelligentDocSplitterEngine> extends ExternalEngine.Builder{

        protected DocSplitProfile profile;
        protected boolean serializeResponse;

        /**
         * @param profile the {@link DocSplitProfile} used by the engine
         * @param serializeResponse indicates if the response should be serialized
         */
        public Builder(DocSplitProfile profile, boolean serializeResponse) {
            this.profile = profile;
            this.serializeResponse = serializeResponse;
        }

        @Override
        public abstract E build();
    }

    /**
     * Writes a list of {@link IntelligentDocSplitterResponse.SplitInfo} as XML or a raw response string
     * into a new resource and returns it with the generated uuid
     */
    static <D> Pair<Resource, String> saveDataAsResource(DirResource xmlSplitterRoot, D data) throws IOException {
        // The uuid is generated first because it both names the file and is returned next to the
        // resource.
        String uuid = UuidUtil.generateUuid();
        // The exception is created eagerly but thrown only when data is neither a List nor a
        // String. Null data also throws, and the message shows null.
        IllegalArgumentException err = new IllegalArgumentException(String.format("Method only supports %s, but got %s",
                IntelligentDocSplitterResponse.SplitInfo.class.getName(), data != null ? data.getClass().getName() : null));
        String fileName;
        if(data instanceof List){
            // Only the first element is type-checked. An empty list passes and is written as XML.
            if(!((List) data).isEmpty() && !(((List) data).get(0) instanceof IntelligentDocSplitterResponse.SplitInfo))
                throw err;
            fileName = "splitterdata-" + uuid + ".xml";
        }else if(data instanceof String){
            // Raw responses are stored without a file extension.
            fileName = "rawresponse-" + uuid;
        }else{ throw err;}
        var errorEncodingFile = xmlSplitterRoot.getResource(fileName);
        try(OutputStream os = errorEncodingFile.getOutputStream()){
            if (data instanceof String) {
                // Closing the buffered stream flushes the UTF-8 bytes before the outer stream is
                // closed.
                try (var errBuffOutputStream = new BufferedOutputStream(os)) {
                    errBuffOutputStream.write(((String) data).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                // Lists are written as XML into the same stream.
                ObjUtils.objToXml(data, os);
            }
        }
        return new Pair<>(errorEncodingFile, uuid);
    }
}

/*
 * Holds a doc splitter engine's outcome as two optional parts: a parsed result (split points with
 * document type and confidence, plus a stored resource and uuid) and a raw response. The nested
 * Builder keeps at most one ResultBuilder and one RawResponseBuilder, and its build() builds only
 * the parts that were added, leaving any other part null. Each sub-builder's own build() is
 * private, so parts are built only through the outer build(), which throws IllegalStateException
 * when an added part has neither data nor a resource.
 */
package daltetec.engines.docsplit;

import com.miriria.resources.Resource;

import java.util.ArrayList;
import java.util.List;

public final class IntelligentDocSplitterResponse {

    public static class SplitInfo{
        public final long splitPage;
        public final String docType;
        public final float confidence;

        public SplitInfo(long splitPage, float confidence, String docType) {
            this.splitPage = splitPage;
            this.confidence = confidence;
            this.docType = docType;
        }
    }

    public static class SplitterResult{
        public final List<SplitInfo> splits;
        public final Resource resource;
        public final String uuid;

        public SplitterResult(List<SplitInfo> splits, Resource resource, String uuid) {
            this.splits = splits;
            this.resource = resource;
            this.uuid = uuid;
        }
    }

    public static class RawResponse{
        /**
         * Marked transient, so serializers that honor the modifier drop the raw text and keep only
         * the resource and uuid.
         */
        public final transient String responseJson;
        public final Resource resource;
        public final String resultUuid;

        public RawResponse(String responseJson, Resource resource, String resultUuid) {
            this.responseJson = responseJson;
            this.resource = resource;
            this.resultUuid = resultUuid;
        }
    }

    public final SplitterResult splitterResult;
    public final RawResponse rawResponse;

    public IntelligentDocSplitterResponse(SplitterResult splitterResult, RawResponse rawResponse) {
        this.splitterResult = splitterResult;
        this.rawResponse = rawResponse;
    }

    public static class Builder{

        public static class ResultBuilder{
            /**
             * Starts as an empty list, so build() passes even if no setter is called; only
             * setData(null) with no resource makes it fail.
             */
            private List<SplitInfo> splits = new ArrayList<>();
            private Resource resource;
            private String resultUuid;

            public ResultBuilder() {}

            public ResultBuilder setData(List<SplitInfo> splits) {
                this.splits = splits;
                return this;
            }

            public ResultBuilder setResource(Resource resource) {
                this.resource = resource;
                return this;
            }

            public ResultBuilder setResultUuid(String resultUuid) {
                this.resultUuid = resultUuid;
                return this;
            }

            private SplitterResult build(){
                // Example: setData(null) with no resource throws, while setData(null) plus
                // setResource(r) yields a result whose splits are null.
                if(splits == null && resource == null) throw new IllegalStateException("In order to build the " +
                        "ResultBuilder either splitter data or a resource must be provided");
                return new SplitterResult(splits, resource, resultUuid);
            }
        }

        public static class RawResponseBuilder{
            private String data;
            private Resource resource;
            private String resultUuid;

            public RawResponseBuilder() { }

            public RawResponseBuilder setResponse(String responseJson) {
                this.data = responseJson;
                return this;
            }

            public RawResponseBuilder setResource(Resource resource) {
                this.resource = resource;
                return this;
            }

            public RawResponseBuilder setResultUuid(String resultUuid) {
                this.resultUuid = resultUuid;
                return this;
            }

            private RawResponse build(){
                // Unlike splits, data starts null, so setResponse or setResource must be called
                // with a non-null value before build().
                if(data == null && resource == null) throw new IllegalStateException("In order to build the " +
                        "RawResponseBuilder either data or a resource must be provided");
                return new RawResponse(data, resource, resultUuid);
            }
        }

        private ResultBuilder resultBuilder;
        private RawResponseBuilder rawResponseBuilder;

        public Builder() {}

        public ResultBuilder addResultBuilder() {
            // Each call replaces the stored builder, so settings made on a ResultBuilder returned
            // by an earlier call are discarded.
            return (resultBuilder = new ResultBuilder());
        }

        public RawResponseBuilder addRawResponse() {
            return (rawResponseBuilder = new RawResponseBuilder());
        }

        /**
         * Example: only addRawResponse() called gives splitterResult null and a built rawResponse;
         * with neither called both parts are null and nothing is thrown.
         */
        public IntelligentDocSplitterResponse build(){
            return new IntelligentDocSplitterResponse(
                resultBuilder != null? resultBuilder.build() : null,
                rawResponseBuilder != null? rawResponseBuilder.build() : null
            );
        }
    }

}

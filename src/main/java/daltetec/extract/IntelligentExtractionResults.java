/*
 * Collects the outcome of one extraction run: per-page OCR results, an optional entity result and
 * an optional raw response, each carrying a result id. Callers get part builders from Builder
 * through addOCRResult, addEntityResult and addRawResponse, fill them with chained setters, then
 * call Builder.build. The part builders' own build methods are private, so Builder.build is where
 * every part is checked and converted. A part that is incomplete there raises
 * IllegalStateException, and no result object is made.
 */
package daltetec.extract;

import com.miriria.resources.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import daltetec.model.extraction.EntityExtractionData;
import daltetec.model.ocr.OcrPage;
import daltetec.model.ocr.OcrPageInfo;

public final class IntelligentExtractionResults {

    public final List<OCR> ocrResults;

    public final Entity entityResult;

    public final RawResponse rawResponse;

    /**
     * When built by Builder, entityResult and rawResponse are null if no such part was added, and
     * ocrResults is empty if no OCR part was added.
     */
    public IntelligentExtractionResults(List<OCR> ocrResults, Entity entityResult, RawResponse rawResponse) {
        this.ocrResults = ocrResults;
        this.entityResult = entityResult;
        this.rawResponse = rawResponse;
    }

    public static class Entity {

        /**
         * Being transient, Java serialization skips this field and leaves it null after
         * deserialization; only the resource and id are written.
         */
        public final transient EntityExtractionData extractionData;

        public final Resource resultResource;

        public final String resultUuid;

        public Entity(EntityExtractionData extractionData, Resource resultResource, String resultUuid) {
            this.extractionData = extractionData;
            this.resultResource = resultResource;
            this.resultUuid = resultUuid;
        }
    }

    public static class OCR {

        public final OcrPageInfo ocrPageInfo;

        /**
         * Comes from the page number given to OCRBuilder.setPageNum.
         */
        public final int ocrPageIdx;

        public final String resultUuid;

        public OCR(OcrPageInfo ocrPageInfo, int ocrPageIdx, String resultUuid) {
            this.ocrPageInfo = ocrPageInfo;

            this.ocrPageIdx = ocrPageIdx;

            this.resultUuid = resultUuid;
        }
    }

    public static class RawResponse {

        /**
         * Transient like the entity data, so only the resource and id survive Java serialization.
         */
        public final transient Object rawResponse;

        public final Resource resource;

        public final String resultUuid;

        public RawResponse(Object rawResponse, Resource resource, String resultUuid) {
            this.rawResponse = rawResponse;
            this.resource = resource;
            this.resultUuid = resultUuid;
        }
    }

    public static class Builder {

        /**
         * Holds one part builder per addOCRResult call, in call order, so the built OCR list keeps
         * that order.
         */
        private List<Builder.OCRBuilder> ocrBuilders = new ArrayList<>();

        /**
         * Holds only the latest builder from addEntityResult; an earlier one is replaced and
         * dropped.
         */
        private Builder.EntityBuilder entityBuilder;

        private Builder.RawResponseBuilder rawResponseBuilder;

        public static class OCRBuilder {

            private OcrPage page;

            private Resource resource;

            /**
             * Boxed so that null marks an unset page number, which build rejects.
             */
            private Integer pageNum;

            /**
             * Also boxed and required; build throws if it is still null.
             */
            private Double rotation;

            private String resultUuid;

            public Builder.OCRBuilder setOcrPage(OcrPage page) {
                this.page = page;
                return this;
            }

            public Builder.OCRBuilder setResource(Resource resource) {
                this.resource = resource;
                return this;
            }

            public Builder.OCRBuilder setPageNum(int pageNum) {
                this.pageNum = pageNum;
                return this;
            }


            public Builder.OCRBuilder setRotation(Double rotation) {
                this.rotation = rotation;
                return this;
            }

            public Builder.OCRBuilder setResultUuid(String resultUuid) {
                this.resultUuid = resultUuid;
                return this;
            }

            /**
             * Needs a page number, a rotation, and a page or a resource. Example: page number 0,
             * rotation 90.0 and only a resource produce an OcrPageInfo over that resource. If both
             * a resource and a page are set, the resource wins and the page is ignored.
             */
            private OCR build() {
                if (pageNum == null || (page == null && resource == null)) {
                    throw new IllegalStateException("In order to build the OCRBuilder an OCR page number must be provided as well as either an OcrPage or an ocr Resource");
                }

                if (rotation == null) {
                    throw new IllegalStateException("An OCR result must always have a rotation angle defined");
                }

                OcrPageInfo pageInfo;
                if (resource != null) {
                    pageInfo = new OcrPageInfo(resource, rotation.doubleValue());
                } else {
                    // The cast gives the lambda its Supplier<OcrPage> type. The lambda reads the
                    // page field each time it is called, so it returns whatever page the builder
                    // holds at that moment.
                    pageInfo = new OcrPageInfo((Supplier<OcrPage>) () -> page, rotation.doubleValue());
                }

                return new OCR(pageInfo, pageNum, resultUuid);
            }

        }

        public static class EntityBuilder {

            private EntityExtractionData data;

            private Resource resource;

            private String resultUuid;

            public Builder.EntityBuilder setExtractionData(EntityExtractionData data) {
                this.data = data;
                return this;
            }

            public Builder.EntityBuilder setResource(Resource resource) {
                this.resource = resource;
                return this;
            }

            public Builder.EntityBuilder setResultUuid(String resultUuid) {
                this.resultUuid = resultUuid;
                return this;
            }

            /**
             * Either the data or the resource is enough; the result id may stay null.
             */
            private Entity build() {
                if (data == null && resource == null) {
                    throw new IllegalStateException("In order to build the EntityBuilder either extraction data or a resource must be provided");
                }

                return new IntelligentExtractionResults.Entity(data, resource, resultUuid);
            }
        }

        public static class RawResponseBuilder {

            private Object data;

            private Resource resource;

            private String resultUuid;

            public Builder.RawResponseBuilder setResponse(Object data) {
                this.data = data;
                return this;
            }

            public Builder.RawResponseBuilder setResource(Resource resource) {
                this.resource = resource;
                return this;
            }

            public Builder.RawResponseBuilder setResultUuid(String resultUuid) {
                this.resultUuid = resultUuid;
                return this;
            }

            /**
             * Either the response object or the resource is enough; the result id may stay null.
             */
            private RawResponse build() {
                if (data == null && resource == null) {
                    throw new IllegalStateException("In order to build the RawResponseBuilder either data or a resource must be provided");
                }

                return new RawResponse(data, resource, resultUuid);
            }
        }

        /**
         * Each call adds a new OCR part. Callers cannot remove a part, so every builder returned
         * here must be completed before build.
         */
        public Builder.OCRBuilder addOCRResult() {
            Builder.OCRBuilder builder = new Builder.OCRBuilder();
            ocrBuilders.add(builder);
            return builder;
        }

        public Builder.EntityBuilder addEntityResult() {
            entityBuilder = new Builder.EntityBuilder();
            return entityBuilder;
        }

        /**
         * Replaces any earlier raw-response builder, so only the last one is built.
         */
        public Builder.RawResponseBuilder addRawResponse() {

            rawResponseBuilder = new Builder.RawResponseBuilder();
            return rawResponseBuilder;
        }

        /**
         * Builds the OCR parts first, then the entity and raw response. Example: two addOCRResult
         * calls where the second lacks a rotation make this throw IllegalStateException, even if
         * the first part is complete.
         */
        public IntelligentExtractionResults build() {
            List<OCR> builtResults = ocrBuilders.stream().map(Builder.OCRBuilder::build).collect(Collectors.toList());
            Entity entity = entityBuilder != null ? entityBuilder.build() : null;
            RawResponse rawResponse = rawResponseBuilder != null ? rawResponseBuilder.build() : null;
            return new IntelligentExtractionResults(builtResults, entity, rawResponse);
        }
    }
}

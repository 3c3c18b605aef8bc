/*
 * Gson-read shapes of an IDP skill's result JSON. An ExtractedDataResponse leads through
 * Transaction and Documents to each document's Pages and ExtractedData. ExtractedData pairs two
 * trees: the field definitions (ConceptField under DocumentDefinition) and the extracted values
 * (ExtractedObject with named lists of ExtractedField). Concept values nest a further
 * ExtractedObject, so both trees can be walked to the same depth.
 */
package daltetec.abbyy.dto.v1;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.miriria.tc.model.object.RenditionInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shapes of the result JSON of an ABBYY document (IDP) skill: the transaction's documents with their
 * pages, the skill's field definitions and the extracted values with their image regions.
 */
public final class ABIdpDto {

    private ABIdpDto() {
    }

    public static class ExtractedDataResponse {
        public Transaction Transaction;

        /**
         * @return the page sizes the skill worked on (first document), null when not reported
         */
        public List<RenditionInfo> getSizes() {
            // Any missing level gives null, not an empty list, so callers must tell "not reported"
            // apart from "no pages".
            if (Transaction == null || Transaction.Documents == null || Transaction.Documents.length == 0)
                return null;
            Page[] pages = Transaction.Documents[0].Pages;
            // Only the first page's Width is checked before all pages are read.
            if (pages == null || pages.length == 0 || pages[0].Width == null)
                return null;
            List<RenditionInfo> l = new ArrayList<>(pages.length);
            for (Page p : pages)
                l.add(new RenditionInfo(p.Width, p.Height, p.Width / p.ResolutionX, p.Height / p.ResolutionY));
            return l;
        }
    }

    public static class Transaction {
        public String Id;
        public Document[] Documents;
    }

    public static class Document {
        public Page[] Pages;
        public ExtractedData ExtractedData;
    }

    public static class Page {
        public String Id;
        public int SourceImagePageIndex;
        public Integer Width;
        public Integer Height;
        public double ResolutionX;
        public double ResolutionY;
    }

    public static class ExtractedData {
        public DocumentDefinition DocumentDefinition;
        public ExtractedObject RootObject;
    }

    public static class DocumentDefinition {
        public ConceptField RootConcept;
    }

    public enum ConceptFieldType {Enum, Boolean, Image, String, Decimal, ISODate, Concept}

    public static class Cardinality {
        public int Min;
        /** -1: unbounded */
        public int Max;
    }

    public static class ConceptField {
        public String Name;
        public ConceptFieldType Type;
        public Cardinality Cardinality;
        public ConceptField[] Fields;

        /**
         * @return the definitions below this one keyed by their path (parentPath + sep + name ...), added to into
         */
        public Map<String, ConceptField> subFields(String parentPath, String sep, Map<String, ConceptField> into) {
            // Fills into depth first, parent before children. With parentPath "" and sep "/", a
            // field "Invoice" holding "Total" gives keys "/Invoice" and "/Invoice/Total". Siblings
            // with the same name give the same path, and the later one replaces the earlier.
            if (Fields != null)
                for (ConceptField f : Fields) {
                    String path = parentPath + sep + f.Name;
                    into.put(path, f);
                    f.subFields(path, sep, into);
                }
            return into;
        }
    }

    public static class ExtractedObject {
        public ExtractedFieldList[] Fields;
    }

    public static class ExtractedFieldList {
        public String Name;
        public ExtractedField[] List;
    }

    /** Value: an {@link ExtractedObject} for concepts, else the value's text */
    @JsonAdapter(ExtractedFieldDeserializer.class)
    public static class ExtractedField {
        public Object Value;
        public Annotation[] Annotations;
    }

    public static class Annotation {
        public ImageRegion[] ImageRegions;
        public Integer[] SuspiciousSymbols;
    }

    public static class ImageRegion {
        public String Page;
        /** [left, top, right, bottom] in pixels */
        public int[][] Rects;
    }

    /**
     * Needed because Value is either a JSON object or a scalar, so one Java type cannot describe
     * it. Gson would turn a plain Object field into a map instead of an ExtractedObject.
     */
    static class ExtractedFieldDeserializer implements JsonDeserializer<ExtractedField> {
        @Override
        public ExtractedField deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) {
            JsonObject o = json.getAsJsonObject();
            ExtractedField f = new ExtractedField();
            JsonElement v = o.get("Value");
            // A missing or JSON null Value leaves Value null.
            if (v != null && v.isJsonObject())
                f.Value = ctx.deserialize(v, ExtractedObject.class);
            else if (v != null && !v.isJsonNull())
                f.Value = v.getAsString();
            f.Annotations = ctx.deserialize(o.get("Annotations"), Annotation[].class);
            return f;
        }
    }
}

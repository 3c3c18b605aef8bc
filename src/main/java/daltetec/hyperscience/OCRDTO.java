package daltetec.hyperscience;

import java.util.List;

/**
 * Shapes of a (transformed) Hyperscience submission, as read by the converters.
 */
public final class OCRDTO {

    private OCRDTO() {
    }

    public static HSResult deserialize(String json) {
        return GensonHSOcrSerializer.getDeserializer().deserialize(json, HSResult.class);
    }

    public static class HSResult {
        public String state;
        public List<Document> documents;
        public List<Page> unassigned_pages;
    }

    public static class Document {
        public List<Page> pages;
        public List<DocumentField> document_fields;
    }

    public static class Page {
        public Long id;
        /** 1-based page of the submitted file */
        public int file_page_number;
        /** 1-based page within its document */
        public int document_page_number;
        public Double image_width;
        public Double image_height;
        public double[][] transformation_matrix;
        /** rows [height, width] */
        public double[][] template_image_shapes;
        public Double rotation_confidence;
        /** quarter turns 0..3 */
        public Integer rotation_class;
        /** degrees */
        public Double skew_angle;
        public ApplPerspTransform applied_transform;
        public ApplPerspTransform applied_perspective_transform;
        public List<Segment> segments;
    }

    public static class Segment {
        public String type;
        public String raw_text;
        /** relative [x1, y1, x2, y2] */
        public double[] bounding_box;
        public double[] char_boundaries;
    }

    public static class ApplPerspTransform {
        /** relative corners [x, y]: top left, bottom left, bottom right, top right */
        public double[][] relative_corner_points;
    }

    public static class DocumentField {
        public String name;
        public String output_name;
        public Long page_id;
        public String field_image_url;
        public String[] exceptions;
        public Transcription transcription;
        public FieldDefinitionAttributes field_definition_attributes;
    }

    public static class Transcription {
        public String raw;
        public String normalized;
    }

    public static class FieldDefinitionAttributes {
        public String data_type;
    }
}

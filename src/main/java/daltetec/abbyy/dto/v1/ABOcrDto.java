/*
 * Gson-style shapes of an OCR skill's result, giving two views of the same pages. Content lists
 * paragraphs, and each paragraph only points into the layout through LayoutReference. Layout nests
 * pages, then text blocks, then lines, then words, then chars, and each level has its own Rect
 * position and, where given, a confidence.
 */
package daltetec.abbyy.dto.v1;

/**
 * Shapes of the result JSON of an ABBYY OCR skill: text content (paragraphs) and layout (pages,
 * text blocks, lines, words, chars; positions in pixels).
 */
public final class ABOcrDto {

    private ABOcrDto() {
    }

    public static class OcrResponse {
        public Content content;
        public Layout layout;
    }

    public static class Content {
        public Paragraph[] paragraphs;
    }

    public static class Paragraph {
        public LayoutReference[] layoutReferences;
    }

    public static class LayoutReference {
        /**
         * The id of the TextBlock in the layout that holds the paragraph.
         */
        public String blockId;
        /**
         * The line in that block's lines where the paragraph starts.
         */
        public int firstLine;
    }

    public static class Layout {
        public PageLayout[] pages;
    }

    public static class PageLayout {
        /** none, clockwise, upside-down, counterclockwise */
        public String rotated;
        /**
         * The page size in pixels; the Rect values on the page are measured in the same units.
         */
        public int width;
        public int height;
        public TextBlock[] texts;
        public Table[] tables;
    }

    public static class TextBlock {
        public String id;
        /** 0..100, negative when unknown */
        public float confidence;
        public Rect position;
        public Line[] lines;
    }

    public static class Line {
        public String text;
        public Word[] words;
        /**
         * Font and style data can come at both line and word level.
         */
        public CharParams charParams;
    }

    public static class Word {
        public CharParams charParams;
        public Rect position;
        public float confidence;
        public Char[] chars;
    }

    public static class Char {
        public String text;
        public Rect position;
        public float confidence;
    }

    public static class CharParams {
        public String lang;
        public boolean bold;
        public boolean italic;
        public boolean smallCaps;
        public boolean strikeout;
        public boolean underlined;
        public String fontName;
    }

    /** left, top, right, bottom in pixels */
    public static class Rect {
        /**
         * The width is r - l and the height is b - t; for example, l 100 and r 340 give 240.
         */
        public float l;
        public float t;
        public float r;
        public float b;
    }

    public static class Table {
        public String id;
        public Rect position;
    }
}

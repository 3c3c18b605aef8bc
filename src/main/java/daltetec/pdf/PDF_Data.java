/*
 * Groups plain data holders for PDF metadata: general and descriptive string fields, document
 * information entries, PDF/A identification, and a bookmark outline kept as a Guava directed graph
 * of page-tagged nodes. Only the document information holder has logic, turning a string map into
 * typed fields. The outline starts with a single root node, and callers add further nodes and
 * edges through the exposed mutable graph.
 */
package daltetec.pdf;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import scanclient.util.StringUtils;

public class PDF_Data {
    public static class PDFBase {
        public String version;
        public String producer;
        public String about;
        public String keywords;
    }

    public static class PDFInfo {
        public String description;
        public String title;
        public String source;
        public String format;
        public String coverage;
        public String identifier;
        public String creator;
    }

    public static class PDFDocInfo {
        public static final String KEY_TITLE = "Title";
        public static final String KEY_AUTHOR = "Author";
        public static final String KEY_SUBJECT = "Subject";
        public static final String KEY_KEYWORDS = "Keywords";
        public static final String KEY_CREATOR = "Creator";
        public static final String KEY_PRODUCER = "Producer";
        public static final String KEY_CREATION_DATE = "CreationDate";
        public static final String KEY_MOD_DATE = "ModDate";

        //From docinfo dictionary
        public String title;
        public String author;
        public String subject;
        public String keywords;
        public String creator;
        public String producer;
        public Calendar creationDate;
        public Calendar modificationDate;

        /**
         * Collects entries whose keys are outside the known set.
         */
        public Map<String,String> additionalMetadata;


        /**
         * A null map gives an empty holder, and entries whose value StringUtils.nullOrEmpty
         * rejects are skipped. Key matching is exact and case-sensitive, so "title" lands in
         * additionalMetadata rather than in title.
         */
        public static PDFDocInfo createFromMap(Map<String,String> docInfoEntries){
            PDFDocInfo docInfo = new PDFDocInfo();
            if(docInfoEntries == null){
                return docInfo;
            }
            for(String key : docInfoEntries.keySet()){
                String value = docInfoEntries.get(key);
                if(StringUtils.nullOrEmpty(value)){
                    continue;
                }
                if(KEY_TITLE.equals(key)){
                    docInfo.title = value;
                    continue;
                }
                if(KEY_AUTHOR.equals(key)){
                    docInfo.author= value;
                    continue;
                }
                if(KEY_SUBJECT.equals(key)){
                    docInfo.subject = value;
                    continue;
                }
                if(KEY_KEYWORDS.equals(key)){
                    docInfo.keywords = value;
                    continue;
                }
                if(KEY_PRODUCER.equals(key)){
                    docInfo.producer = value;
                    continue;
                }
                if(KEY_CREATOR.equals(key)){
                    docInfo.creator = value;
                    continue;
                }
                //Dates are given in milliseconds; unparsable values are ignored
                if (KEY_CREATION_DATE.equals(key) || KEY_MOD_DATE.equals(key)) {
                    try {
                        // A value that is not a plain long, such as "abc", makes parseLong throw
                        // and leaves the date field null.
                        long l = Long.parseLong(value);
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(l);
                        if(KEY_CREATION_DATE.equals(key)){
                            docInfo.creationDate = c;
                        } else if (KEY_MOD_DATE.equals(key)){
                            docInfo.modificationDate = c;
                        }
                    } catch (Exception ignored) {
                    }
                    continue;
                }
                // Created only on the first unknown key, so the map stays null when every key is
                // known.
                if(docInfo.additionalMetadata == null){
                    docInfo.additionalMetadata = new HashMap<>();
                }
                docInfo.additionalMetadata.put(key, value);
            }
            return docInfo;
        }
    }

    public static class PDFStructure {
        private MutableGraph<BookmarkNode> _graph;
        private BookmarkNode _root;

        public PDFStructure(BookmarkNode root) {
            // Guava uses BookmarkNode equals and hashCode for node identity, so two bookmarks with
            // the same text and page become one node.
            _graph = GraphBuilder.directed().build();
            _root = root;
            // The root is in the graph from the start, before any edges exist.
            _graph.addNode(root);
        }

        public MutableGraph<BookmarkNode> getGraph() {
            return _graph;
        }

        public BookmarkNode getRoot() {
            return _root;
        }
    }

    public static class BookmarkNode implements Comparable<BookmarkNode> {
        private String _desc;
        private int _page;

        public BookmarkNode(String desc, int page) {
            _desc = desc;
            _page = page;
        }

        public String getDesc() {
            return _desc;
        }

        public int getPage() {
            return _page;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BookmarkNode that = (BookmarkNode) o;
            if (_page != that._page) return false;
            return Objects.equals(_desc, that._desc);
        }

        public int hashCode() {
            return Objects.hash(_desc, _page);
        }

        /**
         * Orders by page alone, so two nodes on page 3 with different descriptions compare as 0
         * even though equals returns false.
         */
        public int compareTo(BookmarkNode y) {
            return Integer.compare(this._page, y._page);
        }
    }

    public static class PDFA {
        public int part;
        public String conformance;
        public String amd;
    }

}

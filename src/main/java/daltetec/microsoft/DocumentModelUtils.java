/*
 * Static helpers for Azure document analysis results: they turn polygon points into integer pixel
 * coordinates, pick the spans that belong to a parent text range, and split the result's pages
 * among its analyzed documents. The methods share no state. Each works only on the values passed
 * in.
 */
package daltetec.microsoft;

import com.azure.ai.formrecognizer.documentanalysis.models.AnalyzeResult;
import com.azure.ai.formrecognizer.documentanalysis.models.AnalyzedDocument;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPage;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPageLengthUnit;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentSpan;
import com.azure.ai.formrecognizer.documentanalysis.models.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentModelUtils {

    /**
     * Converts polygon points to a bounding box array, scaling inch values to pixels
     * @param coords the polygon points
     * @param unit the unit of the points
     * @param dpiX horizontal resolution
     * @param dpiY vertical resolution
     * @return the bounding box values
     */
    public static int[] getBoundingBoxFromPoints(List<Point> coords, DocumentPageLengthUnit unit, double dpiX, double dpiY) {
        // two values (x, y) per point
        int[] boundingBox = new int[coords.size() * 2];

        for (int idx = 0; idx < coords.size() ; idx++) {
            float x = coords.get(idx).getX();
            float y = coords.get(idx).getY();

            // Inch values are multiplied by the resolution to get pixels, for example 1.5 in at
            // 300 DPI gives 450. Values in any other unit are kept as they are.
            if (unit == DocumentPageLengthUnit.INCH) {
                x *= dpiX;
                y *= dpiY;
            }

            // The cast truncates toward zero, so fractional pixels are dropped rather than
            // rounded.
            boundingBox[2 * idx] = (int) x;
            boundingBox[2 * idx + 1] = (int) y;
        }
        
        return boundingBox;
    }

    /**
     * Finds the span children of a parent, eg: finds the word spans that are inside the line span
     * @param parentStart the parent element start
     * @param parentEnd the parent element end
     * @param spans the spans to search
     * @param startFromSpanIdx the index to start searching from
     * @return the child spans
     */
    public static List<DocumentSpan> findSpanChildren(final int parentStart, final int parentEnd, List<DocumentSpan> spans, int startFromSpanIdx) {
        List<DocumentSpan> childSpans = new ArrayList<>();
        
        for (int i = startFromSpanIdx; i < spans.size(); i++) {
            DocumentSpan span = spans.get(i);
            int spanOffset = span.getOffset();
            
            // The first branch accepts a span that starts at or before the parent start and
            // reaches at least up to it.
            if ( spanOffset <= parentStart && (spanOffset + span.getLength()) >= parentStart ) {
                // The span began BEFORE the parent, but ends at or after the parent start
            } else if( spanOffset >= parentStart && spanOffset <= parentEnd ) {
                // The span began between the parent start and parent end
            } else {
                // The span is after the parent
                continue;
            }
            
            childSpans.add(span);            
        }

        return childSpans;
    }

    /**
     * Finds the pages for each document.
     * 
     * A single document gets all pages. With more than 1 document the boundaries
     * are guessed from where the page numbers start again.
     * @param result the analyze result
     * @return the pages per document
     */
    public static Map<AnalyzedDocument, List<DocumentPage>> getPagesPerDocument(AnalyzeResult result) {
        List<AnalyzedDocument> documents = result.getDocuments();
        List<DocumentPage> pages = result.getPages();
        
        Map<AnalyzedDocument, List<DocumentPage>> docs = new HashMap<>(documents.size());

        // With no documents, neither branch runs and an empty map is returned.
        if (documents.size() == 1) {
            // add all pages to the single document
            docs.put(documents.get(0), pages);

        } else if (result.getDocuments().size() > 1) {
            // this sucks - 
            // here we have multiple documents but don't actually know the boundaries of each document
            // so only option is to guess from where the page numbers restart, assuming the page order returned in result.getPages()

            int docIndex = 0;
            int pageNum = 0;
            List<DocumentPage> docPages = new ArrayList<>();
            for (DocumentPage docPage: pages) {

                // A page number that doesn't go up closes the current document. For pages numbered
                // 1,2,3,1,2 with two documents, the second page 1 meets pageNum 3, so pages 1,2,3
                // go to document 0. Pages 1,2 stay collected and are stored for document 1 after
                // the loop.
                if (pageNum >= docPage.getPageNumber()) {
                    /**
                     * Basically the logic here is that a page number that does not increase starts the next document. eg:
                     * Doc 0 - Pages 1,2,3 
                     * Doc 1 - Pages 1,2,3
                     */
                    // the pages collected so far belong to the previous document
                    if (docIndex < documents.size()) {
                        docs.put(documents.get(docIndex), docPages);
                    }
                    ++docIndex;

                    // start a new page list for the next document
                    docPages = new ArrayList<>();
                }
                docPages.add(docPage);
                // The last page number seen is remembered so the next page can be compared against
                // it.
                pageNum = docPage.getPageNumber();
            }

            // the pages of the last document
            if (!docPages.isEmpty() && docIndex < documents.size()) {
                docs.put(documents.get(docIndex), docPages);
            }
        }

        return docs;
    }

}

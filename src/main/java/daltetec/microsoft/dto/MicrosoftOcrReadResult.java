/*
 * Builds one page of OCR output from an Azure DocumentPage: page number, rotation angle, size, and
 * lines that each carry their own words. Inch-based pages are converted to pixels with the given
 * DPI, and other units are kept as reported. Words are matched to lines by text span offsets. The
 * page's word list is scanned forward, so each line's search begins after the previous line's last
 * word.
 */
package daltetec.microsoft.dto;

import com.azure.ai.formrecognizer.documentanalysis.models.DocumentLine;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPage;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentPageLengthUnit;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentSpan;
import com.azure.ai.formrecognizer.documentanalysis.models.DocumentWord;

import java.util.List;
import java.util.stream.Collectors;

import daltetec.microsoft.DocumentModelUtils;

public class MicrosoftOcrReadResult {
    public int page;
    public String language;
    public double angle;
    public int width;
    public int height;
    public String unit;
    public MicrosoftOcrLine[] lines;

    public MicrosoftOcrReadResult() {}

    public MicrosoftOcrReadResult(DocumentPage docPage,
                                  double dpiX, double dpiY
    ) {
        page = docPage.getPageNumber();
        language = null;
        angle = docPage.getAngle().floatValue();
        // Inch pages need DPI to reach pixels. For example, 8.5 in × 300 dpi gives a width of
        // 2550, and the int cast drops any fraction.
        if (docPage.getUnit() == DocumentPageLengthUnit.INCH) {
            if (dpiX <= 0 || dpiY <= 0)
                throw new IllegalArgumentException("Incorrect dpi values provided for inch based dimensions");
            width = (int) (docPage.getWidth().floatValue() * dpiX);
            height = (int) (docPage.getHeight().floatValue() * dpiY);
        } else {
            // Other units are used as the page reports them, truncated to int.
            width = (int) docPage.getWidth().floatValue();
            height = (int) docPage.getHeight().floatValue();
        }
        lines = new MicrosoftOcrLine[docPage.getLines().size()];

        // find relationship between words and lines
        List<DocumentWord> words = docPage.getWords();
        List<DocumentSpan> wordSpans = words.stream().map(DocumentWord::getSpan).collect(Collectors.toList());
        // word index from which the search for the next line's words starts
        int startFromSpan = 0;
        for (int lineIdx = 0; lineIdx < docPage.getLines().size(); lineIdx++) {
            DocumentLine line = docPage.getLines().get(lineIdx);
            List<DocumentSpan> lineSpans = line.getSpans();
            if (lineSpans.isEmpty())
                throw new IllegalStateException(String.format("DocumentLine does not contain spans. Line content=%s", line.getContent()));
            int parentStart = lineSpans.get(0).getOffset();
            // The line's range runs from its first span's offset to the end of its last span. For
            // example, spans (offset 10, length 5) and (offset 20, length 3) give 10 to 23.
            int parentEnd = lineSpans.get(lineSpans.size() - 1).getOffset() + lineSpans.get(lineSpans.size() - 1).getLength();
            List<DocumentSpan> lineWordSpans = DocumentModelUtils.findSpanChildren(parentStart, parentEnd, wordSpans, startFromSpan);
            // A line with no matching words aborts the whole page with an exception instead of
            // yielding an empty line.
            if (lineWordSpans.isEmpty())
                throw new IllegalStateException(String.format(
                        "Unexpected scenario, words list does not contain words at offset=%d for line offset=%d, end=%d",
                        startFromSpan, parentStart, parentEnd));
            List<DocumentWord> lineWords = words.stream().filter(word -> lineWordSpans.contains(word.getSpan())).collect(Collectors.toList());
            // The next search resumes after the last word kept for this line, so later lines skip
            // words already assigned.
            startFromSpan = words.indexOf(lineWords.get(lineWords.size() - 1)) + 1;

            lines[lineIdx] = new MicrosoftOcrLine(line, width, height, lineWords, docPage.getUnit(), dpiX, dpiY);
        }
    }
}

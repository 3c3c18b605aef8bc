/*
 * Lists PDF/A part and conformance-level pairs, plus two non-PDF/A states that share part 0 and a
 * null level.
 */
package daltetec.pdf;

public enum PDFAConformance {
    NOTAPDF (0, null),
    NONE(0, null),
    PDFA1B(1, "B"),
    PDFA1A(1, "A"),
    PDFA2B(2, "B"),
    PDFA2A(2, "A"),
    PDFA3B(3, "B"),
    PDFA3A(3, "A");

    private final int _part;
    private final String _conformance;

    PDFAConformance(int part, String conformance) {
        _part = part;
        _conformance = conformance;
    }

    public int getPart() {
        return _part;
    }

    public String getConformance() {
        return _conformance;
    }

    /**
     * False only for NOTAPDF and NONE.
     */
    public boolean isPDFA() {
        switch (this) {
            case NOTAPDF:
            case NONE:
                return false;
            default:
                return true;
        }
    }

    public String getDescription() {
        switch (this) {
            case NOTAPDF:
                return "Not a PDF";
            case NONE:
                return "PDF";
            default:
                // Only PDF/A values reach this branch, so the level is non-null; e.g. PDFA2B gives
                // "PDF/A-2b".
                return String.format("PDF/A-%d%s", _part, _conformance.toLowerCase());
        }
    }
}

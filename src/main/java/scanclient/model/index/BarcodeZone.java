package scanclient.model.index;

/**
 * Feature zone matched by the value of a barcode found in it. The pattern is a literal text (MatchType.EXACT) or a regular
 * expression (MatchType.REGEX).
 */
public class BarcodeZone extends FeatureZone {

	private static final long serialVersionUID = 1067808062L;

	private MatchType matchType = MatchType.EXACT;
	private String pattern = "";
	private boolean caseSensitive = false;
	private boolean wholeWord = false;

	@Override
	public BarcodeRecognitionProfile getRecognitionProfile() {
		return (BarcodeRecognitionProfile) recognitionProfile;
	}

	public MatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(MatchType matchType) {
		this.matchType = matchType;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isWholeWord() {
		return wholeWord;
	}

	public void setWholeWord(boolean wholeWord) {
		this.wholeWord = wholeWord;
	}

	@Override
	public BarcodeZone clone() {
		return (BarcodeZone) super.clone();
	}

	@Override
	public BarcodeZone backup() {
		return (BarcodeZone) super.backup();
	}
}

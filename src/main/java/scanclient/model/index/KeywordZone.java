package scanclient.model.index;

/**
 * Feature zone matched by a keyword found by OCR in it. The pattern is a literal text (MatchType.EXACT) or a regular
 * expression (MatchType.REGEX).
 */
public class KeywordZone extends FeatureZone {

	private static final long serialVersionUID = 434716238L;

	private MatchType matchType = MatchType.EXACT;
	private String pattern = "";
	private boolean caseSensitive = false;
	private boolean wholeWord = false;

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
	public KeywordZone clone() {
		return (KeywordZone) super.clone();
	}

	@Override
	public KeywordZone backup() {
		return (KeywordZone) super.backup();
	}
}

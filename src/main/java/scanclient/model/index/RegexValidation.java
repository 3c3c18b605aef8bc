package scanclient.model.index;

import java.util.Objects;
import java.util.regex.Pattern;

import scanclient.model.AbstractUuidEntity;

/**
 * Validation of a field value against a regular expression; the whole value must match.
 */
public class RegexValidation extends AbstractUuidEntity {

	private static final long serialVersionUID = 7035806311812219734L;

	private String pattern = "";

	public RegexValidation() {
	}

	public RegexValidation(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * An empty pattern accepts every value; a null value is checked as "".
	 */
	public boolean isValid(String value) {
		if (pattern == null || pattern.isEmpty())
			return true;
		return Pattern.matches(pattern, value != null ? value : "");
	}

	public boolean equalsWithRegexValidation(RegexValidation other) {
		return other != null && Objects.equals(pattern, other.pattern);
	}
}

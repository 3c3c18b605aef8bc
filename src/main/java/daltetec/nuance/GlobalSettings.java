/*
 * Holds document-wide OCR settings: the inherited zone fields plus tradeoff, soft and hard
 * timeouts, a language list, a language mode and custom characters. fromNuanceOcrConfig fills all
 * of these from a NuanceOcrConfig. clone gives a copy whose language list and filter are not
 * shared with the original.
 */
package daltetec.nuance;

import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.NuanceOcrConfig.NuanceOcrLangMode;
import com.miriria.tc.model.object.NuanceOcrConfig.NuanceOcrLanguage;

import java.util.ArrayList;
import java.util.List;

import daltetec.nuance.RecognitionSettings.Tradeoff;

public class GlobalSettings extends ZoneSettings {
	private Tradeoff _tradeoff = Tradeoff.Default;
	/**
	 * The soft timeout defaults to 180000 (3*60*1000) and the hard timeout to 10000;
	 * fromNuanceOcrConfig overwrites both.
	 */
	private int _softTimeout = 3 * 60 * 1000;
	private int _hardTimeout = 10 * 1000;

	private List<NuanceOcrLanguage> _languages = new ArrayList<NuanceOcrLanguage>();
	private NuanceOcrLangMode _languageMode;
	private String _plusChars;

	public Tradeoff getTradeoff() {
		return _tradeoff;
	}
	public void setTradeoff(Tradeoff tradeoff) {
		_tradeoff = tradeoff;
	}
	public int getSoftTimeout() {
		return _softTimeout;
	}
	public void setSoftTimeout(int timeout) {
		_softTimeout = timeout;
	}
	public int getHardTimeout() {
		return _hardTimeout;
	}
	public void setHardTimeout(int timeout) {
		_hardTimeout = timeout;
	}
	public List<NuanceOcrLanguage> getLanguages() {
		// Returns a copy, so callers cannot change the stored list.
		return new ArrayList<NuanceOcrLanguage>(_languages);
	}
	public void setLanguages(List<NuanceOcrLanguage> languages) {
		// The stored list is emptied first, so a call replaces the languages rather than
		// appending; a null argument leaves the list empty and throws from addAll.
		_languages.clear();
		_languages.addAll(languages);
	}
	public NuanceOcrLangMode getLanguageMode() {
		return _languageMode;
	}
	public void setLanguageMode(NuanceOcrLangMode mode) {
		_languageMode = mode;
	}
	public boolean isSingleLangeDetectionMode() {
		// Any mode other than MULTI_LANG counts as single-language, including an unset null mode.
		return _languageMode != NuanceOcrLangMode.MULTI_LANG;
	}
	public String getPlusChars() {
		return _plusChars;
	}
	public void setPlusChars(String plusChars) {
		_plusChars = plusChars;
	}

	
	static GlobalSettings fromNuanceOcrConfig(NuanceOcrConfig noc) throws NuanceException {
		GlobalSettings gs = new GlobalSettings();
		gs.setLanguages(noc.getLanguages());
		gs.setLanguageMode(noc.getMode());
		// Only ACCURATE maps to Accurate and every other engine gives Balanced, so
		// Tradeoff.Default is never chosen here.
		gs.setTradeoff(noc.getEngine() == NuanceOcrConfig.NuanceOcrEngine.ACCURATE ? Tradeoff.Accurate : Tradeoff.Balanced);
		gs.setFilter(RecognitionSettings.RecFilter.fromSettings(noc));
		gs.setPlusChars(noc.getCustomCharacters());
		gs.setType(RecognitionSettings.RecType.fromSettings(noc));
		gs.setZoneType(RecognitionSettings.ZoneType.fromSettings(noc));
		gs.setSoftTimeout(noc.getSoftTimeout());
		gs.setHardTimeout(noc.getHardTimeout());
		return gs;
	}

	@Override
	protected GlobalSettings clone() throws CloneNotSupportedException {
		GlobalSettings clone = (GlobalSettings)super.clone();
		// super.clone already copies the filter; the language list is copied as well so the two
		// objects do not share it.
		clone._languages = new ArrayList<NuanceOcrLanguage>(_languages);
		return clone;
	}
}

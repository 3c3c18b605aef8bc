package com.miriria.tc.model.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Settings of the Nuance OCR engine: language mode with its languages or language expression,
 * engine, extra characters and timeouts (0 leaves the engine's own).
 */
public class NuanceOcrConfig extends OcrConfig {

	/**
	 * Version of the loaded engine (major * 100 + minor), set when the engine starts.
	 */
	public static int ENGINE_VERSION = 0;

	private NuanceOcrLangMode mode = NuanceOcrLangMode.MULTI_LANG;
	private List<NuanceOcrLanguage> languages = new ArrayList<>(Arrays.asList(NuanceOcrLanguage.LANG_ENG));
	private String singleLangExpression = null;
	private NuanceOcrEngine engine = NuanceOcrEngine.ACCURATE;
	private String customCharacters = null;
	private int softTimeout = 0;
	private int hardTimeout = 0;

	/**
	 * MULTI_LANG recognises the listed languages together, SINGLE_LANG uses one language,
	 * SINGLE_LANG_AUTO picks one of the listed languages per page and SINGLE_LANG_EXPR takes the
	 * language from an expression.
	 */
	public enum NuanceOcrLangMode {
		MULTI_LANG,
		SINGLE_LANG,
		SINGLE_LANG_AUTO,
		SINGLE_LANG_EXPR
	}

	public enum NuanceOcrEngine {
		BALANCED,
		ACCURATE
	}

	/**
	 * The engine's languages. The id of each real language is its position (LANG_ENG is 0);
	 * LANG_SIZE counts them. The ids below 0 stand for no language, an undetermined one and the
	 * language sets. Codes are ISO 639-3, ISO 639-2/B and ISO 639-1 (null where there is none).
	 */
	public enum NuanceOcrLanguage {
		LANG_ENG(0, "eng", "eng", "en"),
		LANG_GER(1, "deu", "ger", "de"),
		LANG_FRE(2, "fra", "fre", "fr"),
		LANG_DUT(3, "nld", "dut", "nl"),
		LANG_NOR(4, "nor", "nor", "no"),
		LANG_SWE(5, "swe", "swe", "sv"),
		LANG_FIN(6, "fin", "fin", "fi"),
		LANG_DAN(7, "dan", "dan", "da"),
		LANG_ICE(8, "isl", "ice", "is"),
		LANG_POR(9, "por", "por", "pt"),
		LANG_SPA(10, "spa", "spa", "es"),
		LANG_CAT(11, "cat", "cat", "ca"),
		LANG_GAL(12, "glg", "glg", "gl"),
		LANG_ITA(13, "ita", "ita", "it"),
		LANG_MAL(14, "mlt", "mlt", "mt"),
		LANG_GRE(15, "ell", "gre", "el"),
		LANG_POL(16, "pol", "pol", "pl"),
		LANG_CZH(17, "ces", "cze", "cs"),
		LANG_SLK(18, "slk", "slo", "sk"),
		LANG_HUN(19, "hun", "hun", "hu"),
		LANG_SLN(20, "slv", "slv", "sl"),
		LANG_CRO(21, "hrv", "hrv", "hr"),
		LANG_ROM(22, "ron", "rum", "ro"),
		LANG_ALB(23, "sqi", "alb", "sq"),
		LANG_TUR(24, "tur", "tur", "tr"),
		LANG_EST(25, "est", "est", "et"),
		LANG_LAT(26, "lav", "lav", "lv"),
		LANG_LIT(27, "lit", "lit", "lt"),
		LANG_ESP(28, "epo", "epo", "eo"),
		LANG_SRL(29, "srp", "srp", null),
		LANG_SRB(30, "srp", "srp", "sr"),
		LANG_MAC(31, "mkd", "mac", "mk"),
		LANG_MOL(32, "mol", "mol", null),
		LANG_BUL(33, "bul", "bul", "bg"),
		LANG_BEL(34, "bel", "bel", "be"),
		LANG_UKR(35, "ukr", "ukr", "uk"),
		LANG_RUS(36, "rus", "rus", "ru"),
		LANG_CHE(37, "che", "che", "ce"),
		LANG_KAB(38, "kbd", "kbd", null),
		LANG_AFR(39, "afr", "afr", "af"),
		LANG_AYM(40, "aym", "aym", "ay"),
		LANG_BAS(41, "eus", "baq", "eu"),
		LANG_BEM(42, "bem", "bem", null),
		LANG_BLA(43, "bla", "bla", null),
		LANG_BRE(44, "bre", "bre", "br"),
		LANG_BRA(45, "por", "por", null),
		LANG_BUG(46, "bgt", "bgt", null),
		LANG_CHA(47, "cha", "cha", "ch"),
		LANG_CHU(48, "tsn", "tsn", "tn"),
		LANG_COR(49, "cos", "cos", "co"),
		LANG_CRW(50, "cro", "cro", null),
		LANG_ESK(51, "esx", "esx", null),
		LANG_FAR(52, "fao", "fao", "fo"),
		LANG_FIJ(53, "fij", "fij", "fj"),
		LANG_FRI(54, "fry", "fry", "fy"),
		LANG_FRU(55, "fur", "fur", null),
		LANG_GLI(56, "gle", "gle", "ga"),
		LANG_GLS(57, "gla", "gla", "gd"),
		LANG_GAN(58, "lug", "lug", "lg"),
		LANG_GUA(59, "grn", "grn", "gn"),
		LANG_HAN(60, "hni", "hni", null),
		LANG_HAW(61, "haw", "haw", null),
		LANG_IDO(62, "ido", "ido", "io"),
		LANG_IND(63, "ind", "ind", "id"),
		LANG_INT(64, "ina", "ina", "ia"),
		LANG_KAS(65, "csb", "csb", null),
		LANG_KAW(66, "wbm", "wbm", null),
		LANG_KIK(67, "kik", "kik", "ki"),
		LANG_KON(68, "kon", "kon", "kg"),
		LANG_KPE(69, "kpe", "kpe", null),
		LANG_KUR(70, "kur", "kur", "ku"),
		LANG_LTN(71, "lat", "lat", "la"),
		LANG_LUB(72, "lua", "lua", null),
		LANG_LUX(73, "ltz", "ltz", "lb"),
		LANG_MLG(74, "mlg", "mlg", "mg"),
		LANG_MLY(75, "msa", "may", "ms"),
		LANG_MLN(76, "man", "man", null),
		LANG_MAO(77, "mri", "mao", "mi"),
		LANG_MAY(78, "myn", "myn", null),
		LANG_MIA(79, "hmn", "hmn", null),
		LANG_MIN(80, "min", "min", null),
		LANG_MOH(81, "moh", "moh", null),
		LANG_NAH(82, "nah", "nah", null),
		LANG_NYA(83, "nya", "nya", "ny"),
		LANG_OCC(84, "ile", "ile", "ie"),
		LANG_OJI(85, "oji", "oji", "oj"),
		LANG_PAP(86, "pap", "pap", null),
		LANG_PID(87, "tpi", "tpi", null),
		LANG_PRO(88, "oci", "oci", "oc"),
		LANG_QUE(89, "que", "que", "qu"),
		LANG_RHA(90, "roh", "roh", "rm"),
		LANG_ROY(91, "rom", "rom", null),
		LANG_RUA(92, "kin", "kin", "rw"),
		LANG_RUN(93, "run", "run", "rn"),
		LANG_SAM(94, "smo", "smo", "sm"),
		LANG_SAR(95, "srd", "srd", "sc"),
		LANG_SHO(96, "sna", "sna", "sn"),
		LANG_SIO(97, "dak", "dak", null),
		LANG_SMI(98, "smi", "smi", null),
		LANG_SML(99, "smj", "smj", null),
		LANG_SMN(100, "sme", "sme", "se"),
		LANG_SMS(101, "sma", "sma", null),
		LANG_SOM(102, "som", "som", "so"),
		LANG_SOT(103, "sot", "sot", "st"),
		LANG_SUN(104, "sun", "sun", "su"),
		LANG_SWA(105, "swa", "swa", "sw"),
		LANG_SWZ(106, "ssw", "ssw", "ss"),
		LANG_TAG(107, "tgl", "tgl", "tl"),
		LANG_TAH(108, "tah", "tah", "ty"),
		LANG_TIN(109, "mis", "mis", null),
		LANG_TON(110, "ton", "ton", "to"),
		LANG_TUN(111, "mis", "mis", null),
		LANG_VIS(112, "ceb", "ceb", null),
		LANG_WEL(113, "cym", "wel", "cy"),
		LANG_WEN(114, "wen", "wen", null),
		LANG_WOL(115, "wol", "wol", "wo"),
		LANG_XHO(116, "xho", "xho", "xh"),
		LANG_ZAP(117, "zap", "zap", null),
		LANG_ZUL(118, "zul", "zul", "zu"),
		LANG_JPN(119, "jpn", "jpn", "ja"),
		LANG_CHS(120, "zho", "chi", "zh"),
		LANG_CHT(121, "zho", "chi", null),
		LANG_KRN(122, "kor", "kor", "ko"),
		LANG_THA(123, "tha", "tha", "th"),
		LANG_ARA(124, "ara", "ara", "ar"),
		LANG_SIZE(125, null, null, null),
		LANG_UD(-1, "und", "und", null),
		LANG_NO(-2, "zxx", "zxx", null),
		LANG_ALL(-1024, "mul", "mul", null),
		LANG_ALL_LATIN(-1023, "mul", "mul", null),
		LANG_ALL_ASIAN(-1022, "mul", "mul", null);

		private final int csdkId;
		private final String iso639_3;
		private final String iso639_2b;
		private final String iso639_1;

		private NuanceOcrLanguage(int csdkId, String iso639_3, String iso639_2b, String iso639_1) {
			this.csdkId = csdkId;
			this.iso639_3 = iso639_3;
			this.iso639_2b = iso639_2b;
			this.iso639_1 = iso639_1;
		}

		public int getCsdkId() {
			return csdkId;
		}

		public String getISO639_3() {
			return iso639_3;
		}

		public String getISO639_2b() {
			return iso639_2b;
		}

		public boolean isAsian() {
			return this == LANG_JPN || this == LANG_CHS || this == LANG_CHT || this == LANG_KRN
					|| this == LANG_THA || this == LANG_ALL_ASIAN;
		}

		/**
		 * True for LANG_ALL, LANG_ALL_LATIN and LANG_ALL_ASIAN, which stand for a set of languages.
		 */
		public boolean isLanguageSet() {
			return this == LANG_ALL || this == LANG_ALL_LATIN || this == LANG_ALL_ASIAN;
		}

		public boolean isR2L() {
			return this == LANG_ARA;
		}

		/**
		 * Throws IllegalArgumentException for an id no language has.
		 */
		public static NuanceOcrLanguage getByCsdkId(int csdkId) {
			for (NuanceOcrLanguage lang : values()) {
				if (lang.csdkId == csdkId) {
					return lang;
				}
			}
			throw new IllegalArgumentException("Unknown language id " + csdkId);
		}

		/**
		 * Looks a language up by ISO 639-3, ISO 639-2/B or ISO 639-1 code, then by the name after
		 * "LANG_", ignoring case; the first language in id order wins. LANG_NO when none matches.
		 */
		public static NuanceOcrLanguage fromName(String name) {
			for (NuanceOcrLanguage lang : values()) {
				if (name.equalsIgnoreCase(lang.iso639_3) || name.equalsIgnoreCase(lang.iso639_2b)
						|| name.equalsIgnoreCase(lang.iso639_1)) {
					return lang;
				}
			}
			for (NuanceOcrLanguage lang : values()) {
				if (lang.name().equalsIgnoreCase("LANG_" + name)) {
					return lang;
				}
			}
			return LANG_NO;
		}

		/**
		 * LANG_ENG when no language has the code.
		 */
		public static NuanceOcrLanguage fromISO639_1(String code) {
			for (NuanceOcrLanguage lang : values()) {
				if (code.equalsIgnoreCase(lang.iso639_1)) {
					return lang;
				}
			}
			return LANG_ENG;
		}

		/**
		 * The real languages (ids 0 to LANG_SIZE - 1), in id order.
		 */
		@SuppressWarnings("rawtypes")
		public static List getAllLanguages() {
			return new ArrayList<>(Arrays.asList(values()).subList(0, LANG_SIZE.csdkId));
		}
	}

	public NuanceOcrLangMode getMode() {
		return mode;
	}

	public void setMode(NuanceOcrLangMode mode) {
		this.mode = mode;
	}

	public List<NuanceOcrLanguage> getLanguages() {
		return languages;
	}

	/**
	 * The language names joined with ",", as setLanguagesFromString reads them.
	 */
	public String getLanguagesAsString() {
		return languages.stream().map(NuanceOcrLanguage::name).collect(Collectors.joining(","));
	}

	public void setLanguagesFromString(String s) {
		languages = new ArrayList<>();
		for (String name : s.split(",")) {
			if (!name.trim().isEmpty()) {
				languages.add(NuanceOcrLanguage.valueOf(name.trim()));
			}
		}
	}

	public String getSingleLangExpression() {
		return singleLangExpression;
	}

	public void setSingleLangExpression(String singleLangExpression) {
		this.singleLangExpression = singleLangExpression;
	}

	public NuanceOcrEngine getEngine() {
		return engine;
	}

	public void setEngine(NuanceOcrEngine engine) {
		this.engine = engine;
	}

	public String getCustomCharacters() {
		return customCharacters;
	}

	public int getSoftTimeout() {
		return softTimeout;
	}

	public int getHardTimeout() {
		return hardTimeout;
	}
}

/*
 * JNA structure carrying PDF export and OCR options to the native library, laid out in the order
 * getFieldOrder gives. Each enum setter stores the constant's ordinal, so an enum's declaration
 * order is the integer the native side receives. OcrLanguage supplies the language ids: ordinals
 * for single languages and negative sentinels for groups. setOcrLangs checks every id through
 * OcrLanguage and keeps ocrLangsCount equal to the array length. The constructor fills every
 * option with its default before the structure is used.
 */
package daltetec.nuancelib;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class NuancePdfConfig extends Structure {
	public int ocrEngine;
	public int bwCompression;
	public int colorCompression;
	public int bwQuality;
	public int colorQuality;
	public int compression;
	public int pdfA;
	public int ocrMode;
	public int ocrLangsCount;
	/**
	 * Language ids as produced by OcrLanguage.getCsdkId; the array's length is mirrored in
	 * ocrLangsCount.
	 */
	public int[] ocrLangs;
	
	public enum OcrEngine {
		OCR_ENGINE_DEFAULT,
		OCR_ENGINE_ACCURATE
	}
	
	public enum BwCompression {
		BW_COMP_DEFAULT,
		BW_COMP_JBIG2,
		BW_COMP_TIF_G4
	}
	
	public enum ColorCompression {
		COL_COMP_DEFAULT,
		COL_COMP_JPG2000,
		COL_COMP_JPEG
	}

	public enum BwQuality {
		BW_QUAL_DEFAULT,
		BW_QUAL_MIN,
		BW_QUAL_LOSSLESS;
	}
	
	public enum ColorQuality {
		COL_QUAL_DEFAULT,
		COL_QUAL_MIN,
		COL_QUAL_GOOD,
		COL_QUAL_LOSSLESS;
	}
	
	public enum Compression {
		COMP_DEFAULT,
		COMP_ENABLED,
		COMP_DISABLED
	}
	
	public enum PdfA {
		PDFA_DEFAULT,
		PDFA_DISABLED,
		PDFA_ENABLED
	}
	
	public enum OcrMode {
		ALL_LANGS,
		SINGLE_LANG_AUTO_DETECT
	}
	
	/**
	 * Declaration order is the id of every real language, so inserting or reordering constants
	 * changes the ids sent to native code; the three group constants sit after Arabic and carry
	 * explicit negative ids.
	 */
	public static enum OcrLanguage {
		English("English"),
		German("Deutsch"),
		French("français"),
		Dutch("Nederlands"),
		Norwegian("norsk"),
		Swedish("svenska"),
		Finnish("suomi"),
		Danish("dansk"),
		Icelandic("íslenska"),
		Portuguese("português"),
		Spanish("español"),
		Catalan("català"),
		Galician("galego"),
		Italian("italiano"),
		Maltese("Malti"),
		Greek("ελληνικά"),
		Polish("polski"),
		Czech("čeština"),
		Slovak("slovenčina"),
		Hungarian("magyar"),
		Slovenian("slovenščina"),
		Croatian("hrvatski"),
		Romanian("română"),
		Albanian("shqip"),
		Turkish("Türkçe"),
		Estonian("eesti"),
		Latvian("latviešu"),
		Lithuanian("lietuvių"),
		Esperanto("Esperanto"),
		Serbian_Latin("srpski"),
		Serbian("српски"),
		Macedonian("македонски"),
		Moldavian("молдовеняскэ"),
		Bulgarian("български"),
		Byelorussian("беларуская"),
		Ukrainian("українська"),
		Russian("русский"),
		Chechen("нохчийн"),
		Kabardian("къэбэрдеибзэ"),
		Afrikaans("Afrikaans"),
		Aymara("aymar"),
		Basque("euskara"),
		Bemba("Bemba"),
		Blackfoot("siksiká"),
		Breton("brezhoneg"),
		Portuguese_Brazilian("português"),
		Bugotu("Bughotu"),
		Chamorro("Chamoru"),
		Tswana_Chuana("Setswana"),
		Corsican("corsu"),
		Crow("Apsáalooke"),
		Eskimo("Eskimo–Aleut"),
		Faroese("føroyskt"),
		Fijian("vosaVakaviti"),
		Frisian("Frysk"),
		Friulian("furlan"),
		Gaelic_Irish("Gaeilge"),
		Gaelic_Scottish("a’Ghàidhlig"),
		Ganda_Luganda("Oluganda"),
		Guarani("avañe’ẽ"),
		Hani("Haqniqdoq"),
		Hawaiian("Hawai\u02bbi"),
		Ido("Ido"),
		Indonesian("bahasaIndonesia"),
		Interlingua("Interlingua"),
		Kasub("kaszëbsczi"),
		Kawa("Wa"),
		Kikuyu("Gĩgĩkũyũ"),
		Kongo("kikóóngó"),
		Kpelle("Kpɛlɛɛ"),
		Kurdish("kurdî"),
		Latin("latine"),
		Luba("Tshiluba"),
		Luxembourgian("Lëtzebuergesch"),
		Malagasy("malagasy"),
		Malay("bahasaMelayu"),
		Malinke("Maninka"),
		Maori("reoMāori"),
		Mayan("Mayan"),
		Miao("Hmongic"),
		Minankabaw("Minangkabau"),
		Mohawk("kanien’kéha"),
		Nahuatl("nāhuatlahtōlli"),
		Nyanja("chiChe\u0175a"),
		Occidental("Occidental"),
		Ojibway("\u140a\u14c2\u1511\u14c7\u142f"),
		Papiamento("papiamentu"),
		Pidgin("TokPisin"),
		Provencal("prouvençau"),
		Quechua("Qhichwa"),
		Rhaetic("rumantsch"),
		Romany("Romani"),
		Ruanda("kinyaRwanda"),
		Rundi("kiRundi"),
		Samoan("gaganafa\u02bbaSāmoa"),
		Sardinian("sardu"),
		Shona("chiShona"),
		Sioux("Sioux"),
		Sami("sámegiella"),
		Sami_Lule("julevusámegiella"),
		Sami_Northern("davvisámegiella"),
		Sami_Southern("åarjelsaemiengïele"),
		Somali("Soomaaliga"),
		Sotho("seSotho"),
		Sundanese("basaSunda"),
		Swahili("kiswahili"),
		Swazi("siSwati"),
		Tagalog("tagalog"),
		Tahitian("reoTahiti"),
		Tinpo("Tinpo"),
		Tongan("faka-Tonga"),
		Tun("Tunia"),
		Visayan("Bisayan"),
		Welsh("Cymraeg"),
		Sorbian_Wend("Serbsce"),
		Wolof("wolof"),
		Xhosa("isiXhosa"),
		Zapotec("diidzaj"),
		Zulu("isiZulu"),
		
		Japanese("日本語"),
		Chinese_S("简化字"),
		Chinese_T("正體字/繁體字"),
		Korean("한국어"),
		Thai("ภาษาไทย"),
		Arabic("العربية"),
		
		All(-1024),
		All_Latin(-1023),
		All_Asian(-1022);
		
		/**
		 * Global switch read by toString; flipping it changes how every constant prints from then
		 * on.
		 */
		public static boolean useNativeNames = false;
		private final String nativeName;
		private final int csdkId;
		
		/**
		 * Real languages take their ordinal as id, for example English 0 and Swedish 5.
		 */
		private OcrLanguage(String nativeName) {
			this.nativeName = nativeName;
			this.csdkId = this.ordinal();
		}
		
		/**
		 * Group constants reuse their enum name as native name, since they have none of their own.
		 */
		private OcrLanguage(int hackValue) {
			this.nativeName = this.name();
			this.csdkId = hackValue;
		}
		
		public String toString() {
			return useNativeNames ? nativeName : name();
		}
		
		public String getNativeName() {
			return nativeName;
		}
		
		public int getCsdkId() {
			return csdkId;
		}
		
		/**
		 * Accepts the three sentinels and 0 through Arabic's ordinal. Any other id throws a
		 * RuntimeException.
		 */
		private static OcrLanguage getByCsdkId(int csdkId) {
			if (csdkId == OcrLanguage.All.csdkId)
				return OcrLanguage.All;
			else if (csdkId == OcrLanguage.All_Asian.csdkId)
				return OcrLanguage.All_Asian;
			else if (csdkId == OcrLanguage.All_Latin.csdkId)
				return OcrLanguage.All_Latin;
			else if (csdkId >= 0 && csdkId <= OcrLanguage.Arabic.ordinal()) {
				return OcrLanguage.values()[csdkId];
			} else 
				throw new RuntimeException("cdskId out of bounds (" + csdkId + ")");
		}
	}
	
	/**
	 * ocrEngine is not set here; its int default 0 equals the ordinal of OCR_ENGINE_DEFAULT.
	 */
	public NuancePdfConfig() {
		setBwCompression(BwCompression.BW_COMP_DEFAULT);
		setBwQuality(BwQuality.BW_QUAL_DEFAULT);
		setColorCompression(ColorCompression.COL_COMP_DEFAULT);
		setColorQuality(ColorQuality.COL_QUAL_DEFAULT);
		setCompression(Compression.COMP_DEFAULT);
		setPdfA(PdfA.PDFA_DEFAULT);
		setOcrMode(OcrMode.ALL_LANGS);
		// English has id 0, so the structure starts with one language and a count of 1.
		setOcrLangs(OcrLanguage.English.csdkId);
		ocrLangsCount = ocrLangs.length;
	}
	
	/**
	 * JNA requires these names to match the public fields exactly and in the native member order;
	 * a renamed or missing field breaks the mapping.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("ocrEngine", "bwCompression", "colorCompression", "bwQuality", "colorQuality", 
				"compression", "pdfA", "ocrMode", "ocrLangsCount", "ocrLangs");
	}
	
	/**
	 * Each enum setter stores an ordinal, for example BW_COMP_TIF_G4 becomes 2; a null argument
	 * throws NullPointerException.
	 */
	public void setOcrEngine(OcrEngine ocrEngine) {
		this.ocrEngine = ocrEngine.ordinal();
	}
	
	public final void setBwCompression(BwCompression bwCompression) {
		this.bwCompression = bwCompression.ordinal();
	}
	
	public final void setBwQuality(BwQuality bwQuality) {
		this.bwQuality = bwQuality.ordinal();
	}
	
	public final void setColorCompression(ColorCompression colorCompression) {
		this.colorCompression = colorCompression.ordinal();
	}
	
	public final void setColorQuality(ColorQuality colorQuality) {
		this.colorQuality = colorQuality.ordinal();
	}
	
	public final void setCompression(Compression compression) {
		this.compression = compression.ordinal();
	}
	
	public final void setPdfA(PdfA pdfA) {
		this.pdfA = pdfA.ordinal();
	}
	
	public final void setOcrMode(OcrMode ocrMode) {
		this.ocrMode = ocrMode.ordinal();
	}
	
	/**
	 * A null argument leaves ocrLangs and ocrLangsCount unchanged; an empty one yields count 0;
	 * duplicates are kept.
	 */
	public final void setOcrLangs(int... langs) {
		if (langs != null) {
			// The new array is assigned before validation, so an invalid id throws with ocrLangs
			// already replaced and ocrLangsCount still holding the old length.
			this.ocrLangs = new int[langs.length];
			for (int i = 0; i < langs.length; i++) {
				// Round-tripping through getByCsdkId stores the same id but throws a
				// RuntimeException for anything outside the accepted ranges.
				this.ocrLangs[i] = OcrLanguage.getByCsdkId(langs[i]).csdkId;
			}
			this.ocrLangsCount = this.ocrLangs.length;
		}
	}
}

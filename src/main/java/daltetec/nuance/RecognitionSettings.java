package daltetec.nuance;

import com.miriria.tc.model.object.NuanceOcrConfig;
import com.miriria.tc.model.object.NuanceOcrConfig.NuanceOcrLanguage;

import daltetec.nuance.NuanceKernelLib.FILLINGMETHOD;
import daltetec.nuance.NuanceKernelLib.RECOGNITIONMODULE;

/**
 * Recognition settings of a page or zone: what is recognised (RecType), how the zone is laid out
 * (ZoneType), which characters are allowed (RecFilter) and the speed/accuracy trade-off.
 */
public class RecognitionSettings {

	public enum Tradeoff {
		Default, Accurate, Balanced
	}

	/**
	 * The kind of writing recognised, with the kernel's filling method and recognition module.
	 */
	public enum RecType {
		Default(FILLINGMETHOD.FM_DEFAULT, RECOGNITIONMODULE.RM_AUTO),
		MachinePrint(FILLINGMETHOD.FM_OMNIFONT, RECOGNITIONMODULE.RM_OMNIFONT),
		DotMatrix(FILLINGMETHOD.FM_DRAFTDOT, RECOGNITIONMODULE.RM_DOTMATRIX),
		Handprint(FILLINGMETHOD.FM_HANDPRINT, RECOGNITIONMODULE.RM_HANDPRINT),
		Checkmark(FILLINGMETHOD.FM_OMR, RECOGNITIONMODULE.RM_OMR),
		Barcode(FILLINGMETHOD.FM_BARCODE, RECOGNITIONMODULE.RM_BARCODE),
		Asian(FILLINGMETHOD.FM_ASIAN, RECOGNITIONMODULE.RM_ASIAN);

		private final FILLINGMETHOD fillingMethod;
		private final RECOGNITIONMODULE recognitionModule;

		RecType(FILLINGMETHOD fillingMethod, RECOGNITIONMODULE recognitionModule) {
			this.fillingMethod = fillingMethod;
			this.recognitionModule = recognitionModule;
		}

		public FILLINGMETHOD getFillingMethod() {
			return fillingMethod;
		}

		public RECOGNITIONMODULE getRecognitionModule() {
			return recognitionModule;
		}

		/**
		 * Asian languages need the Asian module; anything else is left to the kernel.
		 */
		public static RecType fromSettings(NuanceOcrConfig noc) {
			for (NuanceOcrLanguage lang : noc.getLanguages()) {
				if (lang.isAsian()) {
					return Asian;
				}
			}
			return Default;
		}
	}

	public enum ZoneType {
		Auto;

		/**
		 * The OCR settings carry no zone layout, so the kernel detects it.
		 */
		public static ZoneType fromSettings(NuanceOcrConfig noc) {
			return Auto;
		}
	}

	/**
	 * The character filter of a zone: all characters, plus (with plus) the custom characters set
	 * by kRecSetFilterPlus.
	 */
	public static class RecFilter implements Cloneable {
		public static final int FILTER_ALL = 0;
		public static final int FILTER_PLUS = 0x20;

		private int val;

		public RecFilter(boolean plus) {
			val = plus ? FILTER_ALL | FILTER_PLUS : FILTER_ALL;
		}

		public int getVal() {
			return val;
		}

		public boolean isPlus() {
			return (val & FILTER_PLUS) != 0;
		}

		public static RecFilter fromSettings(NuanceOcrConfig noc) {
			String plus = noc.getCustomCharacters();
			return new RecFilter(plus != null && !plus.isEmpty());
		}

		@Override
		protected RecFilter clone() throws CloneNotSupportedException {
			return (RecFilter) super.clone();
		}
	}
}

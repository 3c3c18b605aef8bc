package com.miriria.tc.model.object;

/**
 * What a page script decides for an arriving page.
 */
public class ScriptResult {

	/**
	 * Separation actions (SepDefault leaves the job's separation rules in charge) and page actions.
	 */
	public enum ScriptResultConsts {
		SepDefault,
		SepNewDoc,
		SepNewFolder,
		KeepImage,
		DeleteImage
	}
}

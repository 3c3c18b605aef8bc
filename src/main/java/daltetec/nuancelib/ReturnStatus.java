/*
 * JNA structure returned by value from each NuanceLib call, holding a numeric return code and the
 * library's error code string.
 */
package daltetec.nuancelib;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ReturnStatus extends Structure implements Structure.ByValue {
	/**
	 * The native code is the ordinal, so RC_OK is 0 and RC_INIT_ERROR is 2; the order must stay
	 * aligned with the native values.
	 */
	public static enum ReturnCode {
		RC_OK,
		RC_LICENSE_ERROR,
		RC_INIT_ERROR,
		RC_LOAD_IMAGE_ERROR,
		RC_CONFIGURE_ERROR,
		RC_IMG_PREPROCESS_ERROR,
		RC_IMG_LOCATEZONES_ERROR,
		RC_IMG_RECOGNIZE_ERROR,
		RC_PDF_GENERATION_ERROR,
		RC_OUTPUT_FILE_ERROR,
		RC_PDF_SET_FORMAT_ERROR,
		RC_ALREADY_INITED_ERROR,
		RC_INVALID_MPID_ERROR,
		RC_NULL_CONFIG_ERROR,
		RC_OTHER_ERROR
	}
	
	public int returnCode;
	public String recApiErrCode;
	
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("returnCode", "recApiErrCode");
	}
	
	public void setRecApiErrCode(String recApiErrCode) {
		this.recApiErrCode = recApiErrCode;
	}
	
	public String getRecApiErrCode() {
		return this.recApiErrCode;
	}
	
	public void setReturnCode(ReturnCode returnCode) {
		this.returnCode = returnCode.ordinal();
	}
	
	/**
	 * A code outside 0 to 14 makes the array lookup throw ArrayIndexOutOfBoundsException.
	 */
	public ReturnCode getReturnCode() {
		return ReturnCode.values()[this.returnCode];
	}
}

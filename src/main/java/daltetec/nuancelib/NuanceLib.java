/*
 * JNA binding whose methods map to native functions of the same name, each reporting its outcome
 * through a ReturnStatus returned by value. Besides licensing and single-page export, it offers a
 * multi-page session addressed by a string handle.
 */
package daltetec.nuancelib;

import com.sun.jna.Library;

public interface NuanceLib extends Library {
    public ReturnStatus initOem(String licenseInputNLLDData, String licenseInputDataPath);
    
    public ReturnStatus singlePageExportPdf(String ocrLicenseNLLDData, String ocrLicenseNLLDDataPath, boolean populateNativePdfTextLayer, NuancePdfConfig config, int resolutionX, int resolutionY);
	
	public ReturnStatus multiPageStart(String[] inputFiles, String ocrLicpdfPath, boolean populateNativePdfTextLayer);
	
	public ReturnStatus multiPageConfigure(String handle, NuancePdfConfig config);
	
	public ReturnStatus multiPageAddPage(String handle, String imgPath, int resolutionX, int resolutionY);
	
	public ReturnStatus multiPageFinish(String handle);
	
	public ReturnStatus multiPageAbort(String handle);
    
    /**
     * JNA passes these arrays as pointers to their contents, so native code can fill them in.
     */
    public ReturnStatus getLanguageInfo(int langId, byte[] nameBufferOut, int[] nameBufferLengthInOut, byte[] nameBufferNativeOut);
    
    public ReturnStatus getCsdkVersion(int[] intVersion);
}

/*
 * Immutable snapshot of recognition statistics: the package-private constructor copies character
 * and word counts and the decomposition, preprocessing, reading, recognition and scan times from a
 * native STATISTIC into final public fields.
 */
package daltetec.nuance;

import daltetec.nuance.NuanceKernelLib.STATISTIC;

public class OcrStatistics {
    
	public final int chrNumber;
    public final int chrRejected;

    public final int decompTime;
    public final int preprocTime;
    public final int readingTime;
    public final int recognitionTime;
    public final int scanTime;
    
    public final int wordNumber;

    
    OcrStatistics(STATISTIC stat) {
    	chrNumber = stat.iChrNumber;
    	chrRejected = stat.iChrRejected;
    	
    	decompTime = stat.iDecompTime;
    	preprocTime = stat.iPreprocTime;
    	readingTime = stat.iReadingTime;
    	recognitionTime = stat.iRecognitionTime;
    	scanTime = stat.iScanTime;
    	
    	wordNumber = stat.iWordNumber;
    }
}

/*
 * Checked exception for this package; besides a message and cause it can carry an engine error
 * code and return-code details, which only the package-private constructor sets.
 */
package daltetec.nuance;

public class NuanceException extends Exception {

	int recErr;
	NuanceKernelLib.RETCODEINFO retCodeInfo;
		
	public NuanceException() {
	}

	public NuanceException(String message) {
		super(message);
	}

	public NuanceException(Throwable cause) {
		super(cause);
	}

	public NuanceException(String message, Throwable cause) {
		super(message, cause);
	}

	NuanceException(String message, int recErr, NuanceKernelLib.RETCODEINFO retCodeInfo) {
		this(message);
		this.recErr = recErr;
		this.retCodeInfo = retCodeInfo;
	}	

	/**
	 * Returns 0 when no error code was given.
	 */
	public int getRecErr() {
		return recErr;
	}
	
	public NuanceKernelLib.RETCODEINFO getCodeInfo() {
		return retCodeInfo;
	}	
}

/*
 * Unchecked exception built from a failed native status, keeping its error code string and its
 * decoded return code.
 */
package daltetec.nuancelib;

public class NuanceException extends RuntimeException {
	private String recApiErrCode;
	private ReturnStatus.ReturnCode returnCode;
	
	public NuanceException(ReturnStatus rs) {
		// Decoding the return code here throws if the native value lies outside ReturnCode.
		super(String.format("Nuance Error: RecApiErrorCode=%s, ReturnCode=%s", 
				rs.getRecApiErrCode(),
				rs.getReturnCode()));
		this.recApiErrCode = rs.getRecApiErrCode();
		this.returnCode = rs.getReturnCode();
	}
	
	public String getRecApiErrorCode() {
		return this.recApiErrCode;
	}
	
	public ReturnStatus.ReturnCode getReturnCode() {
		return this.returnCode;
	}
}

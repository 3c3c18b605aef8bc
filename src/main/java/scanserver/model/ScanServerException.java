/*
 * Every constructor chains down to the five-argument one, which passes message and cause to
 * Exception and builds a ScanClientApiFault from the message, retry flag, display messages and
 * error code. Overloads that omit the retry flag pass true.
 */
package scanserver.model;

import java.util.Arrays;
import java.util.List;

import scanclient.util.translate.TrMessage;

import daltetec.error.ScanAppErrorCode;
import daltetec.error.ScanClientApiFault;

/**
 * General exception thrown by ScanServer modules, methods and classes.
 */
public class ScanServerException extends Exception {

	private final ScanClientApiFault fault;

	public ScanServerException(String msg, boolean canRetry) {
		this(msg, null, canRetry);
	}

	public ScanServerException(String msg, ScanAppErrorCode appErrCode) {
		// The cast picks the List overload, since a bare null would match both the TrMessage and
		// List versions.
		this(msg, null, true, (List<TrMessage>) null, appErrCode);
	}

	public ScanServerException(String msg, boolean canRetry, TrMessage trMessages, ScanAppErrorCode appErrCode) {
		this(msg, null, canRetry, trMessages, appErrCode);
	}

	public ScanServerException(String msg, boolean canRetry, ScanAppErrorCode appErrCode) {
		this(msg, null, canRetry, (List<TrMessage>) null, appErrCode);
	}

	public ScanServerException(String msg, boolean canRetry, TrMessage trMessage) {
		this(msg, null, canRetry, trMessage);
	}

	public ScanServerException(String msg) {
		this(msg, null, true);
	}

	public ScanServerException(String msg, Throwable t) {
		this(msg, t, true);
	}

	public ScanServerException(Throwable t) {
		this(t, true);
	}

	public ScanServerException(Throwable t, boolean canRetry) {
		this(null, t, canRetry);
	}

	public ScanServerException(String msg, Throwable t, boolean canRetry) {
		this(msg, t, canRetry, (List<TrMessage>) null);
	}

	public ScanServerException(String msg, Throwable t, boolean canRetry, ScanAppErrorCode appErrCode) {
		this(msg, t, canRetry, (List<TrMessage>) null, appErrCode);
	}

	public ScanServerException(String msg, Throwable t, boolean canRetry, TrMessage display) {
		// A single display message becomes a one-element list; null stays null rather than an
		// empty list.
		this(msg, t, canRetry, display!=null?Arrays.asList(display):null);
	}

	public ScanServerException(String msg, Throwable t, boolean canRetry, TrMessage display, ScanAppErrorCode appErrCode) {
		this(msg, t, canRetry, display!=null?Arrays.asList(display):null, appErrCode);
	}

	public ScanServerException(String msg, Throwable t, boolean canRetry, List<TrMessage> display) {
		this(msg, t, canRetry, display, null);
	}

	public ScanServerException(String msg, Throwable t, boolean canRetry, List<TrMessage> display, ScanAppErrorCode appErrCode) {
		super(msg, t);
		// The fault message falls back to the cause's message; for example, new
		// ScanServerException(cause) with a cause message "x" yields a fault message "x", while
		// this exception's own getMessage returns null because the message passed to super is
		// null.
		fault = new ScanClientApiFault(msg!=null ? msg : t!=null ? t.getMessage() : null, canRetry, display, appErrCode);
	}

	
	/**
	 * @return fault info of this exception
	 */
	public ScanClientApiFault getFaultInfo() {
		return fault;
	}
	
}

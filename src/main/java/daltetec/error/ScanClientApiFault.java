/*
 * Carries an API fault as a mutable bean: message, retry flag, translatable end-user messages and
 * error code. The static factory reads these from a server exception object by reflection,
 * matching classes by fully qualified name rather than by compile-time type, and copies each part
 * into local types. The two static getters are shortcuts that run the full factory and keep one
 * field. getTranslatedString turns a fault into display text, preferring end-user messages over
 * the plain message.
 */
package daltetec.error;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import scanclient.util.ReflectionUtils;
import scanclient.util.StringUtils;
import scanclient.util.translate.TrMessage;
import scanclient.util.translate.Translator;

public class ScanClientApiFault {

    private static Logger logger = LogManager.getLogger(ScanClientApiFault.class);

    private String message;
    private boolean canRetry;
    private java.util.List<TrMessage> endUserMessages;
    private ScanAppErrorCode errorCode;

    public ScanClientApiFault() {
    }

    public ScanClientApiFault(String message, boolean canRetry, java.util.List<TrMessage> endUserMessages, ScanAppErrorCode errorCode) {
        this.message = message;
        this.canRetry = canRetry;
        this.endUserMessages = endUserMessages;
        this.errorCode = errorCode;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isCanRetry() {
        return canRetry;
    }

    public void setCanRetry(boolean canRetry) {
        this.canRetry = canRetry;
    }

    public java.util.List<TrMessage> getEndUserMessages() {
        return endUserMessages;
    }

    public void setEndUserMessages(java.util.List<TrMessage> endUserMessages) {
        this.endUserMessages = endUserMessages;
    }

    public ScanAppErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ScanAppErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Reads the fault info of a server side ScanClientApiException via reflection.
     * Returns null if the object is not such an exception or reading fails.
     */
    public static ScanClientApiFault createFromJAXBExceptionObject(Object exception) {
        // Stays null when the input is null, so a null exception returns null without logging.
        ScanClientApiFault ret = null;
        if (exception != null) {
            final String scanClientApiExceptionClassName = "com.miriria.scanserver.clientapi.ScanClientApiException";
            final String trMessageClassName = "com.miriria.scanserver.clientapi.TrMessage";
            final String getEndUserMessages = "getEndUserMessages";
            final String getErrorCode = "getErrorCode";
            final String getFaultInfo = "getFaultInfo";
            final String exceptionClassName = exception.getClass().getName();
            try {
                Object faultInfo = null;
                // The class name must match exactly; any other class, including a subclass, leaves
                // faultInfo null and the method returns null.
                if (exceptionClassName.equals(scanClientApiExceptionClassName)) {
                    faultInfo = ReflectionUtils.invokeMethod(exception, getFaultInfo, null);
                }
                if (faultInfo == null)
                    return null;

                ret = new ScanClientApiFault();
                // The cast unboxes the result, so a null return throws NullPointerException, which
                // the catch below turns into a null fault.
                ret.setCanRetry((boolean) ReflectionUtils.invokeMethod(faultInfo, "isCanRetry", null));
                ret.setMessage((String) ReflectionUtils.invokeMethod(faultInfo, "getMessage", null));
                List trMessages = (List) ReflectionUtils.invokeMethod(faultInfo, getEndUserMessages, null);
                if (null != trMessages) {
                    List endUserMessages = new ArrayList<>();
                    for (Object message : trMessages) {
                        // Null entries and entries of any other class are skipped silently, so the
                        // copied list can be shorter than the source or empty.
                        if (null == message || !message.getClass().getName().equals(trMessageClassName)) {
                            continue;
                        }
                        String msg = (String) ReflectionUtils.invokeMethod(message, "getMsg", null);
                        List args = (List) ReflectionUtils.invokeMethod(message, "getArgs", null);
                        String section = (String) ReflectionUtils.invokeMethod(message, "getSection", null);
                        TrMessage msgBuilder = TrMessage.make(msg).args(args).section(section);
                        endUserMessages.add(msgBuilder);
                    }
                    ret.setEndUserMessages(endUserMessages);
                }
                Object errorCodeValue = ReflectionUtils.invokeMethod(faultInfo, getErrorCode, null);
                // name() is called reflectively to get the remote enum constant's name.
                String errorCodeStringValue = errorCodeValue == null ? null : (String) ReflectionUtils.invokeMethod(errorCodeValue, "name", null);
                // valueOf throws IllegalArgumentException for a name with no local constant; the
                // catch then returns null, discarding the message and retry data already read.
                ScanAppErrorCode errorCode = errorCodeStringValue == null ? null : ScanAppErrorCode.valueOf(errorCodeStringValue);
                ret.setErrorCode(errorCode);
            } catch (Exception e) {
                logger.warn("error in createFromJAXBExceptionObject: ", e);
                return null;
            }

        }
        return ret;
    }

    public static ScanAppErrorCode getErrorCodeFromJAXBExceptionObject(Object exception) {
        // Each call repeats the whole reflective read; a caller needing several fields can call
        // createFromJAXBExceptionObject once instead.
        ScanClientApiFault scanClientApiFault = ScanClientApiFault.createFromJAXBExceptionObject(exception);
        return scanClientApiFault != null ? scanClientApiFault.getErrorCode() : null;
    }

    public static List<TrMessage> getEndUserMessagesFromJAXBExceptionObject(Object exception) {
        ScanClientApiFault scanClientApiFault = ScanClientApiFault.createFromJAXBExceptionObject(exception);
        return scanClientApiFault != null ? scanClientApiFault.getEndUserMessages() : null;
    }

    public String getTranslatedString(Translator translator) {
        String errorDisplayMsg;
        // Any non-null list, even an empty one, takes precedence, so the plain message is used
        // only when the list is null.
        if (this.getEndUserMessages() != null) {
            errorDisplayMsg = StringUtils.listToString(";", TrMessage.translateList(this.getEndUserMessages(), translator));
        } else {
            errorDisplayMsg = this.getMessage();
        }
        return errorDisplayMsg;
    }
}

package daltetec.gui.utils;

import java.util.Map;
import java.util.logging.Level;

/**
 * What the error dialog shows: title, basic message, details, category, the error and its level.
 */
public class ErrorInfo extends org.jdesktop.swingx.error.ErrorInfo
{
    public ErrorInfo(String title, String basicErrorMessage, String detailedErrorMessage, String category, Throwable errorException, Level errorLevel, Map<String, String> state)
    {
        super(title, basicErrorMessage, detailedErrorMessage, category, errorException, errorLevel, state);
    }
}

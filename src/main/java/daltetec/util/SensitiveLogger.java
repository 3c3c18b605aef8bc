package daltetec.util;

/**
 * Names the logger for sensitive content (recognized text, request and response bodies), so that
 * the logging configuration can route or silence it apart from the class loggers.
 */
public final class SensitiveLogger {

	private SensitiveLogger() {
	}
}

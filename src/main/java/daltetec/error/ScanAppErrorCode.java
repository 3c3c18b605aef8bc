/*
 * Defines application error codes, each pairing a numeric value with the HTTP status it is
 * reported under; the status is resolved to a plain int at construction. Values run 1 to 22, with
 * OTHER_ERROR at 100 as the catch-all. Several codes share a status, for example
 * COMMUNICATION_ERROR and NO_LICENSE both yield 404, so the status alone does not identify the
 * code. ScanClientApiFault maps remote codes to these constants by name through valueOf, so
 * renaming a constant changes that mapping.
 */
package daltetec.error;

public enum ScanAppErrorCode {

    // HTTP Errors
    HTTP_ERROR(1, HttpStatusCode.BadRequest),
    // Server errors
    SERVER_EXCEPTION(2, HttpStatusCode.ServiceDenied),
    // Authentication errors
    AUTHENTICATION_FAILURE(3, HttpStatusCode.NotAuthorized),
    NO_SESSION(4, HttpStatusCode.NoSession),
    INVALID_SESSION(5, HttpStatusCode.InvalidSession),
    COMMUNICATION_ERROR(6, HttpStatusCode.NotFound),
    NO_LICENSE(7, HttpStatusCode.NotFound),
    INVALID_PAYLOAD(8, HttpStatusCode.NotAcceptable),
    LOGIN_ERROR(9, HttpStatusCode.UserAuthentication),
    ASYNC_STATE_ERROR(10, HttpStatusCode.NotAcceptable),
    EDOC_NOT_ALLOWED(11, HttpStatusCode.NotAcceptable),
    FILE_DELETION_ERROR(12, HttpStatusCode.ServiceDenied),
    FILE_RENAME_ERROR(13, HttpStatusCode.ServiceDenied),
    OPERATION_CANCELED(14, HttpStatusCode.OperationCanceled),
    SEARCH_NOT_ALLOWED(15, HttpStatusCode.NotAcceptable),
    INVALID_CONTENT_TYPE(16, HttpStatusCode.UnsupportedMethod),
    PROCESS_OUT_OF_DATE(17, HttpStatusCode.NotAcceptable),
    NODE_OUT_OF_DATE(18, HttpStatusCode.NotAcceptable),
    MAX_OFFLINE_SESSIONS_REACHED(19, HttpStatusCode.NotEnoughLicenses),
    USER_NOT_AUTHORIZED(20, HttpStatusCode.ServiceDenied),
    CONSTRAINT_VIOLATION(21, HttpStatusCode.Forbidden),
    OBJECT_NOT_FOUND(22, HttpStatusCode.ServiceDenied),

    // Fall through error
    OTHER_ERROR(100, HttpStatusCode.ServiceDenied),
    ;

    public final int value;
    public final int statusCode;

    /**
     * Accepts a raw status outside HttpStatusCode; none of the constants above use it.
     */
    ScanAppErrorCode(int value, int statusCode){
        this.value = value;
        this.statusCode = statusCode;
    }

    ScanAppErrorCode(int value, HttpStatusCode statusCode){
        this.value = value;
        // Example: LOGIN_ERROR maps to UserAuthentication, stored as 401.
        this.statusCode = statusCode.getResponseCode();
    }
}

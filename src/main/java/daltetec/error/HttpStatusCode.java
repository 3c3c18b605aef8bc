/*
 * Maps named error categories to numeric HTTP-style response codes; several names share 401, and
 * the 430 to 433 and 450 to 452 codes fall outside the standard set.
 */
package daltetec.error;

public enum HttpStatusCode {

    OK(200),
    BadRequest(400),
    NotAuthorized(401),
    MissingCredentials(401),
    UserAuthentication(401),
    Forbidden(403),
    NotFound(404),
    NotAcceptable(406),
    UnsupportedMethod(415),
    NotEnoughLicenses(430),
    JwtRefresh(431),
    UnsupportedLicDomain(432),
    NameIsBanned(433),
    ServiceDenied(500),
    InvalidSession(450),
    OperationCanceled(451),
    NoSession(452),
    ;

    private final int responseCode;

    HttpStatusCode(int responseCode){
        this.responseCode = responseCode;
    }

    /**
     * Defaults to 403, but every constant above passes an explicit code.
     */
    HttpStatusCode(){
        this.responseCode = 403;
    }

    public int getResponseCode(){
        return responseCode;
    }
}

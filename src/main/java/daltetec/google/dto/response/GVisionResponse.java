/*
 * The outermost object of the parsed reply, an array of Response entries.
 */
package daltetec.google.dto.response;

public class GVisionResponse {
    public Response[] responses;
}

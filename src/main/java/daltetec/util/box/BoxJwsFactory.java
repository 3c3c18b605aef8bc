/*
 * Builds compact JWS tokens signed with RS256 for Box authentication. The constructor fixes the
 * header, which contains the given key id, in base64url form without padding, and prepares one
 * SHA256withRSA Signature from the private key. generateJws serializes a BoxJwt through its
 * private fields with Genson, joins header and payload with a dot, signs that text with the shared
 * Signature and appends the signature.
 */
package daltetec.util.box;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;
import com.owlike.genson.reflect.VisibilityFilter;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;

public class BoxJwsFactory {

    private final String jwsHeader;
    private final String jwsHeaderBase64;
    private final Signature signer;
    private final Genson genson;

    public BoxJwsFactory(String kid, PrivateKey privateKey) {
        jwsHeader = String.format("{" +
                "  \"alg\": \"RS256\"," +
                "  \"typ\": \"JWT\"," +
                "  \"kid\": \"%s\"" +
                "}", kid);

        try {
            // Encoded once here, because the header never changes after construction.
            jwsHeaderBase64 = Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(jwsHeader.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex); // Unlikely to happen
        }

        try {
            signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(privateKey);
        } catch (GeneralSecurityException ex) {
            throw new RuntimeException("Error while initializing Signature", ex); // Unlikely to happen
        }

        // Serializes fields directly instead of getters, so the claim names follow the private
        // field names of BoxJwt.
        genson = new GensonBuilder().useMethods(false)
                .useFields(true, VisibilityFilter.PRIVATE).create();
    }

    public String generateJws(BoxJwt jwt) {

        try {
            String headerPlusJwtB64 = jwsHeaderBase64 + "."
                    + Base64.getUrlEncoder().withoutPadding().encodeToString(genson.serialize(jwt).getBytes("UTF-8"));

            String signatureB64;
            // A Signature keeps state between update and sign, so concurrent calls must not
            // interleave; sign also resets it for the next token.
            synchronized (signer) {
                signer.update(headerPlusJwtB64.getBytes("UTF-8"));
                signatureB64 = Base64.getUrlEncoder().withoutPadding().encodeToString(signer.sign());
            }

            // The result has the form header.payload.signature, each part base64url-encoded
            // without padding.
            return headerPlusJwtB64 + "." + signatureB64;
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new RuntimeException("Error encoding to UTF-8", ex); // Unlikely to happen
        } catch (SignatureException ex) {
            throw new RuntimeException("Error while signing", ex); // Unlikely to happen
        }
    }
}

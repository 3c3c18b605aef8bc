/*
 * Static helpers for the ABBYY HTTP calls: request settings read from Java properties, multipart
 * file parts for uploads, and reading an error body as text. The settings load from system
 * properties when the class loads, and reInitialize can replace them.
 */
package daltetec.abbyy;

import com.miriria.resources.Resource;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Response;

class ABUtils {
    static String grant_type;
    static String scope;
    static int requestTimeout;
    static int connManagerMaxTotal;
    static int connManagerDefaultMaxPerRoute;

    static {
        reInitialize(System.getProperties());
    }


    /**
     * Each missing key falls back to its default, for example requestTimeout 60000, with 10 total
     * and 5 per-route connections.
     */
    static void reInitialize(Properties props) {
        grant_type = props.getProperty("ocr.abbyy.grant_type", "password");
        scope = props.getProperty("ocr.abbyy.scope", "openid permissions global.wildcard");
        requestTimeout = getIntProperty(props, "ocr.abbyy.requestTimeout", 60_000);
        connManagerMaxTotal = getIntProperty(props, "ocr.abbyy.connManagerMaxTotal", 10);
        connManagerDefaultMaxPerRoute = getIntProperty(props, "ocr.abbyy.connManagerDefaultMaxPerRoute", 5);
    }

    @Deprecated
    static MultipartBody.Part createBodyBase64(Resource r) throws IOException {
        // Builds the same part as createBody, but with the file bytes Base64-encoded and a
        // Content-Transfer-Encoding: base64 header.
        MediaType mt = MediaType.parse(r.getFileType().getMimeType().getValue());
        byte[] data = Base64.getEncoder().encode(FileUtils.readFileToByteArray(r.getAsFile()));
        String filename = r.getName();
        Headers h = new Headers.Builder()
                .add("Content-Disposition", String.format("form-data; name=\"Files\"; filename=\"%s\"", filename))
                .add("Content-Transfer-Encoding", "base64")
                .build();
        RequestBody body = RequestBody.create(mt, data);
        return MultipartBody.Part.create(h, body);
    }

    static MultipartBody.Part createBody(Resource r) throws IOException {
        MediaType mt = MediaType.parse(r.getFileType().getMimeType().getValue());
        // Reads the whole file into memory, so the body is as large as the file. The form field
        // name is always Files.
        byte[] data = FileUtils.readFileToByteArray(r.getAsFile());
        String filename = r.getName();
        Headers h = new Headers.Builder()
                .add("Content-Disposition", String.format("form-data; name=\"Files\"; filename=\"%s\"", filename))
                .build();
        RequestBody body = RequestBody.create(mt, data);
        return MultipartBody.Part.create(h, body);
    }

    private static RequestBody getFilePart(Resource r) {
        MediaType ct = MediaType.parse(r.getFileType().getMimeType().getValue());
        File f = r.getAsFile();
        // OkHttp reads this file when the body is written, instead of loading it up front as
        // createBody does.
        return RequestBody.create(ct, f);
    }

    static int getIntProperty(Properties props, String key, int defaultValue) {
        String v = props.getProperty(key);
        if (v == null) {
            return defaultValue;
        }
        // Integer.parseInt rejects blank or decimal values with NumberFormatException instead of
        // using the default.
        return Integer.parseInt(v);
    }

    public static String dump(Response response) {
        try {
            // OkHttp's ResponseBody.string() consumes the body, so this returns the text only once
            // per response. A missing body or a read failure yields an empty string.
            return (response.errorBody() != null) ? response.errorBody().string() : "";
        } catch (IOException e) {
            return "";
        }
    }
}

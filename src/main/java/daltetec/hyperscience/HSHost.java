/*
 * Builds a Retrofit client for the HyperScience REST API and checks the server version before
 * handing it out. connect sets up OkHttp with an auth-header interceptor, a traffic logger and
 * uniform timeouts. It then queries the version endpoint, parses the major, minor and patch
 * numbers, and rejects servers older than 30.0.3. The parsed major and minor numbers stay on the
 * instance. Equality depends only on url and token.
 */
package daltetec.hyperscience;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.miriria.tc.model.object.UnsupportedEnvironmentException;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class HSHost {


    protected static Logger logger = LogManager.getLogger(HSHost.class);
    /**
     * A separate logger name lets log configuration route HTTP traffic apart from other messages.
     */
    protected static Logger httpLogger = LogManager.getLogger(HSHost.class.getName() + "-HttpTraffic");

    private String url;
    private String token;
    private int httpTimeoutSeconds;

    /**
     * Set only by a successful connect; they stay 0 until then.
     */
    public int majorVer;
    public int minorVer;

    /**
     * One shared instance serves the Retrofit converter and is exposed through gson(), so other
     * JSON parsing uses the same date format.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();

    public static Gson gson() {
        return gson;
    }

    public HSHost(String url, String token, int httpTimeoutSeconds) {
        this.url = url;
        this.token = token;
        this.httpTimeoutSeconds = httpTimeoutSeconds;
    }

    public Api connect() throws IOException {

        // logging interceptor - directs to the log file
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(msg -> httpLogger.debug(msg));
        // At BASIC level only the request and response lines are logged, so the Authorization
        // header never reaches the log.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // adds the auth header
        Interceptor authInterceptor = chain -> {
            // Added before the logging interceptor, so every request, including the version check,
            // carries the token.
            Request request = chain.request().newBuilder()
                    .header("Authorization", "Token " + token)
                    .build();
            return chain.proceed(request);
        };

        // the client
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // add interceptors
        httpClientBuilder.addInterceptor(authInterceptor);
        httpClientBuilder.addInterceptor(interceptor);

        // timeouts
        httpClientBuilder.readTimeout(httpTimeoutSeconds, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(httpTimeoutSeconds, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(httpTimeoutSeconds, TimeUnit.SECONDS);

        // the retrofit client
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClientBuilder.build())
                .build();
        Api api = retrofit.create(Api.class);
        
        // get version
        Response<HSApiDTO.Version> resp = api.getVersion().execute();
        // Any non-200 status aborts with an unchecked exception; after a 200 the body is read as a
        // Version.
        if(resp.code() != 200) {
            throw new RuntimeException(String.format("Failed to connect to HS host \"%s\", error: \"%s\"", url, resp.toString()));
        }

        // read the version for addtl checks
        String version = resp.body().version;
        // Each replaceAll rewrites the whole string to one captured group. For example, 30.1.2
        // gives major 30, minor 1 and patch 2, while 31.4 gives 31, 4 and patch 0. Extra
        // characters around the numbers survive the replacement and make parseInt throw.
        majorVer = Integer.parseInt(version.replaceAll("(\\d+)\\.\\d+(\\.\\d+)?", "$1"));
        minorVer = Integer.parseInt(version.replaceAll("\\d+\\.(\\d+)(\\.\\d+)?", "$1"));
        // the patch part is optional
        int patchVer = version.matches("\\d+\\.\\d+\\.\\d+")
                ? Integer.parseInt(version.replaceAll("\\d+\\.\\d+\\.(\\d+)", "$1")) : 0;
        logger.debug("Successfully connected to HS endpoint, apiAversion=" + version);
        
        if(checkForInvalidVersion(majorVer, minorVer, patchVer)) {
            throw new UnsupportedEnvironmentException(String.format("Unsupported engine version %s. Only versions %s or above are supported", version, "30.0.3"));
        }
                
        return api;        
    }
    
    private static boolean checkForInvalidVersion(int major, int minor, int patch) {
        // Rejects any major below 30 and any 30.0.x with x below 3; 30.0.3 and 30.1.0 both pass.
        return major < 30 
                || (major == 30 && minor == 0 && patch < 3);
    }
        
    /**
     * The submission lookups return a raw ResponseBody for the caller to decode; flat is passed
     * through as a query parameter.
     */
    public interface Api {

        @GET("api/v5/version")
        Call<HSApiDTO.Version> getVersion();
            
        @GET("api/v5/submissions/{submission_id}")
        Call<ResponseBody> getSubmissionById(
                @Path("submission_id") long id, 
                @Query("flat") boolean flat);
        
        @GET("api/v5/submissions/{submission_id}/transformed")
        Call<ResponseBody> getTransformedSubmissionById(
                @Path("submission_id") long id,
                @Query("flat") boolean flat);
        
        @GET("api/v5/submissions/external/{external_id}")
        Call<ResponseBody> getSubmissionByExternalId(
                @Path("external_id") String externalId, 
                @Query("flat") boolean flat);
                
        @Multipart
        @POST("api/v5/submissions")
        Call<HSApiDTO.SubmissionCreationResult> createSubmission(@Part() List<MultipartBody.Part> parts);

    }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, since equal hosts always share it.
    return 5;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final HSHost other = (HSHost) obj;
    // Only url and token are compared; the timeout and the parsed version are ignored.
    if (!Objects.equals(this.url, other.url)) {
      return false;
    }
    if (!Objects.equals(this.token, other.token)) {
      return false;
    }
    return true;
  }

}

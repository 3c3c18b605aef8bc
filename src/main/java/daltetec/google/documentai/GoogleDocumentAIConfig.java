package daltetec.google.documentai;

import com.google.auth.oauth2.GoogleCredentials;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import scanclient.model.index.RecognitionProfile;
import scanclient.util.EncryptUtils;
import scanclient.util.StringUtils;

import daltetec.extract.GoogleDocumentAIProcessorType;

/**
 * Google Document AI settings read from the profile's docai_ parameters: project, location,
 * processor id and type, the Cloud Storage bucket for batch processing, an optional host suffix
 * (docai_url_override, e.g. ".example.com:443", put after "documentai" and "storage") and the
 * service-account key (JSON), which the profile holds encrypted and initCreds turns into
 * credentials.
 */
public class GoogleDocumentAIConfig {
    private String projectId;
    private String location;
    private String processor;
    private GoogleDocumentAIProcessorType processorType;
    private String bucketName;
    private String urlOverride;
    private String apiKey;
    private GoogleCredentials creds;

    public GoogleDocumentAIConfig(String projectId, String location, String processor, GoogleDocumentAIProcessorType processorType,
                                  String bucketName, String urlOverride, GoogleCredentials creds) {
        this.projectId = projectId;
        this.location = location;
        this.processor = processor;
        this.processorType = processorType;
        this.bucketName = bucketName;
        this.urlOverride = urlOverride;
        this.creds = creds;
    }

    public static GoogleDocumentAIConfig getConfigFromProfile(RecognitionProfile profile) {
        String type = profile.getParameter("docai_processor_type");
        GoogleDocumentAIConfig config = new GoogleDocumentAIConfig(profile.getParameter("docai_project_id"),
                profile.getParameter("docai_location"), profile.getParameter("docai_processor_id"),
                StringUtils.nullOrEmpty(type) ? null : GoogleDocumentAIProcessorType.valueOf(type),
                profile.getParameter("docai_bucket"), profile.getParameter("docai_url_override"), null);
        config.apiKey = profile.getParameter("docai_apikey");
        return config;
    }

    /**
     * Credentials from the decrypted service-account key; kept once made.
     */
    public void initCreds() throws IOException {
        if (creds != null)
            return;
        creds = GoogleCredentials.fromStream(new ByteArrayInputStream(EncryptUtils.decryptString(apiKey).getBytes(StandardCharsets.UTF_8)));
    }

    public GoogleCredentials getCreds() {
        return creds;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getLocation() {
        return location;
    }

    public String getProcessor() {
        return processor;
    }

    public GoogleDocumentAIProcessorType getProcessorType() {
        return processorType;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getUrlOverride() {
        return urlOverride;
    }

    /**
     * Batch processing reads its input from and writes its output to the bucket.
     */
    public boolean canBatchProcess() {
        return !StringUtils.nullOrEmpty(bucketName);
    }
}

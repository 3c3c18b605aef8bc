package daltetec.abbyy.dto.v1;

import java.util.List;

/**
 * Shapes of the ABBYY Vantage public API answers (v1): token, transaction launch and status, errors.
 */
public final class ABApiDto {

    private ABApiDto() {
    }

    /** problem details the service answers on errors */
    public static class ErrorResponse {
        public int status;
        public String error;
        public String detail;
        public String title;
    }

    /** OAuth2 token answer */
    public static class TokenResponse {
        public String access_token;
        public String token_type;
        public int expires_in;
    }

    /** answer of transactions/launch */
    public static class LaunchResponse {
        public String transactionId;
    }

    /** answer of transactions/{id} */
    public static class TransactionInfo {
        public String id;
        /** New, Processing, Processed, Failed, Canceled */
        public String status;
        public String error;
        public List<TransactionDocument> documents;
    }

    public static class TransactionDocument {
        public String id;
        public List<ResultFile> resultFiles;
    }

    public static class ResultFile {
        public String fileId;
        public String fileName;
        public String type;
    }
}

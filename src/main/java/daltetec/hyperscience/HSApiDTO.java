package daltetec.hyperscience;

/**
 * Shapes of the Hyperscience API answers read through {@link HSHost.Api}.
 */
public final class HSApiDTO {

    private HSApiDTO() {
    }

    /** answer of api/v5/version */
    public static class Version {
        public String version;
    }

    /** answer of a created submission (201), also the error body of a repeated external id (409) */
    public static class SubmissionCreationResult {
        public long submission_id;
    }

    /** the "state" of a submission; names as the service writes them */
    public enum State {
        submitted(false),
        processing(false),
        supervision(false),
        complete(true),
        failed(true);

        private final boolean terminal;

        State(boolean terminal) {
            this.terminal = terminal;
        }

        public boolean isTerminal() {
            return terminal;
        }
    }
}

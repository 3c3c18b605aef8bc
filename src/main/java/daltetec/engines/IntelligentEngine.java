package daltetec.engines;

import com.miriria.resources.DirResource;
import com.miriria.resources.Resource;
import com.miriria.tc.model.object.RenditionInfo;

import java.io.IOException;
import java.util.List;

import scanclient.util.FileType;
import scanclient.util.Pair;

import daltetec.async.ICompletableFuture;
import daltetec.extract.ExternalEngine;

/**
 * An external engine whose requests are identified by a task id, so they can be cancelled and,
 * where supported, reattached.
 */
public interface IntelligentEngine extends ExternalEngine {

    /**
     * Returns true if the engine supports reattaching to an existing request.
     */
    boolean supportsReattach();


    /**
     * Reattaches to a request that was already started for the given task.
     * Not supported by default.
     */
    default <R> ICompletableFuture<R> reattachToExistingRequest(String taskId, String jobName,
                                                                List<Pair<Resource, List<RenditionInfo>>> pdfPages, DirResource renditionDir) throws IOException {
        // Engines that do not override this always throw, so check supportsReattach() before
        // calling.
        throw new UnsupportedOperationException("Method not supported");
    }

    /**
     * Multipage output is TIF unless an engine overrides this.
     */
    default FileType multipageType(){
        return FileType.TIF;
    }

    /**
     * Requests cancellation of the request with the given taskId
     */
    void cancelTask(String taskId);

    /**
     * The id is deterministic. For example, job 42, uuid "abc" and profile "P" always give
     * "42_abc_P".
     */
    static String generateTaskId(long jobHandle, String cachedFileUuid, String profileName) {
        return jobHandle + "_" + cachedFileUuid + "_" + profileName;
    }
}

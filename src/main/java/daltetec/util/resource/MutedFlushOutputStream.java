package daltetec.util.resource;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts muted, ignoring flush requests until the stream is closed.
 * Use forceFlush to flush explicitly while muted.
 */
public class MutedFlushOutputStream extends FilterOutputStream {
    
    /**
     * Only close sets this to false, so the stream stays muted until then.
     */
    boolean muteFlush = true;

    public MutedFlushOutputStream(OutputStream out) {
        super(out);
    }
    
    /**
     * Forces the super.flush() to occur, even while muted.
     * @throws IOException 
     */
    public void forceFlush() throws IOException {
        super.flush();
    }
    
    @Override
    public void flush() throws IOException {
        if (!muteFlush) {
            super.flush();
        }
    }

    @Override
    public void close() throws IOException {
        // FilterOutputStream.close calls flush before closing the wrapped stream, so unmuting
        // first lets the final flush go through.
        muteFlush = false;
        super.close();
    }

}

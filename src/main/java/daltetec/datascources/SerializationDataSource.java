package daltetec.datascources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.activation.DataSource;

import com.diffplug.common.base.Throwing;

/**
 * JavaMail {@link DataSource} implemented by serializing on demand into a {@link ByteArrayInputStream},
 * with optional GZIP compression.
 */
public class SerializationDataSource implements DataSource {
    /**
     * Called once per successful getInputStream. If it throws, nothing is cached, so the next call
     * serializes again.
     */
    protected final Throwing.Specific.Consumer<OutputStream, IOException> serialize;
    protected final boolean gzipCompressed;
    protected final String  contentType;
    protected final String  name;

    /**
     * This is the cached result. Once it is set, serialization never runs again, and every caller
     * gets this same stream, reset to its start.
     */
    protected InputStream   is = null;

    /**
     * Constructor
     * @param serialize functional object that does the actual inner stream writing
     * @param gzipCompressed true to compress the data
     */
    public SerializationDataSource(final Throwing.Specific.Consumer<OutputStream, IOException> serialize, final boolean gzipCompressed) {
        this(serialize, gzipCompressed, null);
    }

    /**
     * Constructor
     * @param serialize functional object that does the actual inner stream writing
     * @param gzipCompressed true to compress the data
     * @param contentType content type
     */
    public SerializationDataSource(final Throwing.Specific.Consumer<OutputStream, IOException> serialize, final boolean gzipCompressed, final String contentType) {
        this(serialize, gzipCompressed, contentType, null);
    }

    /**
     * Constructor
     * @param serialize functional object that does the actual inner stream writing
     * @param gzipCompressed true to compress the data
     * @param contentType content type
     * @param name name of this data source
     */
    public SerializationDataSource(final Throwing.Specific.Consumer<OutputStream, IOException> serialize, final boolean gzipCompressed, final String contentType, final String name) {
        this.serialize = serialize;
        this.gzipCompressed = gzipCompressed;
        this.contentType = contentType;
        this.name = name;
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getInputStream() throws IOException {
        if (is == null) {
            final ByteArrayOutputStream obo = new ByteArrayOutputStream();
            if (gzipCompressed) {
                // 4096 is the deflater's output buffer size in bytes.
                final GZIPOutputStream g = new GZIPOutputStream(obo, 4096);
                try {
                    serialize.accept(g);
                    // finish writes the remaining compressed data and the gzip trailer into obo
                    // before its bytes are copied. The close in finally also releases the deflater
                    // when serialize throws.
                    g.finish();
                }
                finally {
                    g.close();
                }
            }
            else {
                serialize.accept(obo);
            }
            is = new ByteArrayInputStream(obo.toByteArray());
        }
        is.reset();
        return is;
    }

    /** {@inheritDoc} */
    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new UnsupportedOperationException("getOutputStream() sould not be used with OutputStreamDataSource");
    }

    /** {@inheritDoc} */
    @Override
    public String getContentType() {
        // An explicit content type wins. Otherwise compressed data is reported as binary and
        // uncompressed data as UTF-8 JSON.
        if (contentType != null) {
            return contentType;
        }
        return gzipCompressed
                ? "application/octet-stream"
                : "application/json;charset=UTF-8";
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        // Used when no name was given to the constructor.
        return name != null ? name : "XStreamJsonDataSource";
    }
}

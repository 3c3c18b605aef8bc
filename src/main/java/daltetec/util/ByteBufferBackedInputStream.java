/*
 * Exposes a ByteBuffer as an InputStream: each read advances the buffer's own position.
 */
package daltetec.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A simple InputStream implementation that backed by a ByteBuffer
 *
 */
public class ByteBufferBackedInputStream extends InputStream 
									implements AutoCloseable {

	ByteBuffer buf;

	public ByteBufferBackedInputStream(ByteBuffer buf) {
		this.buf = buf;
	}

	@Override
	public int read() throws IOException {
		if (!buf.hasRemaining()) {
			return -1;
		}
		// Masking turns byte -1 into 255, so -1 only ever signals end of stream.
		return buf.get() & 0xFF;
	}

	@Override
	public int read(byte[] bytes, int off, int len) throws IOException {
		if (!buf.hasRemaining()) {
			return -1;
		}

		// Gives a short read when fewer bytes remain than requested.
		len = Math.min(len, buf.remaining());
		buf.get(bytes, off, len);
		return len;
	}
	
}

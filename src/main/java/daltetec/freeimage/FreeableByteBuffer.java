package daltetec.freeimage;

import java.nio.ByteBuffer;

import daltetec.graphics.Freeable;

/**
 * A ByteBuffer handed around as a Freeable. Its memory (heap or direct) goes back when the buffer
 * is no longer referenced, so free() only drops this holder's hold on it.
 */
public class FreeableByteBuffer extends Freeable<ByteBuffer> {
	public FreeableByteBuffer(ByteBuffer value) {
		super(value, null);
	}
}

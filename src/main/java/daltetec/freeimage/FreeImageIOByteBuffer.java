/*
 * Adapts a Java ByteBuffer to FreeImage's callback-based I/O structure so that images can be
 * encoded into or decoded from memory. The constructor that takes a size owns a growable buffer
 * wrapped in a FreeableByteBuffer. It enlarges that buffer on writes and seeks and treats the
 * highest written position as the stream size. The constructor that takes an existing buffer never
 * grows it and uses its limit as the size. Every callback is a static method that receives a
 * supplier for the current buffer, so a buffer replaced during growth is seen by later calls.
 * After encoding, prepareToWrite sets the limit to the written length before the bytes are
 * consumed.
 */
package daltetec.freeimage;

import com.sun.jna.Pointer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import daltetec.graphics.IFreeable;

public class FreeImageIOByteBuffer  implements IFreeable, Closeable {
    FreeableByteBuffer fbb;
    FreeImageLibrary.FreeImageIO io;
    /**
     * Highest position reached by any write. The owning constructor reports it as the stream size,
     * so SEEK_END is measured from the written data rather than from the capacity.
     */
    long maxPos = 0;
    /**
     * Indirection that lets callbacks reach whichever buffer is current; the borrowed-buffer
     * constructor leaves the two hooks empty.
     */
    interface ByteBufferSupplier {
        ByteBuffer get();
        void ensureCapacity (int minCapacity);
        void lastPos (long lastPos);
        default long size() { return get().limit(); }
    }

    ByteBuffer allocate (int capacity, boolean useDirect) { return useDirect ? ByteBuffer.allocateDirect(capacity) : ByteBuffer.allocate(capacity); }

    public FreeImageIOByteBuffer (int size, boolean useDirect) {

        ByteBuffer bb = allocate(size,useDirect);
        fbb = new FreeableByteBuffer(bb);

        // get() reads fbb on each call instead of capturing bb, because ensureCapacityForWriting
        // replaces fbb when it grows.
        io = createFreeImageIO(new ByteBufferSupplier() {
            @Override
            public ByteBuffer get() { return fbb.value; }
            @Override
            public void ensureCapacity (int minCapacity) { ensureCapacityForWriting (minCapacity, useDirect); }
            @Override
            public void lastPos (long lastPos) { maxPos = Math.max(maxPos,lastPos); }
            @Override
            public long size() { return maxPos; }
        });
    }
    /**
     * fbb stays null here, so free does nothing and the caller keeps ownership of bb;
     * getByteBuffer, prepareToWrite and reset apply only to buffers made by the other constructor.
     */
    public FreeImageIOByteBuffer (final ByteBuffer bb) {

        io = createFreeImageIO(new ByteBufferSupplier() {
            @Override
            public ByteBuffer get() { return bb; }
            @Override
            public void ensureCapacity (int minCapacity) { }
            @Override
            public void lastPos (long lastPos) { }
        });
    }
    public FreeImageLibrary.FreeImageIO getIO() { return io; }
    @Override
    public void free() { if (fbb != null) fbb.free(); }
    @Override
    public void close() throws IOException {
        free();
    }
    ByteBuffer getByteBuffer() { return fbb.value; }
    /**
     * For example, after 1500 bytes are written into a 4096-byte buffer, the limit becomes 1500
     * and the position 0, so a reader sees only encoded data.
     */
    public void prepareToWrite() {
        fbb.value.limit((int) maxPos);
        fbb.value.position(0);
    }
    /**
     * Restores the full capacity and forgets the written length, so the same buffer can hold
     * another encoding.
     */
    public void reset() {
        fbb.value.limit(fbb.value.capacity());
        fbb.value.position(0);
        maxPos = 0;
    }
    /**
     * For example, with capacity 1000, position 900 and minCapacity 300, 1200 exceeds the limit of
     * 1000, so the new capacity is max(2000, 1300) = 2000. The rewind and put copy the old
     * contents up to the old limit, and restoring the position lets writing continue where it
     * stopped.
     */
    private void ensureCapacityForWriting(int minCapacity, boolean useDirect) {
        ByteBuffer bb = fbb.value;
        if (bb.position() + minCapacity > bb.limit()) {
            ByteBuffer newbb = allocate((int)Math.ceil(Math.max(bb.capacity() * 2f, bb.capacity() + minCapacity)), useDirect);
            int curPos = bb.position();
            bb.rewind();
            newbb.put(bb);
            newbb.position(curPos);
            fbb.free();
            fbb = new FreeableByteBuffer(newbb);
        }
    }

    /**
     * Each item is size bytes. For example, with size 4, count 10 and 25 bytes remaining, 25 bytes
     * are copied and 6 whole items are reported.
     */
    static int readproc (ByteBufferSupplier bbs, Pointer handle, int size, int count, Pointer data) {
        ByteBuffer bb = bbs.get();

        // read size*count bytes, or smaller if not enough available
        int bytesCount = size * count;
        if (bb.remaining() < bytesCount) bytesCount = bb.remaining();

        ByteBuffer handleBytes = handle.getByteBuffer(0, bytesCount);

        // A duplicate with a narrowed limit lets put copy exactly bytesCount bytes without
        // changing bb's own limit.
        ByteBuffer bb2 = bb.duplicate();
        bb2.limit(bb2.position() + bytesCount);
        handleBytes.put(bb2);
        bb.position(bb.position() + bytesCount);
        return size == 0 ? 0 : bytesCount / size;
    }
    static int writeproc (ByteBufferSupplier bbs, Pointer handle, int size, int count, Pointer data) {
        int bytesCount = size * count;

        // Must run before get(), since growth swaps in a new buffer.
        bbs.ensureCapacity(bytesCount);
        ByteBuffer bb = bbs.get();

        ByteBuffer handleBytes = handle.getByteBuffer(0, bytesCount);
        bb.put(handleBytes);
        // Records the end of this write so the owning buffer's size covers it.
        bbs.lastPos(bb.position());
        return bytesCount == 0 ? 0 : count;
    }
    /**
     * The origins follow the C stdio values, and an unknown origin seeks to 0. Growing before
     * positioning keeps position() from throwing when the target lies past the limit.
     */
    static int seekproc (ByteBufferSupplier bbs, Pointer handle, com.sun.jna.NativeLong offset, int origin) {
        long newpos = 0;
        ByteBuffer bb = bbs.get();
        switch (origin) {
            case 0:	// SEEK_SET
                newpos = offset.longValue();
                break;
            case 1:	// SEEK_CUR
                newpos = bb.position() + offset.longValue();
                break;
            case 2:	// SEEK_END
                newpos = bbs.size() + offset.longValue();
                break;
            default:
                break;
        }

        bbs.ensureCapacity((int)newpos);
        bbs.get().position((int)newpos);
        return 0;
    }
    static com.sun.jna.NativeLong tellproc (ByteBufferSupplier bbs, Pointer handle) {
        return new com.sun.jna.NativeLong(bbs.get().position());
    }

    /**
     * Windows gets the stdcall callback variants and other platforms the default convention; both
     * delegate to the same static methods. Storing the result in the io field keeps the callback
     * objects reachable for JNA.
     */
    private static FreeImageLibrary.FreeImageIO createFreeImageIO (final ByteBufferSupplier bbSupplier) {
        final FreeImageLibrary.FreeImageIO io = new FreeImageLibrary.FreeImageIO();
        if (com.sun.jna.Platform.isWindows()) {
            io.readproc = new FreeImageLibrary.FI_ReadProcStdCall() {
                @Override
                public int callback(Pointer handle, int size, int count, Pointer data) {
                    return FreeImageIOByteBuffer.readproc(bbSupplier, handle, size, count, data);
                }
            };
            io.writeproc = new FreeImageLibrary.FI_WriteProcStdCall() {
                @Override
                public int callback(Pointer handle, int size, int count, Pointer data) {
                    return FreeImageIOByteBuffer.writeproc(bbSupplier, handle, size, count, data);
                }
            };
            io.seekproc = new FreeImageLibrary.FI_SeekProcStdCall() {
                @Override
                public int callback(Pointer handle, com.sun.jna.NativeLong offset, int origin) {
                    return FreeImageIOByteBuffer.seekproc(bbSupplier, handle, offset, origin);
                }
            };
            io.tellproc = new FreeImageLibrary.FI_TellProcStdCall() {
                @Override
                public com.sun.jna.NativeLong callback(Pointer handle) {
                    return FreeImageIOByteBuffer.tellproc(bbSupplier, handle);
                }
            };
        } else {
            io.readproc = new FreeImageLibrary.FI_ReadProc() {
                @Override
                public int callback(Pointer handle, int size, int count, Pointer data) {
                    return FreeImageIOByteBuffer.readproc(bbSupplier, handle, size, count, data);
                }
            };
            io.writeproc = new FreeImageLibrary.FI_WriteProc() {
                @Override
                public int callback(Pointer handle, int size, int count, Pointer data) {
                    return FreeImageIOByteBuffer.writeproc(bbSupplier, handle, size, count, data);
                }
            };
            io.seekproc = new FreeImageLibrary.FI_SeekProc() {
                @Override
                public int callback(Pointer handle, com.sun.jna.NativeLong offset, int origin) {
                    return FreeImageIOByteBuffer.seekproc(bbSupplier, handle, offset, origin);
                }
            };
            io.tellproc = new FreeImageLibrary.FI_TellProc() {
                @Override
                public com.sun.jna.NativeLong callback(Pointer handle) {
                    return FreeImageIOByteBuffer.tellproc(bbSupplier, handle);
                }
            };
        }
        return io;
    }


}

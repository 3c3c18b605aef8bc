/*
 * Gives FreeImage a FreeImageIO callback table backed by a MemoryCacheImageOutputStream, so native
 * code writes, reads back and seeks within an in-memory cache over a file. The constructor opens
 * the file, wraps it in the cache and installs callbacks that forward to the four methods, which
 * all move the cache's single stream position. Cached bytes are written to the file when close
 * runs, after the native side is done with getIO().
 */
package daltetec.freeimage;

import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.stream.MemoryCacheImageOutputStream;

@SuppressWarnings("unused")
public class FreeImageIOMemoryCacheImageOutputStream implements Closeable {

    /**
     * The cache can read back bytes that were written earlier, which lets readproc and seekproc
     * work on output already produced.
     */
    MemoryCacheImageOutputStream mios;
    /**
     * Kept so close can close the file itself, which closing the cache stream does not do.
     */
    FileOutputStream fos;

    FreeImageLibrary.FreeImageIO io;

    long readBytes = 0;
    long writtenBytes = 0;
    long writeCount=0;
    long readCount=0;

    int readproc(Pointer buffer, int size, int count, Pointer handle) {
        try {
            // ImageOutputStream reads into Java arrays, so a temporary array of the requested size
            // is filled first and then copied into native memory.
            byte[] b = new byte[size * count];
            try {
                int total = 0;
                int n;
                // read may return fewer bytes than asked for, so it loops until the request is met
                // or read returns 0 or -1 at the end of the cache. For example, size 4, count 3
                // with 10 bytes left gives total 10 and returns 2 items.
                while (total < b.length && (n = mios.read(b, total, b.length - total)) > 0) {
                    total += n;
                }
                // Only the bytes actually read are copied into the native buffer, and the rest of
                // that buffer is left unchanged.
                buffer.getByteBuffer(0, total).put(b, 0, total);
                readBytes += total;
                readCount++;
                // A zero size or count returns 0 without dividing.
                return (size * count == 0) ? 0 : total / size;
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    NativeLong tellproc(Pointer handle) {
        try {
            // A failure reports -1 as the position.
            return new NativeLong(mios.getStreamPosition());
        } catch (Exception e) {
            e.printStackTrace();
            return new NativeLong(-1);
        }
    }

    int seekproc(Pointer handle, NativeLong offset, int origin) {
        try {
            long position = 0;
            // Origin values follow fseek: 0 is absolute, 1 is relative to the current position and
            // 2 is relative to the cached length. For example, origin 1 with offset -8 at position
            // 20 seeks to 12.
            switch (origin) {
                case 0:
                    position = offset.longValue();
                    break;
                case 1:
                    position = mios.getStreamPosition() + offset.longValue();
                    break;
                case 2:
                    position = mios.length() + offset.longValue();
            }
            // seek throws for a negative target, which is caught and reported as -1, while success
            // returns 0.
            mios.seek(position);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    int writeproc(Pointer buffer, int size, int count, Pointer handle) {
        try {
            // getByteArray copies the native bytes into a new Java array, which is then written
            // into the cache at the current position, overwriting or extending it.
            mios.write(buffer.getByteArray(0, size * count));
            writtenBytes += size * count;
            writeCount++;
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * FileOutputStream creates or truncates the file at once, while the image bytes stay in the
     * cache until close flushes them.
     */
    public FreeImageIOMemoryCacheImageOutputStream(File file) throws IOException {
        fos = new FileOutputStream(file);
        mios = new MemoryCacheImageOutputStream(fos);
        io = new FreeImageLibrary.FreeImageIO();
        // Callbacks are set up as in the file channel class: StdCall interfaces on Windows and the
        // default convention elsewhere, all forwarding to the methods above.
        if (Platform.isWindows()) {
            io.readproc = new FreeImageLibrary.FI_ReadProcStdCall() {
                @Override
                public int callback(Pointer buffer, int size, int count, Pointer handle) {
                    return readproc(buffer, size, count, handle);
                }
            };
            io.writeproc = new FreeImageLibrary.FI_WriteProcStdCall() {
                @Override
                public int callback(Pointer buffer, int size, int count, Pointer handle) {
                    return writeproc(buffer, size, count, handle);
                }
            };
            io.seekproc = new FreeImageLibrary.FI_SeekProcStdCall() {
                @Override
                public int callback(Pointer handle, NativeLong offset, int origin) {
                    return seekproc(handle, offset, origin);
                }
            };
            io.tellproc = new FreeImageLibrary.FI_TellProcStdCall() {
                @Override
                public NativeLong callback(Pointer handle) {
                    return tellproc(handle);
                }
            };
        } else {
            io.readproc = new FreeImageLibrary.FI_ReadProc() {
                @Override
                public int callback(Pointer buffer, int size, int count, Pointer handle) {
                    return readproc(buffer, size, count, handle);
                }
            };
            io.writeproc = new FreeImageLibrary.FI_WriteProc() {
                @Override
                public int callback(Pointer buffer, int size, int count, Pointer handle) {
                    return writeproc(buffer, size, count, handle);
                }
            };
            io.seekproc = new FreeImageLibrary.FI_SeekProc() {
                @Override
                public int callback(Pointer handle, NativeLong offset, int origin) {
                    return seekproc(handle, offset, origin);
                }
            };
            io.tellproc = new FreeImageLibrary.FI_TellProc() {
                @Override
                public NativeLong callback(Pointer handle) {
                    return tellproc(handle);
                }
            };
        }
    }

    public FreeImageLibrary.FreeImageIO getIO(){return io;}

    @Override
    public void close() throws IOException {
        // Closing the cache flushes its bytes to fos but leaves fos open, so fos is closed
        // afterward; closing fos first would lose the cached data.
        mios.close();
        if (fos != null) fos.close();
    }
}

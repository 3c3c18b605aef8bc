/*
 * Adapts a FileChannel to FreeImage's FreeImageIO callback table, so native code can write an
 * image to a file and also read and seek in it. The constructor opens and empties the file, then
 * fills the table with callbacks that forward to the read, write, seek and tell methods. Callers
 * pass getIO() to the native side and close this object once native I/O has ended. All four
 * methods move one shared channel position, and the counters total bytes and calls.
 */
package daltetec.freeimage;

import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.io.IOException;
import java.nio.channels.FileChannel;

@SuppressWarnings("unused")
public class FreeImageIOFileChannel implements Closeable {

    /**
     * One channel is shared by all four callbacks, so a read, write or seek moves the same
     * position that tellproc reports.
     */
    FileChannel fc;

    /**
     * Holds the callback objects, which JNA requires to stay reachable while native code may call
     * them, so this object must outlive any native use of getIO().
     */
    FreeImageLibrary.FreeImageIO io;

    /**
     * Running totals of bytes and of callback calls, incremented by the callbacks and never reset
     * by this class.
     */
    long readBytes = 0;
    long writtenBytes = 0;
    long writeCount=0;
    long readCount=0;

    /**
     * Returns the number of whole items read, fewer than count at the end of the file, and 0 for a
     * zero-length request or any failure. Example: size 1, count 4096 reads into a 4096-byte view
     * of the native buffer and adds the bytes read to readBytes.
     */
    int readproc(Pointer buffer, int size, int count, Pointer handle) {
        try {
            // getByteBuffer gives a view onto the native buffer, so the channel fills it directly
            // with no copy; read returns -1 at end of file, which max clamps to 0.
            int n = Math.max(0, fc.read(buffer.getByteBuffer(0, size * count)));
            readBytes += n;
            readCount++;
            // Dividing by size turns bytes into whole items: size 4, count 3 with 10 bytes left
            // returns 2. The guard also keeps a zero size from reaching the division.
            return (size * count == 0) ? 0 : n / size;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    NativeLong tellproc(Pointer handle) {
        try {
            // A failure reports -1 as the position.
            return new NativeLong(fc.position());
        } catch (Exception e) {
            e.printStackTrace();
            return new NativeLong(-1);
        }
    }

    int seekproc(Pointer handle, NativeLong offset, int origin) {
        try {
            long position = 0;
            switch (origin) {
                case 0:
                    position = offset.longValue();
                    break;
                case 1:
                    position = fc.position() + offset.longValue();
                    break;
                case 2:
                    position = fc.size() + offset.longValue();
            }
            // FileChannel accepts a position past the end, and a later write there extends the
            // file; success returns 0 and a failure -1.
            fc.position(position);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    int writeproc(Pointer buffer, int size, int count, Pointer handle) {
        try {
            // The whole size*count range goes to one write call, writtenBytes adds the requested
            // byte count, and the full count is reported back as written.
            fc.write(buffer.getByteBuffer(0, size * count));
            writtenBytes += size * count;
            writeCount++;
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * RandomAccessFile in "rw" mode creates the file, and truncate empties it, so the channel can
     * both write and read back. The channel owns the file, so closing the channel releases both.
     */
    public FreeImageIOFileChannel(File file) throws IOException {
        fc = new RandomAccessFile(file, "rw").getChannel();
        fc.truncate(0);
        io = new FreeImageLibrary.FreeImageIO();
        // On Windows the StdCall callback interfaces give the stdcall calling convention, and
        // elsewhere the default convention is used. Both sets forward to the same methods and pass
        // the native handle through, which the methods ignore because all state lives in this
        // instance.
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
        // After close the callbacks catch the channel's exceptions and return their error values,
        // so close only once native I/O through getIO() has ended.
        fc.close();
    }
}

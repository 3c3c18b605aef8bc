/*
 * Static helpers for file paths, copying, reading and writing text and bytes, hashing, temp
 * directories, moves, unique names, decryption dispatch and file locks. Whole-file reads and
 * writes go through AtomicFile (openRead, or startWrite followed by finishWrite or failWrite),
 * while copies use stream loops or FileChannel.transferTo. Path checks such as isBelowTmpDir rest
 * on canonicalizePath, which normalizes a path without touching the disk. Cross-process locking
 * hands back a Pair of lock and open file, which the caller must later pass to unlockFile. Shared
 * static state is limited to the logger and the platform separator read at class load.
 */
package scanclient.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.EnumSet;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import daltetec.util.MSOfficeUtils;
import daltetec.util.PdfUtils;
import daltetec.util.SafeMethods;

public class FileUtils {
    static Logger logger = LogManager.getLogger(FileUtils.class);

    /**
     * Read once at class load and used by includeTrailingPathDelimeter and extractFileName;
     * extractFileName splits only on this separator, so a path written with the other slash is not
     * split.
     */
    private static String fileSeparator = System.getProperty("file.separator");

    /**
     * Upper bound on the numbered names createTempDir tries under one timestamp before it gives
     * up.
     */
    private static final int TEMP_DIR_ATTEMPTS = 10000;

    /**
     * Appends the platform separator unless the path already ends in '/', '\\' or that separator,
     * so the result ends in exactly one separator. Null and empty input come back unchanged, so an
     * empty path never turns into a root path. Example on Linux: "out" gives "out/", while "out\\"
     * stays as it is.
     */
    public static String includeTrailingPathDelimeter(String resultDir) {
        if(resultDir == null || resultDir.length() <= 0)
            return resultDir;

        boolean endsWithSlash = resultDir.endsWith("/");
        if (!endsWithSlash) {
            endsWithSlash = resultDir.endsWith("\\");
        }
        if (!endsWithSlash) {
            endsWithSlash = resultDir.endsWith(fileSeparator);
        }
        if (!endsWithSlash) {
            resultDir += fileSeparator;
        }
        return resultDir;
    }

    /**
     * Returns the last element after the platform separator, stripping trailing separators first,
     * so "a/b/" gives "b" on Linux. A name without a separator is returned whole. A name made only
     * of separators is stripped to empty, lastIndexOf then gives -1, and the result is "". Null
     * input throws.
     */
    public static String extractFileName(String name) {
        int index = name.lastIndexOf(fileSeparator);
        if (index == -1)
            return name;
        if (index == name.length() - 1) {
            while (name.length() > 0 && name.substring(name.length() - 1).equals(fileSeparator))
                name = name.substring(0, name.length() - 1);
            index = name.lastIndexOf(fileSeparator);
        }
        return name.substring(index + 1);
    }

    /**
     * Cuts at the last dot in the whole string, so "report.tar.gz" gives "report.tar" and "notes"
     * stays "notes".
     */
    public static String extractFileBaseName(String filename) {
        if (filename == null)
            return null;
        if (filename.isEmpty())
            return "";
        int lastDot = filename.lastIndexOf('.');
        if (lastDot <= 0) // if the filename starts with a dot, we can't help it, just treat it like the rest of it is the extension
            return filename;
        return filename.substring(0, lastDot);
    }

    /**
     * Returns the text after the last dot, or "" for null, for no dot, or for a dot at index 0.
     * "a.tar.gz" gives "gz"; a trailing dot, as in "name.", gives "" because the substring starts
     * at the end.
     */
    public static String extractFileExtension(String fileInputLocation) {
        if(fileInputLocation == null)
            return "";

        int lastDot = fileInputLocation.lastIndexOf('.');
        if(lastDot <= 0 || lastDot >= fileInputLocation.length())
            return "";

        return fileInputLocation.substring(lastDot + 1);
    }

    /**
     * Counterpart of extractFileExtension that strips the last dot and what follows, keeping names
     * with no dot or a leading dot. Unlike extractFileBaseName it has no null check, so null
     * throws NullPointerException.
     */
    public static String removeFileExtension(String fileInputLocation) {
        int lastDot = fileInputLocation.lastIndexOf('.');
        if (lastDot <= 0 || lastDot >= fileInputLocation.length())
            return fileInputLocation;
        return fileInputLocation.substring(0, lastDot);
    }

    /**
     * Returns a File that skips file system lookups for getAbsoluteFile() and isDirectory().
     */
    public static File asFastFile(File f) {
        // The absolute path is resolved once here, which is what lets the returned object's
        // getAbsoluteFile return itself.
        return asFastFile(f.getAbsolutePath());
    }

    /**
     * The anonymous subclass overrides only these two methods; exists, length and the rest still
     * query the file system. Given a relative path string, getAbsoluteFile returns the same
     * relative File. Because isDirectory is always false, copyDirectory given such a File copies
     * it as a plain file.
     */
    public static File asFastFile(String filePath) {
        return new File(filePath) {
            @Override
            public File getAbsoluteFile() {
                return this;
            }

            @Override
            public boolean isDirectory() {
                return false; // always false - assume fast files are just files
            }
        };
    }

    /**
     * Streams the source into dest through toFile, which creates or truncates dest. toFile never
     * closes the stream it is given, so the input stream is closed here.
     */
    public static void copyFile(File from, File to) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(from);
            toFile(fis, to);
        } finally {
            SafeMethods.close(fis);
        }
    }

    /**
     * The public entry point; it always uses the channel transfer copy.
     */
    public static void fileCopy(File srcFile, File destFile) throws IOException {
        nioTransferCopy(srcFile, destFile);
    }

    /**
     * transferTo may move fewer bytes than asked, so the loop resumes from the running total until
     * size bytes are done. For example, with a 10 MB source where the first call moves 8 MB, the
     * second call starts at 8 MB and asks for 2 MB. FileOutputStream truncates the target first.
     * Both channels are closed in finally; the source is closed even when opening the target
     * fails.
     */
    private static void nioTransferCopy(File from, File to) throws IOException {
        FileChannel source = null;
        FileChannel target = null;
        try {
            source = new FileInputStream(from).getChannel();
            target = new FileOutputStream(to).getChannel();
            long size = source.size();
            long position = source.transferTo(0, size, target);
            while (position != size)
                position += source.transferTo(position, size - position, target);
        } finally {
            SafeMethods.close(source);
            SafeMethods.close(target);
        }
    }

    public static void copyDirectory(File sourceDir, File destDir) throws IOException {
        if (sourceDir.isDirectory()) {
            // If target does not exist, create a directory.
            if (!destDir.exists())
                destDir.mkdir();


            // traverse the directories under sourceDir
            String[] files = sourceDir.list();
            // Each child keeps its name under destDir, and the recursion runs top-down, so each
            // folder is created before its files are copied.
            for (int i = 0; i < files.length; i++) {
                copyDirectory(new File(sourceDir, files[i]), new File(destDir, files[i]));
            }
        } else {
            nioTransferCopy(sourceDir, destDir);
        }
    }

    /**
     * Uses a fresh 16 KiB staging buffer; the three-argument form lets callers reuse one.
     */
    public static void toFile(InputStream is, File dest) throws IOException {
        toFile(is, dest, ByteBuffer.allocate(16 * 1024));
    }

    /**
     * Copy the given stream to dest file.
     */
    public static void toFile(final InputStream is, final File dest, final ByteBuffer buf) throws IOException {
        // Reads the stream in 8 KiB chunks and stages them in buf, writing to the channel only
        // when buf fills, so disk writes happen in buf-sized blocks. Any bytes already in buf
        // before its position are written ahead of the stream data, so a reused buffer should be
        // cleared first. A capacity below 8192 can make the second put overflow. The stream is not
        // closed, and dest is created or truncated. With 16384 bytes of capacity: two reads fill
        // it, the third puts 0 bytes, flushes 16384 and keeps 8192.
        try (
                final ByteChannel destChannel = Files.newByteChannel(dest.toPath(),
                        EnumSet.of(StandardOpenOption.CREATE,
                                StandardOpenOption.TRUNCATE_EXISTING,
                                StandardOpenOption.WRITE))
        ) {
            final byte[] byteStreamBuffer = new byte[8192];
            int nRead;
            while ((nRead = is.read(byteStreamBuffer)) != -1) {
                int nWriteCapacity = buf.remaining();
                // buf is not big enough to hold read bytes
                if (nWriteCapacity < nRead) {
                    // Fills buf to the brim with the head of the chunk, then flips it so the write
                    // loop drains from 0 up to the full limit.
                    buf.put(byteStreamBuffer, 0, nWriteCapacity).flip();
                    // dump buf.
                    while (buf.hasRemaining()) {
                        destChannel.write(buf);
                    }
                    buf.clear();
                    // The rest of the chunk starts the next block. For example, with 100 bytes
                    // remaining and nRead of 8192, 100 bytes are put and flushed, and 8092 stay in
                    // buf.
                    buf.put(byteStreamBuffer, nWriteCapacity, nRead - nWriteCapacity);
                } else {
                    buf.put(byteStreamBuffer, 0, nRead);
                }
            }
            // dump last piece of bytes into the dest file.
            if (buf.position() > 0) {
                // prepare buf for writing.
                buf.flip();
                while (buf.hasRemaining()) {
                    destChannel.write(buf);
                }
            }
        }
    }

    /**
     * Copies to end of stream through a 256 KiB buffer and returns the byte count; neither stream
     * is closed or flushed here. The long total stays correct past 2 GiB.
     */
    public static long copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        final byte[] rawBuffer = new byte[1024 * 256];
        int bytesCount;
        long totalBytesRead = 0L;
        while ((bytesCount = inputStream.read(rawBuffer)) != -1) {
            outputStream.write(rawBuffer, 0, bytesCount);
            totalBytesRead += bytesCount;
        }
        return totalBytesRead;
    }

    /**
     * Holds the whole stream in memory and then decodes it. An unknown charset name throws
     * UnsupportedEncodingException only after the stream has been consumed.
     */
    public static String copyStreamToString(final InputStream inputStream, final String encoding) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            copyStream(inputStream, baos);
            return baos.toString(encoding);
        }
    }

    /**
     * Char counterpart of copyStream with a caller-sized buffer; returns the number of chars
     * copied and neither flushes nor closes.
     */
    public static long copy(Reader reader, Writer writer, int bufferSize) throws IOException {
        char[] buffer = new char[bufferSize];
        int charsCount;
        long totalCharsRead = 0L;
        while ((charsCount = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, charsCount);
            totalCharsRead += charsCount;
        }
        return totalCharsRead;
    }

    /**
     * Deletes depth-first, since File.delete refuses a non-empty directory. It stops at the first
     * child that fails, leaving the remaining entries in place and returning false up every level.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        boolean del = dir.delete();
        if (!del)
            logger.trace("Failed to delete {} {}", dir.isDirectory() ? "directory" : "file", dir.getAbsolutePath());

        return del;
    }


    // for reading a file saved with writeToFile
    public static String readFromFile(String path) throws IOException {
        // Both one-argument forms pass "UTF8" explicitly, so no byte order mark detection happens.
        return readFromFile(path, "UTF8");
    }

    public static String readFromFile(File f) throws IOException {
        return readFromFile(f, "UTF8");
    }

    public static String readFromFile(String path, String encoding) throws IOException {
        return readFromFile(new File(path), encoding);
    }

    /**
     * A missing file yields "" rather than an exception, which makes it indistinguishable from an
     * empty file. The bytes come through AtomicFile.openRead and are decoded by the InputStream
     * overload.
     */
    public static String readFromFile(File f, String encoding) throws IOException {
        if (!f.exists())
            return "";

        AtomicFile atomFile = new AtomicFile(f);
        FileInputStream fIs = null;

        BufferedInputStream bIn = null;
        try {
            fIs = atomFile.openRead();
            bIn = new BufferedInputStream(fIs);
            return readFromFile(fIs, encoding);
        } finally {
            SafeMethods.close(bIn);
            SafeMethods.close(fIs);
        }
    }

    public static String readFromFile(InputStream is, String encoding) throws IOException {
        ByteArrayOutputStream result = null;

        try {
            result = new ByteArrayOutputStream();

            copyStream(is, result);
            byte[] data = result.toByteArray();

            int delta = 0;
            if (encoding == null) {
                // With no encoding given, a leading byte order mark picks the charset and is
                // skipped via delta or by the charset itself. Without one, the platform default
                // charset is used.
                Object[] obj = guessEncoding(data, Charset.defaultCharset().name());
                encoding = (String) obj[0];
                delta = (Integer) obj[1];
            }
            // delta stays 0 when an encoding is given, so a UTF-8 byte order mark read with
            // readFromFile(f, "UTF8") survives as a leading U+FEFF character. With the guess, for
            // example a UTF-8 mark gives delta 3 and decoding starts at the fourth byte.
            return new String(data, delta, data.length - delta, encoding);
        } finally {
            SafeMethods.close(result);
        }
    }

    public static byte[] readBytesFromFile(String path) throws IOException {
        return readBytesFromFile(new File(path));
    }

    /**
     * A missing file gives an empty array, the same as an empty file.
     */
    public static byte[] readBytesFromFile(File f) throws IOException {
        if (!f.exists())
            return new byte[0];

        AtomicFile atomFile = new AtomicFile(f);
        FileInputStream fIs = null;

        BufferedInputStream bIn = null;
        try {
            fIs = atomFile.openRead();
            bIn = new BufferedInputStream(fIs);
            return readBytes(bIn);
        } finally {
            SafeMethods.close(fIs);
        }
    }

    /**
     * Reads to end of stream into a new array; the stream itself is left open.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream result = null;

        try {
            result = new ByteArrayOutputStream();

            copyStream(is, result);
            return result.toByteArray();
        } finally {
            SafeMethods.close(result);
        }
    }

    /**
     * Loads the whole file into one array, which Java caps at Integer.MAX_VALUE entries. The file
     * pointer is left at 0 whatever it was before, the same convention appendToRAF follows.
     */
    public static byte[] readRAF(RandomAccessFile raf) throws IOException {
        long len = raf.length();
        if (len > Integer.MAX_VALUE)
            throw new IOException("File size larger than Integer.MAX. Cannot read in a byte array");
        byte[] result = new byte[(int) len];
        raf.seek(0);
        raf.readFully(result);
        raf.seek(0);
        return result;
    }

    /**
     * Peeks at up to four bytes for a byte order mark; slots a short file does not fill stay zero.
     * Only the charset name is returned, not the skip count.
     */
    public static String guessEncoding(File f, String defaultEnc) throws IOException {
        byte[] b = new byte[4];

        try (FileInputStream fis = new FileInputStream(f)) {
            fis.read(b);
            return (String) guessEncoding(b, defaultEnc)[0];
        }
    }

    /**
     * Returns {charset name, count of leading bytes to skip}. The UTF-32LE test runs before the
     * two-byte test that shares its first two bytes. Anything unmatched falls back to
     * defaultEncoding with a skip of 0.
     */
    private static Object[] guessEncoding(byte[] bytes, String defaultEncoding) {
        String encoding;
        int delta = 0;
        // If the byte order mark is there, use it
        if (bytes.length >= 3 && bytes[0] == (byte) 0xEF
                && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {
            encoding = "utf8";
            delta = 3;// skip bom in string conversion
        } else if (bytes.length >= 4 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE
                && bytes[2] == (byte) 0x00 && bytes[3] == (byte) 0x00) {
            encoding = "UTF-32LE";
            delta = 4;// skip bom in string conversion
        } else if (bytes.length >= 2
                && ((bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE)
                || (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF))) {
            encoding = "utf16";
            delta = 0;// the utf16 charset reads the bom for byte order and drops it
        } else if (bytes.length >= 4 && (bytes[0] == (byte) 0x00 && bytes[1] == (byte) 0x00
                && bytes[2] == (byte) 0xFE && bytes[3] == (byte) 0xFF
                || bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE
                && bytes[2] == (byte) 0x00 && bytes[3] == (byte) 0x00)) {
            encoding = "utf32";
            delta = 4;// skip bom in string conversion
        } else
            encoding = defaultEncoding;
        return new Object[]{encoding, delta};
    }

    /**
     * UTF-8 counterpart of readFromFile(File).
     */
    public static void writeToFile(File file, String txt) throws IOException {
        writeToFile(file, txt, "UTF8");
    }

    /**
     * The text is encoded into one array before writing. An unknown encoding throws
     * UnsupportedEncodingException, which is an IOException, so it also goes through failWrite
     * before being rethrown.
     */
    public static void writeToFile(File file, String txt, String encoding) throws IOException {
        AtomicFile atomFile = new AtomicFile(file);
        FileOutputStream fOs = null;

        try {
            fOs = atomFile.startWrite();
            byte[] bytes = txt.getBytes(encoding);
            fOs.write(bytes);
        } catch (IOException e) {
            atomFile.failWrite(fOs);
            throw e;
        } finally {
            SafeMethods.invoke(fOs, "flush");
            atomFile.finishWrite(fOs);
            SafeMethods.close(fOs);
        }
    }

    /**
     * Writes atomically by default.
     */
    public static void writeToFile(File file, byte[] bytes) throws IOException {
        writeToFile(file, bytes, true);
    }

    /**
     * atomicWrite goes to AtomicFile's constructor; the rest follows the same startWrite,
     * failWrite, finishWrite sequence as the text overload.
     */
    public static void writeToFile(File file, byte[] bytes, boolean atomicWrite) throws IOException {
        AtomicFile atomFile = new AtomicFile(file, atomicWrite);
        FileOutputStream fOs = null;

        try {
            fOs = atomFile.startWrite();
            fOs.write(bytes);
            fOs.flush();
        } catch (IOException e) {
            atomFile.failWrite(fOs);
            throw e;
        } finally {
            atomFile.finishWrite(fOs);
            SafeMethods.close(fOs);
        }
    }

    /**
     * Skips AtomicFile: FileOutputStream truncates the file, then one channel write sends buf from
     * its position to its limit, advancing buf's position by the bytes written.
     */
    public static void writeToFile(File file, ByteBuffer buf) throws IOException {
        FileOutputStream fOs = null;
        FileChannel ch = null;
        try {
            fOs = new FileOutputStream(file);
            ch = fOs.getChannel();
            ch.write(buf);
        } finally {
            SafeMethods.close(ch);
            SafeMethods.close(fOs);
        }
    }

    /**
     * No AtomicFile step: the file is truncated on open, so if the write fails the old contents
     * are already gone.
     */
    public static void writeToFileFast(File file, byte[] bytes) throws IOException {
        OutputStream fOs = new FileOutputStream(file);

        try {
            fOs.write(bytes);
        } finally {
            SafeMethods.close(fOs);
        }
    }

    /**
     * Decodes as UTF-8.
     */
    public static List<String> readFile(File f) throws IOException, UnsupportedEncodingException {
        return readFile(f, "UTF8");
    }

    /**
     * BufferedReader splits on \n, \r or \r\n and drops the terminators; an empty file gives an
     * empty list.
     */
    public static List<String> readFile(File f, String encoding) throws IOException, UnsupportedEncodingException {
        AtomicFile atomFile = new AtomicFile(f);
        FileInputStream fIs = null;

        try {
            fIs = atomFile.openRead();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(fIs, encoding));
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = bReader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } finally {
            SafeMethods.close(fIs);
        }
    }

    /**
     * Returns true if found string, false otherwise
     **/
    public static boolean searchFileByLine(String fileLoc, String encoding, String search) throws IOException {
        // Returns on the first line containing search, so the rest of the file is not read.
        // Matching is per line, so a search string that spans a line break is never found. An
        // empty search matches any file with at least one line, and an empty file returns false.
        AtomicFile atomFile = new AtomicFile(fileLoc);
        FileInputStream fIs = null;

        try {
            fIs = atomFile.openRead();
            BufferedReader bReader = new BufferedReader(new InputStreamReader(fIs, encoding));
            String line;
            while ((line = bReader.readLine()) != null) {
                if (line.contains(search))
                    return true;
            }
            return false;
        } finally {
            SafeMethods.close(fIs);
        }
    }


    /**
     * Encodes as UTF-8.
     */
    public static void writeFile(File f, List<String> lines) throws IOException, UnsupportedEncodingException {
        writeFile(f, lines, "UTF8");
    }

    /**
     * Joins the lines and writes them atomically through writeToFile(File, byte[]).
     */
    public static void writeFile(File f, List<String> lines, String encoding) throws IOException, UnsupportedEncodingException {
        writeToFile(f, getByteArray(lines, encoding));
    }

    /**
     * Joins with the platform line separator and adds none after the last line. For example,
     * ["a","b"] on Linux gives "a\nb", and an empty list gives zero bytes. readFile splits this
     * back into the same lines, except that a final empty string is lost: ["a",""] reads back as
     * ["a"].
     */
    private static byte[] getByteArray(List<String> lines, String encoding) throws UnsupportedEncodingException {
        StringBuilder tmp = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        final int size = lines.size();
        for (int i = 0; i < size; i++) {
            tmp.append(lines.get(i));
            if (i < (size - 1)) //dont add for last line
                tmp.append(lineSeparator);
        }
        return tmp.toString().getBytes(encoding);
    }

    /**
     * Streams the file through SHA-1 in 1 KiB reads and returns the raw 20-byte digest.
     */
    public static byte[] calculateSha1FileHash(final File f) throws IOException, NoSuchAlgorithmException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        try (FileInputStream fis = new FileInputStream(f)) {
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = fis.read(buffer)) != -1) {
                sha1.update(buffer, 0, read);
            }
        }

        return sha1.digest();
    }

    /**
     * Returns the MD5 hash of the whole file, reusing the hash cached in the ".hash" file
     * when the file's size and modification time are unchanged.
     */
    public static String calculateOrReadMd5FileHash(File f) throws IOException {
        File md5HashFile = getMd5HashFile(f);
        String md5 = null;
        if (md5HashFile.exists()) {
            try {
                // The cache holds three lines, size, last-modified millis and hash, in the order
                // writeMd5HashFile writes them.
                List<String> metadataLines = FileUtils.readFile(md5HashFile);
                long oldSize = Long.parseLong(metadataLines.get(0));
                long oldModifiedTime = Long.parseLong(metadataLines.get(1));
                // Both size and modification time must match. For example, a file rewritten with
                // the same length but a new timestamp is hashed again.
                if (oldSize == f.length() && oldModifiedTime == f.lastModified())
                    md5 = metadataLines.get(2);
            } catch (Exception e) {
                // unreadable hash file: recalculate below
            }
        }
        // The fresh hash is written back so the next call can reuse it; a failure writing it
        // propagates as IOException.
        if (md5 == null) {
            md5 = MD5Checksum.getMD5Checksum(f);
            writeMd5HashFile(f, md5);
        }

        return md5;
    }

    /**
     * The cache file sits next to the file with ".hash" appended, so scan.pdf gives scan.pdf.hash.
     * A File with no parent gives a path relative to the working directory.
     */
    public static File getMd5HashFile(File f) {
        return new File(f.getParent(), f.getName() + ".hash");
    }

    /**
     * Size and modification time are read when this runs, so they only describe the hashed content
     * if the file has not changed since hashing. An IOException from the write is held until the
     * stream closes; the partial cache file is then deleted and the error rethrown, so
     * calculateOrReadMd5FileHash never finds a half-written one.
     */
    public static void writeMd5HashFile(File f, String md5) throws IOException {
        File md5HashFile;
        md5HashFile = getMd5HashFile(f);
        IOException error = null;
        try (OutputStream out = Files.newOutputStream(md5HashFile.toPath(),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            try {
                byte[] hashMetaDataBytes = FileUtils.getByteArray(
                        Arrays.asList(Long.toString(f.length()), Long.toString(f.lastModified()),
                                md5), "UTF8");
                out.write(hashMetaDataBytes);
            } catch (IOException e) {
                error = e;
            }
        }

        if (error != null) {
            md5HashFile.delete();
            throw error;
        }
    }

    /**
     * Names are prefix, current millis, a dash and a counter, so prefix "scan" at millis 1234
     * tries scan1234-0, then scan1234-1, and so on. mkdir returns true only for the call that
     * created the directory, so two callers never receive the same one.
     */
    public static File createTempDir(String prefix) {
        File baseDir = new File(System.getProperty("java.io.tmpdir"));
        String baseName = prefix + System.currentTimeMillis() + "-";

        for (int counter = 0; counter < TEMP_DIR_ATTEMPTS; counter++) {
            File tempDir = new File(baseDir, baseName + counter);
            if (tempDir.mkdir()) {
                return tempDir;
            }
        }
        throw new IllegalStateException("Failed to create directory within "
                + TEMP_DIR_ATTEMPTS + " attempts (tried "
                + baseName + "0 to " + baseName + (TEMP_DIR_ATTEMPTS - 1) + ")");
    }

    /**
     * With an empty prefix, names start with the millis.
     */
    public static File createTempDir() {
        return createTempDir("");
    }

    /**
     * Deletes recursively, but only directories lying strictly below java.io.tmpdir by path as
     * judged by isBelowTmpDir; the tmp root itself and anything outside it return false untouched.
     * Each nested directory is checked again on recursion. Failures on individual entries are
     * ignored, and the result says only whether dir itself is gone.
     */
    public static boolean deleteTempDir(final File dir) {
        if (!dir.isDirectory())
            return false;

        try {
            if (!isBelowTmpDir(dir))
                return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        File[] entries = dir.listFiles();
        for (File e : entries) {
            if (e.isDirectory())
                deleteTempDir(e);
            else
                e.delete();
        }
        dir.delete();
        if (dir.exists())
            return false;
        else
            return true;
    }

    /**
     * Runs deleteTempDir on every entry of java.io.tmpdir whose name starts with dirsPrefix. Plain
     * files pass the filter, but deleteTempDir returns false for them, so only directories are
     * removed. An empty prefix matches every entry.
     */
    public static void deleteTempDirs(final String dirsPrefix) {
        File tmpLoc = new File(System.getProperty("java.io.tmpdir"));
        File[] tmpDirsToDelete = tmpLoc.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(dirsPrefix);
            }
        });
        for (File tmpDirToDelete : tmpDirsToDelete) {
            deleteTempDir(tmpDirToDelete);
        }
    }

    /**
     * Normalizes the absolute path of the given file by dropping "." parts and resolving ".." parts,
     * without accessing the file system.
     *
     * @throws IOException if the path contains more ".." parts than it can resolve
     */
    public static Path canonicalizePath(File file) throws IOException {
        try {
            Path filePath = java.nio.file.Paths.get(file.getAbsolutePath());
            Stack<Path> pathStack = new Stack<>();

            // Iterating a Path yields its name elements without the root, which is re-added at the
            // end. For example, /a/b/../c/./d yields a, b, .., c, ., d, leaves [a, c, d] on the
            // stack, and gives /a/c/d. Links are not followed, so a/link/.. drops link wherever it
            // points.
            for (Path pathPart : filePath) {
                if (pathPart.toString().equals("."))
                    continue;
                else if (pathPart.toString().equals("..")) {
                    pathStack.pop(); // may throw EmptyStackException if too many .. used
                    continue;
                }
                pathStack.push(pathPart);
            }

            // Names are turned back into strings so Paths.get can join them under the root; an
            // empty stack gives just the root.
            String[] pp = pathStack.stream().map(p -> p.toString()).collect(Collectors.toList()).toArray(new String[0]);
            return java.nio.file.Paths.get(filePath.getRoot().toString(), pp);
        } catch (EmptyStackException ese) {
            throw new IOException("Invalid file path (too many '..'): " + file.getAbsolutePath());
        }
    }

    /**
     * Returns the lexical form from canonicalizePath, not File.getCanonicalFile, so links are not
     * resolved.
     */
    public static File getCanonicalFile(File file) throws IOException {
        return canonicalizePath(file).toFile();
    }

    /**
     * Compares normalized absolute paths as strings, ignoring case on Windows; a path equal to dir
     * is not below it, and null on either side gives false. For example, with dir /data/root and
     * file /data/root/x, the prefix matches and the character at index 10 is '/'. regionMatches
     * fails first when the file path is shorter, which keeps charAt in range.
     */
    public static boolean isFileBelowDir(File file, File dir) throws IOException {
        if (file == null || dir == null)
            return false;
        String filePath = FileUtils.canonicalizePath(file).toString();
        String dirPath = FileUtils.canonicalizePath(dir).toString();
        boolean isWin = OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS);
        if ((isWin && filePath.equalsIgnoreCase(dirPath)) || (!isWin && filePath.equals(dirPath)))
            return false;
        // The prefix must end at a separator, so /data/root2/x is not below /data/root.
        return filePath.regionMatches(isWin, 0, dirPath, 0, dirPath.length())
                && (dirPath.endsWith(File.separator) || filePath.charAt(dirPath.length()) == File.separatorChar);
    }

    /**
     * Takes tmpdir as the system property gives it; since the comparison is lexical, a file
     * reached through a link into tmp is judged by its written path.
     */
    public static boolean isBelowTmpDir(File file) throws IOException {
        return isFileBelowDir(file, new File(System.getProperty("java.io.tmpdir")));
    }

    /**
     * Tries renameTo first. If that fails, for example across file systems, it creates the target,
     * copies with a channel transfer and deletes the source. An existing target is refused up
     * front, and a failing createNewFile means the name was taken in between. Any error is
     * rethrown as IOException.
     */
    public static void safeMoveFile(File fromFile, File toFile) throws IOException {
        if (toFile.exists())
            throw new IOException("Cannot move file " + fromFile + " to " + toFile + ", file already exists.");

        if (fromFile.renameTo(toFile)) {
            logger.debug("File.renameTo() reported success in moving file " + fromFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());
            return;
        }

        if (logger.isDebugEnabled())
            logger.debug("File.renameTo() failed to move file " + fromFile.getAbsolutePath() + " to " + toFile.getAbsolutePath());

        if (!toFile.createNewFile())
            throw new IOException("Cannot create file " + toFile);

        if (logger.isDebugEnabled())
            logger.debug("Created file " + toFile.getAbsolutePath());

        try {
            nioTransferCopy(fromFile, toFile);
            if (logger.isDebugEnabled())
                logger.debug("Copied file " + fromFile + " to " + toFile);

            if (!fromFile.delete())
                throw new IOException("Cannot delete file " + fromFile);

            if (logger.isDebugEnabled())
                logger.debug("Deleted file " + fromFile);

        } catch (Exception e) {
            logger.error("Error while moving file " + fromFile.getAbsolutePath() + " to " + toFile.getAbsolutePath(), e);
            // If the source is already gone, the target is kept, because it is then the only copy.
            if (fromFile.exists())
                toFile.delete();
            if (e instanceof IOException)
                throw (IOException) e;
            else
                throw new IOException(e);
        }
    }

    /**
     * Replaces same-named files in destDir in passes: back up each existing target, delete all
     * targets, move each source with safeMoveFile, then drop the backups. destDir is joined to
     * names by plain concatenation, so it must end with a separator. For example, "/out/" with an
     * existing /out/a.tif and txnId 7 backs up to /out/a.tif.txn.7. A failed pass throws and
     * leaves the backups; nothing here restores them.
     */
    public static void safeMoveFiles(File[] srcFiles, String destDir, int txnId) throws IOException {
        final File dest = new File(destDir);
        if (!dest.exists()) {
            if (!dest.mkdirs()) {
                throw new RuntimeException("Failed to create batch destination directory");
            }
        }

        final List<File> txnFilesToBeDeleted = new ArrayList<File>();
        // check if any dest file already exists
        // if so - back up to a txnid file first
        for (File f : srcFiles) {
            File destImg = new File(destDir + f.getName());
            if (destImg.exists()) {
                // need to back-up first or fail
                File destTxnIdImg = new File(destImg.getCanonicalPath() + ".txn." + txnId);
                txnFilesToBeDeleted.add(destTxnIdImg);
                // A leftover backup with the same txnId from an earlier run is removed before the
                // copy.
                if (destTxnIdImg.exists()) {
                    if (!destTxnIdImg.delete()) {
                        throw new RuntimeException("Failed to delete .txn image file that already existed");
                    }
                }
                FileUtils.copyFile(destImg, destTxnIdImg);
            }
        }

        // if we get this far, we have now backed up the existing dest files, or dest files didnt exist
        // delete the original image files before we save anything
        for (File f : srcFiles) {
            // Targets are deleted only after every backup has succeeded, because safeMoveFile
            // refuses to overwrite an existing file.
            File destImg = new File(destDir + f.getName());
            if (destImg.exists()) {
                if (!destImg.delete()) {
                    throw new RuntimeException("Failed to delete original image file");
                }
            }
        }

        // move the source files into place
        for (File f : srcFiles) {
            try {
                File toImg = new File(destDir + f.getName());
                safeMoveFile(f, toImg);
            } catch (IOException e) {
                throw new RuntimeException("Failed to move/rename image file", e);
            }
        }

        // delete .txn image files
        for (File f : txnFilesToBeDeleted) {
            // A backup that cannot be deleted is only logged, because the move has already
            // succeeded.
            if (!f.delete()) {
                try {
                    logger.info("Failed to delete intermediate txnid copied image file " + f.getCanonicalPath());
                } catch (Exception ign) {
                }
            }
        }
    }

    /**
     * Moves every entry of srcDirLoc into destDir and then removes the source directory; a missing
     * source directory is a no-op. Deleting the emptied source is best effort and only logged.
     */
    public static void safeMoveFiles(String srcDirLoc, String destDir, int txnId) throws IOException {
        final File srcDir = new File(srcDirLoc);
        if (!srcDir.exists()) {
            return;
        }
        if (!srcDir.isDirectory()) {
            throw new RuntimeException("srcDir is not a directory");
        }

        safeMoveFiles(srcDir.listFiles(), destDir, txnId);
        // delete the now emptied source directory
        try {
            deleteDir(srcDir);
        } catch (Exception ign) {
            logger.info("Failed to delete intermediate txnid image die " + srcDirLoc);
        }
    }

    /**
     * A base already ending in " (n)" gets n+1; otherwise " (2)" is added. For example, "scan.pdf"
     * gives "scan (2).pdf", "scan (2).pdf" gives "scan (3).pdf", and "notes" gives "notes (2)". A
     * number too large for int throws NumberFormatException.
     */
    public static String appendNumberToFileName(String fileName) {
        String extension = FileUtils.extractFileExtension(fileName);
        String baseName = FileUtils.extractFileBaseName(fileName);
        Pattern numInParatheses = Pattern.compile("^(.*)\\ \\((\\d+)\\)$");
        Matcher matcher = numInParatheses.matcher(baseName);
        int num = 2;
        if (matcher.matches()) {
            baseName = matcher.group(1);
            num = Integer.parseInt(matcher.group(2));
            num++;
        }
        String nextFileName = baseName + " (" + num + ")";
        if (extension.length() > 0) {
            nextFileName += "." + extension;
        }
        return nextFileName;
    }

    /**
     * Returns f itself if it does not exist; otherwise tries "name (2)", "name (3)" and so on in
     * the same directory until a name is free.
     */
    public static File uniqueFilename_friendly(File f) {
        while (f.exists()) {
            // increment
            f = new File(f.getParent(), appendNumberToFileName(f.getName()));
        }
        return f;
    }

    /**
     * Returns f if it does not exist; otherwise appends '_' and a random number below 100000000
     * before the extension, retrying until the name is free. Every retry starts again from the
     * original name, so suffixes do not pile up: "a.txt" may become "a_4821.txt".
     */
    public static File uniqueFilename(File f) {
        File result = f;
        if (!result.exists())
            return result;

        String name = result.getName();
        do {
            String ext = FileUtils.extractFileExtension(name);
            String base = name;
            if (ext.length() > 0 && name.contains("."))
                base = name.substring(0, name.length() - ext.length() - 1);
            String randomName = String.format(ext.length() > 0 ? "%s_%s.%s" : "%s_%s", base, (int) (Math.random() * 100000000d), ext);
            result = new File(result.getParent(), randomName);
        } while (result.exists());
        return result;
    }

    /**
     * Counts up from 1 and returns the first prefix + n + ext that does not exist, so prefix
     * "page" with ext ".tif" gives page1.tif, then page2.tif. ext is appended as given, so it must
     * carry its own dot. A missing or non-directory dir throws RuntimeException.
     */
    public static File uniqueFilenameInDir(File dir, String prefix, String ext) {
        if (!dir.exists()) {
            throw new RuntimeException("directory does not exist: " + dir);
        }
        if (!dir.isDirectory()) {
            throw new RuntimeException("Given 'dir' is not really an existing directory: " + dir);
        }
        int count = 0;
        File result = null;
        do {
            String filename = String.format("%s%d%s", prefix, ++count, ext);
            result = new File(dir, filename);
        } while (result.exists());
        return result;
    }

    /**
     * Decryption contract; decrypt takes the same arguments in the same order as the
     * MSOfficeUtils.decryptMSOfficeFile call below: file, name, destination, password, type.
     */
    public static interface FileDecrypter {
        public boolean supportsFile(File f) throws IOException;

        public boolean isEncrypted(File f, String ext) throws IOException;

        public boolean canFileBeDecrypted(File f, String ext);

        public void decrypt(File encryptedFile, String filename, File destPath, byte[] password, FileType fT) throws IOException, WrongPasswordException, UnsupportedEncryptionException;
    }

    /**
     * Both files are resolved through File.getCanonicalFile, so links and ".." go through the file
     * system, then child's parents are walked upward. Unlike isFileBelowDir, a directory counts as
     * its own subdirectory: parent equal to child returns true.
     */
    public static boolean isSubDirectory(File parent, File child) throws IOException {
        parent = parent.getCanonicalFile();
        child = child.getCanonicalFile();

        File dir = child;
        while (dir != null) {
            if (dir.equals(parent)) {
                return true;
            }
            dir = dir.getParentFile();
        }
        return false;
    }

    /**
     * Missing files or different lengths return false before any read, and two empty files are
     * equal because the first read already returns -1. Equal-length files are compared in 4 KiB
     * blocks, each buffer compared whole.
     */
    public static boolean filesEqual(File f1, File f2) throws IOException {
        if (!f1.exists() || !f2.exists())
            return false;

        if (f1.length() != f2.length())
            return false;

        BufferedInputStream bis1 = null;
        BufferedInputStream bis2 = null;
        try {
            bis1 = new BufferedInputStream(new FileInputStream(f1));
            bis2 = new BufferedInputStream(new FileInputStream(f2));

            final byte[] b1 = new byte[4096];
            final byte[] b2 = new byte[b1.length];

            while (bis1.read(b1) > 0) {
                bis2.read(b2);
                if (!Arrays.equals(b1, b2))
                    return false;
            }

        } finally {
            SafeMethods.close(bis1);
            SafeMethods.close(bis2);
        }

        return true;
    }

    /**
     * Checks that the 7z library class loads, then calls the helper's decompress method by
     * reflection, so this class loads without that library. Any failure, including one thrown
     * inside decompress, surfaces as a RuntimeException with the cause attached.
     */
    public static List<File> decompress_7z(File f, File extractTo) {
        try {
            Class.forName("SevenZip.Archive.IInArchive");
        } catch (Throwable th) {
            throw new RuntimeException("7z extraction library not available");
        }
        try {
            Class<?> clazz = Class.forName("scanclient.util.FileUtils_7z");
            Method method = clazz.getDeclaredMethod("decompress", File.class, File.class);
            return (List<File>) method.invoke(null, f, extractTo);
        } catch (Throwable th) {
            throw new RuntimeException("error extracting 7z archive", th);
        }
    }

    /**
     * Dispatches by type: PDFs go to PdfUtils, supported Office types to MSOfficeUtils, and
     * everything else counts as unencrypted. An Office check that throws is logged and also
     * treated as unencrypted; a null type throws IOException.
     */
    public static boolean isEncryptedFile(File f, FileType fT, String ext) throws IOException {
        if (fT == null)
            throw new IOException("File type is not specified");

        if (fT == FileType.PDF)
            return PdfUtils.isEncryptedPdf(f, "");
        else if (FileType.isSupportedMSODocument(fT)) {
            try {
                return MSOfficeUtils.isEncryptedFile(f, ext);
            } catch(Exception e){
                logger.error(String.format("Error in isEncryptedFile file=%s: ", f.getAbsolutePath()), e);
            }
        }
        return false;
    }

    /**
     * The type comes from FileType.detect, and the extension from the file's own name.
     */
    public static void decryptFile(File encryptedFile, File destPath, byte[] password) throws IOException, WrongPasswordException, UnsupportedEncryptionException {
        decryptFile(encryptedFile, FileType.detect(encryptedFile), encryptedFile.getName(), destPath, password);
    }

    /**
     * PDF is chosen by either the detected type or a ".pdf" extension in any case, while Office
     * files need the detected type. Every other combination throws UnsupportedEncryptionException.
     */
    public static void decryptFile(File encryptedFile, FileType fType, String filename, File destPath, byte[] password)
            throws IOException, WrongPasswordException, UnsupportedEncryptionException {
        String ext = FileUtils.extractFileExtension(filename);
        if (fType == FileType.PDF || "pdf".equalsIgnoreCase(ext)) {
            PdfUtils.decryptPdf(encryptedFile, destPath, password);
        } else if (FileType.isSupportedMSODocument(fType)) {
            MSOfficeUtils.decryptMSOfficeFile(encryptedFile, filename, destPath, password, fType);
        } else
            throw new UnsupportedEncryptionException(String.format("Decryption not supported for fileType=%s, ext=%s", fType, ext));
    }

    public static boolean isDecryptionSupported(File f) throws IOException {
        return isDecryptionSupported(f, FileType.detect(f), f.getName());
    }

    /**
     * fT is used only in the PDF test; for every other file the answer comes from
     * MSOfficeUtils.canFileBeDecrypted with the file name.
     */
    public static boolean isDecryptionSupported(File f, FileType fT, String fileName) {
        String ext = FileUtils.extractFileExtension(fileName);
        if (fT == FileType.PDF || "pdf".equalsIgnoreCase(ext))
            return true;
        else if (MSOfficeUtils.canFileBeDecrypted(f, fileName))
            return true;
        else
            return false;
    }

    /**
     * Joins lines like writeFile, with no separator before or after the block, so successive
     * appends run together unless the caller adds one.
     */
    public static void appendToFile(File file, List<String> lines, String encoding) throws IOException, UnsupportedEncodingException {
        appendToFile(file, getByteArray(lines, encoding));
    }

    /**
     * Append mode keeps existing content and creates a missing file; no AtomicFile step is
     * involved.
     */
    public static void appendToFile(File file, byte[] bytes) throws IOException, UnsupportedEncodingException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, true);
            fos.write(bytes);
        } finally {
            SafeMethods.invoke(fos, "flush");
            SafeMethods.close(fos);
        }
    }

    /**
     * Writes at the current end, then rewinds to 0, matching readRAF so callers can assume
     * position 0 after either helper.
     */
    public static void appendToRAF(RandomAccessFile raf, byte[] bytes) throws IOException {
        raf.seek(raf.length());
        raf.write(bytes);
        raf.seek(0);
    }

    /**
     * Keeps an array of big-endian ints in uniqueIdFile, adds increment to the int in slot idx and
     * returns the new value. The exclusive FileChannel lock guards against other processes, and
     * synchronized covers threads, since one JVM cannot hold overlapping locks on a file. For
     * example, idx 2 reads 12 bytes and takes bytes 8 to 11; a stored 41 with increment 1 gives
     * 42. Missing bytes read as 0, so the first id in a new file equals increment.
     */
    public static synchronized int getNextUniqueIdWithFileLock(File uniqueIdFile, int idx, int increment) throws IOException {
        int byteSize = 4 * (idx + 1);
        FileLock flock = null;
        FileChannel fc = null;
        int val = 0;

        try {
            if (fc == null) {
                RandomAccessFile raf = new RandomAccessFile(uniqueIdFile, "rw");
                fc = raf.getChannel();
            }
            flock = fc.lock();
            ByteBuffer buff = ByteBuffer.allocate(byteSize);
            fc.read(buff);
            int offset = idx * 4;
            //the int stored at this location
            val = buff.getInt(offset) + increment;
            //add on the increment to the db
            buff.putInt(offset, val);
            // Flip, then restore the limit, so all byteSize bytes are written from offset 0 even
            // when the read returned fewer; a short file is extended to 4 * (idx + 1) bytes.
            buff.flip();
            buff.limit(buff.capacity());
            fc.write(buff, 0);
        } finally {
            SafeMethods.invoke(flock, "release");
            SafeMethods.close(fc);
        }
        return val;
    }

    /**
     * Increments slot 0 by 1.
     */
    public static synchronized int getNextUniqueIdWithFileLock(File uniqueIdFile) throws IOException {
        return getNextUniqueIdWithFileLock(uniqueIdFile, 0, 1);
    }

    /**
     * Replaces characters that are invalid in file names with underscores.
     */
    @Deprecated
    public static String safeFileName(String name) {
        // Null and empty names are returned as given.
        if (name == null || name.length() == 0)
            return name;
        return NativeUtils.replaceInvalidFilenameChars(2, name, "_", true);
    }

    /**
     * Tries to lock a {@link File} without waiting, returning the lock and the opened file,
     * or null if the file cannot be opened or locked.
     */
    public static Pair<FileLock, RandomAccessFile> tryLockFile(File pathToFile) {
        try {
            RandomAccessFile tmpFile = new RandomAccessFile(pathToFile, "rw");
            try {
                FileLock lock = tmpFile.getChannel().tryLock(); // null if another program holds an overlapping lock
                if (lock == null) {
                    // A null lock is turned into the same exception as an in-JVM overlap, so both
                    // cases close the file and return null.
                    throw new OverlappingFileLockException();
                }
                return new Pair<>(lock, tmpFile);
            } catch (IOException io) {
                // The file is closed on every failure, because the caller gets it back only when
                // the lock succeeds.
                SafeMethods.close(tmpFile);
                return null;
            } catch (OverlappingFileLockException olfe) {
                SafeMethods.close(tmpFile);
                return null;
            }
        } catch (FileNotFoundException fnfe) {
            // A file that cannot be opened gives null, the same as a held lock.
            return null;
        }
    }

    /**
     * Blocks until an exclusive {@link FileLock} on the file is acquired.
     */
    public static Pair<FileLock, RandomAccessFile> lockFile(File pathToFile) throws InterruptedException, IOException {
        // Keep attempting until we get a lock
        RandomAccessFile tmpFile = null;
        FileLock lock;
        // Loops until locked, sleeping 100 ms between attempts. A failed open is retried without
        // limit, and an in-JVM overlap is retried on the same open file. An interrupt during lock
        // or sleep closes the file and throws InterruptedException, while other IOExceptions close
        // it and rethrow. FileChannel.lock itself blocks while another process holds the lock.
        while (true) {
            try {
                if (tmpFile == null) {
                    tmpFile = new RandomAccessFile(pathToFile, "rw");
                }
            } catch (FileNotFoundException fnfe) {
                if (logger.isTraceEnabled()) {
                    logger.trace(String.format("lockFile: Failed to open RandomAccessFile %s, will try again: %s",
                            pathToFile.getAbsolutePath(), fnfe));
                }
                Thread.sleep(100); // arbitrary sleep
                continue;
            }

            try {
                lock = tmpFile.getChannel().lock();
                if (lock != null) {
                    return new Pair<FileLock, RandomAccessFile>(lock, tmpFile);
                }
            } catch (FileLockInterruptionException flie) {
                SafeMethods.close(tmpFile);
                // Converted so callers handle a single interruption type.
                throw new InterruptedException(flie.toString());
            } catch (OverlappingFileLockException olfe) {
                if (logger.isTraceEnabled()) {
                    logger.trace(String.format("OverlappingFileLockException: Failed to lock %s, will try again",
                            pathToFile.getAbsolutePath()));
                }
            } catch (IOException ioe) {
                SafeMethods.close(tmpFile);
                throw ioe;
            }
            try {
                Thread.sleep(100); // arbitrary sleep
            } catch (InterruptedException ie) {
                SafeMethods.close(tmpFile);
                throw ie;
            }
        }
    }

    /**
     * Releases the lock and then closes the file obtained from lockFile or tryLockFile. A null
     * pair throws NullPointerException, so tryLockFile's result must be checked first.
     */
    public static void unlockFile(Pair<FileLock, RandomAccessFile> lockFilePair) {
        try {
            lockFilePair.getA().release();
            SafeMethods.close(lockFilePair.getB());
        } catch (IOException ioe) {
            // Not handling... this is functionally just a mutex
        }
    }

    /**
     * Collects matches depth-first into one list. The filter sees each entry as parent and name,
     * and directories are searched whether or not they match. A null filter accepts every entry,
     * and a missing or non-directory root gives an empty array.
     */
    public static File[] listFilesInAllSubdirs(File dir, FilenameFilter filter) {
        List<File> files = new ArrayList<>();
        _listFilesInAllSubdirs(dir, filter, files);
        return files.toArray(new File[0]);
    }

    private static void _listFilesInAllSubdirs(File dir, FilenameFilter filter, List<File> files) {
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        // Order within each directory follows listFiles, which is not sorted.
        for (File file : dir.listFiles()) {
            // add every entry the filter accepts, then recurse into directories
            if (filter == null || filter.accept(file.getParentFile(), file.getName())) {
                files.add(file);
            }
            if (file.isDirectory()) {
                _listFilesInAllSubdirs(file, filter, files);
            }
        }
    }

    /**
     * Rejects a path with a ".." element anywhere, so "x/../y" gives false, while ".." inside a
     * longer name such as "a..b" is allowed. Null counts as passing. Paths.get may throw
     * InvalidPathException for names the platform rejects.
     */
    public static boolean checkFileNameDoesNotReferenceParentDir(String fileName) {
        if (fileName != null) {
            Path pathFileName = java.nio.file.Paths.get(fileName);
            for (Path part : pathFileName) {
                if (part.toString().equals("..")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Throws IllegalArgumentException instead of returning false and returns true otherwise, so it
     * can be used inside expressions.
     */
    public static boolean assertFileNameDoesNotReferenceParentDir(String fileName) {
        if (!checkFileNameDoesNotReferenceParentDir(fileName)) {
            throw new IllegalArgumentException("Illegal fileName " + fileName);
        }
        return true;
    }
}

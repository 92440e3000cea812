/*
 * File read and write helpers built on IoUtils.copy, wrapping each IOException in
 * WrappedException. Strings pass through byte arrays in the given encoding, and byte arrays pass
 * through writeStream, so every write ends in the same copy-and-close path.
 */
package calvizo.core.http;

import android.annotation.TargetApi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import calvizo.core.exception.WrappedException;

/**
 * A convenience class for files.
 */
@TargetApi(4)
public class FileUtils {

    public static String readString(File file, String encoding) throws WrappedException {
        try {
            // An unknown encoding raises UnsupportedEncodingException, which is an IOException, so
            // it is wrapped too.
            return new String(readBytes(file), encoding);
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Only the output stream is closed here; the caller keeps ownership of in and must close it.
     */
    public static void writeStream(InputStream in, File file) throws WrappedException {
        FileOutputStream out = null;
        try {
            // An existing file is truncated and overwritten, not appended to.
            out = new FileOutputStream(file);
            IoUtils.copy(in, out);
            out.flush();
        } catch (IOException e) {
            throw new WrappedException(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static void writeString(String data, String encoding, File file) throws WrappedException {
        try {
            writeBytes(data.getBytes(encoding), file);
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    public static void writeBytes(byte[] bytes, File file) throws WrappedException {
        ByteArrayInputStream in = null;
        try {
            in = new ByteArrayInputStream(bytes);
            writeStream(in, file);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static byte[] readBytes(File file) throws WrappedException {
        FileInputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(file);
            // 4096 is only the starting capacity; the buffer grows to fit the whole file.
            out = new ByteArrayOutputStream(4096);
            IoUtils.copy(in, out);
            out.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new WrappedException(e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}

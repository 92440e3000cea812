/*
 * Stream helpers for the HTTP code: closing without errors, and a buffered copy that turns
 * IOException into WrappedException.
 */
package calvizo.core.http;

import android.annotation.TargetApi;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import calvizo.core.exception.WrappedException;

@TargetApi(4)
public class IoUtils {

    /**
     * Unconditionally close a <code>Closeable</code>.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads 4 KB chunks until end of stream, then flushes, but closes neither stream. A
     * BufferedOutputStream target is used as it is; any other target is wrapped in a 4 KB buffer.
     */
    public static void copy(InputStream in, OutputStream out) throws WrappedException {
        BufferedOutputStream bufferedOut = (out instanceof BufferedOutputStream) ? (BufferedOutputStream) out : new BufferedOutputStream(out, 4096);

        byte[] buffer = new byte[4096];
        try {
            int nRead;
            while ((nRead = in.read(buffer)) != -1) {
                bufferedOut.write(buffer, 0, nRead);
            }
            bufferedOut.flush();
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }
}

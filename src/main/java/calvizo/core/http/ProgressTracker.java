/*
 * Counts bytes as a response body is copied, so subclasses can report progress against the length
 * read from the response entity.
 */
package calvizo.core.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import calvizo.core.exception.WrappedException;

public class ProgressTracker {
    /**
     * Stays 0 when the response has no entity; the entity's length is negative when it is unknown.
     */
    protected long contentLength;
    /**
     * Never reset, so a tracker reused for a second copy keeps counting from the earlier total.
     */
    protected long bytesRead;

    protected void addBytes(int bytes) {
        bytesRead += bytes;
    }

    public void copyStream(InputStream is, OutputStream out) throws WrappedException {
        BufferedOutputStream bufferedOut = (out instanceof BufferedOutputStream) ? (BufferedOutputStream) out : new BufferedOutputStream(out, 4096);
        byte[] buffer = new byte[4096];
        try {
            int nRead;
            while ((nRead = is.read(buffer)) != -1) {
                addBytes(nRead);
                bufferedOut.write(buffer, 0, nRead);
            }
            bufferedOut.flush();
        } catch (IOException e) {
            throw new WrappedException(e);
        }
    }

    public void readContentLength(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            contentLength = entity.getContentLength();
        }
    }
}

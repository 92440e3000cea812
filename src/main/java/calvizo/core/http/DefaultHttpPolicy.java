/*
 * The default request policy Http uses when it is given none. It builds a GET that asks for gzip,
 * treats only status 200 as success, and unwraps the response body to match.
 */
package calvizo.core.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class DefaultHttpPolicy implements HttpPolicy {
    @Override
    public InputStream openStream(HttpResponse response) throws IOException {
        // Only a Content-Encoding of exactly gzip, in any letter case, turns on decompression; a
        // missing header or any other value leaves the body as sent.
        Header header = response.getFirstHeader("Content-Encoding");
        boolean gzip = false;
        if (header != null) {
            String encoding = header.getValue();
            gzip = encoding.equalsIgnoreCase("gzip");
        }
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        if (gzip) {
            is = new GZIPInputStream(is);
        }
        is = new BufferedInputStream(is, 8192);
        return is;
    }

    @Override
    public HttpUriRequest createRequest(String url) {
        HttpUriRequest request = new HttpGet(url);
        request.addHeader("Accept-Encoding", "gzip");
        return request;
    }


    @Override
    public boolean isSuccess(StatusLine statusLine) {
        // Any other code, including 204 or 304, counts as failure and makes Http throw.
        return statusLine.getStatusCode() == 200;
    }

}

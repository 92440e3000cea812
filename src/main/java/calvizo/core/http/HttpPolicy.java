/*
 * Hooks that Http uses to build the request, judge the status line and open the response body.
 */
package calvizo.core.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;

public interface HttpPolicy {
    InputStream openStream(HttpResponse response) throws IOException;

    HttpUriRequest createRequest(String url);

    boolean isSuccess(StatusLine response);
}

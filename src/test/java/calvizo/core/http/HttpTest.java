/*
 * Exercises Http against a LoopbackServer with a UTF-8 text path and a 404 path. It checks the
 * requests the server records, the static status code after each call, and the progress a download
 * reports.
 */
package calvizo.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calvizo.LoopbackServer;
import calvizo.core.exception.StatusCodeException;

/** Http: GET with a built query, POST of a form, progress of a download, status-code errors. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    @Test
    public void getPostProgressAndStatusErrors() throws Exception {
        // In UTF-8 the é takes two bytes, so body.length is 6 for the 5 characters; the progress
        // checks compare bytes, not characters.
        byte[] body = "héllo".getBytes(StandardCharsets.UTF_8);
        try (LoopbackServer server = new LoopbackServer().answer("/echo", 200, "text/plain", body)
                .answer("/missing", 404, "text/plain", "gone".getBytes(StandardCharsets.UTF_8))) {
            String url = UrlBuilderFactory.newBuilder(server.url("/echo"))
                    .addParam("q", "a b").addParameter("lang", "ja").build();
            assertEquals("héllo", Http.fetchString(url, "UTF-8"));
            // Spaces are encoded as '+', the parameters keep their order, and the GET body is
            // empty, so nothing follows the newline.
            assertEquals("GET /echo?q=a+b&lang=ja\n", server.requests.get(0));
            assertEquals(200, Http.getStatusCode());

            Map<String, String> form = new LinkedHashMap<>();
            form.put("name", "x y");
            Http.fetchString(server.url("/echo"), "UTF-8", new PostHttpPolicy(form));
            // LinkedHashMap keeps the form fields in insertion order in the encoded body.
            assertEquals("POST /echo\nname=x+y", server.requests.get(1));

            ProgressTracker progress = new ProgressTracker();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Http.fetchTo(server.url("/echo"), out, null, progress);
            assertEquals(body.length, progress.bytesRead);
            assertEquals(body.length, progress.contentLength);
            assertEquals("héllo", out.toString("UTF-8"));

            try {
                Http.fetchString(server.url("/missing"), "UTF-8");
                fail();
            } catch (StatusCodeException e) {
                assertTrue(e.getMessage().startsWith("Invalid status code 404"));
            }
            // The status code still reflects the failed call after the exception.
            assertEquals(404, Http.getStatusCode());
        }
    }
}

/*
 * Runs a JDK HttpServer on the loopback address for tests. answer registers a canned response per
 * path, url builds addresses with the port the system picked, and each handled request is appended
 * to requests for assertions. close stops the server, so try-with-resources frees the port. Two
 * static helpers let Robolectric tests set manifest meta-data and wait for background work.
 */
package calvizo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** A server on 127.0.0.1 (free port) for the core tests; it records each request as "METHOD uri\nbody". */
public final class LoopbackServer implements AutoCloseable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        // Port 0 lets the system choose a free port, which url() reads back; a backlog of 0 uses
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public LoopbackServer answer(String path, int code, String type, byte[] body) {
        server.createContext(path, ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) {
                is.transferTo(in);
            }
            // The body is read fully before the request is recorded, and the URI includes the
            // query, so a query GET is recorded as "GET /echo?q=a+b&lang=ja\n".
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n" + in.toString("UTF-8"));
            ex.getResponseHeaders().add("Content-Type", type);
            // HttpServer treats a zero length here as chunked transfer, not as an empty response.
            ex.sendResponseHeaders(code, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Sets an application meta-data value, where the code reads it (the manifest's application). */
    public static void setMetaData(Context context, String key, String value) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds (background tasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The main looper is idled before each check, so callbacks posted from worker threads
            // run first; after 10 seconds the method fails with AssertionError.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}

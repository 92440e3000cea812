/*
 * Checks, under Robolectric, that the image view fetches a PNG from a local loopback server and
 * shows it, reusing the cached bitmap for a second view of the same URL, and reporting a 404 to an
 * error listener. The server answers two fixed paths and records each request. The first view's
 * load finishes off the test thread, so the test polls its load listener before asserting. The
 * second view reads the cache that the first view filled, so the two steps must keep this order.
 */
package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calvizo.LoopbackServer;

/** WebImageView given a URL loads the image from the server, shows it, and serves it from the cache afterwards. */
@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {

    @Test
    public void showsImageFromUrlThenFromCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Width 8 and height 6 differ, so the size checks below would catch swapped dimensions.
        BufferedImage png = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        // The server is opened in try-with-resources, so it is closed even when an assertion
        // fails.
        try (LoopbackServer server = new LoopbackServer().answer("/img/a.png", 200, "image/png", bytes.toByteArray())
                .answer("/img/missing.png", 404, "text/plain", new byte[0])) {
            WebImageView view = new WebImageView(context);
            AtomicReference<Bitmap> loaded = new AtomicReference<>();
            view.setOnLoadListener(loaded::set);
            view.setUri(server.url("/img/a.png"));
            view.show();
            // The load is asynchronous; without this poll the drawable checks would race the
            // download.
            LoopbackServer.waitFor(() -> loaded.get() != null);

            BitmapDrawable shown = (BitmapDrawable) view.getImageView().getDrawable();
            assertEquals(8, shown.getBitmap().getWidth());
            assertEquals(6, shown.getBitmap().getHeight());
            // Once the bitmap is shown, the progress indicator is expected to be hidden rather
            // than gone.
            assertEquals(View.INVISIBLE, view.progressView.getVisibility());

            // another view of the same URL is served from the cache, without a request
            WebImageView again = new WebImageView(context);
            again.setUri(server.url("/img/a.png"));
            again.show();
            // There is no wait here: a cached URL is expected to be shown within show() itself.
            assertEquals(8, ((BitmapDrawable) again.getImageView().getDrawable()).getBitmap().getWidth());
            // One request in total means only the first view went to the server.
            assertEquals(1, server.requests.size());

            // a failed load shows the default image (none set: empty) and reports the error
            AtomicReference<String> failed = new AtomicReference<>();
            WebImageView broken = new WebImageView(context);
            broken.setOnLoadErrorListener((url, e) -> failed.set(url));
            broken.setUri(server.url("/img/missing.png"));
            broken.show();
            LoopbackServer.waitFor(() -> failed.get() != null);
            assertTrue(failed.get().endsWith("/img/missing.png"));
            // No default image is set, so the drawable holds no bitmap after the failure.
            assertNull(((BitmapDrawable) broken.getImageView().getDrawable()).getBitmap());
        }
    }
}

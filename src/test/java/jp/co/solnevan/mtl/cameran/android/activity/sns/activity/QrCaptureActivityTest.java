package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reading another user's QR code: camera preview frames decoded with ZXing, the text handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class QrCaptureActivityTest {

    /** A preview frame (its luminance plane) of a QR code holding text, on a white margin. */
    private static byte[] frame(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // A Y plane of size*size followed by chroma half that size, the NV21 layout. For 240 that
        // is 57600 + 28800 = 86400 bytes. Only the Y plane is filled.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Dark modules are written as 0 and light ones as 255, and the encoder's own
                // margin supplies the white border.
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aFrameWithACodeReturnsItsTextAndOneWithoutKeepsScanning() throws Exception {
        QrCaptureActivity activity = Robolectric.buildActivity(QrCaptureActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Set to 240×240 to match the frames passed to the callback below.
        parameters.setPreviewSize(240, 240);
        camera.setParameters(parameters);
        // The camera is assigned directly, so the test drives the preview callback itself.
        activity.camera = camera;

        // a blank frame: nothing found, the screen stays
        activity.previewCallback.onPreviewFrame(new byte[240 * 240 * 3 / 2], camera);
        assertFalse(activity.isFinishing());

        activity.previewCallback.onPreviewFrame(frame("u42", 240), camera);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("u42", shadowOf(activity).getResultIntent().getStringExtra(QrCaptureActivity.EXTRA_RESULT));
    }
}

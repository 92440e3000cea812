package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no YuvImage.compressToJpeg (its native part writes nothing, in either graphics mode), so a camera
 * preview frame never becomes a picture: this encodes an NV21 frame (the camera's preview format) as a JPEG, as the
 * device's encoder does. The host set-up (robolectric.properties) names it for every test and the start.
 */
@Implements(YuvImage.class)
public class YuvImageShadow {

    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
            int[] strides, int quality, OutputStream stream, byte[] tempStorage) throws IOException {
        // Only NV21 frames are encoded. Any other format writes nothing and returns false, so the
        // caller sees the compression fail.
        if (format != ImageFormat.NV21) {
            return false;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // full-range YCbCr (JFIF); NV21 keeps V before U, one pair for each 2x2 block
                int y = yuv[offsets[0] + row * strides[0] + col] & 0xff;
                // There is one V,U byte pair for each 2x2 block, so halve both row and column. For
                // example, row 3, col 5 and stride 8 give offsets[1] + 1*8 + 2*2, which is
                // offsets[1] + 12. V is at that byte and U at the next.
                int vu = offsets[1] + (row / 2) * strides[1] + (col / 2) * 2;
                int v = (yuv[vu] & 0xff) - 128;
                int u = (yuv[vu + 1] & 0xff) - 128;
                int r = clamp(y + 1.402 * v);
                int g = clamp(y - 0.344136 * u - 0.714136 * v);
                int b = clamp(y + 1.772 * u);
                image.setRGB(col, row, (r << 16) | (g << 8) | b);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // YuvImage quality runs from 0 to 100, while ImageIO takes 0.0 to 1.0, so 90 becomes 0.9f.
        param.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return true;
    }

    /**
     * The value is rounded first, then kept within 0..255. For example, y=250 and v=20 give 250 +
     * 28.04 = 278.04, which becomes 255.
     */
    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}

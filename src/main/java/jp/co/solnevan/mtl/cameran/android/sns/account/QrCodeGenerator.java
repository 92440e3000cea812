package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.BitmapUtils;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * Worker started on its own thread by ShowQrCodeFragment.generateQrCode. It encodes the content as
 * a 350 by 350 QR matrix using UTF-8 and error correction level L. It then turns the matrix into
 * an RGB_565 bitmap stored in owner.qrBitmap and posts a QrImageUpdater to the handler, which
 * shows the image and clears the progress on the handler's thread. After an encode or bitmap
 * error, nothing is posted.
 */
class QrCodeGenerator implements Runnable {
    final ShowQrCodeFragment owner;

    final String content;

    /**
     * Created in generateQrCode on the thread that called it, so posted work runs back on that
     * thread.
     */
    final Handler handler;

    /**
     * Kept so that QrImageUpdater can clear the progress that generateQrCode showed on this
     * activity.
     */
    final BaseSnsActivity activity;

    QrCodeGenerator(ShowQrCodeFragment owner, String content, Handler handler, BaseSnsActivity activity) {
        this.owner = owner;
        this.content = content;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            Hashtable<EncodeHintType, Object> hintsMap = new Hashtable<EncodeHintType, Object>();
            hintsMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            BitMatrix bitMatrix = null;
            try {
                // 350 is the requested size; the loops below use the width and height that the
                // matrix itself reports.
                bitMatrix = qrCodeWriter.encode(this.content, BarcodeFormat.QR_CODE,
                        350, 350, hintsMap);
            } catch (java.lang.NullPointerException e) {
                Logger.error(e);
                return;
            }

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // Pixels are row-major; a 350 by 350 matrix needs 122500 ints.
            int[] pixels = new int[width * height];

            // Convert the module matrix into opaque black/white pixels, row by row
            for (int y = 0; y < height; ++y) {
                // The start of row y in the flat array; for example, row 2 of a 350-wide matrix
                // starts at 700.
                int offset = y * width;
                for (int x = 0; x < width; ++x) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            // Stored on the owner before the post, so QrImageUpdater and later view recreations
            // read this bitmap; the owner recycles it in onDestroy.
            owner.qrBitmap = BitmapUtils.createBitmap(width, height, Bitmap.Config.RGB_565);
            owner.qrBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // Posted only after every pixel is set, so the UI thread never shows a partly filled
            // bitmap.
            handler.post(new QrImageUpdater(this));

        } catch (WriterException exception) {
            exception.printStackTrace();
        } catch (WrappedException e) {
            Logger.error(e);
        }
    }
}

/*
 * Subclass of the common view b that overrides two steps: show(), which now logs an
 * OutOfMemoryError instead of letting it propagate, and storeImage, which writes the bitmap as a
 * JPEG file in the app's "wallpaper_image" directory.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;

public class WebImageView extends jp.co.solnevan.mtl.cameran.common.android.view.b {

    public WebImageView(Context context) {
        super(context);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void storeImage(String imageFileName, Bitmap image) {
        FileOutputStream fos = null;
        try {
            File appDir = StorageUtil.appDirInit(
                    mContext, "wallpaper_image");
            fos = new FileOutputStream(new File(appDir,
                    imageFileName));
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            IoUtil.close(fos);
        }
    }
}

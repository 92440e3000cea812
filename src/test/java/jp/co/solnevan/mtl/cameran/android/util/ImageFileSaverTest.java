/*
 * Checks ImageFileSaver.saveImageOverwrite under Robolectric. With the last argument true, the
 * JPEG is written and one row is inserted into MediaStore's external images table. With false, the
 * file is written and no row is added. In both cases the bitmap is left unrecycled for further
 * use.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageFileSaverTest {

    /** A kept photo is written and registered in the gallery; a temporary one only written; the bitmap stays usable. */
    @Test
    public void savesPhotoAndAddsItToTheGalleryOnlyWhenAsked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the saver is a process-wide singleton: start on this test's application
        org.robolectric.util.ReflectionHelpers.setStaticField(ImageFileSaver.class, "instance", null);
        File dir = new File(context.getExternalFilesDir(null), "photos");
        // A small 8 by 8 ARGB bitmap is enough to produce a non-empty file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ImageFileSaver saver = ImageFileSaver.getInstance(context);

        String kept = new File(dir, "kept.jpg").getPath();
        assertTrue(saver.saveImageOverwrite(kept, bitmap, true));
        assertTrue(new File(kept).length() > 0);
        assertFalse(bitmap.isRecycled());
        // ShadowContentResolver records each insert call, so the gallery registration is read back
        // as insert statements carrying the file path and the MIME type image/jpeg.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(context.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(kept, inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));

        String temp = new File(dir, "temp.jpg").getPath();
        assertTrue(saver.saveImageOverwrite(temp, bitmap, false));
        assertTrue(new File(temp).exists());
        // The count stays at 1: the temporary file added no row.
        assertEquals(1, shadowOf(context.getContentResolver()).getInsertStatements().size());
        assertFalse(bitmap.isRecycled());
    }
}

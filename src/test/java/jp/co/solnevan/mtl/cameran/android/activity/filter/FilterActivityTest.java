/*
 * Robolectric test for the filter screen. It writes a 64x64 JPEG to the cache, builds the screen's
 * intent with FilterActivity.createIntent from a plain Activity, and starts the screen. It checks
 * the filter thumbnail list's count and first two titles, then checks that the screen is finishing
 * and has started the SNS home screen.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.devsmart.android.ui.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class)
public class FilterActivityTest {

    @Test
    public void photoOpensWithFilterThumbnailsInSortOrder() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A plain Activity serves only as the context that creates the intent.
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = FilterActivity.createIntent(camera, 0, Uri.fromFile(photo));
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();

        HorizontalListView list = (HorizontalListView) activity.findViewById(R.id.listview);
        // the 13 bundled filters and the cell that opens the sort screen
        assertEquals(14, list.getAdapter().getCount());
        // Titles are read through each laid-out cell's FilterViewHolder tag, so cells 0 and 1 must
        // exist as children.
        assertEquals("Normal", ((FilterViewHolder) list.getChildAt(0).getTag()).titleText.getText().toString());
        assertEquals("Green", ((FilterViewHolder) list.getChildAt(1).getTag()).titleText.getText().toString());

        // without the native shader library the renderer can't be built: the editor goes home
        assertTrue(activity.isFinishing());
        // The home screen's intent is what the finishing screen started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnsHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}

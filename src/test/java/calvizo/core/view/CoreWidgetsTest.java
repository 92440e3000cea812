/*
 * Robolectric tests, run with native graphics so drawing executes real code, for the shared
 * widgets: the slide switch; the zoomable, fitting and shadowed image views inside WebImageView;
 * the ellipsizing text view; the index column of SearchIndexListView; and the app chooser dialog.
 * Each view test builds or inflates its widget, lays it out at a fixed size through draw, feeds
 * synthetic touches through touch and asserts on the resulting state. The image tests also read
 * zoom factors through scaleOf.
 */
package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import calvizo.core.widget.MultiIntentAppChooser;
import jp.co.solnevan.mtl.cameran.android.R;

/** The core widgets draw and react to touches as the screens use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreWidgetsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void draw(View view, int width, int height) {
        // Layout params are set only when the view has none, so inflated params are kept; then an
        // exact measure, a layout at the origin and a draw into an ARGB_8888 bitmap give the view
        // a real size and run its onDraw.
        if (view.getLayoutParams() == null) view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and the meta state is 0; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read; the tests compare it with the expected zoom factor.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void slideButtonOfSettingsRowTogglesOnTap() {
        View row = LayoutInflater.from(activity).inflate(R.layout.menu_table_view_cell_sliderswitch, null);
        SlideButton button = (SlideButton) row.findViewById(R.id.slide_button);
        AtomicInteger changes = new AtomicInteger();
        button.setOnCheckedChangeListener((b, checked) -> changes.incrementAndGet());
        // The button is drawn once so it has a size before any touch is dispatched.
        draw(button, 200, 60);

        // unchecked: the slider rests at the right; a tap beside it switches on, another switches off
        touch(button, MotionEvent.ACTION_DOWN, 10, 30);
        touch(button, MotionEvent.ACTION_UP, 10, 30);
        assertTrue(button.isChecked());
        // The button is redrawn before the second tap, which lands at x 190 near the right edge.
        draw(button, 200, 60);
        touch(button, MotionEvent.ACTION_DOWN, 190, 30);
        touch(button, MotionEvent.ACTION_UP, 190, 30);
        assertFalse(button.isChecked());
        // Each of the two toggles fired the listener once.
        assertEquals(2, changes.get());

        // a disabled switch ignores touches and is drawn greyed
        button.setEnabled(false);
        touch(button, MotionEvent.ACTION_DOWN, 10, 30);
        touch(button, MotionEvent.ACTION_UP, 10, 30);
        draw(button, 200, 60);
        // Drawing while disabled only has to complete; the assertion is on the unchanged checked
        // state.
        assertFalse(button.isChecked());
    }

    @Test
    public void imageViewsOfWebImageViewZoomAndShadow() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // extendable=true makes the WebImageView host a ZoomImageView, as the cast below relies
        // on.
        AttributeSet zoomAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.extendable, "true").build();
        WebImageView zoomFrame = new WebImageView(activity, zoomAttrs);
        ZoomImageView zoomView = (ZoomImageView) zoomFrame.getImageView();
        zoomView.setImageBitmap(bitmap);
        draw(zoomFrame, 200, 200);
        // a double tap zooms in around the tapped point, more taps step through the scales and back
        touch(zoomView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(zoomView, MotionEvent.ACTION_UP, 100, 100);
        // Down, up and a second down at the same point form the double tap, and the scale is read
        // straight after it.
        touch(zoomView, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(2f, scaleOf(zoomView.getImageMatrix()), 0.01f);
        draw(zoomFrame, 200, 200);

        // the extendable view fits a large bitmap inside itself
        ExtendableImageView extendable = new ExtendableImageView(activity);
        extendable.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        draw(extendable, 200, 200);
        // 400 pixels fitted into 200 give 200 / 400 = 0.5.
        assertEquals(0.5f, scaleOf(extendable.getImageMatrix()), 0.01f);

        AttributeSet shadowAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hasShadowImage, "true")
                .addAttribute(R.attr.shadowWidth, "6px").build();
        WebImageView framed = new WebImageView(activity, shadowAttrs);
        ShadowImageView shadow = (ShadowImageView) framed.getImageView();
        shadow.setImageBitmap(bitmap);
        draw(framed, 120, 120);
        assertEquals(6, shadow.getShadowWidth());
    }

    @Test
    public void ellipsizingTextAndIndexedList() {
        EllipsizingTextView text = new EllipsizingTextView(activity);
        text.setMaxLines(1);
        text.setText("A long comment that certainly does not fit on one narrow line of the timeline");
        // A 40px-wide view forces the single line to be cut so that it ends in "...".
        draw(text, 40, 40);
        assertTrue(text.getText().toString().endsWith("..."));
        assertTrue(text.getText().length() < 40);

        AttributeSet listAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.indexTextFontSize, "20px").build();
        SearchIndexListView list = new SearchIndexListView(activity, listAttrs);
        List<String> items = new ArrayList<>();
        for (char c = 'A'; c <= 'E'; c++) {
            for (int i = 0; i < 10; i++) items.add(c + "-" + i);
        }
        list.setAdapter(new IndexedAdapter(activity, items));
        draw(list, 300, 400);
        list.requestLayout();
        draw(list, 300, 400);
        // the index column is drawn at the right edge (20px letters, 10px margins); a touch on "C",
        // the third letter, jumps to its first item
        touch(list, MotionEvent.ACTION_DOWN, 280, 85);
        // At y 85 the touch falls on the third letter, and getPositionForSection(2) = 2 * 10 = 20
        // gives the expected first position.
        touch(list, MotionEvent.ACTION_UP, 280, 85);
        draw(list, 300, 400);
        assertEquals(20, list.getFirstVisiblePosition());
    }

    @Test
    public void indexedListWithoutAttributesDrawsAndJumps() {
        // default 24px letters, 10px margins: "C", the third letter, sits at x 266..290, y 78..107
        SearchIndexListView list = new SearchIndexListView(activity);
        List<String> items = new ArrayList<>();
        for (char c = 'A'; c <= 'E'; c++) {
            for (int i = 0; i < 10; i++) items.add(c + "-" + i);
        }
        list.setAdapter(new IndexedAdapter(activity, items));
        draw(list, 300, 400);
        // The point (275, 95) lies inside the box for "C" given above, so section 2 and position
        // 20 are expected again.
        touch(list, MotionEvent.ACTION_DOWN, 275, 95);
        touch(list, MotionEvent.ACTION_UP, 275, 95);
        draw(list, 300, 400);
        assertEquals(20, list.getFirstVisiblePosition());
    }

    /**
     * Each letter has exactly 10 items: section s starts at s * 10 and position p belongs to
     * section p / 10, so C (section 2) starts at 20 and position 27 maps back to section 2.
     */
    private static final class IndexedAdapter extends ArrayAdapter<String> implements SectionIndexer {
        private final String[] sections = {"A", "B", "C", "D", "E"};

        IndexedAdapter(Activity activity, List<String> items) {
            super(activity, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            return section * 10;
        }

        @Override
        public int getSectionForPosition(int position) {
            return position / 10;
        }
    }

    @Test
    public void appChooserListsAppsAndReportsTheChoice() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Each fake app gets a ResolveInfo that matches the share intent and a registered
        // activity, so the package manager can both list it and start it.
        for (String pkg : Arrays.asList("com.example.one", "com.example.two")) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            info.nonLocalizedLabel = pkg;
            shadowOf(host.getPackageManager()).addResolveInfoForIntent(share, info);
            shadowOf(host.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Share"));
        }
        MultiIntentAppChooser.createChooser(host, Arrays.asList(share), null);
        // Idling the main looper lets the chooser show its dialog before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog has one row per resolved app, two in all.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // the chosen app's activity is started with the intent, and the dialog closes
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.two", "com.example.two.Share"), started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertFalse(dialog.isShowing());
    }
}

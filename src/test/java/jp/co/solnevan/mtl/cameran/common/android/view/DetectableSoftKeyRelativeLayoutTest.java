/*
 * Checks that the layout reports the soft keyboard only once a full height is known, and that it
 * reports a shown keyboard only when the measured height drops far enough below that height. A
 * listener records each report in a list, so the test asserts on how many reports arrived and in
 * what order.
 */
package jp.co.solnevan.mtl.cameran.common.android.view;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's root layout reports the soft keyboard from its height changes. */
@RunWith(RobolectricTestRunner.class)
public class DetectableSoftKeyRelativeLayoutTest {

    /**
     * The layout is measured with exact height specs, so each call sets the measured height
     * directly to the given value.
     */
    @Test
    public void reportsSoftKeyWhenShrunkMoreThan60dp() {
        DetectableSoftKeyRelativeLayout layout = new DetectableSoftKeyRelativeLayout(
                RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        final List<Boolean> shown = new ArrayList<Boolean>();
        // Each callback is appended, so repeated reports of the same state show up as separate
        // entries.
        layout.setListener(new SoftKeyListener() {
            @Override
            public void onSoftKeyVisibilityChanged(boolean isShown) {
                shown.add(isShown);
            }
        });
        int width = MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY);

        // nothing is reported before the full height is known
        layout.measure(width, MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        assertEquals(0, shown.size());

        layout.setMaxHeight(800);
        layout.setMaxHeight(500); // only ever raised
        layout.measure(width, MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        layout.measure(width, MeasureSpec.makeMeasureSpec(780, MeasureSpec.EXACTLY));
        layout.measure(width, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        // All three measures after the full height is set produce a report. The 800 and 780
        // heights both report hidden even though nothing changed. Only the drop from 800 to 400
        // reports shown, while the 20 px drop to 780 is not enough.
        assertEquals(3, shown.size());
        assertEquals(Boolean.FALSE, shown.get(0));
        assertEquals(Boolean.FALSE, shown.get(1));
        assertEquals(Boolean.TRUE, shown.get(2));
        // Reporting does not change the measurement: the layout still takes the height that the
        // spec gives it.
        assertEquals(400, layout.getMeasuredHeight());
    }
}

package jp.co.solnevan.mtl.cameran.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.start.AppRunner;

/** When the review request is shown, and that an answer ends it. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDialogTest {

    /**
     * Runs the main looper after showDialog so the dialog fragment is attached before the caller
     * looks it up by TAG; returns what showDialog reported.
     */
    private static boolean show(FragmentActivity activity) {
        boolean shown = ReviewDialog.showDialog(activity.getSupportFragmentManager(), activity);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void shownAfterEnoughBootsUntilAnswered() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the phone: a link that no activity takes fails; a browser takes web links
        new AppRunner(activity.getApplication(), new PrintStream(OutputStream.nullOutputStream()));

        // signed out (the account store may hold an earlier test's account): asked from the 10th start on
        UserInfoManager.getInstance(activity).setDeviceSettingB("");
        assertFalse(UserInfoManager.getInstance(activity).isLoggedIn());
        // Nine starts are one short: the show below is refused, and the tenth increment is the
        // first one with which it succeeds.
        for (int i = 0; i < 9; i++) {
            ReviewDialog.incrementBootTime(activity);
        }
        assertFalse(show(activity));
        ReviewDialog.incrementBootTime(activity);
        assertTrue(show(activity));
        assertEquals(ReviewDialog.REASON_10, ReviewDialog.reason);

        // "rate" opens the store page and ends the requests
        ReviewDialog dialog = (ReviewDialog) activity.getSupportFragmentManager().findFragmentByTag(ReviewDialog.TAG);
        // The positive button is the "rate" answer.
        dialog.getDialog().findViewById(R.id.dialog_positive_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains(activity.getPackageName()));
        assertEquals("com.android.browser", activity.getPackageManager()
                .resolveActivity(store, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName);
        assertTrue(ReviewDialog.hasSentReview(activity));
        assertEquals(ReviewDialog.REASON_NONE, ReviewDialog.reason);
        // The dialog is removed and the transaction flushed, so no fragment is left under TAG when
        // the request is asked for again.
        activity.getSupportFragmentManager().beginTransaction().remove(dialog).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(show(activity));

        // signed in: only when a screen set the next-time flag, which needs the boots too
        ReviewDialog.clearReviewSent(activity);
        // The sent flag and the start count go back to zero, so the signed-in case starts from
        // nothing.
        ReviewDialog.resetBootTime(activity);
        UserInfoManager.getInstance(activity).setDeviceSettingB("user-1");
        ReviewDialog.setNextTimeFlag(activity, true);
        // The flag alone is not enough: with no starts counted the request is refused.
        assertFalse(show(activity));
        for (int i = 0; i < 10; i++) {
            ReviewDialog.incrementBootTime(activity);
        }
        ReviewDialog.setNextTimeFlag(activity, true);
        assertTrue(show(activity));
    }
}

package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * The progress shown over an SNS screen, kept as a fragment of the screen's FragmentManager.
 */
public final class FragmentTransactionUtil {

    /** Tag of the progress fragment. */
    static final String PROGRESS_TAG = "sns_progress";

    private FragmentTransactionUtil() {
    }

    /**
     * Shows or hides the progress.
     */
    public static void setHeaderVisible(FragmentManager fm, boolean visible) {
        // The tag lookup decides the action, so repeated show or hide calls add or remove at most
        // one progress fragment.
        Fragment current = fm.findFragmentByTag(PROGRESS_TAG);
        if (visible && current == null) {
            ProgressFragment progress = new ProgressFragment();
            // The dialog is not cancelable, so back or an outside touch leaves it up. Only a hide
            // call removes it.
            progress.setCancelable(false);
            // commitAllowingStateLoss lets this run after the state is saved. The change may then
            // be lost on restore.
            fm.beginTransaction().add(progress, PROGRESS_TAG).commitAllowingStateLoss();
        } else if (!visible && current != null) {
            fm.beginTransaction().remove(current).commitAllowingStateLoss();
        }
    }

    /**
     * Shows or hides the progress after the delay (ms).
     */
    public static void setFragmentVisible(final FragmentManager fm, final boolean visible, long delayMillis) {
        // A delay of zero or less applies the change at once, on the calling thread.
        if (delayMillis <= 0) {
            setHeaderVisible(fm, visible);
            return;
        }
        // The Handler binds to the calling thread's looper, so that thread needs one. The tag is
        // looked up when the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setHeaderVisible(fm, visible);
            }
        }, delayMillis);
    }

    /**
     * Hides the progress.
     */
    public static void clearProgress(FragmentManager fm) {
        setHeaderVisible(fm, false);
    }

    /**
     * The progress view as a dialog over the screen.
     */
    public static class ProgressFragment extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // No frame and a translucent theme leave only the progress view over the screen.
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.progress_view, container, false);
        }
    }
}

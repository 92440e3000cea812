package jp.co.solnevan.mtl.cameran.common.android.view;

/**
 * Callback through which DetectableSoftKeyRelativeLayout reports keyboard visibility on each
 * measure pass.
 */
public interface SoftKeyListener {
    void onSoftKeyVisibilityChanged(boolean isShown);
}

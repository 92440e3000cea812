/*
 * Reads softKeyLayout's current height, sets it as the layout's maximum height and attaches the
 * keyboard listener. It does nothing when the layout is null.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class SoftKeyboardRunnable implements Runnable {
    final SnsSignupFragment fragment;

    SoftKeyboardRunnable(SnsSignupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.softKeyLayout != null) {
            // The height at the moment this runs becomes the cap; before the view is laid out,
            // getHeight returns 0.
            final int maxHeight = fragment.softKeyLayout.getHeight();
            fragment.softKeyLayout.setMaxHeight(maxHeight);

            // ソフトキーボードの表示有無により、タブバーの表示・非表示を切り替え
            SoftKeyboardListener softKeyboardListener = new SoftKeyboardListener(this);
            fragment.softKeyLayout.setListener(softKeyboardListener);
        }
    }
}

/*
 * Click listener that ignores every click; it only holds a reference to the owning
 * TimelineFragment.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // noop
    }

    final TimelineFragment outerRef;

    NoOpClickListener(TimelineFragment fragment) {
        this.outerRef = fragment;
    }
}

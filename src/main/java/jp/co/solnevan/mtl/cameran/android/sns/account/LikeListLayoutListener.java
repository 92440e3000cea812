/*
 * On each global layout pass, gives the liked-photo adapter the list view's current width, but
 * only while the adapter has no positive width yet; once a width above zero is set, later passes
 * leave it alone.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.ViewTreeObserver;

/**
 * リストの幅をもらうのがこのListenerのメインの目的。
 * 
 *
 */
class LikeListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LikePictureListFragment fragment;
    
    LikeListLayoutListener(LikePictureListFragment fragment){
        this.fragment = fragment;
    }
    
    @Override
    public void onGlobalLayout() {
        // An early layout pass can report a width of 0; the check then simply repeats on the next
        // pass until a real width is stored.
        if (fragment.adapter != null && fragment.adapter.getListWidth() <= 0) {
            // listWidthが0以下の場合に設定
            fragment.adapter.setListWidth(fragment.listView.getWidth());
        }
    }

}

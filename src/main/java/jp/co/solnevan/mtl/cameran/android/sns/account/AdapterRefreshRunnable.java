/*
 * Refreshes the owning timeline's list adapter. On the home timeline it also makes the no-photo
 * text visible (0 is View.VISIBLE) when the adapter then holds no rows.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class AdapterRefreshRunnable implements Runnable {

    AdapterRefreshRunnable(TimelineFragment timelinefragment) {
        owner = timelinefragment;
    }

    @Override
    public void run() {
        owner.mAdapter.notifyDataSetChanged();
        if (owner.isHome && owner.mAdapter.getCount() <= 0)
            owner.mNoPhotoTextView.setVisibility(0);
    }

    final TimelineFragment owner;
}

package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Reloads the shown timeline when a refresh is broadcast (FilterActivity.ACTION_REFRESH_TIMELINE).
 */
class RefreshReceiver extends BroadcastReceiver {

    final TimelineFragment owner;

    RefreshReceiver(TimelineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive cannot throw a checked exception, so a failed refresh is only logged and the
        // broadcast still completes.
        try {
            owner.forceRefresh();
        } catch (CoreException e) {
            Logger.error(e);
        }
    }
}

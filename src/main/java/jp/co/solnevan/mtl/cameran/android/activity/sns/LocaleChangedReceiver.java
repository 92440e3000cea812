/*
 * Broadcast receiver that handles a locale change by clearing the stored locale in
 * UserInfoManager, unregistering the home activity's locale receiver and finishing that activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class LocaleChangedReceiver extends BroadcastReceiver {
    final SnsHomeActivity home;

    LocaleChangedReceiver(SnsHomeActivity home) {
        this.home = home;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("onReceive LOCALE_CHANGED");
        UserInfoManager.getInstance(context).setLocale(null);
        // The field is checked and then nulled so a second broadcast cannot unregister the same
        // receiver twice, which would throw IllegalArgumentException.
        if (home.mLocaleReceiver != null) {
            this.home.unregisterReceiver(home.mLocaleReceiver);
            home.mLocaleReceiver = null;
        }
        home.finish();
    }
}

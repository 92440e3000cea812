/*
 * Callback that forces a fresh registration once an unregister attempt ends.
 */
package jp.co.solnevan.mtl.cameran.android.gcm;

import android.content.Context;

final class ReregisterCallback implements RegistrationCallback {

    final Context context;

    ReregisterCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(boolean success) {
        // Runs whether or not the unregister succeeded.
        GcmRegistrationHelper.register(context, true);
    }

}

/*
 * Background task that asks GoogleCloudMessaging for a registration id and hands it to
 * sendRegistrationId. It holds REGISTRATION_LOCK for the whole attempt, so it cannot overlap an
 * UnregisterTask.
 */
package jp.co.solnevan.mtl.cameran.android.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

final class RegisterTask extends AsyncTask<Void, Void, Void> {

    final Context context;

    RegisterTask(Context context) {
        this.context = context;
    }

    private void registerInBackground() {
        synchronized (GcmRegistrationHelper.REGISTRATION_LOCK) {
            try {

                // A blocking network call, which is why this runs in doInBackground.
                String regid = GoogleCloudMessaging.getInstance(context).register("YOUR_GCM_SENDER_ID");
                Logger.debug(GcmRegistrationHelper.TAG, "registerInBackground registrationID=%s", regid);
                GcmRegistrationHelper.sendRegistrationId(context, regid);

            } catch (Exception e) {

                // Any failure, including a CoreException from sendRegistrationId, is logged and
                // also tracked as an event carrying the message and device info, with value -1.
                Logger.logException(e);
                String msg = e.getMessage() + "/" + DeviceUtil.getDeviceInfo(context);
                EventTracker.trackGaEvent(context, "\u7570\u5e38\u7cfb", "registerInBackground", msg,
                        -1L);
            }
            Logger.debug(GcmRegistrationHelper.TAG, "registerInBackground(synchronized) end");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        registerInBackground();
        return null;
    }
}

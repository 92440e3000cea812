/*
 * Background task that unregisters from GoogleCloudMessaging under REGISTRATION_LOCK and clears
 * the stored id when that succeeds. The boolean outcome returned by doInBackground is passed to
 * the listener from onPostExecute on the main thread.
 */
package jp.co.solnevan.mtl.cameran.android.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

final class UnregisterTask extends AsyncTask<Void, Void, Boolean> {

    final RegistrationCallback listener;
    final Context context;

    UnregisterTask(RegistrationCallback listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    private boolean unregisterInBackground() {
        synchronized (GcmRegistrationHelper.REGISTRATION_LOCK) {
            try {
                // If this throws, removeRegistrationId is skipped, so the stored id is kept and
                // false is returned.
                GoogleCloudMessaging.getInstance(context).unregister();

                // 保存しているIDを削除
                GcmRegistrationHelper.removeRegistrationId(context);
                Logger.debug(GcmRegistrationHelper.TAG, "unregisterInBackground");
            } catch (Exception e) {
                Logger.logException(e);
                String msg = e.getMessage() + "/" + DeviceUtil.getDeviceInfo(context);
                EventTracker.trackGaEvent(context, "\u7570\u5e38\u7cfb", "unregisterInBackground", msg,
                        -1L);
                return false;
            } finally {
                // Runs before either return, on success and on failure alike.
                Logger.debug(GcmRegistrationHelper.TAG, "unregisterInBackground(synchronized) end");
            }
            return true;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return unregisterInBackground();
    }

    /**
     * A null listener is ignored; result is never null because doInBackground always returns true
     * or false.
     */
    protected void notifyResult(Boolean result) {
        if (listener != null) {
            listener.onComplete(result);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

}

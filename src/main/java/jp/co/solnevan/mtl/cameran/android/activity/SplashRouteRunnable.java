/*
 * Chooses the first screen after the splash and finishes the splash activity. It logs a startup
 * event and then branches on the launch intent's action. The camera-mode action opens the camera,
 * and a share action opens the cropper with the shared image. Every other path opens either the
 * SNS home or the camera, depending on the session and the saved start-screen setting. Both
 * branches schedule the start log and an SNS meta request with a 3000 ms delay before navigating.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraActivity;
import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraCropperActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.filters.StartupLogger;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.PushLogSender;

class SplashRouteRunnable implements Runnable {
    final SplashActivity activity;

    SplashRouteRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StartupLogger startupLogger = new StartupLogger(activity.selfActivity);
        startupLogger.logEventOne();

        // Any non-empty action marks SnsHomeActivity as initialized before routing.
        if(!TextUtils.isEmpty(activity.launchIntent.getAction())) {
            SnsHomeActivity.initialized = true;
        }

        if("jp.co.sharp.android.ACTION_MODE_CAMERA".equals(activity.launchIntent.getAction())) {
            startupLogger.scheduleStartLog(1, 3000L);
            startupLogger.requestSnsMetaInfo(3000L);
            BaseActivity.startActivityQuietly(activity.selfActivity, CameraActivity.createIntent(activity.selfActivity, false));
            activity.finish();
        } else {
            startupLogger.scheduleStartLog(0, 3000L);
            startupLogger.requestSnsMetaInfo(3000L);

            if(Intent.ACTION_SEND.equals(activity.launchIntent.getAction())) {
                try {
                    // The crop size is the shorter screen side, but never less than 640; on a
                    // 480x800 screen min gives 480, which is then raised to 640.
                    int requestSize = Math.min(calvizo.core.http.DisplayUtils.getScreenHeight(activity.selfActivity), calvizo.core.http.DisplayUtils.getScreenWidth(activity.selfActivity));
                    requestSize = Math.max(requestSize, 640);

                    BaseActivity.startActivityQuietly(activity.selfActivity, CameraCropperActivity.createIntent(
                            activity.selfActivity,
                            2,
                            (Uri)activity.launchIntent.getExtras().get(Intent.EXTRA_STREAM),
                            null,
                            requestSize,
                            false));
                    // Returning here skips the generic routing below.
                    activity.finish();
                    return;

                } catch (Exception e) {
                }
            }

            // Unsent push logs are sent on every launch except ACTION_VIEW.
            if(!Intent.ACTION_VIEW.equals(activity.launchIntent.getAction())) {
                PushLogSender.getInstance().sendUnsentLogs(activity.selfActivity);
            }

            // SNS home opens only with a valid session and start setting 2; otherwise the camera
            // opens through plain startActivity.
            if(activity.isSessionValid() && UserInfoManager.getInstance(activity.getApplicationContext()).getSettingStartActivity() == 2) {
                BaseActivity.startActivityQuietly(activity.selfActivity, SnsHomeActivity.createIntent(activity.selfActivity, 0, null));
            } else {
                activity.startActivity(new Intent(activity.selfActivity, CameraActivity.class));
            }
            activity.finish();
        }
    }
}

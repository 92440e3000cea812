/*
 * Shows the text of a string resource through LayoutUtil; handleRenderError posts it to the UI
 * thread when a matching draw error occurs.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.app.Activity;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

class ErrorToastRunnable implements Runnable {
  final CameraRenderer renderer;
  final Activity activity;

  ErrorToastRunnable(CameraRenderer receiver, Activity activity) {
    this.renderer = receiver;
    this.activity = activity;
  }

  @Override
  public void run() {
    // Runs on the UI thread because runOnUiThread posted it there.
    LayoutUtil.setContentLayoutByName(activity, activity.getString(R.string.msg_sns_download_capacity_error));
  }
}

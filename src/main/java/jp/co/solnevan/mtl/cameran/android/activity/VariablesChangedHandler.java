/*
 * Calls the splash activity's handleLaunchUri each time the library reports changed variables.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import com.leanplum.callbacks.VariablesChangedCallback;

class VariablesChangedHandler extends VariablesChangedCallback {
    final SplashActivity activity;

    VariablesChangedHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void variablesChanged() {
        activity.handleLaunchUri();
    }
}

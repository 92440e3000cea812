/*
 * Declares a single no-argument onRefresh callback.
 */
package jp.co.solnevan.mtl.cameran.android.view;

public interface StateCallback {
    public void onRefresh();
    }

/*
 * Reports whether the incentive repair request succeeded or failed.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

public interface RepairListener {
    public void onFacebookOAuthSuccess();
    public void onRepairError();
}

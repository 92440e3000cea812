package jp.co.solnevan.mtl.cameran.android.util.iab;

/**
 * Stand-in for the in-app billing helper: told when the set-up is finished.
 */
public interface IabSetupListener {
    void onSetupFinished(IabResult result);
}

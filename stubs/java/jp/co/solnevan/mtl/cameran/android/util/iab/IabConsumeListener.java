package jp.co.solnevan.mtl.cameran.android.util.iab;

import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;

/**
 * Stand-in for the in-app billing helper: told when the consumption is finished.
 */
public interface IabConsumeListener {
    void onConsumeFinished(Purchase purchase, IabResult result);
}

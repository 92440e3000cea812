package jp.co.solnevan.mtl.cameran.android.util.iab;

import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;

/**
 * Stand-in for the in-app billing helper: told when the purchase is finished.
 */
public interface IabPurchaseListener {
    void onPurchaseFinished(IabResult result, Purchase purchase);
}

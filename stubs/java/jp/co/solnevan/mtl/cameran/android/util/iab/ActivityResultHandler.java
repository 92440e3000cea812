package jp.co.solnevan.mtl.cameran.android.util.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;

/**
 * Stand-in for the in-app billing helper (Google Play billing): there is no store here, so the
 * store knows no products, nothing is paid, and every purchase ends unpaid. Only a test's own call
 * to {@link #setTestPurchase} makes the store know a product and, when given one, complete its
 * purchase.
 */
public class ActivityResultHandler {

    /** Response codes of the billing service. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;

    private static IabSkuDetails testProduct;
    private static Purchase testPurchase;

    private final Activity activity;
    private boolean setupDone;

    /**
     * For tests only: the store knows this product, and its purchase completes with the given
     * purchase (null: it stays unpaid). Both null: the store knows nothing again.
     */
    public static void setTestPurchase(IabSkuDetails product, Purchase purchase) {
        testProduct = product;
        testPurchase = purchase;
    }

    public ActivityResultHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void startSetup(IabSetupListener listener) {
        setupDone = true;
        if (listener != null) {
            listener.onSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
        }
    }

    /** The store's answer: no purchases, and no product details but a test's product among the skus. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, IabInventoryListener listener) {
        checkSetup();
        List<IabSkuDetails> details = new ArrayList<IabSkuDetails>();
        if (testProduct != null && skus != null && skus.contains(testProduct.getSku())) {
            details.add(testProduct);
        }
        if (listener != null) {
            listener.onQueryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."),
                    new IabInventory(details, new ArrayList<Purchase>()));
        }
    }

    /** A purchase: no store takes it, so it ends unpaid, but for a test's purchase of the sku. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, IabPurchaseListener listener,
            String extraData) {
        checkSetup();
        if (listener != null) {
            if (testPurchase != null && testPurchase.getProductId().equals(sku)) {
                listener.onPurchaseFinished(new IabResult(RESULT_OK, "Success"), testPurchase);
            } else {
                listener.onPurchaseFinished(new IabResult(RESULT_ERROR, "Unpaid: no store for " + sku + "."), null);
            }
        }
    }

    /** No purchase flow runs in another activity, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing was paid, so nothing is consumed, but a test's purchase. */
    public void consumeAsync(Purchase purchase, IabConsumeListener listener) {
        checkSetup();
        if (listener != null) {
            if (purchase != null && purchase == testPurchase) {
                listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Successful consume of sku "
                        + purchase.getProductId()));
            } else {
                listener.onConsumeFinished(purchase, new IabResult(RESULT_ERROR, "Unpaid: nothing to consume."));
            }
        }
    }

    private void checkSetup() {
        if (!setupDone) {
            throw new IllegalStateException("billing helper is not set up");
        }
    }
}

package jp.co.solnevan.mtl.cameran.android.util.iab;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;

/**
 * Stand-in for the in-app billing helper (Google Play billing): there is no store here, so the
 * store knows no products, nothing is paid, and every purchase ends unpaid.
 */
public class ActivityResultHandler {

    /** Response codes of the billing service. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = 6;

    private final Activity activity;
    private boolean setupDone;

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

    /** The store's answer: no product details and no purchases for the skus. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, IabInventoryListener listener) {
        checkSetup();
        if (listener != null) {
            listener.onQueryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."),
                    new IabInventory(new ArrayList<IabSkuDetails>(), new ArrayList<Purchase>()));
        }
    }

    /** A purchase: no store takes it, so it ends unpaid. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, IabPurchaseListener listener,
            String extraData) {
        checkSetup();
        if (listener != null) {
            listener.onPurchaseFinished(new IabResult(RESULT_ERROR, "Unpaid: no store for " + sku + "."), null);
        }
    }

    /** No purchase flow runs in another activity, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Nothing was paid, so nothing is consumed. */
    public void consumeAsync(Purchase purchase, IabConsumeListener listener) {
        checkSetup();
        if (listener != null) {
            listener.onConsumeFinished(purchase, new IabResult(RESULT_ERROR, "Unpaid: nothing to consume."));
        }
    }

    private void checkSetup() {
        if (!setupDone) {
            throw new IllegalStateException("billing helper is not set up");
        }
    }
}

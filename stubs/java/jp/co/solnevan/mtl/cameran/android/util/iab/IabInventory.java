package jp.co.solnevan.mtl.cameran.android.util.iab;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;

/**
 * Stand-in for the in-app billing helper's inventory: the store's product details and the
 * purchases it reports.
 */
public class IabInventory {

    private final List<IabSkuDetails> skuDetails;
    private final List<Purchase> purchases;

    public IabInventory(List<IabSkuDetails> skuDetails, List<Purchase> purchases) {
        this.skuDetails = skuDetails;
        this.purchases = purchases;
    }

    public List<IabSkuDetails> getSkuDetailsList() {
        return skuDetails;
    }

    /** The purchase of a product, or null when it was not bought. */
    public Purchase getPurchase(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getProductId().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "IabInventory: " + skuDetails.size() + " products, " + purchases.size() + " purchases";
    }
}

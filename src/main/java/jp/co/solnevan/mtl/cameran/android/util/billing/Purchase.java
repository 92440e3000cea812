package jp.co.solnevan.mtl.cameran.android.util.billing;

/**
 * An in-app purchase as the store reports it: the product, the signed receipt (the purchase data)
 * and its signature, which the point grant API checks.
 */
public class Purchase {

    private final String productId;
    private final String receipt;
    private final String signature;

    /**
     * No argument is checked; null values are kept and returned as they are.
     */
    public Purchase(String productId, String receipt, String signature) {
        this.productId = productId;
        this.receipt = receipt;
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }
}

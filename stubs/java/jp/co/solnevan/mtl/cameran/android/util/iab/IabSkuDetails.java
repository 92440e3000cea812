/*
 * Immutable record of a product's id, title, description, price text and micro price; getSku and
 * getProductId return the same id.
 */
package jp.co.solnevan.mtl.cameran.android.util.iab;

/**
 * Stand-in for the in-app billing helper's product details as the store lists them.
 */
public class IabSkuDetails {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final long priceAmountMicros;

    public IabSkuDetails(String sku, String title, String description, String price, long priceAmountMicros) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getProductId() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}

package jp.co.solnevan.mtl.cameran.android.util.iab;

/**
 * Stand-in for the in-app billing helper: told when the inventory query is finished.
 */
public interface IabInventoryListener {
    void onQueryFinished(IabResult result, IabInventory inventory);
}

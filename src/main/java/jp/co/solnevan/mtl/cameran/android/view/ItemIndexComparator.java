/*
 * Sorts ItemInfo records by ascending position, with compare delegating to compareByIndex.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import java.util.Comparator;

/**
 * ページインデクスでソートするためのComparator
 *
 */
final class ItemIndexComparator implements Comparator<ItemInfo> {
    public int compareByIndex(ItemInfo lhs, ItemInfo rhs) {
        // Position 5 against 2 returns 3, so lhs sorts later.
        return lhs.position - rhs.position;
    }
    @Override
    public int compare(ItemInfo lhs, ItemInfo rhs) {
        return compareByIndex(lhs, rhs);
    }
}

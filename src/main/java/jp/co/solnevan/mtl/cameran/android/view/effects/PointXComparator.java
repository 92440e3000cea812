/*
 * Raw Comparator that orders PointF values by ascending x and treats equal x as equal;
 * CurveLutBuffer uses it to sort curve control points before interpolation.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.graphics.PointF;

import java.util.Comparator;

class PointXComparator implements Comparator {

    final CurveLutBuffer owner;

    public int comparePointX(PointF point1, PointF point2) {
        return point1.x < point2.x ? -1 : (point1.x > point2.x ? 1 : 0);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return comparePointX((PointF) obj, (PointF) obj1);
    }

    PointXComparator(CurveLutBuffer curvelutbuffer) {
        owner = curvelutbuffer;
    }
}

/*
 * Foreground color span that also carries an integer index, set once at construction and read back
 * through getIndex.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.text.style.ForegroundColorSpan;

public class CustomForegroundColorSpan extends ForegroundColorSpan {

    private int index;

    public CustomForegroundColorSpan(int color, int index) {
        super(color);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}

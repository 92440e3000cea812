/*
 * Background color span fixed at color 0, transparent as an ARGB int.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.text.style.BackgroundColorSpan;

public class CustomBackgroundColorSpan extends BackgroundColorSpan {

    protected CustomBackgroundColorSpan() {
        super(0);
    }
}

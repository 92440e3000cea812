/*
 * FontFitTextView whose two constructors both set a fixed grey text colour, RGB(116, 116, 116),
 * after the superclass constructor runs. Because it is applied last, this colour replaces any text
 * colour given in XML attributes.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import jp.co.solnevan.mtl.cameran.common.android.view.FontFitTextView;

public class UserNameFontFitTextView extends FontFitTextView {

    public UserNameFontFitTextView(Context context) {
        super(context);
        setTextColorOnAbTest();
    }

    public UserNameFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColorOnAbTest();
    }

    private void setTextColorOnAbTest() {
            setTextColor(Color.rgb(116, 116, 116));
    }
}

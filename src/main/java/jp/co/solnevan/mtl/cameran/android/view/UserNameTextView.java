/*
 * TextView that sets a fixed gray text color, rgb(116, 116, 116), in every constructor. Because
 * this runs after super, it overrides any textColor applied from XML or styles at construction
 * time.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class UserNameTextView extends TextView {

    public UserNameTextView(Context context) {
        super(context);
        applyTextColor();
    }

    public UserNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }

    public UserNameTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor();
    }
    
    private void applyTextColor() {
        setTextColor(Color.rgb(116, 116, 116));
    }

}

/*
 * A TextView that draws its text in a font loaded from an asset path. Each constructor first sets
 * the default path. When an AttributeSet is given, the styled attribute may then replace that
 * path. Only after that is the font loaded from the app's assets and applied, so readAttributes
 * must run before applyTypeface or the attribute would be ignored.
 */
package jp.co.solnevan.mtl.cameran.common.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.Styleables;

public class FontTextView extends TextView {
    private String fontPath;

    public FontTextView(Context context) {
        super(context);

        this.fontPath = "fonts/Futura-CondensedMedium.otf";

        applyTypeface();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.fontPath = "fonts/Futura-CondensedMedium.otf";

        readAttributes(context, attrs);
        applyTypeface();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.fontPath = "fonts/Futura-CondensedMedium.otf";

        readAttributes(context, attrs);
        applyTypeface();
    }

    private void applyTypeface() {
        // A new Typeface is loaded from assets for every view built, and createFromAsset throws if
        // no asset exists at the path.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), this.fontPath);
        setTypeface(typeface);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.FontTextView);
        // keep the default font when the attribute is not set
        String path = a.getString(0);
        if (path != null) {
            this.fontPath = path;
        }
        // This returns the TypedArray to the framework, so it must not be read after this line.
        a.recycle();
    }
}

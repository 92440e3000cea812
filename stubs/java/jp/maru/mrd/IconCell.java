// Stand-in for the maru icon-ad SDK (ad service): one icon ad, an icon over its title.
package jp.maru.mrd;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconCell extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;

    public IconCell(Context context) {
        this(context, null);
    }

    public IconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleTextSize(int px) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /** Shows or hides the title under the icon. */
    public void setShouldDrawTitle(boolean draw) {
        titleView.setVisibility(draw ? VISIBLE : GONE);
    }

    /** The icon is drawn flat; the stand-in draws no shadow either way. */
    public void setShouldDrawShadow(boolean draw) {
    }

    /** Sizes the icon to the given bounds. */
    public void setIconBounds(android.graphics.Rect bounds) {
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        // Only a change of size lays the cell out again (callers set the bounds on each layout pass).
        if (params.width != bounds.width() || params.height != bounds.height()) {
            params.width = bounds.width();
            params.height = bounds.height();
            iconView.setLayoutParams(params);
        }
    }

    public void addToIconLoader(IconLoader<?> loader) {
        loader.addCell(this);
    }

    void showAd(Bitmap icon, String title) {
        iconView.setImageBitmap(icon);
        titleView.setText(title);
    }
}

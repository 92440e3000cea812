/*
 * Extends the animated expandable list only to clear the group indicator in every constructor.
 * Groups therefore show no default expand or collapse arrow, whether the view is inflated from XML
 * or created in code.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.content.Context;
import android.util.AttributeSet;

public class CameranAnimatedExpandableListView extends com.idunnololz.widgets.AnimatedExpandableListView {

    public CameranAnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // インジケータを出さないよう初期化
        setGroupIndicator(null);
    }

    public CameranAnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // インジケータを出さないよう初期化
        setGroupIndicator(null);
    }

    public CameranAnimatedExpandableListView(Context context) {
        super(context);
        // インジケータを出さないよう初期化
        setGroupIndicator(null);
    }

}

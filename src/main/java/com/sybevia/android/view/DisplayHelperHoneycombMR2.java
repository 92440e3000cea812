/*
 * Overrides only the display size, filling a new Point through Display.getSize, which exists from
 * API level 13, the level the factory checks before creating this class. The raw size still comes
 * from the inherited reflective lookup.
 */
package com.sybevia.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

@TargetApi(13)
class DisplayHelperHoneycombMR2 extends DisplayHelperHoneycomb {

    public DisplayHelperHoneycombMR2(final Context context) {
        super(context);
    }

    @Override
    public Point getDisplaySize() {
        Point displaySize = new Point();
        Display display = getDefaultDisplay();
        display.getSize(displaySize);
        return displaySize;
    }

}

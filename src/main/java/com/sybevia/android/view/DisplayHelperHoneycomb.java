/*
 * Reads the unscaled display size by calling Display.getRawWidth and getRawHeight through
 * reflection. If reflection fails for any reason, it returns the inherited DisplayHelperFroyo
 * result instead. Every other query is inherited unchanged.
 */
package com.sybevia.android.view;

import java.lang.reflect.Method;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;

@TargetApi(11)
class DisplayHelperHoneycomb extends DisplayHelperFroyo {

    public DisplayHelperHoneycomb(final Context context) {
        super(context);
    }

    @Override
    public Point getRawDisplaySize() {
        Point rawSize = null;
        Display display = getDefaultDisplay();

        // getRawWidth/getRawHeight are hidden APIs, so they are called via reflection
        try {
            Method getRawWidth = Display.class.getMethod("getRawWidth");
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            // invoke returns boxed Integers; a missing method, an invocation error, a wrong return
            // type or a null unboxing all raise an Exception caught below.
            rawSize = new Point(((Integer) getRawWidth.invoke(display)).intValue(), ((Integer) getRawHeight.invoke(display)).intValue());
        }
        catch (Exception e) {
            rawSize = super.getRawDisplaySize();
        }

        return rawSize;
    }

}

/*
 * Declares three display queries: a size, a raw size and an angle.
 */
package com.sybevia.android.view;

import android.graphics.Point;

public interface DisplayHelper {

    Point getDisplaySize();

    Point getRawDisplaySize();

    int getDisplayAngle();

}

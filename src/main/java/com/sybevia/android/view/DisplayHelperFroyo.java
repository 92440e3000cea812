/*
 * Display metrics from API level 8 on: sizes come from the base class, and the angle from the
 * rotation value.
 */
package com.sybevia.android.view;

import android.annotation.TargetApi;
import android.content.Context;

@TargetApi(8)
class DisplayHelperFroyo extends DisplayHelperBase {

    public DisplayHelperFroyo(final Context context) {
        super(context);
    }

    /**
     * Display.getRotation replaces getOrientation from level 8.
     */
    @Override
    public int getDisplayAngle() {
        // For example, ROTATION_270 has value 3 and gives (3 & 3) * 90 = 270 degrees.
        return toDegrees(getDefaultDisplay().getRotation());
    }

}

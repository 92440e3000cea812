/*
 * Picks a DisplayHelper for the running platform by comparing its SDK level against three
 * thresholds, newest first, so the first match wins. DisplayHelperHoneycombMR2 and
 * DisplayHelperHoneycomb each extend the next-older helper and override only what their level
 * adds.
 */
package com.sybevia.android.view;

import android.content.Context;
import android.os.Build;

public final class DisplayHelperFactory {

    private final static int FROYO = 8;

    private final static int HONEYCOMB = 11;

    private final static int HONEYCOMB_MR2 = 13;

    public static DisplayHelper newDisplayHelper(final Context context) {
        // Build.VERSION.SDK is the level as a string; parseInt throws NumberFormatException on
        // non-numeric text, which is not caught here. Level 12 fails the >= 13 test but passes >=
        // 11, giving DisplayHelperHoneycomb.
        int version = Integer.parseInt(Build.VERSION.SDK);
        if (version >= HONEYCOMB_MR2) {
            return new DisplayHelperHoneycombMR2(context);
        }
        else if (version >= HONEYCOMB) {
            return new DisplayHelperHoneycomb(context);
        }
        else if (version >= FROYO) {
            return new DisplayHelperFroyo(context);
        }
        else {
            return new DisplayHelperBase(context);
        }
    }

    /**
     * Private so the class is used only through its static method.
     */
    private DisplayHelperFactory() {
    }

}

// Stand-in for Fabric (crash-report service): starts the given kits once.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static Fabric singleton;
    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<Class<? extends Kit>, Kit>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                singleton.kits.put(kit.getClass(), kit);
                // Kits start here on the calling thread; Fabric itself starts them on a background
                // thread.
                kit.onStart(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Kit> T getKit(Class<T> type) {
        return singleton == null ? null : (T) singleton.kits.get(type);
    }
}

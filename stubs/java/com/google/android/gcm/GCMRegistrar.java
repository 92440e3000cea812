// Stand-in for the GCM helper library (gcm.jar, push service): checks the device and manifest the
// way the library does, and registers by issuing a registration id of its own, delivered to the
// app as the usual REGISTRATION broadcast.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String PREFS = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Checks only the services package, where the library also rejects devices below API level 8.
     */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
        }
    }

    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        // Reuses a stored id at once, where the library asks the services package, which answers
        // later by broadcast.
        String regId = getRegistrationId(context);
        if (regId.isEmpty()) {
            regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(PROPERTY_REG_ID, regId).apply();
        }
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", regId);
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(PROPERTY_REG_ID).apply();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("unregistered", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * There is no app-version check, where the library drops a stored id after an app update.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return !getRegistrationId(context).isEmpty();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

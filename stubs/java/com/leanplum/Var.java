// Stand-in for Leanplum (analytics and A/B-variables service): a variable that keeps its default
// value; an asset variable reads its default file from the app's assets.
package com.leanplum;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class Var<T> {
    private final String name;
    private final T defaultValue;
    private final boolean asset;

    private Var(String name, T defaultValue, boolean asset) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.asset = asset;
    }

    public static <T> Var<T> define(String name, T defaultValue) {
        return new Var<T>(name, defaultValue, false);
    }

    public static Var<String> defineAsset(String name, String defaultFilename) {
        return new Var<String>(name, defaultFilename, true);
    }

    public String name() {
        return name;
    }

    /**
     * Always the default here; the real SDK gives the value the service assigned, if any.
     */
    public T value() {
        return defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public String stringValue() {
        return defaultValue == null ? null : String.valueOf(defaultValue);
    }

    public String fileValue() {
        return asset ? stringValue() : null;
    }

    public InputStream stream() {
        Context context = Leanplum.getContext();
        if (!asset || context == null || defaultValue == null) {
            return null;
        }
        try {
            return context.getAssets().open(String.valueOf(defaultValue));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Var(" + name + ")=" + defaultValue;
    }
}

/*
 * Keeps one shared cache of GlFilter instances keyed by class name, so every renderer that asks
 * for the same filter class gets the same object. It also holds shared bitmaps and per-channel
 * level values. getShader creates filters lazily by reflection. They stay cached until
 * releaseShaders releases each one and empties the map, after which the next getShader builds
 * fresh instances. The native shader code object is created once on first request and kept in a
 * static field.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.jni.JniShaderCode;
import jp.co.solnevan.mtl.cameran.android.view.filter2.GlFilter;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * A class that maintains various objects used for post-processing.
 */
public class ShaderManager {

    private static final String tag = ShaderManager.class.getSimpleName();

    private static ShaderManager instance = null;
    private static JniShaderCode jniShaderCode = null;
    private static boolean debug = false;
    /**
     * Keys are the fully qualified class names passed to getShader; values are the filters created
     * from them.
     */
    private HashMap<String, GlFilter> shaderCache;

    public Bitmap originalBitmap;
    public Bitmap thumbBitmap;

    public float redMax = 255f;
    public float redGamma = 1f;
    public float redMin = 0f;
    public float greenMax = 255f;
    public float greenGamma = 1f;
    public float greenMin = 0f;
    public float blueMax = 255f;
    public float blueGamma = 1f;
    public float blueMin = 0f;

    private ShaderManager() {
        shaderCache = new HashMap<String, GlFilter>();
    }

    public static ShaderManager getInstance() {
        if (instance == null) {
            instance = new ShaderManager();

        }
        return instance;
    }

    public static boolean isDebug() {
        return debug;
    }

    /**
     * On failure the field stays null, so the next call tries construction again; linkage errors
     * are rethrown as CoreException carrying only their message.
     */
    public static JniShaderCode getJniShaderCode() throws CoreException {
        if (jniShaderCode == null) {
            try {
                jniShaderCode = new JniShaderCode();
            } catch (NoClassDefFoundError e) {
                throw new CoreException(e.getMessage());
            } catch (ExceptionInInitializerError e) {
                throw new CoreException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
                throw new CoreException(e.getMessage());
            }
        }
        return jniShaderCode;
    }

    /**
     * A failed creation is logged and returns null without caching, so a later call with the same
     * name retries. The class needs a public no-argument constructor and must be a GlFilter, or
     * the error is caught here.
     */
    public GlFilter getShader(String className) {
        GlFilter shader = null;
        if (shaderCache.containsKey(className)) {
            shader = shaderCache.get(className);
        } else {
            try {
                shader = (GlFilter)Class.forName(className).newInstance();
                shaderCache.put(className, shader);
            } catch (Exception e) {
                Logger.error(tag,"getShader error:%s", e.getMessage());
            }
        }
        return shader;
    }

    public void setOriginalBitmap(Bitmap bmp, int size) {
        // A null bmp leaves originalBitmap as it was; any non-null bitmap is stored whatever its
        // size.
        if (bmp != null) {
            if (bmp.getWidth() == size && bmp.getHeight() == size) {
                originalBitmap = bmp;
            } else {
                originalBitmap = bmp;
            }
        }
    }

    /**
     * Releases each cached filter before clearing, so instances obtained earlier must not be used
     * afterwards; getShader then creates new ones.
     */
    public void releaseShaders(boolean recycle) {
        for(Map.Entry<String, GlFilter> entry: shaderCache.entrySet()) {
            entry.getValue().release();
        }
        shaderCache.clear();
        if (recycle) {
            recycleBitmaps();
        }
    }

    /**
     * A null field makes recycle throw, which the empty catch absorbs, and finally still clears
     * the field, so a second call just clears both fields again.
     */
    public void recycleBitmaps() {
        if (debug) Logger.debug(tag,"original and thumb bitmap recycle");
        try {
            originalBitmap.recycle();
        } catch (Exception e) {
        } finally {
            originalBitmap = null;
        }
        try {
            thumbBitmap.recycle();
        } catch (Exception e) {
        } finally {
            thumbBitmap = null;
        }
        System.gc();
    }
}

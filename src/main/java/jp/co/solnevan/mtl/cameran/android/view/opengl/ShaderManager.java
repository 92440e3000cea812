/*
 * A process-wide singleton, created lazily by getInstance, that holds GL resources the filters
 * share. Shader objects are built by reflection from a class name on first request and cached in
 * mShaderMap, so every filter that asks for the same class gets the same instance. reset deletes
 * their programs and empties the cache. The class also holds the original and thumbnail bitmaps
 * loaded through BitmapUtilCameran, public level values, and one lazily created JniShaderCode.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.jni.JniShaderCode;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.Shader;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.BitmapUtilCameran;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * GLSLのシェーダ管理用クラス。 各フィルタ適用時に必要なリソースを保持します。
 */
 public class ShaderManager {
	
	private static final String TAG = ShaderManager.class.getSimpleName();
	
    private static ShaderManager sInstance;
    private HashMap<String, Shader> mShaderMap = new HashMap<String, Shader>();

    /**
     * Created by getCode on first use; it stays null if construction fails, so each later call
     * tries again.
     */
    private static JniShaderCode sShaderCodes = null;
    
    private static boolean debug = false;

    public Bitmap mOriginalBitmap;
    public Bitmap mThumbBitmap;

    public float mLevelsMax = 255F;
    public float mLevelsMid = 1.0F;
    public float mLevelsMin = 0.0F;
	
	public float mLevelsNewMax = 255F;
    public float mLevelsNewMid = 1.0F;
    public float mLevelsNewMin = 0.0F;
	
	public float mLevelsNew2Max = 255F;
    public float mLevelsNew2Mid = 1.0F;
    public float mLevelsNew2Min = 0.0F;	
    
    private ShaderManager() {
        super();
    }

    /**
     * Both errors become CoreException. Under JVM rules, a failed static initializer shows up
     * first as ExceptionInInitializerError and on later attempts as NoClassDefFoundError.
     */
    public static JniShaderCode getCode() throws calvizo.core.exception.CoreException {
        if (sShaderCodes == null) {
            try {
                sShaderCodes = new JniShaderCode();
            } catch (final NoClassDefFoundError e) {
                throw new calvizo.core.exception.CoreException(e.getMessage());
            } catch (final ExceptionInInitializerError e) {
                throw new calvizo.core.exception.CoreException(e.getMessage());
            }
        }
        return sShaderCodes;
    }
    
    public static ShaderManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShaderManager();
        }
        return sInstance;
    }
    
    public static boolean isDebug() {
		return debug;
	}
    
    public static void setDebug(boolean flag) {
    	debug = flag;
    }

    /**
     * On a miss, the class is instantiated through its public no-argument constructor and cached.
     * If that fails, the error is logged, nothing is cached and null is returned, so a caller that
     * casts and uses the result needs the class to exist.
     */
    public Shader getShader(final String className) {
        Shader value = null;
        if (mShaderMap.containsKey(className)) {
            value = mShaderMap.get(className);
        } else {
            try {
                value = (Shader) Class.forName(className).newInstance();
                mShaderMap.put(className, value);
            } catch (Exception e) {
            	Logger.error(TAG, "getShader error:%s", e.getMessage());
            }
        }
        return value;
    }
    
    /**
     * The bitmap is stored as given whether or not it measures size by size; null leaves the
     * current mOriginalBitmap in place.
     */
    public void loadOriginalTexture(final Bitmap _mOriginalBitmap, final int size) {
        if(_mOriginalBitmap != null) {
            if(_mOriginalBitmap.getWidth() == size && _mOriginalBitmap.getHeight() == size) {
            	mOriginalBitmap = _mOriginalBitmap;
            } else {
            	mOriginalBitmap = _mOriginalBitmap;
            }
        }
    }
    
    /**
     * textureSize is passed as both width and height; if the load throws, mOriginalBitmap keeps
     * its previous value.
     */
    public void loadOrignalTexture(Context context, final int resourceId, final int textureSize, final Bitmap.Config config) throws WrappedException {
    	mOriginalBitmap = BitmapUtilCameran.getBitmap(context, resourceId, textureSize, textureSize, config);
    }
    
    public void loadOrignalTexture(final String filePath, final int textureSize, final Bitmap.Config config) throws WrappedException {
    	mOriginalBitmap = BitmapUtilCameran.getBitmap(filePath, textureSize, textureSize, config);
    }
    
    public void loadThumbTexture(Context context, final int resourceId, final int textureSize, final Bitmap.Config config) throws WrappedException {
    	mThumbBitmap = BitmapUtilCameran.getBitmap(context, resourceId, textureSize, textureSize, config);
    }
    
    public void loadThumbTexture(final String filePath, final int textureSize, final Bitmap.Config config) throws WrappedException {
    	mThumbBitmap = BitmapUtilCameran.getBitmap(filePath, textureSize, textureSize, config);
    }

    /**
     * Each bitmap is recycled in its own try, so a null field or a failure on the first one still
     * lets the second be freed. The finally blocks set both fields to null either way.
     */
    public void recycleBitmap() {
        if(debug) Logger.debug(TAG, "original and thumb bitmap recycle");
        try {
            mOriginalBitmap.recycle();
        } catch (Exception e) {
        } finally {
            mOriginalBitmap = null;
        }
        
        try {
            mThumbBitmap.recycle();
        } catch (Exception e) {
        } finally {
            mThumbBitmap = null;
        }

        System.gc();
    }

    public void reset(final boolean recycle) {
        // Programs are deleted before the cache is cleared, so the next getShader call builds
        // fresh instances.
        for (Map.Entry<String, Shader> entry : mShaderMap.entrySet()) {
            entry.getValue().deleteProgram();
        }

        mShaderMap.clear();

        if (recycle) {
            recycleBitmap();
        }
    }
    
}

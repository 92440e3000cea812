/*
 * Base for GPU filter renderers. createRenderer builds a subclass from a filter DTO, either by
 * reflection from its key or as a recipe renderer for downloaded filters. initialize runs setup in
 * a fixed order: GPU check, then setupRenderer, then onSurfaceChanged. It skips setup until
 * release clears prepared or the surface size changes. After setup the caller invokes render per
 * frame with the buffer holding the input, and nextFrame cycles frameIndex through 1..frameCount.
 * setAdjustments turns integer slider values into the float fields, and isResourceReady checks
 * files on storage to decide whether a filter's assets still need downloading.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;

import java.io.File;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public abstract class FilterRenderer {
    public boolean enabled = false;
    /**
     * Together with lastWidth and lastHeight this decides whether initialize must redo setup;
     * subclasses clear it in release.
     */
    public boolean prepared = false;
    public boolean flagD = false;
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * One-based; nextFrame moves it through 1..frameCount.
     */
    public int frameIndex = 1;
    public int frameCount = 3; // 画像枚数

    public int blendMode = 1;
    public float brightness = 0.0f;    // 明るさ
    public float saturation = 1.0f;    // 彩度
    public float contrast = 1.0f;    // コントラスト
    public float sharpness = 0.0f;    // シャープネス
    public float redCurve = 1.0f;    // R
    public float greenCurve = 1.0f;    // G
    public float blueCurve = 1.0f;    // B
    /**
     * Reset by checkGpuCapability on every setup.
     */
    protected boolean highPrecision = true;

    public ApiResponseFilterFilterDto filterDto;

    protected abstract void loadTextures(Context context);
    public abstract void setupRenderer(Context context, ShaderManager shaderManager, boolean hasFace);
    public abstract void onSurfaceChanged(int width, int height);
    public abstract void render(CurveLutBuffer texIdsBuffer);
    public abstract void release();

    protected abstract String[] getFaceFileNames();

    protected abstract String[] getNormalFileNames();


    /**
     * Built-in filters (download == 0) are created by reflection from keyStr and return null on
     * failure, including an unknown keyStr, whose class name is null. Downloaded filters always
     * get a RecipeFilterRenderer.
     */
    public static FilterRenderer createRenderer(ApiResponseFilterFilterDto filterDto) {
        FilterRenderer instance = null;
        if (filterDto.download == 0) {
            String filterType = filterDto.keyStr;
            // A null keyStr makes the switch in getRendererClassName throw, and that call sits
            // outside the try.
            String className = getRendererClassName(filterType);
            try {
                instance = (FilterRenderer)Class.forName(className).newInstance();
                instance.setFilterDto(filterDto);
            } catch (Exception e) {
                Logger.reportError("createRendererInstance error classname=" + className + " keyStr=%s", filterDto.keyStr);
                Logger.printStackTrace(e);
                instance = null;
            }
        } else {
            instance = new RecipeFilterRenderer();
            instance.setFilterDto(filterDto);
        }
        return instance;
    }

    public static void releaseRenderer(FilterRenderer filterRenderer) {
        if (filterRenderer != null) {
            filterRenderer.release();
        }
    }

    /**
     * Maps the server keyStr to a built-in renderer class. Keys need not match class names: popart
     * gives SoftFocusFilter and xross gives TwinkleFilter. An unknown key returns null.
     */
    public static String getRendererClassName(String keyStr) {
        String className = null;
        switch (keyStr) {
            case "original":
                className = BackgroundFilter.class.getName();
                break;
            case "green":
                className = GreenFilter.class.getName();
                break;
            case "cool":
                className = CoolFilterRenderer.class.getName();
                break;
            case "hefe":
                className = HefeFilter.class.getName();
                break;
            case "sweets":
                className = SweetsFilter.class.getName();
                break;
            case "popart":
                className = SoftFocusFilter.class.getName();
                break;
            case "lofi":
                className = LofiFilter.class.getName();
                break;
            case "toy":
                className = ToyFilter.class.getName();
                break;
            case "xpro2":
                className = XproFilter.class.getName();
                break;
            case "xross":
                className = TwinkleFilter.class.getName();
                break;
            case "warm":
                className = WarmFilter.class.getName();
                break;
            case "beauty":
                className = BeautyFilterRenderer.class.getName();
                break;
            case "delicious":
                className = DeliciousFilter.class.getName();
                break;
            default:
                break;
        }

        return className;
    }

    /**
     * ret = value/100. The result is 1 - (ret-1)² below 1 and 1 + (ret-1)² from 1 up, so it bends
     * quadratically away from 1. For example 0 gives 0, 50 gives 0.75, 100 gives 1 and 150 gives
     * 1.25.
     */
    public static float getCurve(float value) {
        float ret = value / 100;
        float r = (ret - 1);
        float r2 = r * r;
        return ((ret < 1) ? (-1) * r2 : r2) + 1;
    }

    /**
     * Walks dir recursively and adds each regular file's absolute path as a key with a null value;
     * a directory that cannot be listed adds nothing. The passed map is filled and returned.
     */
    private HashMap<String, String> collectFilePaths(File dir, HashMap<String, String> map) {

        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.exists()) {
                    if (f.isDirectory()) {
                        collectFilePaths(f, map);
                    } else if (f.isFile()) {
                        map.put(f.getAbsolutePath(), null);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Wraps to 1 once frameIndex reaches frameCount, or if it is already past it. With frameCount
     * 3 starting from 1, successive calls give 2, 3, 1, 2.
     */
    public int nextFrame() {
        if (frameIndex >= frameCount) {
            frameIndex = 1;
        } else {
            frameIndex++;
        }
        return frameIndex;
    }

    /**
     * hexColor comes without the leading '#', which is prepended for Color.parseColor; an
     * unparsable value throws IllegalArgumentException.
     */
    protected Bitmap createSolidBitmap(int width, int height, String hexColor) {

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(false);
        paint.setColor(Color.parseColor("#" + hexColor));
        canvas.drawPaint(paint);
        return bmp;
    }

    public void setAdjustments(int brightness, int contrast, int saturation, int sharpness, int r, int g, int b) {

        // 0 gives -0.5, 50 gives 0 and 100 gives 0.5.
        this.brightness = ((float)brightness / 100f) - 0.5f;

        // 0 gives 0, 50 gives 1.0 and 100 gives 2.0.
        this.contrast = (float)contrast / 50f;

        // Above 50 the slope is steeper, so 51 gives 1.06 and 100 gives 4.0; at 50 or below, 0
        // gives 0.5 and 50 gives 1.0.
        if (saturation > 50) {
            float base = (float)(saturation - 50) * 2 / 100f * 3f;
            this.saturation = base + 1f;
        } else {
            this.saturation = ((float)saturation / 100f) + 0.5f;
        }

        // Integer division buckets the value in steps of 20, e.g. 59 gives 2 and 100 gives 5; the
        // round trip through a string leaves that integer unchanged.
        this.sharpness = Integer.parseInt(String.valueOf(sharpness / 20));

        // Each channel goes through getCurve, so an input of 100 leaves the multiplier at 1.
        this.redCurve = getCurve(r);

        this.greenCurve = getCurve(g);

        this.blueCurve = getCurve(b);

    }

    public void initialize(Context context, ShaderManager shaderManager, int width, int height, boolean hasFace) {

        // Setup reruns only when not yet prepared or when the size differs from the last one, so
        // repeated calls with the same size do nothing.
        if (!prepared
            || lastWidth != width
            || lastHeight != height) {
            lastWidth = width;
            lastHeight = height;

            // checkGpuCapability queries GLES20, so initialize must run on a thread with a current
            // GL context.
            checkGpuCapability();

            setupRenderer(context, shaderManager, hasFace);

            // Called after setupRenderer so subclasses size their buffers for the new surface.
            onSurfaceChanged(width, height);

            // Set last, so an exception during setup leaves prepared false and the next call tries
            // again.
            prepared = true;
        }

    }

    // Checks that every name in files exists directly under assetPath
    protected boolean hasAllFiles(String assetPath, String[] files) {
        // An empty files array yields true without reading the directory. A missing directory
        // makes listFiles return null, the loop throws, and the catch leaves the result false.
        boolean hasAll = false;
        try {
            File[] assetFiles = new File(assetPath).listFiles();
            for (String fileName : files) {
                boolean hasFile = false;
                for (File assetFile : assetFiles) {
                    String name = assetFile.getName();
                    if (fileName.equals(name)) {
                        hasFile = true;
                        break;
                    }
                }

                if (!hasFile) {
                    return hasAll;
                }
            }
            hasAll = true;
        } catch (Exception e) {
        }
        return hasAll;
    }

    public void checkGpuCapability() {
        String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
        // Reset first so a result from an earlier check does not carry over.
        highPrecision = true;
        // Matches renderer strings naming PowerVR SGX together with 530 or 540.
        if (renderer.contains("PowerVR") && renderer.contains("SGX")
            && (renderer.contains("540") || renderer.contains("530"))) {
            // SGX530,SGX540では高精度を使わない
            highPrecision = false;
        }
    }

    public void setFilterDto(ApiResponseFilterFilterDto filterDto) {
        this.filterDto = filterDto;
    }

    public boolean isResourceReady() {
        // リソースが存在しなければダウンロードが必要という考え方
        boolean ready = false;
        if (filterDto.download == 0) {
            // デフォルトフィルタ
            ready = areResourcesAvailable();
        } else {
            // ダウンロードリソースフィルタ
            HashMap<String, String> resourcePath = filterDto.getResourcePath();
            // A downloaded filter with no listed resources counts as ready.
            if (resourcePath == null || resourcePath.isEmpty()) {
                ready = true;
            } else {
                // リソースファイルの一覧を見る
                File dir = new File(StorageUtil.getFiltersDir() + "/" + filterDto.directoryName);
                HashMap<String, String> filesMap = new HashMap<>();
                filesMap = collectFilePaths(dir, filesMap);
                // An empty or missing directory leaves ready false. Otherwise every resource key
                // must appear among the collected absolute paths.
                if (!filesMap.isEmpty()) {
                    // サーバのリソースファイルとローカルのリソースファイルを比較
                    ready = true;
                    for (String file : resourcePath.keySet()) {
                        if (!filesMap.containsKey(file)) {
                            // ダウンロードが必要
                            ready = false;
                            break;
                        }
                    }
                }
            }
        }
        return ready;
    }

    public boolean areResourcesAvailable() {
        // With both lists null nothing is checked and the result stays true.
        boolean ready = true;

        String[] faceFiles = getFaceFileNames();
        String[] normalFiles = getNormalFileNames();
        if ((faceFiles != null) || (normalFiles != null)) {
            String filterPath = StorageUtil.getFiltersDir();
            String basePath = String.format("%s/%s/", filterPath, filterDto.directoryName);
            // If face files are listed and all present, the normal list is still required, so a
            // null normalFiles then gives false.
            if (faceFiles != null
                && !hasAllFiles(String.format("%s/%s", basePath, "11/face"), faceFiles)) {
                // face fileが存在しない
                ready = false;
            } else if (normalFiles == null
                || !hasAllFiles(String.format("%s/%s", basePath, "11/normal"), normalFiles)) {
                // normal fileが存在しない
                ready = false;
            }
        }

        return ready;
    }

    public void onRecycle() {

    }
}

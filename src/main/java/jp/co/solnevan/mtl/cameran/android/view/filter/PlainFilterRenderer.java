/*
 * Applies a levels adjustment whose max, midtone and min are read from FilterManager on every
 * render. A single-input pass then copies the result back into the caller's buffer. One
 * intermediate buffer keeps the levels pass from sampling the texture it writes.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class PlainFilterRenderer extends FilterRenderer {
    private final CurveLutBuffer curveBuffer = new CurveLutBuffer();
    /**
     * Stored in setupRenderer because render needs it to read the levels from FilterManager.
     */
    private Context context;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private LevelsFilter levelsFilter;
    private SingleInputFilter singleInputFilter;

    @Override
    public void setupRenderer(Context context, ShaderManager shaderManager, boolean hasFace) {
        this.context = context;
        this.enabled = hasFace;

        levelsFilter = (LevelsFilter)shaderManager.getShader(LevelsFilter.class.getName());
        singleInputFilter = (SingleInputFilter)shaderManager.getShader(SingleInputFilter.class.getName());

        levelsFilter.configure();
        singleInputFilter.configure();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        curveBuffer.initBuffers(width, height, 1, false, false);
    }

    /**
     * No textures are used, and setupRenderer does not call this.
     */
    @Override
    protected void loadTextures(Context context) {

    }

    @Override
    public void render(CurveLutBuffer texIdsBuffer) {
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);

        FilterManager filterManager = FilterManager.getInstance();
        int maxLevel = filterManager.getLevelMax(context);
        float midtone = filterManager.getLevelMid(context);
        int minLevel = filterManager.getLevelMin(context);

        // When min is not below max, the stored values are replaced by 209, 2.37 and 22; e.g. max
        // 100 with min 120 uses this fallback.
        if (minLevel == maxLevel) {
            maxLevel = 209;
            midtone = 2.37f;
            minLevel = 22;

        } else if (minLevel > maxLevel) {
            maxLevel = 209;
            midtone = 2.37f;
            minLevel = 22;
        }

        // input -> output0
        curveBuffer.bind().attachTexture(0);
        levelsFilter.renderLevels(maxLevel, midtone, minLevel, texIdsBuffer.getTexture(0),
            vertexBuffer, texCoordBuffer);

        // output0 -> input
        texIdsBuffer.bind().attachTexture(0);
        // Copies the levels result back so the caller reads it from texIdsBuffer's texture 0.
        singleInputFilter.drawWithInput(curveBuffer.getTexture(0), vertexBuffer, texCoordBuffer);
    }

    @Override
    public void release() {
        // This class sets no frameCount in a constructor, so it keeps the base value 3 and
        // nextFrame cycles 1..3 until release sets it to 1.
        prepared = false;
        curveBuffer.release();
        frameCount = 1;
    }

    @Override
    protected String[] getFaceFileNames() {
        return null;
    }

    @Override
    protected String[] getNormalFileNames() {
        return null;
    }

}

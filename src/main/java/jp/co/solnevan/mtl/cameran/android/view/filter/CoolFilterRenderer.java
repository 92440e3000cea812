/*
 * Runs a three-pass GPU filter. A levels pass reads the caller's input into curveBuffer1. A
 * two-texture pass combines that with the first bundled drawable into curveBuffer2. A second
 * two-texture pass combines that result with the second drawable back into the caller's buffer.
 * The intermediate buffers alternate so no pass samples the texture it renders into, and the final
 * write replaces the input image in place.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.DelegateFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class CoolFilterRenderer extends FilterRenderer {

    private final CurveLutBuffer curveBuffer1 = new CurveLutBuffer();
    private final CurveLutBuffer curveBuffer2 = new CurveLutBuffer();
    /**
     * Slots 1 and 2 hold the two drawables; slot 0 stays 0, which glDeleteTextures ignores.
     */
    private final int[] textureIds = new int[3];
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer coordBuffer;
    private LevelsFilter levelsFilter;
    private DelegateFilter delegateFilter;
    private TwoInputFilterB twoInputFilterB;

    public CoolFilterRenderer() {
        super();
        frameCount = 1;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        curveBuffer1.initBuffers(width, height, 1, false, false);
        curveBuffer2.initBuffers(width, height, 1, false, false);
    }

    @Override
    protected void loadTextures(Context context) {
        textureIds[1] = GlTextureHelper.loadTexture(context, R.drawable.cool_filter01);
        textureIds[2] = GlTextureHelper.loadTexture(context, R.drawable.cool_filter02);
    }

    @Override
    public void setupRenderer(Context context, ShaderManager shaderManager, boolean hasFace) {
        this.enabled = hasFace;

        levelsFilter = (LevelsFilter)shaderManager.getShader(LevelsFilter.class.getName());
        delegateFilter = (DelegateFilter)shaderManager.getShader(DelegateFilter.class.getName());
        twoInputFilterB = (TwoInputFilterB)shaderManager.getShader(TwoInputFilterB.class.getName());

        levelsFilter.configure();
        delegateFilter.configure();
        twoInputFilterB.configure();

        loadTextures(context);
    }

    @Override
    public void render(CurveLutBuffer texIdsBuffer) {
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
        coordBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);

        // input -> output0
        curveBuffer1.bind();
        curveBuffer1.attachTexture(0);
        // Levels of 229 max, 1.38 midtone and 17 min, in the order PlainFilterRenderer names them.
        levelsFilter.renderLevels(229, 1.38f, 17, texIdsBuffer.getTexture(0), vertexBuffer, texCoordBuffer);

        // output0 -> output1
        curveBuffer2.bind();
        // Renders into the second buffer because the first is this pass's source.
        curveBuffer2.attachTexture(0);
        delegateFilter.renderPass(curveBuffer1.getTexture(0), textureIds[1],
            vertexBuffer, texCoordBuffer, coordBuffer);

        // output1 -> input
        texIdsBuffer.bind();
        // The input's texture 0 was last read in the first pass, so it can now take the final
        // result.
        texIdsBuffer.attachTexture(0);
        twoInputFilterB.drawWithTwoInputs(curveBuffer2.getTexture(0), textureIds[2],
            vertexBuffer, texCoordBuffer, coordBuffer);
    }

    @Override
    public void release() {
        // Clearing prepared forces the next initialize to rebuild buffers, shaders and textures.
        prepared = false;
        curveBuffer1.release();
        curveBuffer2.release();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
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

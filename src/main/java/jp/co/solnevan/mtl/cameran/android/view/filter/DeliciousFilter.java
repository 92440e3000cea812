/*
 * Renders one fixed photo look on the GPU as a chain of six shader passes per frame, writing the
 * final image back into the caller's input buffer. setupRenderer fetches and configures five
 * shaders and loads one overlay texture, and onSurfaceChanged sizes three scratch frame buffers
 * and bakes four tone curves into a 256-by-1 lookup texture. render then runs a levels pass, a
 * curve pass, a blend with the loaded texture, a vertical and a horizontal blur, and a final
 * two-input mix. Both setup methods must run before render, and release frees the buffers and the
 * texture they created.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AltCurveFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilterB;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TiltShiftFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class DeliciousFilter extends FilterRenderer {

    private Context               context;

    private AltCurveFilter        autoLevelsFilter;
    private BlurPass              toneCurveFilter;
    private AlphaBlendFilterB         softLightFilter;
    private BlurFilter     gaussianBlurFilter;
    private TiltShiftFilter         tiltShiftFilter;

    private int viewWidth;
    private int viewHeight;

    /**
     * frameA, frameB and frameC are scratch render targets that render reuses across passes, so no
     * pass ever reads and writes the same one; curveFrame holds only the curve lookup texture.
     */
    private final CurveLutBuffer    frameA                 = new CurveLutBuffer();
    private final CurveLutBuffer    frameB                 = new CurveLutBuffer();
    private final CurveLutBuffer    frameC                 = new CurveLutBuffer();
    private final CurveLutBuffer    curveFrame             = new CurveLutBuffer();
    /**
     * Holds one GL texture name, filled by loadTextures and deleted in release.
     */
    private final int[]             textureIds = new int[1];
    private FloatBuffer        vertexBuffer;
    private FloatBuffer   texCoordBuffer;
    private FloatBuffer       maskBuffer;

    /**
     * Control points below are written on a 0 to 255 scale and scaled to 0 to 1 by this factor, so
     * 127 becomes about 0.498. It must stay declared above the curve arrays: instance fields
     * initialize in textual order, and if it came later every point would be computed with 0.
     */
    private final float             unit                   = 1.0f / 255;

    /**
     * Master curve lifts black from 0 to 25/255 (about 0.098) and raises midtones, 127 to 166,
     * while keeping white at 255.
     */
    private final PointF[]          masterCurve            = {
                                                                   new PointF(0 * unit, 25 * unit),
                                                                   new PointF(127 * unit, 166 * unit),
                                                                   new PointF(215 * unit,
                                                                           234 * unit),
                                                                   new PointF(255 * unit, 255 * unit) };
    /**
     * The per-channel curves keep both ends fixed and move only the middle: red 128 rises to 143,
     * green 128 falls to 121, and blue is pulled down at 61 to 35 and at 128 to 113.
     */
    private final PointF[]          redCurve2              = {
                                                                   new PointF(0 * unit, 0 * unit),
                                                                   new PointF(128 * unit,
                                                                           143 * unit),
                                                                   new PointF(255 * unit,
                                                                           255 * unit) };
    private final PointF[]          greenCurve2            = {
                                                                   new PointF(0 * unit, 0 * unit),
                                                                   new PointF(128 * unit,
                                                                           121 * unit),
                                                                   new PointF(255 * unit,
                                                                           255 * unit) };
    private final PointF[]          blueCurve2             = {
                                                                   new PointF(0 * unit, 0 * unit),
                                                                   new PointF(61 * unit, 35 * unit),
                                                                   new PointF(128 * unit,
                                                                           113 * unit),
                                                                   new PointF(255 * unit,
                                                                           255 * unit) };

    public DeliciousFilter() {
        // Sets the inherited frameCount to one.
        frameCount = 1;
    }

    @Override
    protected String[] getNormalFileNames() {
        return null;
    }

    @Override
    protected String[] getFaceFileNames() {
        return null;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        frameA.initBuffers(width, height, 1, false, false);
        frameB.initBuffers(width, height, 1, false, false);
        frameC.initBuffers(width, height, 1, false, false);

        viewWidth = width;
        viewHeight = height;

        // Bakes the master curve and the three channel curves into a 256-wide, 1-high texture that
        // the second render pass samples as a lookup table. Width and height are stored here
        // because render divides by them for the blur step, so this method must run before render.
        curveFrame.initWithCurves(256, 1, 1, false, false, masterCurve, redCurve2, greenCurve2,
                blueCurve2);
    }

    @Override
    protected void loadTextures(Context context) {
        // The resource is loaded into slot 0, the only slot; the third pass reads it and release
        // deletes it.
        textureIds[0] = GlTextureHelper.loadTexture(context, R.drawable.delicious_filter01);
    }

    @Override
    public void setupRenderer(Context context, ShaderManager shaderManager, boolean isFrontMode) {
        // The context is kept because render needs it for the per-frame FilterManager level
        // queries.
        this.context = context;
        this.enabled = isFrontMode;

        autoLevelsFilter = (AltCurveFilter) shaderManager.getShader(AltCurveFilter.class.getName());
        toneCurveFilter = (BlurPass) shaderManager.getShader(BlurPass.class.getName());

        softLightFilter = (AlphaBlendFilterB) shaderManager.getShader(AlphaBlendFilterB.class.getName());
        gaussianBlurFilter = (BlurFilter) shaderManager.getShader(BlurFilter.class.getName());
        tiltShiftFilter = (TiltShiftFilter) shaderManager.getShader(TiltShiftFilter.class.getName());

        // Each shader is configured once here; render assumes all five are already configured and
        // non-null.
        autoLevelsFilter.configure();
        toneCurveFilter.configure();
        softLightFilter.configure();
        gaussianBlurFilter.configure();
        tiltShiftFilter.configure();

        loadTextures(context);
    }

    @Override
    public void render(CurveLutBuffer inputBuffer) {
        // Geometry buffers are fetched anew every frame; maskBuffer depends on the inherited
        // frameIndex and is passed only to the blend and the final pass.
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
        maskBuffer = GlTextureHelper.getCoordBufferForMode(frameIndex);

        final FilterManager fm = FilterManager.getInstance();

        // Levels are read from FilterManager on every frame, so a change there shows on the next
        // frame without a rebuild.
        int max = fm.getLevelMax(context);
        float mid = fm.getLevelMid(context);
        int min = fm.getLevelMin(context);
        // An empty or inverted range, for example min 100 and max 100, replaces all three values
        // with 22, 209 and 2.37, even mid, which is never checked itself.
        if (min == max || min > max) {
            min = 22;
            max = 209;
            mid = 2.37f;
        }

        // Pass 1 writes frameA from the input texture, using min, mid and max with fixed values
        // 0.0 and 1.0.
        frameA.bind().attachTexture(0);
        autoLevelsFilter.renderCurves(min, mid, max, 0.00f, 1.0f, inputBuffer.getTexture(0),
                vertexBuffer, texCoordBuffer);

        // Pass 2 runs frameA against the curve lookup texture into frameB.
        frameB.bind().attachTexture(0);
        toneCurveFilter
                .renderTextures(frameA.getTexture(0), curveFrame.getTexture(0), vertexBuffer, texCoordBuffer);

        // Pass 3 blends frameB with the loaded texture at alpha 1.0 into frameC. From here frameC
        // is never written again, because the final pass reads it as the unblurred image.
        frameC.bind().attachTexture(0);
        softLightFilter.drawWithAlpha(1.0f, frameB.getTexture(0), textureIds[0], vertexBuffer,
                texCoordBuffer, maskBuffer);

        // Pass 4 blurs frameC along the vertical axis into frameB; frameB is free to overwrite
        // because pass 3 has consumed it. The step is one texel: at a height of 1920 it is 1/1920,
        // about 0.00052.
        frameB.bind().attachTexture(0);
        gaussianBlurFilter.renderBlur(2, 0, 1f / viewHeight, frameC.getTexture(0), vertexBuffer,
                texCoordBuffer);

        // Pass 5 blurs frameB along the horizontal axis into frameA, which has been unused since
        // pass 2. Running two one-axis passes in turn gives the full two-dimensional blur.
        frameA.bind().attachTexture(0);
        gaussianBlurFilter.renderBlur(2, 1f / viewWidth, 0, frameB.getTexture(0), vertexBuffer,
                texCoordBuffer);

        // The final pass writes into the input buffer, mixing the unblurred frameC with the
        // blurred frameA using fixed values 0.28125, 0.84375 and 0.2. Overwriting the input is
        // allowed because its texture was read only in pass 1.
        inputBuffer.bind().attachTexture(0);
        tiltShiftFilter.setFocusParams(0.28125f, 0.84375f, 0.2f, frameC.getTexture(0), frameA.getTexture(0),
                vertexBuffer, texCoordBuffer, maskBuffer);
    }

    @Override
    public void release() {
        // Clears the inherited prepared flag before the GL objects go, then frees all four
        // buffers.
        prepared = false;
        frameA.release();
        frameB.release();
        frameC.release();
        curveFrame.release();

        // Deletes the texture from loadTextures. Like any GLES20 call, this needs the GL context
        // to be current on the calling thread.
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
    }

}

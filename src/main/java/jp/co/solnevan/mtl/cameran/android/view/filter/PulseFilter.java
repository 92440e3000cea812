/*
 * Blurs a frame, brightens it towards white by an animated amount, and combines it with the
 * original through a radial grain pass, writing the result back into the frame. Each render
 * advances fadeAmount one step through updateFade: fadingIn picks the direction, and isAnimating
 * reports whether the fade has more steps to go. onSurfaceChanged must run before render, because
 * it sizes the two ping-pong buffers and stores the width and height that set the blur steps.
 * renderWithOffsets stores the radial parameters that render reads. release frees the buffers and
 * the white texture.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.GrainEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;

public class PulseFilter extends FilterRenderer {

    /**
     * fadeAmount starts at 0.1. offsetX, offsetY, scale and strength start at 0 and keep the
     * values last set by renderWithOffsets, so a plain render reuses them.
     */
    private float fadeAmount = 0.1f, offsetX, offsetY, scale, strength;

    private SingleInputFilter blendEffect;
    private BlurFilter blurEffect;
    private AlphaBlendFilter overlayEffect;
    private GrainEffect grainEffect;

    private final CurveLutBuffer firstTarget = new CurveLutBuffer();
    private final CurveLutBuffer secondTarget = new CurveLutBuffer();

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    private final int[] textureIds = new int[1];

    /**
     * Direction of the fade, read by updateFade and isAnimating. Flipping it takes effect on the
     * next render.
     */
    public boolean fadingIn = true;

    public PulseFilter() {
        frameCount = 1;
    }

    // steps the fade towards 0.6 while fading in, towards 0 while fading out
    private void updateFade() {
        if (fadingIn) {
            if (fadeAmount < 0) {
                fadeAmount = 0;
            }

            // Fading in from 0.1 steps through 0.17, 0.24 and so on up to about 0.59. The eighth
            // step reaches about 0.66, which the clamp sets to exactly 0.6.
            if (fadeAmount < 0.6f) {
                fadeAmount += 0.07f;
                if (fadeAmount >= 0.6f) {
                    fadeAmount = 0.6f;
                }
            }
        } else {
            // Fading out first caps the value at 0.3. It then steps 0.3, 0.2, 0.1, and the clamp
            // sets it to exactly 0 once a step reaches or passes zero.
            if (fadeAmount > 0.3f) {
                fadeAmount = 0.3f;
            }
            if (fadeAmount > 0) {
                fadeAmount -= 0.1f;
                if (fadeAmount <= 0) {
                    fadeAmount = 0;
                }
            }
        }
    }

    private int width;
    private int height;
    @Override
    public void onSurfaceChanged(final int width, final int height) {
        firstTarget.initBuffers(width, height, 1, false, false);
        secondTarget.initBuffers(width, height, 1, false, false);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void loadTextures(final Context context) {
        textureIds[0] = GlTextureHelper.loadTexture(context, R.drawable.white);
    }

    @Override
    public void setupRenderer(final Context context, final ShaderManager manager, boolean enabled) {
        this.enabled = enabled;
        blendEffect = (SingleInputFilter) manager.getShader(SingleInputFilter.class.getName());
        blurEffect = (BlurFilter) manager.getShader(BlurFilter.class.getName());
        overlayEffect = (AlphaBlendFilter) manager.getShader(AlphaBlendFilter.class.getName());
        grainEffect = (GrainEffect) manager.getShader(GrainEffect.class.getName());
        blendEffect.configure();
        blurEffect.configure();
        overlayEffect.configure();
        grainEffect.configure();
        loadTextures(context);
        vertexBuffer = GlTextureHelper.getFullBuffer();
        texCoordBuffer = GlTextureHelper.getBuffer(1);
    }

    @Override
    public void render(CurveLutBuffer target) {
        updateFade();
        firstTarget.bind();
        firstTarget.attachTexture(0);
        // Vertical blur pass from the unmodified frame into firstTarget. height is 0 until
        // onSurfaceChanged stores it, so that call must come first.
        blurEffect.renderBlur(2,0.0f,1.0f/height,target.getTexture(0),vertexBuffer,texCoordBuffer);
        secondTarget.bind();
        secondTarget.attachTexture(0);
        blurEffect.renderBlur(2,1.0f/width,0.0f,firstTarget.getTexture(0),vertexBuffer,texCoordBuffer);
        firstTarget.bind();
        firstTarget.attachTexture(0);
        // firstTarget can be reused here because the horizontal pass has already read its blur
        // result. This pass mixes the blurred image with the white texture, weighted by
        // fadeAmount.
        overlayEffect.renderMixed(fadeAmount, secondTarget.getTexture(0), textureIds[0],
                vertexBuffer, texCoordBuffer, texCoordBuffer);
        secondTarget.bind();
        secondTarget.attachTexture(0);
        // Reads the caller's target again. It still holds the original frame, because only the
        // final copy below writes to it.
        grainEffect.setRadialParams(offsetX,offsetY,strength,1.0f,scale,target.getTexture(0),
                firstTarget.getTexture(0),vertexBuffer,texCoordBuffer,texCoordBuffer);
        target.bind();
        target.attachTexture(0);
        blendEffect.drawWithInput(secondTarget.getTexture(0), vertexBuffer, texCoordBuffer);
    }

    public void renderWithOffsets(CurveLutBuffer target, float offsetX, float offsetY, float scale, float strength) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.strength = strength;
        render(target);
    }

    @Override
    public void release() {
        prepared = false;
        firstTarget.release();
        secondTarget.release();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0/*offset*/);
    }

    @Override
    protected String[] getNormalFileNames() {
        return null;
    }

    @Override
    protected String[] getFaceFileNames() {
        return null;
    }

    /**
     * Relies on exact float equality, which holds because updateFade clamps to exactly 0.6f and 0.
     * Any other value, including the start value 0.1, reports true.
     */
    public boolean isAnimating() {
        boolean animating = true;
        if (fadingIn) {
            if (fadeAmount == 0.6f) {
                animating = false;
            }
        } else {
            if (fadeAmount == 0) {
                animating = false;
            }
        }
        return animating;
    }
}

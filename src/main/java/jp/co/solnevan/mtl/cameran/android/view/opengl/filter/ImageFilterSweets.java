/*
 * Gives a frame a warm, sweet look through six shader passes that use three private framebuffers
 * and end back in the caller's source framebuffer. onSurfaceCreated fetches and activates the
 * shaders and loads two overlay textures. onSurfaceChanged sizes the framebuffers and records the
 * render size, and both must run before onDrawFrame. A color-toned copy of the frame and a
 * separately box-blurred copy of the original are built, then mixed half and half. onDestroy frees
 * the framebuffers and both textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlphaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBoxBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * お菓子っぽい暖かい画像にするフィルター
 *
 */
public class ImageFilterSweets extends ImageFilter {

    /**
     * mFboResult and mFboResult2 take turns during the tone passes. mFboResult ends up holding the
     * toned image until the final mix, so the blur passes must not write into it.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Receives the second blur pass, keeping the blurred image apart from the toned one in
     * mFboResult.
     */
    private final Fbo mFboResult3 = new Fbo();

    private ShaderImageLevel mShaderLevel;
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageBoxBlur mShaderBoxBlur;
    private ShaderImageAlphaBlend mShaderAlphaBlend;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final int[] mTextures = new int[2];

    /**
     * Render size recorded by onSurfaceChanged. Its reciprocals give the one-pixel sample step for
     * the two blur directions, so onSurfaceChanged has to run before the first frame.
     */
    private int mRenderWidth;
    private int mRenderHeight;

    public ImageFilterSweets() {
        super();

        mRenderNum = 1;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    @Override
    protected void loadTexture(Context context) {
        // Slot 0 feeds the soft-light pass and slot 1 feeds the screen pass.
        mTextures[0] = GLES20Util.loadTexture(context, 2130838382);
        mTextures[1] = GLES20Util.loadTexture(context, 2130838383);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager sm, boolean thumbRender) {
        mThumbRender = thumbRender;

        mShaderLevel = (ShaderImageLevel) sm.getShader(ShaderImageLevel.class.getName());
        mShaderLevel.setProgram();

        mShaderSoftLightBlend = (ShaderImageSoftLightBlend) sm.getShader(ShaderImageSoftLightBlend.class.getName());
        mShaderSoftLightBlend.setProgram();

        mShaderScreenBlend = (ShaderImageScreenBlend) sm.getShader(ShaderImageScreenBlend.class.getName());
        mShaderScreenBlend.setProgram();

        mShaderBoxBlur = (ShaderImageBoxBlur) sm.getShader(ShaderImageBoxBlur.class.getName());
        mShaderBoxBlur.setProgram();

        mShaderAlphaBlend = (ShaderImageAlphaBlend) sm.getShader(ShaderImageAlphaBlend.class.getName());
        mShaderAlphaBlend.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
        mFboResult3.init(width, height, 1, false, false);

        mRenderWidth = width;
        mRenderHeight = height;
    }

    @Override
    public void onDrawFrame(Fbo srcFbo) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // Render type 2 is mapped to the item coordinates of type 1, and any other value is passed
        // through unchanged, so 0 stays 0.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType == 2 ? 1 : mRenderType);

        int tex0 = mTextures[0];
        int tex1 = mTextures[1];

        // Levels the source into mFboResult with fixed parameters. srcFbo itself is left untouched
        // until the last pass, because both the tone chain and the blur read from it.
        mFboResult.bind().bindTexture(0);
        mShaderLevel.draw(240.0F, 1.313F, 17.0F, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

        mFboResult2.bind().bindTexture(0);
        mShaderSoftLightBlend.draw(mFboResult.getTexture(0), tex0, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // mFboResult can be overwritten here because the soft-light pass has already consumed its
        // leveled image.
        mFboResult.bind().bindTexture(0);
        mShaderScreenBlend.draw(mFboResult2.getTexture(0), tex1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // Vertical blur of the original, not the toned image: the step is 1/height along y only,
        // so a 1280-pixel-high surface gives 1/1280. mFboResult2 can be reused because the screen
        // pass has already read it.
        mFboResult2.bind().bindTexture(0);
        mShaderBoxBlur.draw(1.0F, 0.0F, 1.0F / mRenderHeight, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // Horizontal pass over the vertical result with a 1/width step along x, completing a
        // two-pass box blur in mFboResult3.
        mFboResult3.bind().bindTexture(0);
        mShaderBoxBlur.draw(1.0F, 1.0F / mRenderWidth, 0.0F, mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // Writes into srcFbo last, after every pass that samples its texture has run, mixing the
        // toned image and the blurred original at weight 0.5.
        srcFbo.bind().bindTexture(0);
        mShaderAlphaBlend.draw(0.5F, mFboResult.getTexture(0), mFboResult3.getTexture(0), mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);
    }

    /**
     * Clears the initialised flag, frees the three framebuffers and deletes both loaded textures.
     */
    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();
        mFboResult3.reset();

        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}

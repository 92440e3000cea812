/*
 * Filters a frame Fbo in four passes and writes the result back into it: a level adjustment, then
 * screen, normal and screen blends. The screen shader is used for both the second and the fourth
 * pass. Overlays are loaded from app drawables rather than from filter file paths, into texture
 * slots 1 to 6. Whether mRenderType equals 3 selects which trio of overlays is used. Setup must
 * run before drawing, and onDestroy frees the Fbos and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterChain extends ImageFilter {
    private ShaderImageLevel mShaderLevel;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;

    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;
    private FloatBuffer mVertexBuffer;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Only indices 1 to 6 are filled by loadTexture: 1 to 3 when mRenderType is not 3, and 4 to 6
     * when it is.
     */
    private final int[] mTextures = new int[7];


    @Override
    public void onDestroy() {
        // Flags the filter uninitialized, then releases both scratch Fbos and every entry of the
        // texture array.
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(final Context context, ShaderManager smng, boolean rend)
            throws Exception {
        mThumbRender = rend;

        mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());

        // All three programs are set after every shader has been looked up; each shader is fetched
        // and set once, at surface creation.
        mShaderLevel.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderNormalBlend.setProgram();

        // Reads six drawables through the context, which is only available here and not in
        // onDrawFrame.
        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Both intermediate targets are sized to the surface before any frame is drawn.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    public void onDrawFrame(final Fbo src) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // This coordinate buffer is chosen by mRenderType, the same value that picks the overlay
        // trio below.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // These level values match ImageFilterColorful's level constants; they are used only by
        // the first pass.
        final float in = 246;
        final float gamma = 2.61f;
        final float out = 54;

        final int tex;
        final int tex2;
        final int tex3;
        // The choice tests mRenderType directly: 3 selects slots 4 to 6, and any other value,
        // including 1 or 2, selects slots 1 to 3.
        if(mRenderType!=3){
            tex = mTextures[1];
            tex2 = mTextures[2];
            tex3 = mTextures[3];
        } else {
            tex = mTextures[4];
            tex2 = mTextures[5];
            tex3 = mTextures[6];
        }


        // 色調整
        mFboResult.bind();
        mFboResult.bindTexture(0);
        // The source is level-adjusted into mFboResult.
        mShaderLevel.draw(in, gamma, out, src.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // スクリーン
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        // The first screen blend reads mFboResult and writes mFboResult2, keeping input and output
        // apart.
        mShaderScreenBlend.draw(mFboResult.getTexture(0), tex, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // 通常
        mFboResult.bind();
        mFboResult.bindTexture(0);
        // The normal blend writes back into mFboResult, whose level output is no longer needed.
        mShaderNormalBlend.draw(mFboResult2.getTexture(0), tex2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

        // スクリーン
        src.bind();
        src.bindTexture(0);
        // The final screen blend renders into src, whose texture was read only by the level pass.
        mShaderScreenBlend.draw(mFboResult.getTexture(0), tex3, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

    }


    @Override
    protected String[] getResourcesFileForFace() {
        // Returns null because this filter loads its overlays from drawables in loadTexture, not
        // from named filter files.
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected void loadTexture(final Context context) {
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.line_filter01);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.line_filter02);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.line_filter03);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.line_3_filter01);
        mTextures[5] = GLES20Util.loadTexture(context, R.drawable.line_3_filter02);
        mTextures[6] = GLES20Util.loadTexture(context, R.drawable.line_3_filter03);
    }

}

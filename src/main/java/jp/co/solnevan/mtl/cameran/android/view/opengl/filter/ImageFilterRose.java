/*
 * Renders the Rose look in three GPU passes, and the last pass writes back into the caller's frame
 * buffer. The passes are a levels adjustment of the input, a screen blend with one overlay, and
 * then a normal blend with a second overlay. Outside thumbnail mode, render type 3 switches to a
 * different pair of overlays and level values, while thumbnails always use the first pair. The two
 * intermediate frame buffers take turns as source and target, and onDrawFrame relies on
 * onSurfaceCreated and onSurfaceChanged having run.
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

public class ImageFilterRose extends ImageFilter {

    private ShaderImageLevel mShaderLevel;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slots 1–4 hold drawables. Slot 0 is never loaded and stays 0, which glDeleteTextures
     * ignores.
     */
    private final int[] mTextures = new int[5];

    @Override
    public void onDestroy() {
        // The flag is cleared so that the freed buffers and textures are rebuilt before the next
        // draw.
        mInitilized = false;
        mFboResult.reset();
        mFboResult2.reset();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager smng, boolean thumbRender) throws Exception {
        mThumbRender = thumbRender;
        mShaderLevel = (ShaderImageLevel)smng.getShader(ShaderImageLevel.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend)smng.getShader(ShaderImageScreenBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend)smng.getShader(ShaderImageNormalBlend.class.getName());
        mShaderLevel.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderNormalBlend.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Both intermediate targets take the output size, so the passes cover the full frame.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }


    @Override
    public void onDrawFrame(Fbo fbo) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // mCoordBuffer2 is used only for the overlay textures and depends on mRenderType.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // Thumbnails use the same fixed values as the non-3 case below, whatever mRenderType is.
        if( mThumbRender ){
            float level1 = 187f;
            float level2 = 1.89f;
            float level3 = 46f;
            int texture1 = mTextures[1];
            int texture2 = mTextures[2];

            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLevel.draw(level1, level2, level3, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            fbo.bind();
            fbo.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }else{
            float level1;
            float level2;
            float level3;
            int texture1;
            int texture2;
            // For example, mRenderType 3 gives levels 235, 1.69 and 46 with textures 3 and 4. Any
            // other value, including 0, gives 187, 1.89 and 46 with textures 1 and 2.
            if (mRenderType !=3) {
                level1 = 187 ;
                level2 = 1.89f;
                level3 = 46f;
                texture1 = mTextures[1];
                texture2 = mTextures[2];
            } else {
                level1 = 235f ;
                level2 = 1.69f;
                level3 = 46f;
                texture1 = mTextures[3];
                texture2 = mTextures[4];
            }

            mFboResult.bind();
            mFboResult.bindTexture(0);
            // Pass 1 applies levels to the caller's input and writes the result into mFboResult.
            mShaderLevel.draw(level1, level2, level3, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            // Pass 2 reads mFboResult, so it has to target mFboResult2.
            mShaderScreenBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            fbo.bind();
            fbo.bindTexture(0);
            // The final pass writes into the caller's fbo, whose texture was only read in pass 1.
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }
    }

    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    @Override
    protected String[] getResourcesFileForNormal() {
        return null;
    }

    @Override
    protected void loadTexture(Context context) {
        // Indices here match the ones that onDrawFrame selects by render type.
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.flower3_filter01);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.flower3_filter02);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.flower3_3_filter01);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.flower3_3_filter02);
    }
}

/*
 * Renders the Sepia look in five GPU passes. They are a levels adjustment, a saturation pass,
 * soft-light and overlay blends against two textures, and then a normal blend with a third texture
 * into the caller's frame buffer. Intermediate results alternate between two full-size frame
 * buffers, so no pass reads the target it writes. onSurfaceCreated fetches and sets up the shaders
 * and onSurfaceChanged sizes the buffers, and both have to run before onDrawFrame. Thumbnail and
 * full renders run the same passes with the same values.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterSepia extends ImageFilter {

    private ShaderImageSaturation mShaderSaturation;
    private ShaderImageLevel mShaderLevel;
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;
    private ShaderImageOverlayBlend mShaderOverlayBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slots 1–3 hold drawables. Slot 0 is never loaded and stays 0, which glDeleteTextures
     * ignores.
     */
    private final int[] mTextures = new int[4];

    public ImageFilterSepia() {
        super();
        mRenderNum = 1;
    }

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
        mShaderSaturation = (ShaderImageSaturation)smng.getShader(ShaderImageSaturation.class.getName());
        mShaderLevel = (ShaderImageLevel)smng.getShader(ShaderImageLevel.class.getName());
        mShaderSoftLightBlend = (ShaderImageSoftLightBlend)smng.getShader(ShaderImageSoftLightBlend.class.getName());
        mShaderOverlayBlend = (ShaderImageOverlayBlend)smng.getShader(ShaderImageOverlayBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend)smng.getShader(ShaderImageNormalBlend.class.getName());
        mShaderLevel.setProgram();
        mShaderSaturation.setProgram();
        mShaderSoftLightBlend.setProgram();
        mShaderOverlayBlend.setProgram();
        mShaderNormalBlend.setProgram();

        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Both intermediate targets take the output size, so every pass covers the full frame.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }


    @Override
    public void onDrawFrame(Fbo fbo) {
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // mCoordBuffer1 samples the frame buffers. mCoordBuffer2 is used only for the overlay
        // textures and depends on mRenderType.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        if( mThumbRender ){
            mFboResult.bind();
            mFboResult.bindTexture(0);
            // Pass 1 reads the caller's input and writes levels with the fixed values 244, 1.96
            // and 37 into mFboResult.
            mShaderLevel.draw(244f, 1.96f, 37f, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            // Pass 2 applies saturation parameter 0.2 to the levels result, and the output moves
            // to mFboResult2.
            mShaderSaturation.draw( 0.2f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1 );

            mFboResult.bind();
            mFboResult.bindTexture(0);
            // Pass 3 blends with texture 1 and writes back into mFboResult, which pass 2 has
            // finished reading.
            mShaderSoftLightBlend.draw( mFboResult2.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2 );

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            // Pass 4 blends with texture 2 and writes into mFboResult2.
            mShaderOverlayBlend.draw( mFboResult.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2 );


            // Apply item
            fbo.bind();
            fbo.bindTexture(0);
            // The last pass writes into the caller's fbo, whose texture was only read in pass 1.
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[3], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }else{
            // This branch repeats the thumbnail sequence and values, so a change to the look has
            // to be made in both branches to keep thumbnails matching.
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLevel.draw(244f, 1.96f, 37f, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderSaturation.draw( 0.2f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer1 );

            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderSoftLightBlend.draw( mFboResult2.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2 );

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderOverlayBlend.draw( mFboResult.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2 );


            // Apply item
            fbo.bind();
            fbo.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[3], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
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
        // Indices 1–3 match the textures used by the soft-light, overlay and final blend passes.
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.sepia_filter01);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.sepia_filter02);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.sepia_filter03);
    }
}

/*
 * Applies a four-pass effect to the frame in baseFbo and writes the result back: a level
 * adjustment, a screen blend, a multiply blend and a normal blend, each blend mixing the previous
 * output with one of three overlay textures. onSurfaceCreated prepares the four shaders and loads
 * the overlays, onSurfaceChanged sizes two scratch FBOs, and onDrawFrame alternates those FBOs as
 * source and target. The two branches of onDrawFrame run the same passes with the same level
 * values and textures; mRenderType affects only the overlay coordinate buffer. Both setup calls
 * must precede onDrawFrame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterVintage extends ImageFilter {
    
    private ShaderImageLevel mShaderLevel;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageMultiplyBlend mShaderMultiplyBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    
    /**
     * Slots 1–3 hold the overlays in the order the screen, multiply and normal passes use them.
     */
    private final int[] mTextures = new int[4];
    
    /**
     * Sets the base-class mRenderNum to 1 at construction, before any surface callback runs.
     */
    public ImageFilterVintage() {
        super();
        mRenderNum = 1;
    }
    
    @Override
    public void onDestroy() {
        mInitilized = false;
        
        mFboResult.reset();
        mFboResult2.reset();
        
        // Deletes all four names; a slot still holding 0 is ignored by glDeleteTextures.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
    
    @Override
    public void onSurfaceCreated(Context context, ShaderManager smng, boolean isThumb) throws Exception {
        // Read by onDrawFrame to choose between its two branches.
        mThumbRender = isThumb;
        
        // Filterロジックに必要なShaderをShaderManagerから取得する
        mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());        
        mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());        
        mShaderMultiplyBlend = (ShaderImageMultiplyBlend) smng.getShader(ShaderImageMultiplyBlend.class.getName());        
        mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());        
        
        // Programs are set only after all four lookups, so a failed cast throws before any program
        // is touched.
        mShaderLevel.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderMultiplyBlend.setProgram();
        mShaderNormalBlend.setProgram();
        
        loadTexture(context);
    }
    
    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Re-run on every size change so both scratch targets match the current surface.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }
    
    @Override
    public void onDrawFrame(Fbo baseFbo) {

        // Refreshed each frame, so mCoordBuffer2 follows the current mRenderType.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
        
        // The two branches are separate copies, so editing one leaves the other's passes
        // unchanged.
        if (mThumbRender) {
            // 明度
            float bright = 213f;
            // Level-shader arguments for this branch.
            float gamma = 1.6f;
            float offset = 18f;

            mFboResult.bind();
            // Pass 1 reads baseFbo before the last pass overwrites it.
            mFboResult.bindTexture(0);
            mShaderLevel.draw(bright, gamma, offset, baseFbo.getTexture(0), 
                    mVertexBuffer, mCoordBuffer1);
            
            // スクリーン合成
            mFboResult2.bind();
            // Pass 2 screen-blends the levelled image with slot 1 into mFboResult2.
            mFboResult2.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult.getTexture(0), mTextures[1],
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            
            // 乗算合成
            mFboResult.bind();
            // Pass 3 reuses mFboResult, whose level output pass 2 has consumed, for the multiply
            // blend with slot 2.
            mFboResult.bindTexture(0);
            mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mTextures[2],
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            // 通常合成
            baseFbo.bind();
            // Pass 4 renders the normal blend with slot 3 into the caller's baseFbo.
            baseFbo.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[3],
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }
        else {
            // 明度
            float bright = 213f;
            // Level-shader arguments for this branch, currently equal to the other branch's.
            float gamma = 1.6f;
            float offset = 18f;

            mFboResult.bind();
            // Same pass chain as above: baseFbo to mFboResult, then mFboResult2, then mFboResult,
            // then baseFbo.
            mFboResult.bindTexture(0);
            mShaderLevel.draw(bright, gamma, offset, baseFbo.getTexture(0), 
                    mVertexBuffer, mCoordBuffer1);
            
            // スクリーン合成
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult.getTexture(0), mTextures[1],
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            
            // 乗算合成
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderMultiplyBlend.draw(mFboResult2.getTexture(0), mTextures[2],
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            // 通常合成
            baseFbo.bind();
            baseFbo.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[3],
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }
    }
    
    /*
     * 通常時で使うリソースの取得
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#getResourcesFileForNormal()
     */
    @Override
    protected String[] getResourcesFileForNormal() {
        // Returns null; this filter loads its overlays from drawable resources in loadTexture.
        return null;
    }

    /*
     * 顔認識時のリソースファイル取得
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#getResourcesFileForFace()
     */
    @Override
    protected String[] getResourcesFileForFace() {
        return null;
    }

    /*
     * 通常時で使うリソースのロード
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#loadTexture(android.content.Context)
     */
    @Override
    protected void loadTexture(Context context) {
        // Only one set is loaded and it serves both branches; slot order must match the screen,
        // multiply and normal passes.
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.vintage_filter01);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.vintage_filter02);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.vintage_filter03);
    }
    
}

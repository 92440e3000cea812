/*
 * Applies a four-pass effect to the frame in baseFbo and writes the result back into it: a level
 * adjustment, then a normal blend, a lighten blend and a screen blend, each mixing the previous
 * output with one overlay texture. onSurfaceCreated fetches and prepares the four shaders and
 * loads six overlays, and onSurfaceChanged sizes two scratch FBOs that onDrawFrame alternates as
 * source and target. When mThumbRender is set, slots 1–3 are used whatever mRenderType holds;
 * otherwise mRenderType 3 switches to slots 4–6. Both setup calls must precede onDrawFrame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterUme extends ImageFilter {
    
    private ShaderImageLevel mShaderLevel;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private ShaderImageLightenBlend mShaderLightenBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();

    /**
     * loadTexture fills slots 1–6; slots 1–3 form the default set and slots 4–6 the set chosen
     * when mRenderType is 3.
     */
    private final int[] mTextures = new int[7];
    
    @Override
    public void onDestroy() {
        mInitilized = false;
        
        mFboResult.reset();
        mFboResult2.reset();
        
        // Releases all seven names; any slot still holding 0 is ignored by glDeleteTextures.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager smng, boolean isThumb) throws Exception {
        // Read by onDrawFrame to choose the branch that always uses the default texture set.
        mThumbRender = isThumb;
        
        // Filterロジックに必要なShaderをShaderManagerから取得する
        mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());        
        mShaderLightenBlend = (ShaderImageLightenBlend) smng.getShader(ShaderImageLightenBlend.class.getName());        
        mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());        
        
        // Programs are set only after all four lookups, so a failed cast throws before any program
        // is touched.
        mShaderLevel.setProgram();
        mShaderNormalBlend.setProgram();
        mShaderLightenBlend.setProgram();
        mShaderScreenBlend.setProgram();
        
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
        // Fetched every frame; mCoordBuffer2 depends on mRenderType and therefore follows
        // render-type changes on the next frame.
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);

        // 明度
        float bright = 246f;
        // The same level values feed both branches below.
        float gamma = 2.13f;
        float offset = 60f;
        
        // Uses slots 1–3 even when mRenderType is 3, with the same four-pass order as the other
        // branch.
        if (mThumbRender) {

            mFboResult.bind();
            mFboResult.bindTexture(0);
            // Pass 1 reads baseFbo's texture before the final pass overwrites baseFbo.
            mShaderLevel.draw(bright, gamma, offset, baseFbo.getTexture(0), 
                    mVertexBuffer, mCoordBuffer1);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult.getTexture(0), mTextures[1],
                    mVertexBuffer, mCoordBuffer1,
                    mCoordBuffer2);

            mFboResult.bind();
            mFboResult.bindTexture(0);
            // mFboResult can be the target again because its level output was already consumed by
            // the normal blend.
            mShaderLightenBlend.draw(mFboResult2.getTexture(0), mTextures[2],
                    mVertexBuffer, mCoordBuffer1,
                    mCoordBuffer2);

            baseFbo.bind();
            baseFbo.bindTexture(0);
            // The final pass renders into the caller's baseFbo.
            mShaderScreenBlend.draw(mFboResult.getTexture(0), mTextures[3],
                    mVertexBuffer, mCoordBuffer1,
                    mCoordBuffer2);
        }
        else {
            // テクスチャ取得
            int texNormal2;
            int texNormal1;
            int texLighten;
            // Example: mRenderType 3 gives slots 4, 5 and 6; any other value, including 0, gives
            // slots 1, 2 and 3.
            if (mRenderType != 3) {
                texNormal2 = mTextures[1];
                texNormal1 = mTextures[2];
                texLighten = mTextures[3];
            } else {
                // 顔
                texNormal2 = mTextures[4];
                texNormal1 = mTextures[5];
                texLighten = mTextures[6];
            }
            
            // 明度
            mFboResult.bind();
            mFboResult.bindTexture(0);
            // Pass 1 samples baseFbo while mFboResult is the render target, keeping the input
            // intact until the last pass.
            mShaderLevel.draw(bright, gamma, offset, baseFbo.getTexture(0), 
                    mVertexBuffer, mCoordBuffer1);

            // 通常合成
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            // Pass 2 blends the levelled image with texNormal2 into mFboResult2.
            mShaderNormalBlend.draw(mFboResult.getTexture(0), texNormal2,
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // 比較(明)合成
            mFboResult.bind();
            mFboResult.bindTexture(0);
            // Pass 3 returns to mFboResult as target, blending mFboResult2 with texNormal1.
            mShaderLightenBlend.draw(mFboResult2.getTexture(0), texNormal1,
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            // スクリーン合成
            baseFbo.bind();
            baseFbo.bindTexture(0);
            // Pass 4 screen-blends with texLighten straight into baseFbo.
            mShaderScreenBlend.draw(mFboResult.getTexture(0), texLighten,
                    mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }
    }

    /*
     * 通常時で使うリソースの取得
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#getResourcesFileForNormal()
     */
    @Override
    protected String[] getResourcesFileForNormal() {
        // Returns null; this filter's textures come from drawable resources loaded in loadTexture.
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
     * 通常時と顔認識時で使うリソースのロード
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#loadTexture(android.content.Context)
     */
    @Override
    protected void loadTexture(Context context) {
        // Slots 1–3 and 4–6 must stay in this order to line up with texNormal2, texNormal1 and
        // texLighten in onDrawFrame.
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.ume_filter01);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.ume_filter02);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.ume_filter03);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.ume_3_filter01);
        mTextures[5] = GLES20Util.loadTexture(context, R.drawable.ume_3_filter02);
        mTextures[6] = GLES20Util.loadTexture(context, R.drawable.ume_3_filter03);
    }
}

/*
 * Applies a four-pass GPU effect to the frame in baseFbo and writes the result back into baseFbo.
 * onSurfaceCreated fetches a level shader and three blend shaders from the ShaderManager and loads
 * six overlay textures. onSurfaceChanged sizes two scratch FBOs, and onDrawFrame chains a level
 * pass, an overlay blend, a normal blend and a screen blend, alternating those FBOs as source and
 * target. isFaceRenderMode() picks which three overlays are used. Both setup callbacks must run
 * before onDrawFrame, which dereferences the shaders and FBOs they create.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterShadow extends ImageFilter {

    private ShaderImageLevel mShaderLevel;
    private ShaderImageOverlayBlend mShaderOverlayBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    /**
     * Each pass samples one of these FBOs and renders into the other, because OpenGL ES leaves the
     * result undefined when a pass samples the texture it is drawing into.
     */
    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();

    /**
     * Slots 0–2 hold the overlays used when isFaceRenderMode() is false and slots 3–5 those used
     * when it is true.
     */
    private final int[] mTextures = new int[6];
    
    @Override
    public void onDestroy() {
        mInitilized = false;
        
        mFboResult.reset();
        mFboResult2.reset();
        
        // The deleted names are invalid afterwards, so onSurfaceCreated must reload the textures
        // before the next draw.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
    
    @Override
    public void onSurfaceCreated(Context context, ShaderManager smng, boolean isThumb) throws Exception {
        // Stored for the base class; this filter's draw path does not branch on it.
        mThumbRender = isThumb;

        // Filterロジックに必要なShaderをShaderManagerから取得する
        mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
        mShaderLevel.setProgram();
        mShaderOverlayBlend = (ShaderImageOverlayBlend) smng.getShader(ShaderImageOverlayBlend.class.getName());
        mShaderOverlayBlend.setProgram();
        mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());
        mShaderNormalBlend.setProgram();
        mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());
        mShaderScreenBlend.setProgram();
        
        // Runs on every surface creation, so a recreated surface gets freshly loaded texture
        // names.
        loadTexture(context);
        
    }            
    
    @Override
    public void onSurfaceChanged(int width, int height) throws Exception {
        // Re-run on every size change, so the scratch targets always match the current surface
        // dimensions.
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }
    
    /**
     * Buffers are fetched anew each frame, so a change to mRenderType takes effect on the next
     * frame; mCoordBuffer2 positions the overlay textures, while the level pass uses only
     * mCoordBuffer1.
     */
    @Override
    public void onDrawFrame(Fbo baseFbo) {
        
        // 頂点Buffer取得
        mVertexBuffer = GLES20Util.getVertexBuffer();
        // Texture座標Buffer取得
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // リソースItem座標Buffer取得
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
        

        // Fixed level-shader arguments, identical in both modes.
        float bright = 246f;
        float gamma = 2.13f;
        float offset = 34f;
        
        // テクスチャ取得
        int texNormal3;
        int texNormal2;
        int texNormal1;
        
        // Only the overlay set changes between modes; the four passes run in the same order either
        // way.
        if (!isFaceRenderMode()) {
            texNormal3 = mTextures[0];
            texNormal2 = mTextures[1];
            texNormal1 = mTextures[2];
        }
        // 顔
        else {
            texNormal3 = mTextures[3];
            texNormal2 = mTextures[4];
            texNormal1 = mTextures[5];
        }
        
        // 明度
        mFboResult.bind().bindTexture(0);
        // Pass 1 reads baseFbo's texture into mFboResult; it must come first, because pass 4
        // overwrites baseFbo.
        mShaderLevel.draw(bright, gamma, offset, baseFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // オーバーレイ合成
        mFboResult2.bind().bindTexture(0);
        // Pass 2 overlay-blends the levelled image with texNormal3 into mFboResult2.
        mShaderOverlayBlend.draw(mFboResult.getTexture(0), texNormal3, mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);

        // 通常合成
        mFboResult.bind().bindTexture(0);
        // Pass 3 reuses mFboResult as target, since pass 2 has already consumed its level output.
        mShaderNormalBlend.draw(mFboResult2.getTexture(0), texNormal2, mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);
        
        // スクリーン合成
        baseFbo.bind().bindTexture(0);
        // Pass 4 writes into baseFbo, so the caller finds the result in the FBO it passed in.
        mShaderScreenBlend.draw(mFboResult.getTexture(0), texNormal1, mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);
    }
    
    /*
     * 通常時で使うリソースの取得
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#getResourcesFileForNormal()
     */
    @Override
    protected String[] getResourcesFileForNormal() {
        // Returns null; this filter loads its textures from drawable resources in loadTexture
        // instead.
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
        // The order within each group must match the texNormal3, texNormal2, texNormal1 mapping in
        // onDrawFrame.
        mTextures[0] = GLES20Util.loadTexture(context, R.drawable.silhouette_filter01);
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.silhouette_filter02);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.silhouette_filter03);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.silhouette_3_filter01);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.silhouette_3_filter02);
        mTextures[5] = GLES20Util.loadTexture(context, R.drawable.silhouette_3_filter03);
    }
}

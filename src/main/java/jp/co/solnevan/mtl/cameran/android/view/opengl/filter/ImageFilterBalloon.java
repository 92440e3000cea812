/*
 * Applies a three-pass effect to the frame held in a source FBO. onSurfaceCreated fetches and
 * prepares the level, screen-blend and normal-blend shaders and loads four overlay textures, and
 * onSurfaceChanged sizes two scratch FBOs to the surface. Both must run before onDrawFrame. Each
 * frame, the level shader renders the source into mFboResult, a screen blend combines that with
 * one overlay into mFboResult2, and a normal blend combines that with a second overlay back into
 * the source FBO. mRenderType picks the overlay pair and the level values, and onDestroy frees the
 * FBOs and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterBalloon extends ImageFilter {
    
    /**
     * Holds the level pass output, which the screen blend reads.
     */
    private final Fbo mFboResult = new Fbo(); 
    /**
     * Holds the screen blend output for the final pass, so that pass reads a texture other than
     * the srcFbo it writes into.
     */
    private final Fbo mFboResult2 = new Fbo();
    
    
    private ShaderImageLevel mShaderLevel;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    
    // テクスチャの配列
    private final int[] mTextures = new int[5];
    
    // 頂点座標
    private FloatBuffer mVertexBuffer;
    // テクスチャ座標
    private FloatBuffer mCoordBuffer1; // 基本
    private FloatBuffer mCoordBuffer2; // 動的
    
    

    @Override
    public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumbRender) {
        
        mThumbRender = thumbRender;
        
        // シェーダのコンパイル
        mShaderLevel = (ShaderImageLevel)manager.getShader(ShaderImageLevel.class.getName());
        mShaderLevel.setProgram();
        
        mShaderScreenBlend = (ShaderImageScreenBlend)manager.getShader(ShaderImageScreenBlend.class.getName());
        mShaderScreenBlend.setProgram();
        
        mShaderNormalBlend = (ShaderImageNormalBlend)manager.getShader(ShaderImageNormalBlend.class.getName());
        mShaderNormalBlend.setProgram();

        // テクスチャの読み込み
        loadTexture(context);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // FBO生成
        // 一時保存用のFBOを生成
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    protected void loadTexture(Context context) {
        // Slots 1 and 2 hold the overlay pair for every render type except 3; slots 3 and 4 hold
        // the pair for render type 3.
        mTextures[1] = GLES20Util.loadTexture(context, 2130837518);
        mTextures[2] = GLES20Util.loadTexture(context, 2130837519);
        mTextures[3] = GLES20Util.loadTexture(context, 2130837516);
        mTextures[4] = GLES20Util.loadTexture(context, 2130837517);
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
    public void onDestroy() {
        mInitilized = false;
        
        // FBOの削除
        mFboResult.reset();
        mFboResult2.reset();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onDrawFrame(Fbo srcFbo) {
        
        // 頂点座標のセット
        mVertexBuffer = GLES20Util.getVertexBuffer();
        
        // テクスチャ座標のセット
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // This set depends on mRenderType and goes only to the two blend passes; the level pass
        // samples with the base set alone.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
        
        float gamma = 0;
        int texture1 = 0;
        int texture2 = 0;
        float intensity1 = 0;
        
        
        // テクスチャをセット
        if(mRenderType != 3) {
            gamma = 1.89f;
            texture1 = mTextures[1];
            texture2 = mTextures[2];
            intensity1 = 187.0f;
        } else {
            gamma = 1.69f;
            texture1 = mTextures[3];
            texture2 = mTextures[4];
            intensity1 = 235.0f;
        }
        
        // レベル補正
        mFboResult.bind().bindTexture(0);
        mShaderLevel.draw(intensity1, gamma, 46.0f, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
        
        // スクリーンブレンド
        mFboResult2.bind().bindTexture(0);
        mShaderScreenBlend.draw(mFboResult.getTexture(0), texture1, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        
        // ノーマルブレンド
        srcFbo.bind().bindTexture(0);
        mShaderNormalBlend.draw(mFboResult2.getTexture(0), texture2, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }
}

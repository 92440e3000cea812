/*
 * Applies a three-pass effect to the frame in a source FBO with fixed parameters. The level shader
 * renders the source into mFboResult, and a hard-light blend combines that with overlay slot 1
 * into mFboResult2. A normal blend then combines that with overlay slot 2 back into the source
 * FBO. onSurfaceCreated prepares the three shaders and loads both overlays, and onSurfaceChanged
 * sizes the scratch FBOs; both must run before onDrawFrame.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageHardLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterCool extends ImageFilter {
    
    private final Fbo mFboResult = new Fbo(); 
    /**
     * A second scratch target, so the final pass reads the hard-light output while it writes into
     * srcFbo.
     */
    private final Fbo mFboResult2 = new Fbo();
    
    
    private ShaderImageLevel mShaderLevel;
    private ShaderImageHardLightBlend mShaderHardLightBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    
    // テクスチャの配列
    private final int[] mTextures = new int[3];
    
    // 頂点座標
    private FloatBuffer mVertexBuffer;
    // テクスチャ座標
    private FloatBuffer mCoordBuffer1; // 基本
    private FloatBuffer mCoordBuffer2; // 動的
    
    

    public ImageFilterCool() {
        mRenderNum = 1;
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumbRender) {
        
        mThumbRender = thumbRender;
        
        // シェーダのコンパイル
        mShaderLevel = (ShaderImageLevel)manager.getShader(ShaderImageLevel.class.getName());
        mShaderHardLightBlend = (ShaderImageHardLightBlend)manager.getShader(ShaderImageHardLightBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend)manager.getShader(ShaderImageNormalBlend.class.getName());
        
        mShaderLevel.setProgram();
        mShaderHardLightBlend.setProgram();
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
        // Slot 1 feeds the hard-light pass and slot 2 feeds the normal blend.
        mTextures[1] = GLES20Util.loadTexture(context, 2130837983);
        mTextures[2] = GLES20Util.loadTexture(context, 2130837984);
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
        // Cleared before the FBOs and textures are freed; drawing again needs a new surface
        // creation and size change.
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
        // Only the two blend passes receive this set, which depends on mRenderType; the render
        // type changes none of the numeric parameters in this filter.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
        
        // レベル補正
        mFboResult.bind();
        mFboResult.bindTexture(0);
        // The level pass uses 229, 1.38 and 17 for every frame and render type, and reads the
        // untouched source texture.
        mShaderLevel.draw(229.0f, 1.38f, 17.0f, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
        
        // ハードライトブレンド
        mFboResult2.bind();
        mFboResult2.bindTexture(0);
        mShaderHardLightBlend.draw(mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        
        // ノーマルブレンド
        srcFbo.bind();
        srcFbo.bindTexture(0);
        mShaderNormalBlend.draw(mFboResult2.getTexture(0), mTextures[2], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }
}

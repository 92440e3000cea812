/*
 * Applies a two-pass effect to the frame in a source FBO. The level shader renders the source into
 * mFboResult, then the alpha-blend shader combines that result with one loaded overlay texture and
 * writes back into the source FBO. onSurfaceCreated fetches and prepares both shaders and loads
 * the overlay, and onSurfaceChanged sizes the scratch FBOs, so both must run before onDrawFrame.
 * In debug configuration, onSurfaceCreated also prepares the long fixed list of shaders in
 * compileShaderAll. onDestroy clears the initialized flag and releases the FBOs and textures.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlpha;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlphaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBihadaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBilateral;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBilateral2;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBoxBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBrightness;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageColorDodgeBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageContrast;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageDarkenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageExposure;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageFace;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianSelectiveBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGokusai;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGokusaiKai;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGrayscale;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageHardLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageHighlightShadow;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevels;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMedian;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageRGB;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSelectiveColor;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageTiltShift;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageTiltShiftRotation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterBeauty extends ImageFilter {
    
    /**
     * Target of the level pass and source of the blend pass.
     */
    private final Fbo mFboResult = new Fbo(); 
    /**
     * Sized in onSurfaceChanged and released in onDestroy, together with mFboResult.
     */
    private final Fbo mFboResult2 = new Fbo();
    
    
    private ShaderImageLevel mShaderLevel;
    private ShaderImageAlphaBlend mShaderAlphaBlend;
    
    // テクスチャの配列
    private final int[] mTextures = new int[2];
    
    // 頂点座標
    private FloatBuffer mVertexBuffer;
    // テクスチャ座標
    private FloatBuffer mCoordBuffer1; // 基本
    /**
     * Both coordinate buffers are fetched again at the start of every onDrawFrame, so no value
     * carries over between frames.
     */
    private FloatBuffer mCoordBuffer2; // 動的
    
    

    public ImageFilterBeauty() {
        // Sets the inherited mRenderNum to 1; no code in this class reads it.
        mRenderNum = 1;
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumbRender) {
        
        mThumbRender = thumbRender;
        
        // シェーダのコンパイル
        mShaderLevel = (ShaderImageLevel)manager.getShader(ShaderImageLevel.class.getName());
        // Shaders are looked up by fully qualified class name and then cast. If the manager
        // returns a different type under that name, a ClassCastException is thrown here at surface
        // creation.
        mShaderAlphaBlend = (ShaderImageAlphaBlend)manager.getShader(ShaderImageAlphaBlend.class.getName());
        
        // setProgram runs once per surface creation, before onDrawFrame uses either shader.
        mShaderLevel.setProgram();
        mShaderAlphaBlend.setProgram();
        
        // When ConfigUtil.isDebug() is true, every shader listed in compileShaderAll also gets
        // setProgram on each surface creation, in addition to the two prepared above.
        if (ConfigUtil.isDebug()) {
            compileShaderAll(manager);
        }

        // テクスチャの読み込み
        loadTexture(context);
    }

    /**
     * Runs on every size change and re-initializes both scratch FBOs at the new width and height
     * with the same fixed arguments.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        // FBO生成
        // 一時保存用のFBOを生成
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    @Override
    protected void loadTexture(Context context) {
        // Only slot 1 is loaded, and the blend pass reads its overlay from that slot.
        mTextures[1] = GLES20Util.loadTexture(context, 2130837540);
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
        // The flag is cleared and the FBOs and textures are freed, so onSurfaceCreated and
        // onSurfaceChanged must run again before the next draw.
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
        // This set depends on mRenderType, and only the blend pass receives it. Changing the
        // render type therefore changes only the second coordinate set of that pass, never the
        // level pass.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
        
        // レベル補正
        mFboResult.bind();
        mFboResult.bindTexture(0);
        // The level pass uses fixed values 187, 1.4 and 20 for every render type and reads the
        // untouched source texture.
        mShaderLevel.draw(187.0f, 1.4f, 20.0f, srcFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
        
        // 合成
        srcFbo.bind();
        srcFbo.bindTexture(0);
        // The leading 1.0f is passed the same way on every frame. After it come the level output,
        // the overlay from slot 1, the vertices, the base coordinates and the render-type
        // coordinates.
        mShaderAlphaBlend.draw(1.0f, mFboResult.getTexture(0), mTextures[1], mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
    }
    
    
    /**
     * Fetches each listed shader by class name, casts it and calls setProgram. A failed cast
     * throws and leaves the later entries unprepared. ShaderImageAlphaBlend and ShaderImageLevel
     * also appear in this list, so in debug configuration they get setProgram a second time after
     * onSurfaceCreated prepared them.
     */
    private void compileShaderAll(ShaderManager manager) {
        ((ShaderImageAlpha)manager.getShader(ShaderImageAlpha.class.getName())).setProgram();
        ((ShaderImageAlphaBlend)manager.getShader(ShaderImageAlphaBlend.class.getName())).setProgram();
        ((ShaderImageBihadaBlend)manager.getShader(ShaderImageBihadaBlend.class.getName())).setProgram();
        ((ShaderImageBilateral)manager.getShader(ShaderImageBilateral.class.getName())).setProgram();
        ((ShaderImageBilateral2)manager.getShader(ShaderImageBilateral2.class.getName())).setProgram();
        ((ShaderImageBoxBlur)manager.getShader(ShaderImageBoxBlur.class.getName())).setProgram();
        ((ShaderImageBrightness)manager.getShader(ShaderImageBrightness.class.getName())).setProgram();
        ((ShaderImageColorDodgeBlend)manager.getShader(ShaderImageColorDodgeBlend.class.getName())).setProgram();
        ((ShaderImageContrast)manager.getShader(ShaderImageContrast.class.getName())).setProgram();
        ((ShaderImageDarkenBlend)manager.getShader(ShaderImageDarkenBlend.class.getName())).setProgram();
        ((ShaderImageExposure)manager.getShader(ShaderImageExposure.class.getName())).setProgram();
        ((ShaderImageFace)manager.getShader(ShaderImageFace.class.getName())).setProgram();
        ((ShaderImageGaussianBlur)manager.getShader(ShaderImageGaussianBlur.class.getName())).setProgram();
        ((ShaderImageGaussianSelectiveBlur)manager.getShader(ShaderImageGaussianSelectiveBlur.class.getName())).setProgram();
        ((ShaderImageGokusai)manager.getShader(ShaderImageGokusai.class.getName())).setProgram();
        ((ShaderImageGokusaiKai)manager.getShader(ShaderImageGokusaiKai.class.getName())).setProgram();
        ((ShaderImageGrayscale)manager.getShader(ShaderImageGrayscale.class.getName())).setProgram();
        ((ShaderImageHardLightBlend)manager.getShader(ShaderImageHardLightBlend.class.getName())).setProgram();
        ((ShaderImageHighlightShadow)manager.getShader(ShaderImageHighlightShadow.class.getName())).setProgram();
        ((ShaderImageLevel)manager.getShader(ShaderImageLevel.class.getName())).setProgram();
        ((ShaderImageLevels)manager.getShader(ShaderImageLevels.class.getName())).setProgram();
        ((ShaderImageLightenBlend)manager.getShader(ShaderImageLightenBlend.class.getName())).setProgram();
        ((ShaderImageMedian)manager.getShader(ShaderImageMedian.class.getName())).setProgram();
        ((ShaderImageMultiplyBlend)manager.getShader(ShaderImageMultiplyBlend.class.getName())).setProgram();
        ((ShaderImageNormalBlend)manager.getShader(ShaderImageNormalBlend.class.getName())).setProgram();
        ((ShaderImageOverlayBlend)manager.getShader(ShaderImageOverlayBlend.class.getName())).setProgram();
        ((ShaderImagePassthrough)manager.getShader(ShaderImagePassthrough.class.getName())).setProgram();
        ((ShaderImageRGB)manager.getShader(ShaderImageRGB.class.getName())).setProgram();
        ((ShaderImageSaturation)manager.getShader(ShaderImageSaturation.class.getName())).setProgram();
        ((ShaderImageScreenBlend)manager.getShader(ShaderImageScreenBlend.class.getName())).setProgram();
        ((ShaderImageSoftLightBlend)manager.getShader(ShaderImageSoftLightBlend.class.getName())).setProgram();
        ((ShaderImageTiltShiftRotation)manager.getShader(ShaderImageTiltShiftRotation.class.getName())).setProgram();
        ((ShaderImageSelectiveColor)manager.getShader(ShaderImageSelectiveColor.class.getName())).setProgram();
        ((ShaderImageTiltShift)manager.getShader(ShaderImageTiltShift.class.getName())).setProgram();
    }
}

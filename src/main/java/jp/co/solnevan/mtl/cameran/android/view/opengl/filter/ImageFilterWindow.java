/*
 * Applies a three-pass effect to the frame in baseFbo and writes it back: a level adjustment, a
 * normal blend and a screen blend against two overlay textures. The overlays are loaded from paths
 * that getFilterFilePath builds from the RES_FOR_NORMAL and RES_FOR_FACE names, the same arrays
 * the getResourcesFileFor* methods return. isFaceRenderMode() selects slots 2–3 instead of 0–1.
 * onSurfaceCreated and onSurfaceChanged must run before onDrawFrame, which uses the shaders and
 * FBOs they set up.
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

public class ImageFilterWindow extends ImageFilter {

    private ShaderImageLevel mShaderLevel;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private ShaderImageScreenBlend mShaderScreenBlend;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();

    /**
     * Slots 0–1 hold the normal-mode overlays and slots 2–3 the face-mode overlays.
     */
    private final int[] mTextures = new int[4];

    /*
     * 通常時で使うリソースファイル名
     */
    private static final String[] RES_FOR_NORMAL = new String[] {
            "sakura_filter01", "sakura_filter02"
    }; 

    /*
     * 顔認識時で使うリソースファイルの各ファイル名
     */
    private static final String[] RES_FOR_FACE = new String[] {
            "sakura_3_filter01", "sakura_3_filter02"
    };
    
    @Override
    public void onDestroy() {
        mInitilized = false;

        mFboResult.reset();
        mFboResult2.reset();

        // Deletes all four names; onSurfaceCreated must reload them before the next draw.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onSurfaceCreated(Context context, ShaderManager smng, boolean isThumb) throws Exception {
        // Stored for the base class; this draw path does not branch on it.
        mThumbRender = isThumb;
        
        // Filterロジックに必要なShaderをShaderManagerから取得する
        mShaderLevel = (ShaderImageLevel) smng.getShader(ShaderImageLevel.class.getName());
        mShaderLevel.setProgram();

        mShaderNormalBlend = (ShaderImageNormalBlend) smng.getShader(ShaderImageNormalBlend.class.getName());
        mShaderNormalBlend.setProgram();

        mShaderScreenBlend = (ShaderImageScreenBlend) smng.getShader(ShaderImageScreenBlend.class.getName());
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
        
        // 頂点Buffer取得
        mVertexBuffer = GLES20Util.getVertexBuffer();
        // Texture座標Buffer取得
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // リソースItem座標Buffer取得
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
        
        // Fixed level-shader arguments, identical in both modes.
        float bright = 246f;
        float gamma = 2.61f;
        float offset = 54f;
        
        // テクスチャ取得
        int texNormal2;
        int texNormal1;
        
        // Example: face mode draws with slots 2 and 3; otherwise slots 0 and 1 are used, in the
        // same pass order.
        if (!isFaceRenderMode()) {
            texNormal2 = mTextures[0];
            texNormal1 = mTextures[1];
        }
        // 顔
        else {
            texNormal2 = mTextures[2];
            texNormal1 = mTextures[3];
        }
        
        // 明度
        mFboResult.bind().bindTexture(0);
        // Pass 1 reads baseFbo into mFboResult before the final pass overwrites baseFbo.
        mShaderLevel.draw(bright, gamma, offset, baseFbo.getTexture(0), mVertexBuffer, mCoordBuffer1);

        // 通常合成
        mFboResult2.bind().bindTexture(0);
        // Pass 2 normal-blends the levelled image with texNormal2 into mFboResult2.
        mShaderNormalBlend.draw(mFboResult.getTexture(0), texNormal2, mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);

        // スクリーン合成
        baseFbo.bind().bindTexture(0);
        // With only two blends, the screen pass reads mFboResult2 and writes straight into
        // baseFbo, so mFboResult is not rendered into a second time.
        mShaderScreenBlend.draw(mFboResult2.getTexture(0), texNormal1, mVertexBuffer,
                mCoordBuffer1, mCoordBuffer2);
    }

    /*
     * 通常時で使うリソースの取得
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#getResourcesFileForNormal()
     */
    @Override
    protected String[] getResourcesFileForNormal() {
        // Returns the same static array that loadTexture reads, not a copy.
        return RES_FOR_NORMAL;
    }

    /*
     * 顔認識時のリソースファイル取得
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#getResourcesFileForFace()
     */
    @Override
    protected String[] getResourcesFileForFace() {
        return RES_FOR_FACE;
    }
    
    /*
     * 通常時と顔認識時で使うリソースのロード
     * @see jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter#loadTexture(android.content.Context)
     */
    @Override
    protected void loadTexture(Context context) {
        // Index 0 and 1 of each name array map to slots 0–1 under the "11/normal" folder and slots
        // 2–3 under "11/face"; this order must match texNormal2 then texNormal1 in onDrawFrame.
        mTextures[0] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[0]));
        mTextures[1] = loadTexture(getFilterFilePath("11/normal", RES_FOR_NORMAL[1]));
        mTextures[2] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[0]));
        mTextures[3] = loadTexture(getFilterFilePath("11/face", RES_FOR_FACE[1]));
    }
}

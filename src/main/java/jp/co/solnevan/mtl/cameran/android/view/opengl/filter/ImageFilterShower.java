/*
 * Gives the caller's frame a layered look: it runs a levels pass and then screen, normal,
 * soft-light and screen blends with four image overlays, alternating between two working buffers
 * and writing the last pass back into the caller's buffer. Thumbnail rendering and every render
 * type except 3 share one level setting and one overlay set. Render type 3 in full rendering uses
 * its own level values and overlays, keeping only the soft-light overlay. onSurfaceCreated fetches
 * the shaders and loads the overlays, and onSurfaceChanged sizes the buffers, before onDrawFrame
 * can run.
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
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

public class ImageFilterShower extends ImageFilter {

    private ShaderImageLevel mShaderLevel;
    private ShaderImageScreenBlend mShaderScreenBlend;
    private ShaderImageNormalBlend mShaderNormalBlend;
    private ShaderImageSoftLightBlend mShaderSoftLightBlend;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer1;
    private FloatBuffer mCoordBuffer2;

    private final Fbo mFboResult = new Fbo();
    private final Fbo mFboResult2 = new Fbo();
    /**
     * Slots 1 to 4 hold the default overlays, and slots 5, 6 and 8 hold the render-type-3
     * overlays.
     */
    private final int[] mTextures = new int[9];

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
        mTextures[1] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_shower2);
        mTextures[2] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_shower3);
        mTextures[3] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_shower4);
        mTextures[4] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_shower5);
        
        mTextures[5] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_shower_01_2);
        mTextures[6] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_shower_01_3);
        mTextures[8] = GLES20Util.loadTexture(context, R.drawable.btn_filter_thumb_common_shower_01_5);
    }

    @Override
    public void onDestroy() {
        // メモリ管理
        mInitilized = false;
        mFboResult.reset();
        mFboResult2.reset();
        
        // Deletes all nine slots; slots 0 and 7 are never loaded and keep id 0, which
        // glDeleteTextures ignores.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    @Override
    public void onDrawFrame(Fbo fbo) {
        float levelR = 187.0f;
        float levelRM = 1.89f;
        float levelRS = 46.0f;
        mVertexBuffer = GLES20Util.getVertexBuffer();
        mCoordBuffer1 = GLES20Util.getCoordBufferFromMap(1);
        // Overlay coordinates depend on mRenderType, while mCoordBuffer1 maps the source frame.
        mCoordBuffer2 = GLES20Util.getCoordItemBuffer(mRenderType);
        
        int textureScreen;
        int textureNormal;
        int textureSoftLight;
        int textureBack;
        
        // Thumbnails always use the default set, whatever mRenderType is.
        if (mThumbRender) {
            levelR = 187.0f;
            levelRM = 1.89f;
            levelRS = 46.0f;
            
            textureScreen = mTextures[1];
            textureNormal = mTextures[2];
            textureSoftLight = mTextures[3];
            textureBack = mTextures[4];
            
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLevel.draw(levelR,levelRM,levelRS, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
            
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult.getTexture(0), textureScreen, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), textureNormal, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderSoftLightBlend.draw(mFboResult.getTexture(0), textureSoftLight, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            fbo.bind();
            fbo.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult2.getTexture(0), textureBack, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            
        } else {
            
            // Render type 3 raises the first level value from 187 to 235, lowers the second from
            // 1.89 to 1.69 and swaps in overlays 5, 6 and 8, while soft light still uses slot 3.
            if (mRenderType != 3) {
                levelR = 187.0f;
                levelRM = 1.89f;
                levelRS = 46.0f;
                
                textureScreen = mTextures[1];
                textureNormal = mTextures[2];
                textureSoftLight = mTextures[3];
                textureBack = mTextures[4];
            } else {
                levelR = 235.0f;
                levelRM = 1.69f;
                levelRS = 46.0f;
                
                textureScreen = mTextures[5];
                textureNormal = mTextures[6];
                textureSoftLight = mTextures[3];
                textureBack = mTextures[8];
            }

            // These are the same five passes as in the thumbnail branch; each pass reads the
            // buffer the previous one wrote, so reordering the binds would make a pass read its
            // own target.
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderLevel.draw(levelR,levelRM,levelRS, fbo.getTexture(0), mVertexBuffer, mCoordBuffer1);
            
            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderScreenBlend.draw(mFboResult.getTexture(0), textureScreen, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
            
            mFboResult.bind();
            mFboResult.bindTexture(0);
            mShaderNormalBlend.draw(mFboResult2.getTexture(0), textureNormal, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            mFboResult2.bind();
            mFboResult2.bindTexture(0);
            mShaderSoftLightBlend.draw(mFboResult.getTexture(0), textureSoftLight, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);

            fbo.bind();
            fbo.bindTexture(0);
            // The last pass writes into fbo, so the caller's frame is replaced by the result.
            mShaderScreenBlend.draw(mFboResult2.getTexture(0), textureBack, mVertexBuffer, mCoordBuffer1, mCoordBuffer2);
        }
    }

    /**
     * Both working buffers take the surface size; the overlays are not reloaded here.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        // フレームバッファ作成
        mFboResult.init(width, height, 1, false, false);
        mFboResult2.init(width, height, 1, false, false);
    }

    /**
     * Must run before onDrawFrame, because the shader fields stay null until they are set here.
     */
    @Override
    public void onSurfaceCreated(Context context, ShaderManager shaderManager, boolean isThumb) {
        mThumbRender = isThumb;
        mShaderLevel = (ShaderImageLevel) shaderManager.getShader(ShaderImageLevel.class.getName());
        mShaderScreenBlend = (ShaderImageScreenBlend) shaderManager.getShader(ShaderImageScreenBlend.class.getName());
        mShaderNormalBlend = (ShaderImageNormalBlend) shaderManager.getShader(ShaderImageNormalBlend.class.getName());
        mShaderSoftLightBlend = (ShaderImageSoftLightBlend) shaderManager.getShader(ShaderImageSoftLightBlend.class.getName());

        // セットアップ
        mShaderLevel.setProgram();
        mShaderScreenBlend.setProgram();
        mShaderNormalBlend.setProgram();
        mShaderSoftLightBlend.setProgram();

        // textureの読み込み
        loadTexture(context);
    }
}

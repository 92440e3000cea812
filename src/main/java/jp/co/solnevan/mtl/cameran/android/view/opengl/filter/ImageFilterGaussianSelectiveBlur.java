/*
 * Applies a blur with one circular or linear sharp area to a frame, with a fading overlay.
 * onSurfaceCreated must run first to fetch the four shaders and load the overlay texture;
 * onSurfaceChanged then sizes the two work buffers and stores the size used for texel steps. Each
 * onDrawFrame blurs the input in two passes, blends the result with the overlay at the current
 * alpha, mixes that with the sharp input around the stored point and radius, and copies the result
 * back into the caller's buffer. updateAlpha moves the alpha toward a limit each frame, in the
 * direction set by mInProcess.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlphaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianSelectiveBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;

/**
 * 画像にガウスぼかしのエフェクトをかけるクラス＆ガウスぼかし解除エリアを定義するクラス(リニア、円)
 *
 */
public class ImageFilterGaussianSelectiveBlur extends ImageFilter {

  public static final int BLUR_NONE  = 0; // ぼかしなし
  public static final int BLUR_CIRCLE = 1; // 円
  public static final int BLUR_LINER = 2; // リニア

  /** 画像をぼかすのに使用するフレームバッファ */
  private final Fbo mFboResult = new Fbo();

  /**
   * Second work buffer; the draw path alternates between this and mFboResult so no pass reads the
   * buffer it writes.
   */
  private final Fbo mFboResult2 = new Fbo();

  /** ShaderImagePassthrough のインスタンス */
  private ShaderImagePassthrough mShaderPassthrough;

  private ShaderImageGaussianBlur mShaderGaussianBlur;
  private ShaderImageAlphaBlend mShaderAlphaBlend;
  private ShaderImageGaussianSelectiveBlur mShaderGaussianSelectiveBlur;
  
  /**
   * Holds the one overlay texture from loadTexture; onDestroy deletes it.
   */
  private final int[] mTextures = new int[1];

  /** 頂点バッファ */
  private FloatBuffer mVertexBuffer;

  /** テクスチャ座標バッファ */
  private FloatBuffer mCoordBuffer;

  /**
   * Stored by the four-argument onDrawFrame and reused by later plain onDrawFrame calls; all zero
   * until it is first called.
   */
  private         float                  mRadius;
  private         float                 mPointX;
  private         float                 mPointY;

  /** 画面描画サイズ */
  private int mRenderWidth, mRenderHeight;

    private static final float FADEIN_ALPHA_START = 0.3f;
    private static final float FADEIN_ALPHA_STEP = 0.1f;
    private static final float FADEOUT_ALPHA_START = 0.0f;
    private static final float FADEOUT_ALPHA_STEP = 0.07f;
    private static final float MAX_ALPHA = 0.6f;
    private static final float MIN_ALPHA = 0.0f;
     
  /**
   * True makes updateAlpha raise the alpha toward MAX_ALPHA; false makes it lower the alpha toward
   * MIN_ALPHA.
   */
  public boolean mInProcess = true;
  
  private float mAlpha = FADEIN_ALPHA_STEP;

  /**
   * コンストラクタ
   */
  public ImageFilterGaussianSelectiveBlur() {
    // 描画枚数は１枚固定
    mRenderNum = 1;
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
  protected void loadTexture(Context context) {
      // テクスチャを取得 (drawable リソース)
      mTextures[0] = GLES20Util.loadTexture(context, 2130838443);
  }

  @Override
  public void onSurfaceCreated(Context context, ShaderManager manager, boolean thumbRender) {
    mThumbRender = thumbRender;

    // シェーダーインスタンスを取得
    mShaderPassthrough           = (ShaderImagePassthrough) manager.getShader(ShaderImagePassthrough.class.getName());
    mShaderGaussianBlur          = (ShaderImageGaussianBlur) manager.getShader(ShaderImageGaussianBlur.class.getName());
    mShaderAlphaBlend            = (ShaderImageAlphaBlend) manager.getShader(ShaderImageAlphaBlend.class.getName());
    mShaderGaussianSelectiveBlur = (ShaderImageGaussianSelectiveBlur) manager.getShader(ShaderImageGaussianSelectiveBlur.class.getName());

    // プログラム設定
    mShaderPassthrough.setProgram();
    mShaderGaussianBlur.setProgram();
    mShaderAlphaBlend.setProgram();
    mShaderGaussianSelectiveBlur.setProgram();

    // テクスチャ読み込み
    loadTexture(context);

    // 頂点バッファ、テクスチャ座標バッファ
    mVertexBuffer = GLES20Util.getVertexBuffer();
    mCoordBuffer  = GLES20Util.getCoordBufferFromMap(1);
  }

  @Override
  public void onSurfaceChanged(int width, int height) {
    mFboResult.init(width, height, 1, false, false);
    mFboResult2.init(width, height, 1, false, false);

    // 描画サイズを保持
    this.mRenderWidth  = width;
    this.mRenderHeight = height;
  }

  @Override
  public void onDestroy() {
    mInitilized = false;

    mFboResult.reset();
    mFboResult2.reset();

    GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
  }

  @Override
  public void onDrawFrame(Fbo fbo) {
      updateAlpha();
      // ガウスフィルタを適用
      mFboResult.bind();
      mFboResult.bindTexture(0);

      // Passes 1/height as one step and 0 as the other; the second pass swaps them for 1/width.
      // Both sizes come from onSurfaceChanged.
      mShaderGaussianBlur.draw( 2.0f, 0.0f, (1.0f/mRenderHeight), fbo.getTexture(0), mVertexBuffer, mCoordBuffer);

      // ガウスフィルタを適用
      mFboResult2.bind();
      mFboResult2.bindTexture(0);

      mShaderGaussianBlur.draw( 2.0f, (1.0f/mRenderWidth), 0.0f, mFboResult.getTexture(0), mVertexBuffer, mCoordBuffer);
      
      // ガウスフィルタブレンド
      mFboResult.bind();
      mFboResult.bindTexture(0);

      // Blends the blurred image with the overlay texture at mAlpha and writes into mFboResult.
      // Its earlier contents were already read by the previous pass.
      mShaderAlphaBlend.draw(mAlpha,mFboResult2.getTexture(0),mTextures[0],mVertexBuffer, mCoordBuffer, mCoordBuffer);
      
      // 半径指定のアルゴリズムを適用
      mFboResult2.bind();
      mFboResult2.bindTexture(0);
      // Takes the sharp input and the blended image, so the output depends on the stored radius
      // and point.
      mShaderGaussianSelectiveBlur.draw(mRadius,mPointX,mPointY,1.0f,fbo.getTexture(0),mFboResult.getTexture(0),mVertexBuffer, mCoordBuffer, mCoordBuffer);

       fbo.bind();
       fbo.bindTexture(0);
       // Copies the result back so the caller sees it in the same buffer it passed in.
       mShaderPassthrough.draw(mFboResult2.getTexture(0), mVertexBuffer, mCoordBuffer);
      
      
  }

  public void onDrawFrame(Fbo fbo, float radius,float pointx,float pointy) {
      mRadius = radius;
      mPointX = pointx;
      mPointY = pointy;
      onDrawFrame(fbo);
  }
 
  /**
   * Increases by 0.07 per frame while mInProcess is true. Starting at 0.1, it reaches 0.59 after
   * seven frames and is clamped to 0.6 on the eighth. When false, a value above 0.3 first drops to
   * 0.3, then falls by 0.1 per frame and is clamped at 0.
   */
  private void updateAlpha() {
      if (mInProcess) {
          if ( mAlpha < MIN_ALPHA) {
              mAlpha = MIN_ALPHA;
          }
          if (mAlpha < MAX_ALPHA) {
            mAlpha += FADEOUT_ALPHA_STEP;
            if (mAlpha >= MAX_ALPHA) {
                mAlpha = MAX_ALPHA;
            }
          }
      } else {
          if ( mAlpha > FADEIN_ALPHA_START) {
              mAlpha = FADEIN_ALPHA_START;
          }
          if (mAlpha > MIN_ALPHA) {
              mAlpha -= FADEIN_ALPHA_STEP;
              if (mAlpha <= MIN_ALPHA) {
                  mAlpha = MIN_ALPHA;
              }
          }
      }
  }
  
  public boolean isInProcessAlpha() {
      // True while the alpha has not reached the limit for the current direction. Exact float
      // equality works because both limits are set by assignment when the value is clamped.
      return ((mInProcess && mAlpha == MAX_ALPHA) || (!mInProcess && mAlpha == MIN_ALPHA) ) ? false : true;
  }
  
  public float getAlpha() {
      return mAlpha;
  }
}

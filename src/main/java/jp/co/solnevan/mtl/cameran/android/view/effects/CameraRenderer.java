/*
 * Draws the edited photo with OpenGL ES 2.0 as a chain of passes into an offscreen buffer, then
 * either shows it on screen or reads it back as a capture bitmap. onSurfaceCreated builds the
 * shader manager, the fixed passes and the draw buffers, and starts BitmapLoadTask. onDrawFrame
 * then uses the state to pick between a square preview at thumbnail size and a 640x640 capture.
 * The first entry of the filter list is the current filter, and a draw error drops it. Touch
 * handlers, queued onto the GL thread by RenderView, drive the tone-curve controller, and results
 * go to the RenderListener.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.activity.filter.SourceBitmapHolder;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.view.filter.BackgroundFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter.BlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter.FilterRenderer;
import jp.co.solnevan.mtl.cameran.android.view.filter.FrameOverlayFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter.PlainFilterRenderer;
import jp.co.solnevan.mtl.cameran.android.view.filter.RecipeFilterRenderer;
import jp.co.solnevan.mtl.cameran.android.view.filter.TintFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter.TwinkleFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.listener.RenderListener;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.BitmapUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

import calvizo.core.exception.CoreException;

/**
 * カメランのGLSurfaceViewRenderer実装
 * 
 */
public class CameraRenderer implements GLSurfaceView.Renderer {
  private static final String TAG = CameraRenderer.class.getSimpleName();

  /** 遷移状態 */
  private int state = STATE_NONE;
  /**
   * Nothing is drawn in this state. setState takes raw ints, since these constants are private.
   */
  private static final int STATE_NONE = 0;

  /**
   * Preview state: each frame draws at thumbnail size, and a finished capture returns here.
   */
  private static final int STATE_LOADED = 2;

  /**
   * Capture state: the next frame renders at 640x640 and reads the pixels back.
   */
  private static final int STATE_READY = 3;

  /**
   * Receives bitmaps, progress, completion and touch state. drawFrameMain calls it with no null
   * check, so it must be set before drawing starts.
   */
  private RenderListener captureListener;

  /** サーフェイス。レンダー要求に使う */
  private GLSurfaceView glView;

  /** メインアクティビティ */
  Activity activity;

  /** シェーダコンパイラに対応しているか */
  private final boolean[] shaderSupported = new boolean[1];

  /** 下地描画 */
  private BackgroundFilter photoRenderer;

  private PlainFilterRenderer grainRenderer;

  /** 色調整描画 */
  private TintFilter colorRenderer;

  /** 周辺ボカし描画 */
  private BlurFilter vignetteRenderer;

  /** トーンカーブフィルタ */
  private CurveTouchController filterRenderer;
  private FrameOverlayFilter frameRenderer;
  /**
   * Offscreen buffer that every pass draws into. It is re-initialised with each frame's size, and
   * its texture 0 is what reaches the screen.
   */
  private final CurveLutBuffer renderHelper = new CurveLutBuffer();

  /** フィルタ効果がかかっている状態 */
  public boolean filterActive = false;
  /**
   * Set when one more frame must be requested after the current one, so that the controller's
   * reversed state gets cleared.
   */
  public boolean requestPending = false;

  /** フレーム効果。0はなし */
  public int overlayType = 0;
  /**
   * Holds the mode last stored by setFilterType (0, 1 or 2), which is reapplied when the
   * controller must be set up again.
   */
  public int filterType = 0;

  /** 追加順のレンダラリスト */
  private ArrayList<FilterRenderer> renderers;

  /** レンダラに設定するブレンドモード */
  private int nextOrder = 1;

  /** シェーダプログラムのインターフェース */
  private ShaderManager textureLoader;

  /** テクスチャ描画用頂点バッファ */
  private FloatBuffer vertexBuffer;

  /** テクスチャ座標 */
  private FloatBuffer texCoordBuffer;

  /** 最終結果を画面に描画する */
  private final SingleInputFilter pixelDrawer = new SingleInputFilter();

  /**
   * Filled by BitmapLoadTask. It stays null until that task succeeds.
   */
  ArrayList<HighlightPoint> resultList = null;

  /**
   * コンストラクタ
   * 
   * @param activity メインアクティビティ
   * @throws CoreException
   */
  public CameraRenderer(Activity activity) throws CoreException {
    this.activity = activity;

    // レンダラリストを初期化
    this.renderers = new ArrayList<FilterRenderer>();
  }

  /**
   * フレームバッファを出力
   * 
   * @param width 出力サイズ幅
   * @param height 出力サイズ高さ
   * @param resize リサイズするか
   * @param config 色深度
   * @return bitmap
   * @throws WrappedException
   */
  private Bitmap readPixels(int width, int height, boolean resize,
      Bitmap.Config config) throws WrappedException {
    // glReadPixels reads from whichever framebuffer is bound, so this must run before
    // drawFrameMain binds framebuffer 0. A 640x640 read needs 409,600 ints, about 1.6 MB.
    GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

    int pixel[];

    try {
      // A failed allocation is rethrown wrapped, so callers see a WrappedException instead of an
      // Error.
      pixel = new int[width * height];
    } catch (OutOfMemoryError e) {
      throw new WrappedException(e);
    }

    // ピクセルを読み出す
    IntBuffer buffer = IntBuffer.wrap(pixel);
    buffer.position(0);
    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
        GLES20.GL_UNSIGNED_BYTE, buffer);

    Bitmap result = BitmapUtils.createFromPixels(pixel, width, height, config,
        resize);

    return result;
  }

  /**
   * メインの描画ルーチン
   * 
   * @param width
   * @param height
   * @param capture キャプチャフレームか
   */
  private void drawFrameMain(int width, int height, boolean capture) {
    // The passes run in a fixed order: background, tint, vignette, current filter, tone curve,
    // frame overlay. Each draws into renderHelper, and the result is then either captured or drawn
    // to the screen. Any exception drops the current filter.
    long start = System.currentTimeMillis();

    FilterRenderer render = this.getCurrentRenderer();

    int renderType = -1;

    Logger.debug(TAG, "[START]onDrawFrameMain %dx%d renderCount=%d renderType=%d",
        width, height, renderers.size(), render == null ? -1
            : render.frameIndex);

    try {
      // フレームバッファの外枠を指定
      GLES20.glViewport(0, 0, width, height);

      // 描画バッファを初期化
      renderHelper.init(width, height, 1);

      // With no filter queued, the buffer is only initialised and nothing reaches the screen. This
      // return also skips the end log.
      if (render == null) {
        Logger.debug(TAG, "onDrawFrameMain render is null");
        return;
      } else {
        renderType = render.frameIndex;
      }

      // 0,元画像描画
      photoRenderer.initialize(activity, textureLoader, width, height, false);
      photoRenderer.blendMode = nextOrder;
      photoRenderer.render2(renderHelper);

      if (render instanceof TwinkleFilter) {
        ((TwinkleFilter) render).blendMode = nextOrder;
      }

      // 1,ティント効果
      boolean changeTint = (adjustR != 1.0f || adjustG != 1.0f || adjustB != 1.0f);

      // Gains of exactly 1.0f skip the pass. Before setColorAdjust is called, the gains are 0.0f,
      // so the pass runs.
      if (changeTint) {
        colorRenderer
            .initialize(activity, textureLoader, width, height, false);
        colorRenderer.renderWithGains(renderHelper,
            adjustR, adjustG, adjustB);
      }

      // 2,周辺ボカシ
      if ((warpOffset != 0.0f) || (warpScale != 1.0f) || (warpGamma != 1.0f)
          || (warpLevel != 0.0f)) {
        // The pass is skipped only for neutral values. For example, setWarpParams(50, 50, 50, 0)
        // gives offset 0, scale 1, gamma 1 and level 0. Before setWarpParams is called, the scale
        // is 0, so the pass runs.
        vignetteRenderer
            .initialize(activity, textureLoader, width, height, false);

        vignetteRenderer.setParams(renderHelper,
            warpOffset, warpScale, warpGamma, warpLevel);
      }

      // 3, フィルタ効果
      boolean usable = true;

      // A recipe filter is drawn only if its resources are available and it has at least one
      // recipe. A skipped filter still gets a progress report.
      if (render instanceof RecipeFilterRenderer) {
        usable = ((RecipeFilterRenderer) render).areResourcesAvailable()
            && ((RecipeFilterRenderer) render).filterDto.getRecipeCount() != 0;
      } else {
        usable = render.areResourcesAvailable();
      }

      if (usable) {
        render.initialize(activity, textureLoader, width, height, false);
        render.render(renderHelper);
      }

      // 3.5 トーンカーブ
      if (filterActive) {
        // A controller that is not ready gets its mode reapplied and its curve restored from
        // currentTexture, which onDrawFrame saves every frame. For modes 1 and 2 this also sets
        // requestPending again.
        if (!(filterRenderer.isReady())) {
          setFilterType(filterType);
          filterRenderer.setParams(currentTexture);
          filterRenderer.setViewSize(width, height);
        }

        filterRenderer.draw(renderHelper);
      }

      // 4,フレーム効果
      if (overlayType != 0) {
        frameRenderer.initialize(activity, textureLoader, width, height, false);
        frameRenderer.drawFrame(renderHelper, overlayType);
      }

      // 最終結果描画
      if (capture) {
        // 1, キャプチャー画像読み出し
        Bitmap result = readPixels(width, height, false, Bitmap.Config.ARGB_8888);

        captureListener.onBitmapReady(result);

        state = STATE_LOADED;
        // The passes are marked unprepared so that the preview redraw sets them up at the smaller
        // size. That recursive call does the on-screen draw, which is why this path returns early.
        initRenderers();

        // プレビューサイズで再描画
        int lastEdge = CameranApp.getThumbnailSize(activity, false);
        drawFrameMain(lastEdge, lastEdge, false);
        return;
      } else {
        // At most one outcome per preview frame: completion if the controller reports finished,
        // otherwise a follow-up frame if one is pending, otherwise a progress report.
        if (filterActive && filterRenderer.isFinished()) {
          captureListener.onComplete();
        } else if (requestPending && filterActive) {
          requestPending = false;
          filterRenderer.setReversed(false);
          glView.requestRender();
        } else {
          captureListener.onProgress(render.filterDto.dispNo,
              render.filterDto.name, renderType);
        }
      }

      // Framebuffer 0 is the window surface, so the final draw leaves the offscreen buffer.
      GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

      pixelDrawer.drawWithInput(renderHelper.getTexture(0), vertexBuffer,
          texCoordBuffer);
    } catch (Exception e) {
      // The current filter is reported with the error message and released. handleRenderError only
      // acts on messages containing its matched text.
      if (render != null) {
        captureListener.onProgressDetail(render.filterDto.dispNo,
            render.filterDto.name, renderType, e.getMessage());
        handleRenderError(activity, e);
        render.release();
      }

      releaseRenderers();

      // 画面クリア
      GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

      // The next frame then uses the next queued filter, or draws nothing if none is left.
      if (!renderers.isEmpty()) {
        renderers.remove(0);
      }
    }

    Logger.debug(TAG, "[END]onDrawFrameMain time:%d[msec]",
        System.currentTimeMillis() - start);
  }

  /**
   * Called on the GL thread, so the error layout is posted through runOnUiThread. Returns whether
   * it was posted, and false for a null activity, exception or message.
   */
  private boolean handleRenderError(Activity activity, Exception e) {
    if (activity != null && e != null && e.getMessage() != null
        && e.getMessage().contains("Attempt to invoke virtual method")) {
      activity.runOnUiThread(new ErrorToastRunnable(this, activity));
      return true;
    }
    return false;
  }

  /**
   * レンダラの初期化処理
   */
  private void initRenderers() {
    // Touches every pass, so it is only valid once onSurfaceCreated has built them. It also clears
    // prepared and flagD on each queued filter.
    Logger.debug(TAG, "initRenderers");

    for (int i = 0; i < renderers.size(); ++i) {
      renderers.get(i).prepared = false;
      renderers.get(i).flagD = false;
    }

    photoRenderer.prepared = false;
    grainRenderer.prepared = false;
    colorRenderer.prepared = false;
    vignetteRenderer.prepared = false;
    filterRenderer.invalidate();
    frameRenderer.prepared = false;
  }

  /**
   * Fixed passes go through FilterRenderer.releaseRenderer, while the tone-curve controller is
   * reset, and only if it exists.
   */
  private void releaseRenderers() {
    FilterRenderer.releaseRenderer(photoRenderer);
    FilterRenderer.releaseRenderer(grainRenderer);
    FilterRenderer.releaseRenderer(colorRenderer);
    FilterRenderer.releaseRenderer(vignetteRenderer);
    FilterRenderer.releaseRenderer(frameRenderer);

    if (filterRenderer != null) {
      filterRenderer.reset();
    }
  }

  public ArrayList<HighlightPoint> getResultList() {
    return resultList;
  }

  /**
   * True from a handled down until the following up or cancel. touchDownTime holds its start for
   * tap detection.
   */
  private boolean touching = false;
  private long touchDownTime = 0;

  public void handleActionDown(float x, float y) {
    Logger.debug(TAG, "handleActionDown");
    // A repeated down while already touching keeps the first anchor and start time.
    if (!touching) {
      touching = true;
      filterRenderer.setAnchorPosition(x, y);
      touchDownTime = System.currentTimeMillis();
    }

    // Gesture flags restart on every down, so handleActionUp reports only the current gesture.
    moved = false;
    multiTouch = false;
    multiTouchMoved = false;
    filterRenderer.rotationLimitHit = false;
  }

  public void handleActionUp(float x, float y) {
    Logger.debug(TAG, "handleActionUp");
    touching = false;
    // A release within 200 ms is a tap. For example, down at 1000 and up at 1150 gives 150, so the
    // anchor moves and one frame is drawn reversed. A longer press just clears the reversal.
    if ((System.currentTimeMillis() - touchDownTime) <= 200L) {
      // 元画像表示
      filterRenderer.setAnchor(x, y);
      filterRenderer.setReversed(true);
      requestPending = true;
    } else {
      filterRenderer.setReversed(false);
    }

    captureListener.onStateChanged(moved, multiTouch, multiTouchMoved);

    glView.requestRender();
  }

  private boolean moved = false;
  private boolean multiTouch = false;
  private boolean multiTouchMoved = false;

  /**
   * Unlike the move handler, this checks the controller for null, since RenderView queues it even
   * when no filter is active.
   */
  public void handleActionPointerDown(float[] downX, float[] downY) {
    Logger.debug(TAG, "handleActionPointerDown");
    multiTouch = true;
    if (filterRenderer != null) {
      filterRenderer.onTouchDown(downX, downY);
    }
  }

  /**
   * Every move draws reversed and requests a frame. multiTouchMoved follows the controller's
   * rotation-limit flag after each move.
   */
  public void handleActionPointerMove(float[] downX, float[] downY) {
    moved = true;

    filterRenderer.setReversed(true);
    filterRenderer.onTouchMove(downX, downY);
    multiTouchMoved = filterRenderer.rotationLimitHit;
    glView.requestRender();
  }

  /**
   * Only touching is cleared; the gesture flags and the reversed state are kept.
   */
  public void handleActionCancel() {
    Logger.debug(TAG, "handleActionCancel");
    touching = false;
  }

  /**
   * Later calls find textureLoader null and do nothing.
   */
  public void onDestroy() {
    Logger.debug(TAG, "onDestroy");
    if (textureLoader != null) {
      textureLoader.releaseShaders(false);
      textureLoader = null;
    }
  }

  public void onKeyBack() {

  }

  public void onActivityPause() {

  }

  public void onActivityResume() {

  }

  /**
   * 現在のレンダラを消す
   */
  public void removeRenderer() {
    Logger.debug(TAG, "removeRenderer mRenderers.size():%d", renderers.size());
    if (renderers.size() != 0) {
      // The filter leaves the list on the calling thread, while its release is queued to the GL
      // thread.
      final FilterRenderer render = renderers.remove(0);
      glView.queueEvent(new RenderReleaseRunnable(this, render));
    }
  }

  /**
   * 現在のレンダラを返す
   * 
   * @return レンダラ
   */
  public FilterRenderer getCurrentRenderer() {
    return renderers == null || renderers.size() == 0 ? null : renderers.get(0);
  }

  /**
   * フレーム毎の描画ルーチン
   * 
   * @param gl GLインターフェース
   */
  @Override
  public void onDrawFrame(GL10 gl) {
    try {

      long start = System.currentTimeMillis();
      Logger.debug(TAG, "[START]onDrawFrame");

      // Until setState moves past STATE_NONE, frames are not even cleared.
      if (state == STATE_NONE) {
        Logger.debug(TAG, "[END]onDrawFrame skip");
        return;
      }

      // If onSurfaceCreated found no shader compiler, every frame is only cleared to black.
      if (!shaderSupported[0]) {
        Logger.error(TAG, "shader compiler not supprted");
        // 画面クリア
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        return;
      }

      switch (state) {
      case STATE_LOADED:
        // プレビューを描画
        int lastEdge = CameranApp.getThumbnailSize(activity, false);
        drawFrameMain(lastEdge, lastEdge, false);
        break;
      case STATE_READY:
        // キャプチャ描画
        initRenderers();
        drawFrameMain(640, 640,
            true);
        break;
      }

      // トーンカーブの状態を保持
      currentTexture = filterRenderer.getParams();

      Logger.debug(TAG, "[END]onDrawFrame %dms", System.currentTimeMillis() - start);
    } catch (RuntimeException e) {
      // Any runtime failure while drawing is logged, and the app is restarted through
      // SnsHomeActivity.
      Logger.logException(e);
      SnsHomeActivity.restartApp(activity);
    }
  }

  /**
   * Takes 0, 2 or 3. Any other value makes onDrawFrame draw nothing but still save the curve
   * state.
   */
  public void setState(int state) {
    this.state = state;
  }

  public void setGLSurfaceView(GLSurfaceView glView) {
    this.glView = glView;
  }

  /**
   * フレームワークからの呼び出し。サーフェスのサイズが変わるときに呼ばれる
   * 
   * @param gl 未使用
   * @param width
   * @param height
   */
  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    Logger.debug(TAG, "[START]onSurfaceChanged");

    Logger.debug(TAG, "[END]onSurfaceChanged");
  }

  /**
   * サーフェスを作成後に呼ばれる
   * 
   * @param gl 未使用
   * @param config 未使用
   */
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    long start = System.currentTimeMillis();

    try {
      Logger.debug(TAG, "[START]onSurfaceCreated");

      // シェーダコンパイラ対応の確認
      GLES20.glGetBooleanv(GLES20.GL_SHADER_COMPILER, shaderSupported, 0);

      // The throw jumps to the catch before any pass is built. shaderSupported[0] stays false, so
      // onDrawFrame only clears the screen.
      if (!shaderSupported[0]) {
        Logger.error(TAG, "shader compiler is not supported.");
        throw new Exception("シェーダコンパイラをサポートしておりません");
      }

      Logger.debug(TAG, "GPUInfo GL_MAX_TEXTURE_IMAGE_UNITS:%d",
          GLES20.GL_MAX_TEXTURE_IMAGE_UNITS);
      Logger.debug(TAG, "GPUInfo GL_MAX_TEXTURE_SIZE:%d",
          GLES20.GL_MAX_TEXTURE_SIZE);

      Logger.debug(TAG, "GPUInfo GL_VERSION:%s",
          GLES20.glGetString(GLES20.GL_VERSION));
      Logger
          .debug(TAG, "GPUInfo GL_VENDOR:%s", GLES20.glGetString(GLES20.GL_VENDOR));
      Logger.debug(TAG, "GPUInfo GL_RENDERER:%s",
          GLES20.glGetString(GLES20.GL_RENDERER));

      // テクスチャローダ取得と、元画像テクスチャ設定
      textureLoader = ShaderManager.getInstance();

      textureLoader.releaseShaders(false);

      final Bitmap bitmap = SourceBitmapHolder.loadBitmap();
      textureLoader.setOriginalBitmap(bitmap,
          CameranApp.getThumbnailSize(activity, false));

      // The histogram work on the same bitmap runs off the GL thread and fills resultList later.
      new BitmapLoadTask(this, bitmap).execute();

      photoRenderer = new BackgroundFilter();

      grainRenderer = new PlainFilterRenderer();

      colorRenderer = new TintFilter();

      vignetteRenderer = new BlurFilter();

      filterRenderer = new CurveTouchController(activity, textureLoader);

      frameRenderer = new FrameOverlayFilter();

      // Must follow the construction of every pass, since it dereferences each of them.
      initRenderers();

      // テクスチャ描画を初期化
      pixelDrawer.configure();

      // テクスチャ描画のバッファを作成
      vertexBuffer = GlTextureHelper.getFullBuffer();
      texCoordBuffer = GlTextureHelper.getBuffer(4);

      Logger.debug(TAG, "[END]onSurfaceCreated %sms",
          System.currentTimeMillis() - start);
    } catch (Exception e) {
      handleRenderError(activity, e);
    }
  }

  public void setTextureFilePath(String texturePath) {
    Logger.debug(TAG, "setTextureFilePath:%s", texturePath);
    SourceBitmapHolder.setSourcePath(texturePath);
  }

  /**
   * Null is ignored. Filters are queued in order and each gets the current blend mode, but only
   * the first is drawn.
   */
  public void addRenderer(FilterRenderer renderer) {
    if (renderer != null) {
      renderer.blendMode = nextOrder;
      renderers.add(renderer);
    }
  }

  /**
   * 色調整
   */
  private float adjustR;
  private float adjustG;
  private float adjustB;

  /**
   * Each channel goes through FilterRenderer.getCurve. The tint pass is skipped only when all
   * three results are exactly 1.0f.
   */
  public void setColorAdjust(int colorR, int colorG, int colorB) {
    adjustR = FilterRenderer.getCurve(colorR);
    adjustG = FilterRenderer.getCurve(colorG);
    adjustB = FilterRenderer.getCurve(colorB);
  }

  /**
   * 周辺ボカシ
   */
  private float warpOffset;
  private float warpScale;
  private float warpGamma;
  private float warpLevel;

  public void setWarpParams(int warpOffset, int warpScale, int warpGamma,
      int warpLevel) {
    // Offset 0, 50 and 100 give -0.5, 0.0 and 0.5. Scale 50 gives 1.0 and 100 gives 2.0.
    this.warpOffset = warpOffset / 100.0f - 0.5f;
    this.warpScale = warpScale / 50.0f;

    // Up to 50, gamma runs from 0.5 to 1.0 (30 gives 0.8). Above 50 it runs toward 4.0: for 75,
    // (25*2)/100*3+1 = 2.5.
    if (warpGamma > 50) {
      this.warpGamma = ((warpGamma - 50) * 2) / 100.0f * 3.0f + 1.0f;
    } else {
      this.warpGamma = warpGamma / 100.0f + 0.5f;
    }

    // Integer division makes a step count: 0 to 19 give 0, and 45 gives 2.
    this.warpLevel = Integer.parseInt(String.valueOf(warpLevel / 20));
  }

  /** トーンカーブの状態 */
  private CurveState currentTexture;

  public void setRenderListener(RenderListener captureListener) {
    this.captureListener = captureListener;
  }

  /**
   * Types 1 and 2 turn the controller on in that mode and request a follow-up frame; any other
   * value turns it off. Nothing changes while the controller is null.
   */
  public void setFilterType(int filterType) {
    if (filterRenderer != null) {
      switch (filterType) {
        case TYPE_TINT_RED:
          this.filterActive = true;
          this.requestPending = true;
          filterRenderer.setReversed(true);
          filterRenderer.mode = 1;
          break;
        case TYPE_TINT_BLUE:
          this.filterActive = true;
          this.requestPending = true;
          filterRenderer.setReversed(true);
          filterRenderer.mode = 2;
          break;
        default:
          this.filterActive = false;
          this.requestPending = false;
          filterRenderer.setReversed(false);
          filterRenderer.mode = 0;
          break;
      }

      // An unknown type such as 7 is stored as 0.
      this.filterType = filterRenderer.mode;
    }
  }

  static final int TYPE_TINT_RED = 1;
  static final int TYPE_TINT_BLUE = 2;

}

/*
 * Hosts CameraRenderer on an OpenGL ES 2.0 surface. Key, lifecycle and touch events arrive on the
 * UI thread and are turned into runnables queued onto the GL thread, so the renderer's handlers
 * run there. The filterEnabled flag given to setGLRenderer decides what onTouchEvent returns, and
 * the renderer's filterActive flag decides which touch events are forwarded.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * GLSurfaceViewの実装
 * 
 */
public class RenderView extends GLSurfaceView {
  private static final String TAG = RenderView.class.getSimpleName();
  /** レンダラ */
  CameraRenderer renderer;

  /** フィルタ表示状態か。OnTouchの戻り値を切り替える */
  private boolean filterEnabled = false;

  /**
   * コンストラクタ
   * 
   * @param activity Acitivityのコンテキスト
   */
  public RenderView(Context activity) {
    super(activity);

    initView();
    Logger.debug(TAG, "context:%s", activity.getClass().getSimpleName());
  }

  /**
   * 初期化処理
   */
  protected void initView() {
    Logger.debug(TAG, "initView");
    // The ES 2.0 context version has to be set before setRenderer, which setGLRenderer calls
    // later.
    setEGLContextClientVersion(2);
    setFocusableInTouchMode(true);
  }

  /**
   * レンダラを登録する
   * 
   * @param gl レンダラ
   * @param filterEnabled フィルタ表示状態か
   */
  public void setGLRenderer(CameraRenderer gl, boolean filterEnabled) {
    Logger.debug(TAG, "setGLRenderer");
    renderer = gl;
    this.filterEnabled = filterEnabled;

    setRenderer(renderer);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
    case KeyEvent.KEYCODE_MENU:
      // Both keys are consumed, so neither reaches the default handling.
      queueEvent(new KeyBackRunnable(this));
      return true;

    default:
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public void onPause() {
    Logger.debug(TAG, "onPause");
    // The pause event is queued before super.onPause stops the GL thread, so it can still run.
    queueEvent(new PauseRunnable(this));
    super.onPause();
  }

  @Override
  public void onResume() {
    Logger.debug(TAG, "onResume");
    super.onResume();
    // The resume event is queued only after the GL thread has been restarted by super.onResume.
    queueEvent(new ResumeRunnable(this));
  }

  /**
   * When filterEnabled is true this returns false, so after ACTION_DOWN the view gets no further
   * events of that gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // カウント取ったり、イベント型を取ったりする
    int pointCount = event.getPointerCount();
    // Fresh arrays per event, because the queued runnables read them later on the GL thread, after
    // the MotionEvent has been handled.
    final float[] downX = new float[pointCount];
    final float[] downY = new float[pointCount];
    for (int i = 0; i < pointCount; ++i) {
      downX[i] = event.getX(i);
      downY[i] = event.getY(i);
    }

    int pointerAction;

    // ACTION_MASK strips the pointer index bits, so secondary pointers match the POINTER cases.
    pointerAction = event.getAction() & MotionEvent.ACTION_MASK;

    switch (pointerAction) {
    case MotionEvent.ACTION_DOWN:
      Logger.debug(TAG, "onTouchEvent ACTION_DOWN");
      final float startX = downX[0];
      final float startY = downY[0];

      // filterActive is read on the UI thread here, while the GL thread may change it.
      if (renderer.filterActive) {
        queueEvent(new TouchDownRunnable(this, startX, startY));
      }
      break;

    case MotionEvent.ACTION_POINTER_DOWN:
      Logger.debug(TAG, "onTouchEvent ACTION_POINTER_DOWN");
      queueEvent(new PointerDownRunnable(this, downX, downY));
      break;

    case MotionEvent.ACTION_MOVE:
      Logger.debug(TAG, "onTouchEvent ACTION_MOVE");
      if (renderer.filterActive) {
        queueEvent(new TouchMoveRunnable(this, downX, downY));
      }
      break;

    case MotionEvent.ACTION_UP:
      Logger.debug(TAG, "onTouchEvent ACTION_UP");

      final float upX = downX[0];
      final float upY = downY[0];

      // An up is always queued, and TouchUpRunnable checks filterActive again on the GL thread.
      queueEvent(new TouchUpRunnable(this, upX, upY));
      break;

    case MotionEvent.ACTION_POINTER_UP:
      Logger.debug(TAG, "onTouchEvent ACTION_POINTER_UP");

      // ポインター離しても何もしない
      break;

    case MotionEvent.ACTION_CANCEL:
      Logger.debug(TAG, "onTouchEvent ACTION_CANCEL");
      queueEvent(new TouchCancelRunnable(this));
      break;
    default:
      Logger.debug(TAG, "onTouchEvent unknown event");
      break;
    }

    // trueを返さないと次のイベントが無い
    return !filterEnabled;
  }

  @Override
  public void requestRender() {
    super.requestRender();
  }
}

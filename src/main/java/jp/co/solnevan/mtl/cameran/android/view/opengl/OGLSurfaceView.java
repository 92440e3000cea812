/*
 * Hosts an OpenGL ES 2.0 surface for an OGLRenderer and sends input and lifecycle events to the
 * rendering thread. Key, pause/resume and touch handlers do no work themselves. They wrap the view
 * and captured values in runnables and pass them to queueEvent, so the work runs on the GL thread
 * in arrival order. setGLRenderer must be called before any touch arrives, because onTouchEvent
 * reads mRenderer.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.solnevan.mtl.cameran.android.view.opengl.listener.SurfaceViewOnClickListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class OGLSurfaceView extends GLSurfaceView {

    private static final String TAG = OGLSurfaceView.class.getSimpleName();

    OGLRenderer mRenderer;
    SurfaceViewOnClickListener mSurfaceViewOnClickListener;
    /**
     * When true, onTouchEvent returns false, so Android stops delivering the rest of a gesture
     * after its ACTION_DOWN.
     */
    private boolean isThumbView = false;

    public OGLSurfaceView(Context context) {
        super(context);
        initView();

        Logger.debug(TAG, "context:%s", context.getClass().getSimpleName());
    }

    public OGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

        Logger.debug(TAG, "context:%s attrs:%s", context.getClass().getSimpleName(), attrs);
    }

    protected void initView() {

        Logger.debug(TAG, "initView");

        // This has to come before setRenderer in setGLRenderer, and calling it from both
        // constructors guarantees that order.
        setEGLContextClientVersion(2);
        // Lets the view take focus in touch mode so that onKeyDown receives key events.
        setFocusableInTouchMode(true);
    }

    // バック・メニューキーはGLスレッドで処理
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back and menu are consumed here and handled on the GL thread; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            this.queueEvent(new l(this, keyCode));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "onPause");

        // Queued before super.onPause() pauses the rendering thread.
        queueEvent(new e(this));
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "onResume");

        // The rendering thread is resumed first, and then the runnable is queued for it.
        super.onResume();
        queueEvent(new f(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer ids and coordinates are copied into arrays, so the queued runnables get plain
        // values fixed at dispatch time instead of the MotionEvent itself.
        final int pointerCount = event.getPointerCount();
        final int pointerId[] = new int[pointerCount];
        final float pointerX[] = new float[pointerCount];
        final float pointerY[] = new float[pointerCount];
        for (int i = 0; i < pointerCount; ++i) {
            pointerId[i] = event.getPointerId(i);
            pointerX[i] = event.getX(i);
            pointerY[i] = event.getY(i);
        }

        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever pointer changed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Logger.debug(TAG, "onTouchEvent ACTION_DOWN");
                // x_down holds the first pointer's id, y_down its X and x2_down its Y, the same
                // layout that x_up, y_up and x2_up use below.
                final int x_down = pointerId[0];
                final float y_down = pointerX[0];
                final float x2_down = pointerY[0];
                // tap-------------------------------------------------------------------------------------------
                if (mRenderer.mGaussianBlurOn) { // ガウスＵＩが表示されている時のみ動作
                    this.queueEvent(new h(this, x_down, y_down, x2_down));
                }

                break;
            case MotionEvent.ACTION_MOVE:
                Logger.debug(TAG, "onTouchEvent ACTION_MOVE");
                if (mRenderer.mGaussianBlurOn) { // ガウスＵＩが表示されている時のみ動作
                    this.queueEvent(new i(this, pointerId, pointerX, pointerY));
                }
                break;
            case MotionEvent.ACTION_UP:
                Logger.debug(TAG, "onTouchEvent ACTION_UP");
                final int x_up = pointerId[0];
                final float y_up = pointerX[0];
                final float x2_up = pointerY[0];
                // Unlike down and move, the up event is queued whether or not the Gaussian UI is
                // showing.
                queueEvent(new j(this, x_up, y_up, x2_up));

                break;
            case MotionEvent.ACTION_CANCEL:
                Logger.debug(TAG, "onTouchEvent ACTION_CANCEL");
                this.queueEvent(new k(this, pointerId, pointerX, pointerY));
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a secondary finger only logs; nothing is queued.
                Logger.debug(TAG, "onTouchEvent ACTION_POINTER_UP");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.debug(TAG, "onTouchEvent ACTION_POINTER_DOWN");
                this.queueEvent(new g(this, pointerId, pointerX, pointerY));
                break;
            default:
                Logger.debug(TAG, "onTouchEvent unknown event");
                break;
        }
        // The queued work above still runs for thumbnail views; only whether the event is consumed
        // differs.
        return isThumbView == false;
    }

    @Override
    public void requestRender() {
        super.requestRender();
    }

    /**
     * GLSurfaceView accepts setRenderer only once per view, so this must be called only once per
     * instance.
     */
    public void setGLRenderer(OGLRenderer renderer, boolean isThumbView) {
        Logger.debug(TAG, "setGLRenderer");
        mRenderer = renderer;
        this.isThumbView = isThumbView;
        setRenderer(mRenderer);
    }

    public void setSurfaceViewOnClickListener(SurfaceViewOnClickListener listener) {
        mSurfaceViewOnClickListener = listener;
    }
}

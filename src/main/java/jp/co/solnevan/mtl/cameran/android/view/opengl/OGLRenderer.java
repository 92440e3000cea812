/*
 * Renders the selected photo through a chain of OpenGL ES 2.0 filter passes, all drawn into one
 * off-screen framebuffer, then shows the result on a GLSurfaceView or reads it back as a Bitmap
 * for saving. The GL thread drives everything through onSurfaceCreated and onDrawFrame, and the
 * render mode picks between no output, the display size, or a one-shot 640x640 save. UI-thread
 * calls append filters to a queue, set colour parameters and blur mode, and pass touch events that
 * move or resize the blur. Each frame draws the original texture, then optional RGB, HSV, the head
 * filter of the queue, blur and frame passes, and reports the outcome through
 * ImageOnCompletionListener.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterImage;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilter;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterAutoLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterFrame;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterGenerator;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterHSV;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterNormal;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterRGB;
import jp.co.solnevan.mtl.cameran.android.view.opengl.filter.ImageFilterTwinkle;
import jp.co.solnevan.mtl.cameran.android.view.opengl.listener.ImageOnCompletionListener;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.util.GLES20Util;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.BitmapUtilCameran;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * OpenGLのレンダラ
 */
public class OGLRenderer implements GLSurfaceView.Renderer {

    static final String TAG = OGLRenderer.class.getSimpleName();

    //---------------------
    // Render mode
    //---------------------
    //No output :				Neither of GL main or sub
    public static final int MODE_NO_RENDER = 0;

    //Main Video Output
    public static final int MODE_MAIN_RENDER = 2;

    //Save Output
    public static final int MODE_SAVE_RENDER = 3;

    // touchDown から touchUp までをタップとみなす間隔
    public static final long TOUCH_INTERVAL_DOWN_FROM_UP = 200;

    // main
    private GLSurfaceView glView;
    Activity mActivity;

    //---------------------
    // Filter
    //---------------------
    private BlurHelper filterBlur;
    private ImageFilterFrame filterFrame;
    private ImageFilterAutoLevel filterAutoLevel;
    private ImageFilterNormal filterNormal;
    private ImageFilterHSV filterHSV;
    private ImageFilterRGB filterRGB;
    /**
     * Queue of requested filters; only the head, returned by getRenderer, is drawn, and a failed
     * draw drops the head so the next frame uses the following entry.
     */
    ArrayList<ImageFilter> mRenderers = new ArrayList<ImageFilter>();

    private float mRed;
    private float mGreen;
    private float mBlue;
    private float mBrightness;
    private float mContrast;
    private float mBihada;
    private float mSaturation;

    private int renderWidth;
    private int renderHeight;

    /**
     * One-element array because glGetBooleanv writes its result into an array; it is filled in
     * onSurfaceCreated and checked on every frame.
     */
    private final boolean[] mShaderCompilerSupported = new boolean[1];

    /** Common UVs */
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer;

    /**
     * Every pass of a frame draws into this framebuffer, and its texture 0 is what finally reaches
     * the screen or the saved Bitmap.
     */
    private final Fbo mFboMain = new Fbo();

    /**
     * Rotation step in the range 1 to 4, advanced by changeRotation and copied to the normal and
     * Twinkle filters and to newly added renderers.
     */
    private int mCurrentRotation = 1;

    private int mRenderMode = MODE_NO_RENDER;

    private boolean calcHistgramForTwinkle = false;

    private long mTouchInterval = 0;
    private boolean mInTouch = false;
    public boolean mGaussianBlurOn = false;
    public boolean mGaussianBlurFadeOnce = false;
    public int mAddFrameNo = 0;
    public int mCurrentBlurMode = 0;
    private boolean mBlurMoveFlag = false;
    private boolean mBlurSizeChangeFlag = false;
    private boolean mBlurRotationFlag = false;
    private float mFps = 0f;
    private long mRenderTime = 0;
    private BlurParameter mBlurParameter;

    /**
     * Exception messages containing this text make the error paths show the GL error toast in
     * addition to logging.
     */
    private final String ERR_MSG = "Attempt to invoke virtual method";
    ArrayList<PointValue> mCrossPoints = null;

    /**
     * Draws the framebuffer texture onto the default framebuffer at the end of each display frame.
     */
    private final ShaderImagePassthrough mShaderOutScreen = new ShaderImagePassthrough();

    private ImageOnCompletionListener mImageOnCompletionListener;

    private ShaderManager shaderManager;

    private String textureFilepath;

    /**
     * Only the start time and activity are stored here; the GLSurfaceView used by requestRender
     * and queueEvent comes from setGlSurfaceView, which must be called before touch handling or
     * renderer removal.
     */
    public OGLRenderer(Activity activity, GLSurfaceView glView) throws calvizo.core.exception.CoreException {
        mRenderTime = SystemClock.uptimeMillis();

        mActivity = activity;
    }

    private void destroyAllFilter() {
        ImageFilter.destroy(filterNormal);
        ImageFilter.destroy(filterAutoLevel);
        ImageFilter.destroy(filterRGB);
        ImageFilter.destroy(filterHSV);
        ImageFilter.destroy(filterFrame);
        if(filterBlur != null)
            filterBlur.onDestroy();
    }

    private Bitmap getBitmapImage(int w, int h, boolean oom, Bitmap.Config config)
            throws WrappedException {

        // Sets one-byte pixel alignment before the readback below.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

        int[] intArray;
        try {
            // pixel buffer
            intArray = new int[w * h];

        } catch (OutOfMemoryError e1) {
            // An allocation failure for the w*h pixel array surfaces as WrappedException rather
            // than an Error; for a 640x640 save the array has 409600 ints.
            throw new WrappedException(e1);
        }

        IntBuffer buffer = IntBuffer.wrap(intArray);
        buffer.position(0);

        // Reads from whichever framebuffer is bound at this point; onDrawFrameMain calls this
        // before it rebinds the default framebuffer 0.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        return BitmapUtilCameran.createBitmap(intArray, w, h, config, oom);
    }

    /**
     * Marks each queued filter and each fixed filter as uninitialized and clears the face flag,
     * while the blur helper is re-initialized directly. It needs the filters built in
     * onSurfaceCreated, and it runs before a save and again after it so the filters are prepared
     * for each new render size.
     */
    private void initRenderers() {
        Logger.debug(TAG, "initRenderers");
        for (int i = 0; i < mRenderers.size(); i++) {
            mRenderers.get(i).mInitilized = false;
            mRenderers.get(i).mExistsFace = false;
        }

        //テクスチャ読み込み
        filterNormal.mInitilized = false;
        filterAutoLevel.mInitilized = false;
        filterRGB.mInitilized = false;
        filterHSV.mInitilized = false;
        filterBlur.init();
        filterFrame.mInitilized = false;
    }

    private void onDrawFrameMain(int w, int h, boolean oom) {

        long startTime = System.currentTimeMillis();

        ImageFilter renderer = getRenderer();

        int rt = -1;
        renderWidth = w;
        renderHeight = h;
        Logger.debug(TAG, "[START]onDrawFrameMain %dx%d renderCount=%d renderType=%d", renderWidth, renderHeight, mRenderers.size(), (renderer == null ? -1 : renderer.mRenderType));

        try {
            GLES20.glViewport(0, 0, renderWidth, renderHeight);
            // The framebuffer is initialized with the size of this call, so a save at 640x640 and
            // the display render each get matching storage.
            mFboMain.init(renderWidth, renderHeight, 1);

            if (renderer == null) {
                Logger.debug(TAG, "onDrawFrameMain render is null");
                return;
            }

            rt = renderer.mRenderType;

            // draw original texture
            filterNormal.initialize(mActivity, shaderManager, renderWidth, renderHeight, false);

            // The original texture is always drawn first, with the current rotation, so the later
            // passes work on the rotated image.
            filterNormal.mRotation = mCurrentRotation;

            filterNormal.onDrawFrameFirst(mFboMain);

            // Twinkleフィルタにも回転を反映
            if (renderer instanceof ImageFilterTwinkle) {

                ImageFilterTwinkle twinkleFilter = (ImageFilterTwinkle) renderer;
                twinkleFilter.mRotation = mCurrentRotation;
            }

            if (calcHistgramForTwinkle && mCrossPoints == null) {
            }

            // RGB filter
            boolean bRgb = (mRed != 1f) || (mGreen != 1f) || (mBlue != 1f);
            // Neutral for each channel is 1.0, which setRGB(0, 0, 0) produces, so the RGB pass
            // runs only after a channel moves away from zero progress.
            if (bRgb) {
                filterRGB.initialize(mActivity, shaderManager, renderWidth, renderHeight, false);
                filterRGB.onDrawFrame(mFboMain, mRed, mGreen, mBlue);
            }

            // hsv
            boolean bHsv = (mBrightness != 0f) || (mSaturation != 1f) || (mContrast != 1f) || (mBihada != 0f);
            // Neutral values are brightness 0, saturation 1, contrast 1 and bihada 0, which
            // setHSV(50, 50, 50, 0) yields; any other value adds the HSV pass.
            if (bHsv) {
                filterHSV.initialize(mActivity, shaderManager, renderWidth, renderHeight, false);
                filterHSV.onDrawFrame(mFboMain, mBrightness, mSaturation, mContrast, mBihada);
            }

            boolean bExistsResources;
            // ジェネレーターがいる場合
            if (renderer instanceof ImageFilterGenerator) {

                ImageFilterGenerator generator = (ImageFilterGenerator) renderer;
                // A generator filter is drawn only when it has resources and a non-zero recipe
                // count; other filters need only their resources.
                bExistsResources = generator.existsResources() && generator.info.getRecipeCount() != 0;

            } else {
                bExistsResources = renderer.existsResources();
            }

            if (bExistsResources) {
                renderer.initialize(mActivity, shaderManager, renderWidth, renderHeight, false);
                renderer.onDrawFrame(mFboMain);
            }

            // blur
            if (mGaussianBlurOn) {
                if (!filterBlur.initilized()) { // アプリ起動してから初めてみたいな時
                    // Before the first blur draw the stored mode and the last blur parameters are
                    // re-applied; onDrawFrame refreshes mBlurParameter from the helper after each
                    // frame, so the blur position survives re-initialization.
                    setBlurMode(mCurrentBlurMode);
                    filterBlur.setBlurParameter(mBlurParameter);
                    filterBlur.setRenderSize(renderWidth, renderHeight);
                }
                filterBlur.onDrawFrame(mFboMain);
            }

            // frame
            if (mAddFrameNo != 0) {
                filterFrame.initialize(mActivity, shaderManager, renderWidth, renderHeight, false);
                filterFrame.onDrawFrame(mFboMain, mAddFrameNo);

            }

            // The save path from onDrawFrame passes true here; the display path passes false.
            if (oom) {
                Bitmap bmp = getBitmapImage(renderWidth, h, false, Bitmap.Config.ARGB_8888);

                // The saved image goes to the listener before the mode switches back, so the
                // listener receives the 640x640 result, not the display render.
                mImageOnCompletionListener.onCompletionSaveImage(bmp);

                // メイン表示にもどす
                mRenderMode = MODE_MAIN_RENDER;

                // Filters are reset and the frame is redrawn at display size by recursion with
                // false, which returns through the normal display branch; the early return skips
                // the screen draw that this save-size frame would otherwise do.
                initRenderers();
                int rendererSize = CameranApp.getRenderSize(mActivity, false);
                onDrawFrameMain(rendererSize, rendererSize, false);
                return;

            } else {
                // blur中か
                if (mGaussianBlurOn && filterBlur.isInProcess()) {
                    // While the user is dragging or a blur is in process only the progress
                    // callback fires. Once the one-shot flag is set with blur on, the flag is
                    // cleared, the in-process state is dropped and one more render is requested,
                    // so the completion callback comes from that following frame.
                    mImageOnCompletionListener.onProcessMainImageGaussianBlur();

                } else {

                    // 一度だけ画像を再描画したいとき
                    if (mGaussianBlurFadeOnce && mGaussianBlurOn) {
                        mGaussianBlurFadeOnce = false;
                        filterBlur.setInProcess(false);
                        glView.requestRender();
                    } else {
                        // 完了通知
                        mImageOnCompletionListener.onCompletionMainImage(renderer.info.dispNo, renderer.info.name, rt);
                    }
                }
            }

            // filterNormalで既にjava側から範囲指定済。
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Rebinding framebuffer 0 sends the pass-through draw to the screen rather than into
            // the off-screen buffer.
            mShaderOutScreen.draw(mFboMain.getTexture(0), mVertexBuffer, mCoordBuffer);

        } catch (Exception e1) {
            // Failure handling reports the error, tears down the head renderer and every fixed
            // filter, clears the screen to black, and drops the head of the queue.
            mImageOnCompletionListener.onErrorMainImage(renderer.info.dispNo, renderer.info.name, rt, e1.getMessage());

            // AttemptToinnkeVirtualMethodが出ている場合にトーストを表示する
            if(e1 != null && e1.getMessage() != null
                    && e1.getMessage().contains(ERR_MSG)){
                GLES20Util.showToast(mActivity, mActivity.getString(R.string.error_gl));
            }

            if (renderer != null)
                renderer.onDestroy();

            destroyAllFilter();
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // Because the next frame draws the new head, a single failing filter is skipped rather
            // than retried forever; with an empty queue the next frame returns early after the
            // framebuffer setup.
            if (!mRenderers.isEmpty()) {
                // エラーが出たレンダラーを削除する
                mRenderers.remove(0);
            }
        }

        Logger.debug(TAG, "[END]onDrawFrameMain time:%d[msec]", System.currentTimeMillis() - startTime);
    }

    /**
     *
     * レンダラーを追加
     *
     * @param renderer 追加するフィルタ
     */
    public void addRenderer(ImageFilter renderer) {
        //ui thread

        if (renderer != null) {
            // A filter added later starts with the rotation already chosen, so it matches the
            // normal pass.
            renderer.mRotation = mCurrentRotation;
            mRenderers.add(renderer);
        }
    }

    /**
     *
     * かスタムビューからのイベント受け取り
     *
     */
    public void changeRotation() {

        // GLThread
        if (filterNormal == null)
            return;

        // テクスチャの回転更新（テクスチャの角度は0、90、180、270度のみ）
        if (mCurrentRotation >= 4) {
            // Rotation cycles 1, 2, 3, 4 and then back to 1, so for example 4 becomes 1 and 2
            // becomes 3.
            mCurrentRotation = 1;

        } else {
            mCurrentRotation++;
        }

        filterNormal.mRotation = mCurrentRotation;
    }

    public float getFps() {
        return mFps;
    }

    //This need to be called from GLThread
    public ImageFilter getRenderer() {
        // The head of the queue is the active filter; null means only the framebuffer setup
        // happens in onDrawFrameMain.
        if (mRenderers == null || mRenderers.size() == 0) {
            return null;
        }
        return mRenderers.get(0);
    }

    public ShaderManager getShaderManager() {
        return this.shaderManager;
    }

    public ArrayList<PointValue> getTwinklePoints() {

        return mCrossPoints;
    }

    public void handleActionCancel(int[] ids, float[] x, float[] y) {
        Logger.debug(TAG, "handleActionCancel");

        // Clearing this lets the next down event set a new blur base point.
        mInTouch = false;
    }

    public void handleActionDown(int ptrID, float x, float y) {
        Logger.debug(TAG, "handleActionDown");

        // 複数のタッチイベントが送られてくるが一つのイベントだけ処理するようにする
        if (!mInTouch) {
            // Only the first down of a gesture records the base point and start time, since
            // several down events can arrive for one touch.
            mInTouch = true;

            // 画面にタッチした時点でぼかしの基準位置を更新(滑らかな移動のため)
            filterBlur.updateBasePoint(x, y);
            mTouchInterval = System.currentTimeMillis();
        }

        // Move, size and rotation flags are reset on every down, so onLeaveBlurEdit reports only
        // what happened in the current gesture.
        mBlurMoveFlag = false;
        mBlurSizeChangeFlag = false;
        mBlurRotationFlag = false;
        filterBlur.mRotation = false;
    }

    public void handleActionMove(int[] ids, float[] x, float[] y) {

        // Marking the blur as in process makes the requested frame take the progress-callback
        // branch instead of reporting completion.
        mBlurMoveFlag = true;

        filterBlur.setInProcess(true);

        filterBlur.updateBlur(x, y);
        // The helper decides whether the move was a rotation; its flag is copied so
        // onLeaveBlurEdit can report it.
        mBlurRotationFlag = filterBlur.mRotation;

        glView.requestRender();
    }

    public void handleActionPointerDown(int[] ids, float[] x, float[] y) {
        Logger.debug(TAG, "handleActionPointerDown");

        // A second finger counts as a blur size change, and the helper stores the multi-point base
        // for later moves.
        mBlurSizeChangeFlag = true;
        if (filterBlur != null) {

            filterBlur.updateBaseMultiPointParam(x, y);
        }
    }

    public void handleActionUp(int ptrID, float x, float y) {
        Logger.debug(TAG, "handleActionUp");

        mInTouch = false;

        long touchInterval = System.currentTimeMillis() - mTouchInterval;

        // A down-to-up gap of at most 200 ms counts as a tap: for example 150 ms places the blur
        // at the tap point and sets the one-shot flag, while 500 ms only ends the in-process
        // state.
        boolean isTouch = touchInterval <= TOUCH_INTERVAL_DOWN_FROM_UP;
        if (isTouch) {
            // タッチ時は強制的にぼかしをかける(ユーザーの任意)
            filterBlur.updatePoint(x, y);
            filterBlur.setInProcess(true);

            mGaussianBlurFadeOnce = true;

        } else {
            // 押しっぱなしのフラグを解除
            filterBlur.setInProcess(false);
        }
        // Reports the flags gathered since the last down, then requests a frame so the final blur
        // state is drawn.
        mImageOnCompletionListener.onLeaveBlurEdit(mBlurMoveFlag, mBlurSizeChangeFlag, mBlurRotationFlag);

        glView.requestRender();
    }

    public void handleKeyDown(int keyCode) {

    }

    //GL Thread
    public void handleOnPause() {

    }

    //GL Thread
    public void handleOnResume() {

    }

    //GL Thread
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");

        // After this the shader manager is null until the next onSurfaceCreated obtains it again.
        if (shaderManager != null) {
            //free GL resources ...
            shaderManager.reset(false);
            shaderManager = null;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        try {
            long startTime = System.currentTimeMillis();
            Logger.debug(TAG, "[START]onDrawFrame");

            if (mRenderMode == MODE_NO_RENDER) {
                Logger.debug(TAG, "[END]onDrawFrame skip");
                return;
            }

            // When onSurfaceCreated found no shader compiler, every frame just clears to black
            // instead of running filters.
            if (!mShaderCompilerSupported[0]) {

                Logger.error(TAG, "shader compiler not supprted");

                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                return;
            }

            // Display frames use the square size from CameranApp; a save frame first resets the
            // filters because the size changes to 640x640.
            if (mRenderMode == MODE_MAIN_RENDER) {
                int rendererSize = CameranApp.getRenderSize(mActivity, false);
                onDrawFrameMain(rendererSize, rendererSize, false);

            } else if (mRenderMode == MODE_SAVE_RENDER) {
                initRenderers();
                // どんなデバイスでも640*640で画像保存する
                onDrawFrameMain(640, 640, true);
            }
            // update blur param (for caching on this fling)
            mBlurParameter = filterBlur.getBlurParameter();

            long diff = System.currentTimeMillis() - startTime;

            Logger.debug(TAG, "[END]onDrawFrame %dms", diff);

        } catch (RuntimeException e) {
            Logger.logException(e);
            // Any runtime failure during a frame restarts the activity rather than leaving the GL
            // thread broken.
            SnsHomeActivity.restartActivity(mActivity);
        }
    }

    //GL Thread
    public void onPause() {
        Logger.debug(TAG, "onPause");

        // Clearing the one-shot flag stops a pending extra redraw from being carried over a pause.
        mGaussianBlurFadeOnce = false;

        if (getRenderer() != null)
            getRenderer().onPause();
    }

    @Override
    //GL Thread
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Logger.debug(TAG, "[START]onSurfaceChanged");

        Logger.debug(TAG, "[END]onSurfaceChanged");
    }

    @Override
    //GL Thread
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        long startTime = System.currentTimeMillis();

        try {
            Logger.debug(TAG, "[START]onSurfaceCreated");

            calcHistgramForTwinkle = true;

            // The result decides the whole setup: without a compiler the exception below skips all
            // filter creation and is only logged.
            GLES20.glGetBooleanv(GLES20.GL_SHADER_COMPILER, mShaderCompilerSupported, 0);
            if (!mShaderCompilerSupported[0]) {
                Logger.error(TAG, "shader compiler is not supported.");
                throw new Exception("シェーダコンパイラをサポートしておりません");

            } else {
                // device info
                Logger.debug(TAG, "GPUInfo GL_MAX_TEXTURE_IMAGE_UNITS:%d", GLES20.GL_MAX_TEXTURE_IMAGE_UNITS);
                Logger.debug(TAG, "GPUInfo GL_MAX_TEXTURE_SIZE:%d", GLES20.GL_MAX_TEXTURE_SIZE);
                Logger.debug(TAG, "GPUInfo GL_VERSION:%s", GLES20.glGetString(GLES20.GL_VERSION));
                Logger.debug(TAG, "GPUInfo GL_VENDOR:%s", GLES20.glGetString(GLES20.GL_VENDOR));
                Logger.debug(TAG, "GPUInfo GL_RENDERER:%s", GLES20.glGetString(GLES20.GL_RENDERER));

                // proc
                shaderManager = ShaderManager.getInstance();
                shaderManager.reset(false);

                Bitmap filtering = FilterImage.getFilterImage();
                // オリジナル画像読み込み（固定：一回のみ）
                shaderManager.loadOriginalTexture(filtering, CameranApp.getRenderSize(mActivity, false));

                new d(this, filtering).execute();

                // Filters and the blur helper are created after the shader manager exists, and
                // before initRenderers, which touches each one.
                filterNormal = new ImageFilterNormal();
                filterAutoLevel = new ImageFilterAutoLevel();
                filterRGB = new ImageFilterRGB();
                filterHSV = new ImageFilterHSV();

                filterBlur = new BlurHelper(mActivity, shaderManager);
                filterFrame = new ImageFilterFrame();

                // イメージ変更時は全てのハンドリングを初期化
                initRenderers();

                // The screen shader and the vertex and coordinate buffers are prepared here
                // because the final draw of every display frame uses them.
                mShaderOutScreen.setProgram();

                mVertexBuffer = GLES20Util.getVertexBuffer();
                mCoordBuffer = GLES20Util.getCoordBufferFromMap(4);
            }

            long diff = System.currentTimeMillis() - startTime;

            Logger.debug(TAG, "[END]onSurfaceCreated %sms", diff);

        } catch (Exception e) {
            Logger.logException(e);

            // Same toast rule as in onDrawFrameMain: only messages containing ERR_MSG trigger it.
            if(e != null && e.getMessage() != null
                    && e.getMessage().contains(ERR_MSG)){
                GLES20Util.showToast(mActivity, mActivity.getString(R.string.error_gl));
            }
        }
    }

    //UI Thread
    public void removeRenderer() {
        Logger.debug(TAG, "removeRenderer mRenderers.size():%d", mRenderers.size());

        if (mRenderers.size() == 0) {
            return;
        }

        // The head is removed at once on the calling thread, so getRenderer sees the next filter
        // immediately; the removed instance is handed to an event queued on the GL thread.
        final ImageFilter renderer = mRenderers.remove(0);
        glView.queueEvent(new b(this, renderer));
    }

    //UI Thread
    public void removeRendererAll() {
        Logger.debug(TAG, "removeRendererAll mRenderers.size():%d", mRenderers.size());
        glView.queueEvent(new c(this));
    }

    public void setBlurMode(int mode) {
        if (filterBlur != null) {

            // Modes 1 and 2 turn blur on and request one redraw; any other value turns it off, so
            // for example 5 acts like 0.
            switch (mode) {
                case 1:
                    mGaussianBlurOn = true;
                    mGaussianBlurFadeOnce = true;
                    filterBlur.setInProcess(true);
                    filterBlur.mGaussianBlurMode = 1;
                    break;

                case 2:
                    mGaussianBlurOn = true;
                    mGaussianBlurFadeOnce = true;
                    filterBlur.setInProcess(true);
                    filterBlur.mGaussianBlurMode = 2;
                    break;
                default:
                    mGaussianBlurOn = false;
                    mGaussianBlurFadeOnce = false;
                    filterBlur.setInProcess(false);
                    filterBlur.mGaussianBlurMode = 0;
                    break;
            }

            // Kept so onDrawFrameMain can re-apply the mode when the helper is not yet
            // initialized; if the helper is null nothing changes.
            mCurrentBlurMode = filterBlur.mGaussianBlurMode;
        }
    }

    public void setGlSurfaceView(GLSurfaceView glView) {
        this.glView = glView;
    }

    public void setHSV(int brightness, int saturation, int contrast, int bihada) {

        // Brightness maps 0..100 to -0.5..0.5, so 50 gives 0; saturation divides by 50, so 50
        // gives 1.0 and 100 gives 2.0.
        mBrightness = (brightness / 100f) - 0.5f;
        mSaturation = saturation / 50f;
        // Contrast above 50 grows three times faster: 75 gives (25*2)/100 = 0.5, times 3 plus 1 =
        // 2.5, and 100 gives 4.0, while 0 gives 0.5 and 50 gives 1.0.
        if (contrast > 50) {
            mContrast = ((contrast - 50) * 2 / 100f) * 3 + 1;
        } else {
            mContrast = (contrast / 100f) + 0.5f;
        }
        // Integer division truncates before parsing, so bihada 0 to 19 gives 0, 50 gives 2 and 100
        // gives 5.
        mBihada = Integer.parseInt(String.valueOf(bihada / 20));
    }

    public void setImageOnCompletionListener(ImageOnCompletionListener listener) {
        this.mImageOnCompletionListener = listener;
    }

    public void setRGB(int redProgress, int greenProgress, int blueProgress) {

        // Progress 0 yields the neutral 1.0 checked in onDrawFrameMain; progress 50 gives 1.5 and
        // -50 gives 0.5.
        mRed = redProgress / 100f + 1f;
        mGreen = greenProgress / 100f + 1f;
        mBlue = blueProgress / 100f + 1f;
    }

    public void setRenderMode(int mRenderMode) {
        // The new mode takes effect at the next onDrawFrame; choosing MODE_SAVE_RENDER causes one
        // save and then a switch back to MODE_MAIN_RENDER.
        this.mRenderMode = mRenderMode;
    }

    // safe to call from UI thread
    public void setTextureFilePath(String filepath) {
        Logger.debug(TAG, "setTextureFilePath:%s", filepath);
        textureFilepath = filepath;

        // The path is also handed to FilterImage, which onSurfaceCreated asks for the filter
        // image.
        FilterImage.setFileUri(textureFilepath);
    }
}

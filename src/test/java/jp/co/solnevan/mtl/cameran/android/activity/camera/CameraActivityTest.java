/*
 * Robolectric tests that drive the camera screen from launch to the filter screen. Each test
 * resets the settings and photo-saver singletons, registers two cameras (back id 0 at 90°, front
 * id 1 at 270°) and storage space, then opens the activity and fires the preview surface's
 * callbacks so a camera gets opened. Helpers read the opened Camera and the menu popup through
 * reflection. Tests click controls, feed auto-focus and preview frames through the camera shadow,
 * and poll the main looper until a start or a media insert is recorded. They then check stored
 * settings, layout sizes for a 720x1600 px screen and the square bitmap left in
 * SourceBitmapHolder.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sybevia.android.camera.CameraPreview;
import com.sybevia.android.camera.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.SourceBitmapHolder;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;

/**
 * w360dp-h800dp at xhdpi (density 2) gives 720x1600 px, the same size createSurface reports, so
 * every square checked below is 720 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi", application = CameranApp.class)
public class CameraActivityTest {

    /**
     * Set by openCamera or by a test before createSurface, openedCamera or popupButton runs, since
     * all three read it.
     */
    private CameraActivity activity;

    @Before
    public void setUp() {
        // the app's settings and the photo saver are process-wide singletons: start each test on this test's application
        org.robolectric.util.ReflectionHelpers.setStaticField(UserInfoManager.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(jp.co.solnevan.mtl.cameran.android.util.ImageFileSaver.class, "instance", null);
        // Ids matter: the tests expect id 0 to be opened first and id 1 after switching to the
        // front camera.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Makes StatFs queries on external storage report 100000 blocks in total, 100000 free and
        // 100000 available, instead of unregistered values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * ShadowCamera.addCameraInfo registers the info under the id, so Camera.getCameraInfo and
     * Camera.open can see this camera.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts the screen as the app does and lets the device create the preview surface. */
    private CameraActivity openCamera(Intent intent) {
        // setup() runs create, start, resume and makes the window visible, but the surface still
        // doesn't exist until createSurface runs.
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        createSurface();
        return activity;
    }

    /**
     * The fake holder never calls its callbacks itself. This calls surfaceCreated on each one,
     * then reports a 720x1600 change, then drains the main looper so work posted by the callbacks
     * runs before the test goes on.
     */
    private void createSurface() {
        CameraView cameraView = activity.findViewById(R.id.camera_preview);
        CameraPreview preview = (CameraPreview) cameraView.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Iterates over a copy because a callback that registers or removes callbacks would
        // otherwise change the list while it is being walked.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 720, 1600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the helper's private "camera" field, so it returns whichever camera is open at that
     * moment; after a front/back switch it returns the new one.
     */
    private Camera openedCamera() {
        CameraView cameraView = activity.findViewById(R.id.camera_preview);
        return org.robolectric.util.ReflectionHelpers.getField(cameraView.getCameraHelper(), "camera");
    }

    private static Intent cameraIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
    }

    /**
     * Each call clicks the menu button again to show the popup, then looks the id up in the
     * content view of the popup that the activity keeps in menuPopup.
     */
    private View popupButton(int id) {
        activity.findViewById(R.id.camera_menu_imageview).performClick();
        // the menu is a popup window over the menu bar
        return ((android.widget.PopupWindow) org.robolectric.util.ReflectionHelpers.getField(activity, "menuPopup"))
                .getContentView().findViewById(id);
    }

    @Test
    public void opensBackCameraWithPreviewAndControls() {
        openCamera(cameraIntent());
        CameraView cameraView = activity.findViewById(R.id.camera_preview);
        // The last opened id is 0, so the back camera is opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(cameraView.getCameraHelper().isFrontCamera());
        assertFalse(cameraView.getCameraHelper().isPaused());
        assertTrue(activity.findViewById(R.id.camera_btn_shutter).isEnabled());
        assertTrue(activity.findViewById(R.id.camera_change_imageview).isEnabled());

        // flash: auto on first open, then off, on, auto
        ImageView flash = activity.findViewById(R.id.camera_flash_imageview);
        assertTrue(flash.isEnabled());
        // "auto" is read straight after setUp cleared the settings singleton, so it is the value
        // on a first open.
        assertEquals("auto", UserInfoManager.getInstance(activity).getCameraSettingFlash());
        flash.performClick();
        assertEquals("off", UserInfoManager.getInstance(activity).getCameraSettingFlash());
        // The icon is checked through the resource id its drawable was created from.
        assertEquals(R.drawable.selector_btn_camera_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals("on", UserInfoManager.getInstance(activity).getCameraSettingFlash());
        flash.performClick();
        assertEquals("auto", UserInfoManager.getInstance(activity).getCameraSettingFlash());
        assertEquals(R.drawable.selector_btn_camera_flash_auto, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // front/back switch
        activity.findViewById(R.id.camera_change_imageview).performClick();
        // Drains the looper so the switch's posted work runs before camera id 1 is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(cameraView.getCameraHelper().isFrontCamera());
        assertTrue(UserInfoManager.getInstance(activity).isCameraSettingIn());
        assertTrue(activity.findViewById(R.id.camera_btn_shutter).isEnabled());

        // grid on from the settings menu
        popupButton(R.id.camera_menu_grid_on_btn).performClick();
        assertTrue(UserInfoManager.getInstance(activity).isCameraMenuGrid());
        ViewGroup root = activity.findViewById(R.id.root_view);
        // Relies on the grid overlay being the last child added to the root view.
        View grid = root.getChildAt(root.getChildCount() - 1);
        assertTrue(grid instanceof ImageView);
        assertEquals(View.VISIBLE, grid.getVisibility());

        // 5 s self-timer
        View timer5 = popupButton(R.id.camera_menu_timer02_btn);
        timer5.performClick();
        assertEquals(5, UserInfoManager.getInstance(activity).getCameraSettingTimer());
        // The chosen timer button is disabled, so the selected option can't be picked again.
        assertFalse(timer5.isEnabled());
    }

    @Test
    public void shutterTakesPhotoSavesItAndOpensFilterScreen() throws Exception {
        openCamera(cameraIntent());
        popupButton(R.id.camera_menu_timer01_btn).performClick();
        // back closes the menu
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.findViewById(R.id.camera_btn_shutter).performClick();
        // the 2 s self-timer counts down, then the back camera focuses (focus mode auto) and shoots
        Camera camera = openedCamera();
        ImageView countdown = activity.findViewById(R.id.camera_countdown_imageview);
        boolean counted = false;
        // Polls at most 100 times, each time sleeping 50 ms of real time and then draining the
        // looper, so it waits about 5 s at most. "counted" records whether the "1" digit was shown
        // at any step.
        for (int i = 0; i < 100 && !shadowOf(camera).hasRequestedAutoFocus(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            counted |= countdown.getDrawable() != null
                    && shadowOf(countdown.getDrawable()).getCreatedFromResId() == R.drawable.cnt_number01;
        }
        assertTrue(counted);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Reports a successful focus; the loop below then waits for the shot to lead to the filter
        // screen.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Waits up to 100 rounds of 20 ms real sleep plus 100 ms of looper time for the start to
        // be recorded.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // getNextStartedActivity removes the intent it returns, unlike the peek used in the loop
        // above.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        Bitmap square = SourceBitmapHolder.getBitmap();
        // a square of the screen's width
        assertEquals(720, square.getWidth());
        assertEquals(720, square.getHeight());
        // saved in the app's folder and added to the gallery (the save setting is on by default)
        java.util.List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        // The media insert can be recorded after the filter screen has started, so it is polled
        // separately.
        for (int i = 0; i < 100 && inserts.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        }
        // The DATA column holds the saved file's path; a length above 0 shows bytes were written.
        File saved = new File(inserts.get(0).getContentValues().getAsString(android.provider.MediaStore.Images.Media.DATA));
        assertTrue(saved.length() > 0);
        assertEquals(jp.co.solnevan.mtl.cameran.android.util.StorageUtil.getRootDirectoryPath(), saved.getParent());
    }

    /** With the shutter sound off the front camera's shot is the preview's next frame (a grey one here): it is saved and opens the filter screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void silentShotTakesThePreviewFrame() throws Exception {
        openCamera(cameraIntent());
        popupButton(R.id.camera_menu_shutter_sound_off_btn).performClick();
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Switches to the front camera without draining the looper, so openedCamera below must
        // already see the front camera.
        activity.findViewById(R.id.camera_change_imageview).performClick();
        activity.findViewById(R.id.camera_btn_shutter).performClick();
        Camera camera = openedCamera();
        // The frame size follows the opened camera's preview size instead of a fixed value.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The NV21 layout is width×height luma bytes followed by half as many interleaved chroma
        // bytes; for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in every byte means luma 128 and zero chroma once 128 is subtracted, so every pixel
        // decodes to grey with each channel near 128.
        java.util.Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 100 && shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(FilterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap square = SourceBitmapHolder.getBitmap();
        assertEquals(720, square.getWidth());
        // The centre pixel (360, 360) of the 720 square must have green 128 within ±2, which
        // allows for JPEG rounding.
        assertEquals(128, android.graphics.Color.green(square.getPixel(360, 360)), 2);
        assertTrue(new File(shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(android.provider.MediaStore.Images.Media.DATA)).length() > 0);
    }

    /** An image shared to the app opens in the cropper; the square crop is scaled to the screen width and goes on to the filter screen. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void sharedImageIsCroppedSquareAndPassedToFilterScreen() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "shared.jpg");
        // A 1200x800 landscape source, so the crop must both square it and scale it to 720.
        Bitmap source = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        java.io.FileOutputStream out = new java.io.FileOutputStream(picture);
        source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent share = cameraIntent().setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(picture));
        openCamera(share);

        // The camera screen starts the cropper as soon as it opens with a shared stream.
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraCropperActivity.class.getName(), cropIntent.getComponent().getClassName());
        CameraCropperActivity cropper = Robolectric.buildActivity(CameraCropperActivity.class, cropIntent).setup().get();
        // The crop is rotated once, then confirmed.
        cropper.findViewById(R.id.crop_rotate_btn).performClick();
        cropper.findViewById(R.id.crop_ok_btn).performClick();

        Intent next = shadowOf(cropper).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        Bitmap cropped = SourceBitmapHolder.getBitmap();
        assertEquals(720, cropped.getWidth());
        assertEquals(720, cropped.getHeight());
        // the crop is also written to the output file the intent names
        File output = new File(((android.net.Uri) cropIntent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap written = null;
        // The file may still be empty when the filter screen starts, so the test polls until it
        // has bytes and then decodes it.
        for (int i = 0; i < 100 && written == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (output.length() > 0) {
                java.io.FileInputStream in = new java.io.FileInputStream(output);
                written = android.graphics.BitmapFactory.decodeStream(in);
                in.close();
            }
        }
        assertEquals(720, written.getWidth());
        assertEquals(720, written.getHeight());
    }

    /** A shared image opens the cropper once; back from the cropper, the camera shows and the cropper is not opened again. */
    @Test
    public void sharedImageOpensTheCropperOnlyOnce() {
        Intent share = cameraIntent().setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File("/sdcard/shared.jpg")));
        org.robolectric.android.controller.ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, share).setup();
        activity = controller.get();
        // This call removes the cropper intent, so any later non-null result would mean a second
        // start.
        assertEquals(CameraCropperActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A full pause, stop, restart and resume cycle, as when the user comes back from the
        // cropper.
        controller.pause().stop().restart().start().resume();
        // Null means no activity was started at all during the cycle, the cropper included.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The covers above and below split what the square leaves of the screen; the back camera's preview shows through them, the front camera's is pushed down between black covers. */
    @Test
    public void coversFrameTheSquarePreview() {
        openCamera(cameraIntent());
        View top = activity.findViewById(R.id.camera_cover_top_linearlayout);
        View bottom = activity.findViewById(R.id.camera_cover_bottom_linearlayout);
        CameraView cameraView = activity.findViewById(R.id.camera_preview);
        // 1600 - 720 - 162dp (324 px) = 556, half above and half below
        assertEquals(278, top.getLayoutParams().height);
        assertEquals(278, bottom.getLayoutParams().height);
        // With the back camera the preview has no top margin, so it lies under the transparent top
        // cover.
        assertEquals(0, ((RelativeLayout.LayoutParams) cameraView.getLayoutParams()).topMargin);
        assertEquals(activity.getResources().getColor(R.color.camera_cover_color_transparent),
                ((android.graphics.drawable.ColorDrawable) top.getBackground()).getColor());

        activity.findViewById(R.id.camera_change_imageview).performClick();
        // After the switch, the front preview's top margin equals the 278 px top cover, placing it
        // between the covers.
        assertEquals(278, ((RelativeLayout.LayoutParams) cameraView.getLayoutParams()).topMargin);
        assertEquals(android.graphics.Color.BLACK, ((android.graphics.drawable.ColorDrawable) bottom.getBackground()).getColor());
    }

    /** A pinch on the preview zooms the camera; a tap inside the square sets the focus area there and shows the focus frame. */
    @Test
    public void pinchZoomsAndTapFocuses() {
        openCamera(cameraIntent());
        Camera camera = openedCamera();
        Camera.Parameters params = camera.getParameters();
        // Sets zoom support with a maximum of 30, plus one focus area, so both zoom and focus-area
        // calls have a range to work in.
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        shadowOf(params).setMaxNumFocusAreas(1);
        camera.setParameters(params);
        CameraView cameraView = activity.findViewById(R.id.camera_preview);
        View preview = cameraView.getChildAt(0);

        long t = android.os.SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 360, 600, 0));
        // The second finger goes down as pointer index 1, encoded in the action bits, with a span
        // of 100 px.
        preview.dispatchTouchEvent(pinch(t, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // Eight moves spread the fingers from 150 to 500 px, each 20 ms after the last; the
        // assertion below expects this widening pinch to zoom in.
        for (int span = 150; span <= 500; span += 50) {
            preview.dispatchTouchEvent(pinch(t += 20, android.view.MotionEvent.ACTION_MOVE, span));
        }
        preview.dispatchTouchEvent(pinch(t += 20, android.view.MotionEvent.ACTION_POINTER_UP | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500));
        assertTrue(camera.getParameters().getZoom() > 0);

        // The tap is at y 500, which lies between the square's top at 278 px and its bottom at 278
        // + 720 = 998 px.
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(t += 100, t, android.view.MotionEvent.ACTION_DOWN, 360, 500, 0));
        preview.dispatchTouchEvent(android.view.MotionEvent.obtain(t += 50, t, android.view.MotionEvent.ACTION_UP, 360, 500, 0));
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_overlay_view).getVisibility());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    /**
     * Builds a two-finger event centred on (360, 600), with the fingers span px apart
     * horizontally; for example, span 100 puts them at x 310 and 410. The trailing arguments are
     * meta state, button state, x/y precision 1, device id, edge flags, source and flags.
     */
    private static android.view.MotionEvent pinch(long t, int action, int span) {
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = 360 + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = 600;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return android.view.MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

package com.sybevia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    private Activity activity;
    private CameraView cameraView;
    private CameraPreview preview;
    private CameraFocusRangeView focusView;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cameraView = new CameraView(activity);
        focusView = new CameraFocusRangeView(activity);
        activity.setContentView(cameraView, new ViewGroup.LayoutParams(1080, 1920));
        preview = new CameraPreview(activity);
        preview.setOnTouchAutoFocus(true);
        preview.setTouchable(true);
        preview.setFocusRangeView(focusView, 1080, 0, 1920);
        cameraView.setFillParentWidth(true);
        cameraView.setCameraStateListener(new CameraStateListener() {
            @Override public void onCameraOpened() { events.add("opened"); }
            @Override public void onCameraOpenFailed(Exception e) { events.add("failed"); }
            @Override public void onPreviewStarted() { events.add("preview"); }
            @Override public void onCameraReleased() { events.add("released"); }
        });
        cameraView.setPreview(preview);
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The device creates the preview surface: the back camera opens and the preview starts. */
    private Camera createSurface() {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        Camera camera = lastCamera();
        Camera.Parameters params = camera.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        shadowOf(params).setMaxNumFocusAreas(1);
        camera.setParameters(params);
        holder.emitSurfaceChanged(0, 1080, 1920);
        return camera;
    }

    /** The camera the view's helper holds open. */
    private Camera lastCamera() {
        return org.robolectric.util.ReflectionHelpers.getField(cameraView.getCameraHelper(), "camera");
    }

    @Test
    public void surfaceOpensBackCameraSwitchesAndReleases() {
        Camera camera = createSurface();
        assertEquals(0, cameraView.getCameraHelper().getCameraId());
        assertFalse(cameraView.getCameraHelper().isFrontCamera());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals("[opened, preview]", events.toString());

        cameraView.openCamera(1);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(cameraView.getCameraHelper().isFrontCamera());
        assertEquals(90, shadowOf(lastCamera()).getDisplayOrientation());

        Camera front = lastCamera();
        cameraView.releaseCamera();
        assertTrue(shadowOf(front).isReleased());
        assertTrue(cameraView.getCameraHelper().isPaused());
        assertNull(cameraView.getCameraHelper().getPreviewSize());
        assertEquals("[opened, preview, opened, preview, released]", events.toString());
    }

    @Test
    public void pinchZoomsAndTapSetsFocusArea() {
        Camera camera = createSurface();
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(pointer(t, MotionEvent.ACTION_DOWN, 540, 900));
        preview.dispatchTouchEvent(pointers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        for (int span = 150; span <= 500; span += 50) {
            preview.dispatchTouchEvent(pointers(t += 20, MotionEvent.ACTION_MOVE, span));
        }
        preview.dispatchTouchEvent(pointers(t += 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500));
        assertTrue(camera.getParameters().getZoom() > 0);
        assertTrue(camera.getParameters().getZoom() <= 30);

        // a single tap in the middle: one focus area around the centre, focus frame shown, autofocus asked
        preview.dispatchTouchEvent(pointer(t += 100, MotionEvent.ACTION_DOWN, 540, 960));
        preview.dispatchTouchEvent(pointer(t += 50, MotionEvent.ACTION_UP, 540, 960));
        List<Camera.Area> areas = camera.getParameters().getFocusAreas();
        assertEquals(1, areas.size());
        assertTrue(areas.get(0).rect.contains(0, 0));
        assertEquals(1000, areas.get(0).weight);
        assertEquals(View.VISIBLE, focusView.getVisibility());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void shutterTakesPictureAndHandsOverDecodedBitmap() throws InterruptedException {
        Camera camera = createSurface();
        final Bitmap[] taken = new Bitmap[1];
        final List<String> shot = new ArrayList<String>();
        cameraView.takePicture(new PictureListener() {
            @Override public boolean onPictureTaken(Bitmap bitmap) { shot.add("decoded"); taken[0] = bitmap; return true; }
            @Override public void onSilentPictureTaken() { shot.add("shutter"); }
        }, false);
        for (int i = 0; i < 200 && taken[0] == null; i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals("[shutter, decoded]", shot.toString());
        assertFalse(taken[0].isRecycled());
        assertTrue(cameraView.getCameraHelper().isPaused());
    }

    /** Preview size: nearest aspect to the view, short side within the cap, largest; picture size follows its aspect; the preview fills the width at that aspect. */
    @Test
    public void previewAndPictureSizesFollowAspectAndCap() {
        Camera camera = createSurface();
        Camera.Parameters params = camera.getParameters();
        params.set("preview-size-values", "1920x1080,1440x1080,1280x720,640x480");
        params.set("picture-size-values", "4000x3000,3840x2160,1920x1080");
        camera.setParameters(params);

        DefaultCameraHelper helper = (DefaultCameraHelper) cameraView.getCameraHelper();
        helper.setMaxSize(1080);
        helper.setPreviewArea(1080, 1920, 0, 0);
        assertEquals(1920, helper.getPreviewSize().width);
        assertEquals(1080, helper.getPreviewSize().height);
        assertEquals(3840, helper.getPictureSize().width);
        cameraView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1080, preview.getMeasuredWidth());
        assertEquals(1920, preview.getMeasuredHeight());

        helper.setPreviewArea(1080, 1440, 0, 0);
        assertEquals(1440, helper.getPreviewSize().width);
        assertEquals(4000, helper.getPictureSize().width);
        cameraView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1440, preview.getMeasuredHeight());

        helper.setMaxSize(720);
        helper.setPreviewArea(1080, 1920, 0, 0);
        assertEquals(1280, helper.getPreviewSize().width);
        assertEquals(720, helper.getPreviewSize().height);
    }

    private static MotionEvent pointer(long t, int action, float x, float y) {
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    private static MotionEvent pointers(long t, int action, int span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 540 + (i == 0 ? -span / 2f : span / 2f);
            coords[i].y = 900;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}

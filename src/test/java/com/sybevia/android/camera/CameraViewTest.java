/*
 * Drives CameraView and its preview through Robolectric camera and surface shadows. Two fake
 * cameras are registered: back id 0 at 90 degrees and front id 1 at 270 degrees. The view sits in
 * a 1080x1920 activity, and every camera state callback is recorded as a string so the tests can
 * check the order of events. createSurface fires the surface callbacks by hand, which opens the
 * back camera and starts the preview. The tests then check switching and releasing, how preview
 * and picture sizes are chosen, and how a tap becomes a focus area.
 */
package com.sybevia.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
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
    /**
     * JUnit creates a new test instance per test, so each test starts with an empty event log.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // The shadow registers camera info by id; the view is expected to open id 0, the back
        // camera, first.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cameraView = new CameraView(activity);
        focusView = new CameraFocusRangeView(activity);
        // The fixed 1080x1920 size is the area the size-selection and measuring checks below
        // assume.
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
        // The callbacks are copied first, so a callback that adds or removes callbacks does not
        // disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        // surfaceCreated has opened a camera; read it from the helper to adjust its parameters.
        Camera camera = lastCamera();
        Camera.Parameters params = camera.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "30");
        // One focus area must be allowed, otherwise the tap test would find no focus areas to
        // read.
        shadowOf(params).setMaxNumFocusAreas(1);
        camera.setParameters(params);
        // The surface-changed callback with the view's size starts the preview, which logs
        // "preview".
        holder.emitSurfaceChanged(0, 1080, 1920);
        return camera;
    }

    /** The camera the view's helper holds open. */
    private Camera lastCamera() {
        // Reads the helper's private "camera" field by reflection, so renaming that field breaks
        // these tests.
        return org.robolectric.util.ReflectionHelpers.getField(cameraView.getCameraHelper(), "camera");
    }

    @Test
    public void surfaceOpensBackCameraSwitchesAndReleases() {
        Camera camera = createSurface();
        assertEquals(0, cameraView.getCameraHelper().getCameraId());
        assertFalse(cameraView.getCameraHelper().isFrontCamera());
        assertTrue(shadowOf(camera).isPreviewing());
        // The back camera's display orientation equals its sensor orientation of 90.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertEquals("[opened, preview]", events.toString());

        // Switching to id 1 releases the open back camera before opening the front one.
        cameraView.openCamera(1);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(cameraView.getCameraHelper().isFrontCamera());
        // The front sensor reports 270, but with mirroring the display turn is (360 - 270) % 360 =
        // 90.
        assertEquals(90, shadowOf(lastCamera()).getDisplayOrientation());

        Camera front = lastCamera();
        cameraView.releaseCamera();
        assertTrue(shadowOf(front).isReleased());
        // After release, the helper is paused and holds no preview size, and the log ends with a
        // single "released".
        assertTrue(cameraView.getCameraHelper().isPaused());
        assertNull(cameraView.getCameraHelper().getPreviewSize());
        assertEquals("[opened, preview, opened, preview, released]", events.toString());
    }

    /** Preview size: nearest aspect to the view, short side within the cap, largest; picture size follows its aspect; the preview fills the width at that aspect. */
    @Test
    public void previewAndPictureSizesFollowAspectAndCap() {
        Camera camera = createSurface();
        Camera.Parameters params = camera.getParameters();
        // These replace the shadow's default size lists, so the choices below depend only on these
        // values.
        params.set("preview-size-values", "1920x1080,1440x1080,1280x720,640x480");
        params.set("picture-size-values", "4000x3000,3840x2160,1920x1080");
        camera.setParameters(params);

        DefaultCameraHelper helper = (DefaultCameraHelper) cameraView.getCameraHelper();
        helper.setMaxSize(1080);
        helper.setPreviewArea(1080, 1920, 0, 0);
        // The area's aspect is 1920/1080 = 1.78; 1920x1080 and 1280x720 match it, both short sides
        // fit the 1080 cap, and the larger one, 1920x1080, wins.
        assertEquals(1920, helper.getPreviewSize().width);
        assertEquals(1080, helper.getPreviewSize().height);
        // Among picture sizes, 3840x2160 is the one with the preview's 16:9 aspect.
        assertEquals(3840, helper.getPictureSize().width);
        cameraView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The preview fills the width 1080 at 16:9, so its height is 1080 * 1920 / 1080 = 1920.
        assertEquals(1080, preview.getMeasuredWidth());
        assertEquals(1920, preview.getMeasuredHeight());

        helper.setPreviewArea(1080, 1440, 0, 0);
        // An area of 1080x1440 has a 4:3 aspect, so 1440x1080 is chosen and the picture size
        // becomes 4000x3000.
        assertEquals(1440, helper.getPreviewSize().width);
        assertEquals(4000, helper.getPictureSize().width);
        cameraView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // At 4:3 across the full width, 1080 * 1440 / 1080 = 1440.
        assertEquals(1440, preview.getMeasuredHeight());

        helper.setMaxSize(720);
        helper.setPreviewArea(1080, 1920, 0, 0);
        // With a 720 cap, 1920x1080 is excluded because its short side is 1080, which leaves
        // 1280x720.
        assertEquals(1280, helper.getPreviewSize().width);
        assertEquals(720, helper.getPreviewSize().height);
    }

    /** A tap focuses where it lands, turned by the camera rotation, which is in degrees. */
    @Test
    public void tapFocusAreaFollowsRotationInDegrees() {
        Camera camera = createSurface();
        cameraView.getCameraHelper().setRotation(90);
        // Laying out the preview gives it the 1080x1920 size that maps view coordinates to camera
        // coordinates.
        preview.layout(0, 0, 1080, 1920);
        // (810, 480) is (500, -500) in camera space; turned by -90 degrees it is (-500, -500)
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 810, 480, 0);
        // The camera space runs from -1000 to 1000: 810 / 1080 * 2000 - 1000 = 500 and 480 / 1920
        // * 2000 - 1000 = -500.
        preview.focusAt(tap);
        tap.recycle();
        // The focus area is a 20 x 20 square centred on the turned point (-500, -500).
        assertEquals(new Rect(-510, -510, -490, -490), camera.getParameters().getFocusAreas().get(0).rect);
    }
}

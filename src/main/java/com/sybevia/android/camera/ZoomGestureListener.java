/*
 * Turns pinch gestures into camera zoom steps, measured from the zoom value the camera had when
 * the pinch began. Each 0.1 change in scale factor moves the zoom by one step. Results are kept
 * between 0 and the helper's maximum, and each event ends with a setZoom call.
 */
package com.sybevia.android.camera;

import android.view.ScaleGestureDetector;

/**
 * ズームを制御するリスナー
 */
class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final CameraPreview preview;
    private final float scaleStep;

    ZoomGestureListener(CameraPreview preview) {
        super();
        this.preview = preview;
        // One zoom step per 0.1 of scale-factor change.
        scaleStep = 0.1f;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        //拡大
        if (detector.getScaleFactor() > 1) {
            // Example: zoomStart 5 and factor 1.35 give (int)(0.35/0.1) = 3, so zoom becomes 8,
            // then is capped at getMaxZoom.
            preview.zoom = (int) ((detector.getScaleFactor() - 1) / scaleStep) + preview.zoomStart; //移動量が少ないほど拡大率も少なく

            //最大値
            if (preview.zoom > preview.cameraHelper.getMaxZoom()) {
                preview.zoom = preview.cameraHelper.getMaxZoom();
            }
        }
        //縮小
        else if (detector.getScaleFactor() < 1) {
            // Example: zoomStart 5 and factor 0.75 give (int)(0.25/0.1) = 2, so zoom becomes 3; it
            // never drops below 0.
            preview.zoom = preview.zoomStart - (int) ((1 - detector.getScaleFactor()) / scaleStep); //移動量が少ないほど縮小率も少なく

            //最小値
            if (preview.zoom < 0) {
                preview.zoom = 0;
            }
        }
        // With a factor of exactly 1 the zoom is unchanged, but setZoom is still called.
        preview.cameraHelper.setZoom(preview.zoom);
        // The base class returns false, so the detector never counts an event as handled and keeps
        // measuring the factor from the gesture's start; that is why the offset is taken from
        // zoomStart.
        return super.onScale(detector);
    }


    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Both the current zoom and the baseline are reset from the camera at the start of each
        // pinch.
        preview.zoom = preview.cameraHelper.getZoom();
        preview.zoomStart = preview.zoom;
        return super.onScaleBegin(detector);
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
    }

}

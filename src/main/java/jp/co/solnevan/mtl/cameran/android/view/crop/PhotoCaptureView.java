/*
 * Displays an image in its base view's square frame and draws that frame as a white stroke with
 * rounded joins.
 */
package jp.co.solnevan.mtl.cameran.android.view.crop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import jp.co.solnevan.mtl.cameran.android.R;

public class PhotoCaptureView extends jp.co.solnevan.mtl.cameran.common.android.view.SquareFrameImageView {

    public PhotoCaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PhotoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoCaptureView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        mSquareRectPaint.setColor(Color.WHITE);
        mSquareRectPaint.setStyle(Paint.Style.STROKE);
        mSquareRectPaint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke width is read from a dimension resource as whole pixels, so it follows screen
        // density.
        mSquareRectPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.crop_photo_rect_width));
    }

}

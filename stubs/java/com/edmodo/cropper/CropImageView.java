// Stand-in for the edmodo Cropper (UI library, no served jar): a small working replacement on
// ImageView, with the members named as the app calls them: a(Bitmap, ExifInterface) sets the
// picture (turned upright by its EXIF orientation), a(int) turns it by degrees, a(int, int) sets
// the crop's aspect ratio, a() lets go of the picture. The crop window is the largest window of
// the ratio centred on the picture, and it can be moved by dragging; getCroppedImage() cuts it out.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows the picture fitted inside the view and keeps a crop window in the picture's pixels. The
 * window is the whole picture, or with a fixed aspect ratio the largest centred window of that
 * ratio, and it is reset whenever the picture, the ratio or the fixed flag changes. A drag moves
 * the window by the finger's distance divided by the display scale, clamped to the picture. onDraw
 * maps the window back to view coordinates to draw its border.
 */
public class CropImageView extends ImageView {
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    private final Paint borderPaint = new Paint();
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private int guidelines = GUIDELINES_ON_TOUCH;
    /** The crop window in the picture's pixels. */
    private final Rect crop = new Rect();
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCrop();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Sets the crop window's aspect ratio. */
    public void a(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCrop();
    }

    /** Sets the picture, turned upright by the EXIF orientation when there is one. */
    public void a(Bitmap source, ExifInterface exif) {
        int degrees = 0;
        if (exif != null) {
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: break;
            }
        }
        setPicture(degrees == 0 || source == null ? source : rotated(source, degrees));
    }

    /** Turns the picture clockwise by degrees. */
    public void a(int degrees) {
        if (bitmap != null) {
            setPicture(rotated(bitmap, degrees));
        }
    }

    /** Lets go of the picture. */
    public void a() {
        setImageBitmap(null);
        bitmap = null;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || crop.isEmpty()) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    private static Bitmap rotated(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private void setPicture(Bitmap picture) {
        bitmap = picture;
        setImageBitmap(picture);
        resetCrop();
    }

    private void resetCrop() {
        if (bitmap == null) {
            crop.setEmpty();
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (!fixedAspectRatio) {
            crop.set(0, 0, w, h);
        } else if ((long) w * aspectY > (long) h * aspectX) {
            int cw = (int) ((long) h * aspectX / aspectY);
            crop.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
        } else {
            int ch = (int) ((long) w * aspectY / aspectX);
            crop.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
        }
        invalidate();
    }

    private float scale() {
        return bitmap == null ? 1f : Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float s = scale();
                int dx = (int) ((event.getX() - lastX) / s);
                int dy = (int) ((event.getY() - lastY) / s);
                dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx));
                dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy));
                crop.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || crop.isEmpty() || guidelines == GUIDELINES_OFF) {
            return;
        }
        float s = scale();
        float left = (getWidth() - bitmap.getWidth() * s) / 2;
        float top = (getHeight() - bitmap.getHeight() * s) / 2;
        RectF r = new RectF(left + crop.left * s, top + crop.top * s, left + crop.right * s, top + crop.bottom * s);
        canvas.drawRect(r, borderPaint);
        // Guidelines are drawn only for GUIDELINES_ON, so with GUIDELINES_ON_TOUCH this stub never
        // draws them, while the edmodo cropper shows them during a touch.
        if (guidelines == GUIDELINES_ON) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, borderPaint);
                canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, borderPaint);
            }
        }
    }
}

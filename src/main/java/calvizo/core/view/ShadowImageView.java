/*
 * Draws an image with a rectangular drop shadow behind it, reserving shadowWidth extra pixels of
 * right and bottom padding so the shadow fits inside the view. The constructor reads the shadow
 * settings from styled attributes or name lookups, then widens the padding. onMeasure sizes the
 * view from the cached drawable's intrinsic size plus that padding, keeps the aspect ratio when
 * adjustViewBounds is on, and lazily builds the shadow Paint through initShadow. onDraw depends on
 * that paint and on the cached padding, painting the shadow rectangle in unscaled pixels before
 * drawing the drawable at the image matrix's scale.
 */
package calvizo.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Method;

import calvizo.core.StyleableIds;
import calvizo.core.http.AttributeResolver;

/**
 * 图片显示控件，支持显示阴影
 */
@TargetApi(4)
public class ShadowImageView extends ImageView {
    /**
     * Built once by initShadow with the shadow settings current at the first measure; later setter
     * calls do not change an existing paint unless setShadowPaint replaces it.
     */
    Paint shadowPaint;
    /**
     * Last drawable passed to setImageDrawable; onMeasure and onDraw work from it and from the
     * intrinsic sizes below, which are captured only when a different non-null drawable arrives.
     */
    Drawable drawable;
    int intrinsicWidth;
    int intrinsicHeight;
    Matrix imageMatrix;
    /**
     * Cached padding; after applyShadowPadding or initShadow, the right and bottom values already
     * include shadowWidth.
     */
    int paddingTop;
    int paddingLeft;
    /** 右边内边距 */
    int paddingRight;
    /** 底部内边距 */
    int paddingBottom;
    /**
     * Mirrors the flag given to setAdjustViewBounds so onMeasure can decide which axes may resize.
     */
    boolean adjustViewBounds;
    /** 存放阴影区域的宽度 */
    int shadowWidth = 15;
    /** 设置阴影颜色 */
    int shadowColor = -16777216;
    /** 设置阴影半径 */
    float shadowRadius = 6.0f;
    /** 设置阴影水平方向的偏移 */
    float shadowDx = 10.0f;
    /** 设置阴影垂直方向的偏移 */
    float shadowDy = 10.0f;
    /**
     * Always Integer.MAX_VALUE, so the max argument of clampToSpec never limits a size.
     */
    private final int maxWidth;
    private final int maxHeight;
    /**
     * True when the app targets API 17 or lower; onMeasure then skips re-clamping a size
     * recomputed from the aspect ratio.
     */
    boolean legacyPadding;
    /**
     * Reused by onDraw to swap scale factors on the canvas without allocating a matrix per frame.
     */
    private Matrix drawMatrix;

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.maxWidth = Integer.MAX_VALUE;
        this.maxHeight = Integer.MAX_VALUE;
        // Shadow settings must be read before the padding is applied, because the added padding
        // equals shadowWidth.
        setShadowParams(attrs);
        applyShadowPadding();
        this.legacyPadding = context.getApplicationInfo().targetSdkVersion <= 17;
        this.drawMatrix = new Matrix();
    }

    @Override // android.widget.ImageView
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
        this.adjustViewBounds = adjustViewBounds;
    }

    @Override // android.widget.ImageView
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override // android.widget.ImageView
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Sizes are refreshed only for a new drawable; passing null keeps the old sizes, but
        // onDraw then draws nothing and onMeasure resets them to -1.
        if (this.drawable != drawable) {
            this.drawable = drawable;
            if (this.drawable != null) {
                this.intrinsicHeight = this.drawable.getIntrinsicHeight();
                this.intrinsicWidth = this.drawable.getIntrinsicWidth();
            }
        }
    }

    /**
     * Reads each of the five settings from StyleableIds indexes 0 to 4 when present. Otherwise it
     * looks the attribute up by name through AttributeResolver with -1 as the missing value, which
     * the setters ignore, so the field defaults stay. Null attrs change nothing.
     */
    protected void setShadowParams(AttributeSet attrs) {
        TypedArray array = null;
        Resources resources = getResources();
        if (attrs != null) {
            try {
                array = getContext().obtainStyledAttributes(attrs, StyleableIds.ShadowImageView);
                if (array.hasValue(0)) {
                    this.shadowWidth = array.getDimensionPixelSize(0, 15);
                } else {
                    setShadowWidth(AttributeResolver.getIntAttr(resources, attrs, null, "shadowWidth", -1));
                }
                if (array.hasValue(1)) {
                    this.shadowColor = array.getInt(1, -16777216);
                } else {
                    setShadowColor(AttributeResolver.getIntAttr(resources, attrs, null, "shadowColor", -1));
                }
                if (array.hasValue(2)) {
                    this.shadowRadius = array.getDimension(2, 6.0f);
                } else {
                    setShadowRadius(AttributeResolver.getFloatAttr(resources, attrs, null, "shadowRadius", -1.0f));
                }
                if (array.hasValue(3)) {
                    this.shadowDx = array.getDimension(3, 10.0f);
                } else {
                    setShadowDx(AttributeResolver.getFloatAttr(resources, attrs, null, "shadowDx", -1.0f));
                }
                if (array.hasValue(4)) {
                    this.shadowDy = array.getDimension(4, 10.0f);
                } else {
                    setShadowDy(AttributeResolver.getFloatAttr(resources, attrs, null, "shadowDy", -1.0f));
                }
            } finally {
                if (array != null) {
                    array.recycle();
                }
            }
        }
    }

    /**
     * Creates the shadow paint only on the first call, but re-reads the padding on every call.
     */
    protected void initShadow() {
        if (this.shadowPaint == null) {
            this.shadowPaint = new Paint();
            // Reflection lets the class target API 4 while switching to a software layer (type 1)
            // on API 11 and later, where setLayerType exists; a failure is logged and the paint
            // still gets its shadow layer.
            if (Build.VERSION.SDK_INT >= 11) {
                try {
                    Method method = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
                    method.invoke(this, 1, null);
                } catch (Exception e) {
                    Log.w("r2core", "Failed to create an instance: " + e.getMessage());
                }
            }
            this.shadowPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
        }
        // The right and bottom values read back already contain shadowWidth, because
        // applyShadowPadding pushed it into the view's padding.
        this.paddingTop = getPaddingTop();
        this.paddingLeft = getPaddingLeft();
        this.paddingRight = getPaddingRight();
        this.paddingBottom = getPaddingBottom();
    }

    /**
     * Example: padding 8 on every side with shadowWidth 15 becomes view padding 8, 8, 23, 23, and
     * the cached fields end up matching. The padding uses the shadowWidth current when this runs.
     */
    protected void applyShadowPadding() {
        this.paddingTop = getPaddingTop();
        this.paddingLeft = getPaddingLeft();
        this.paddingRight = getPaddingRight();
        this.paddingBottom = getPaddingBottom();
        super.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight + this.shadowWidth, this.paddingBottom + this.shadowWidth);
        this.paddingRight += this.shadowWidth;
        this.paddingBottom += this.shadowWidth;
    }

    /**
     * -1 means not set, so passing -1 leaves the value unchanged; the width, radius, dx and dy
     * setters follow the same rule.
     */
    public void setShadowColor(int shadowColor) {
        if (shadowColor != -1) {
            this.shadowColor = shadowColor;
        }
    }

    public void setShadowWidth(int shadowWidth) {
        if (shadowWidth != -1) {
            this.shadowWidth = shadowWidth;
        }
    }

    public void setShadowRadius(float shadowRadius) {
        if (shadowRadius != -1.0f) {
            this.shadowRadius = shadowRadius;
        }
    }

    public void setShadowDx(float shadowDx) {
        if (shadowDx != -1.0f) {
            this.shadowDx = shadowDx;
        }
    }

    public void setShadowDy(float shadowDy) {
        if (shadowDy != -1.0f) {
            this.shadowDy = shadowDy;
        }
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public int getShadowWidth() {
        return this.shadowWidth;
    }

    public float getShadowRadius() {
        return this.shadowRadius;
    }

    public float getShadowDx() {
        return this.shadowDx;
    }

    public float getShadowDy() {
        return this.shadowDy;
    }

    public Paint getShadowPaint() {
        return this.shadowPaint;
    }

    public void setShadowPaint(Paint shadowPaint) {
        this.shadowPaint = shadowPaint;
    }

    @Override // android.widget.ImageView, android.view.View
    protected void onDraw(Canvas canvas) {
        int prevSaveCount;
        // A drawable with zero intrinsic width or height is not drawn at all, shadow included.
        if (this.drawable != null && this.intrinsicWidth != 0 && this.intrinsicHeight != 0) {
            this.imageMatrix = getImageMatrix();
            // Fast path: with no image matrix and no top or left padding, the drawable is drawn
            // directly with no shadow.
            if (this.imageMatrix == null && this.paddingTop == 0 && this.paddingLeft == 0) {
                this.drawable.draw(canvas);
                return;
            }
            prevSaveCount = canvas.getSaveCount();
            canvas.save();
            // Translating into the padded content area first makes the image matrix apply from
            // that corner.
            canvas.translate(this.paddingLeft, this.paddingTop);
            float sx = 0.0f;
            float sy = 0.0f;
            float[] values = new float[9];
            if (this.imageMatrix != null) {
                canvas.concat(this.imageMatrix);
            }
            // Entries 0 and 4 of the combined matrix are its x and y scale factors.
            canvas.getMatrix().getValues(values);
            sx = values[0];
            sy = values[4];
            Rect bounds = this.drawable.copyBounds();
            if (!bounds.isEmpty()) {
                // Example: a 200 by 100 drawable at scale 0.5 gives a 100 by 50 shadow rectangle.
                float bw = this.drawable.getIntrinsicWidth() * sx;
                float bh = this.drawable.getIntrinsicHeight() * sy;
                // When not scaled down, the shadow covers the whole measured area minus the shadow width
                if (!(sx < 1.0d)) {
                    // Example: at scale 1 with a measured width of 300 and shadowWidth 15, the
                    // rectangle is 285 wide.
                    bw = (getMeasuredWidth() - this.shadowWidth) * 1.0f;
                }
                if (!(sy < 1.0d)) {
                    bh = (getMeasuredHeight() - this.shadowWidth) * 1.0f;
                }
                canvas.getMatrix().getValues(values);
                // Scale is forced to 1 while the translation stays, so the rectangle is sized in
                // screen pixels rather than drawable units.
                values[0] = 1.0f;
                values[4] = 1.0f;
                this.drawMatrix.setValues(values);
                canvas.setMatrix(this.drawMatrix);
                // The shadow paint draws the rectangle plus its blurred shadow, offset by shadowDx
                // and shadowDy, starting at the drawable's top-left bound.
                canvas.drawRect(bounds.left, bounds.top, bounds.left + bw, bounds.top + bh, this.shadowPaint);
                canvas.getMatrix().getValues(values);
            }
            // Restores the scales read earlier so the drawable draws at the image matrix's size on
            // top of the shadow.
            values[0] = sx;
            values[4] = sy;
            this.drawMatrix.setValues(values);
            canvas.setMatrix(this.drawMatrix);
            this.drawable.draw(canvas);
            // Undoes the translation and every matrix change made since the save.
            canvas.restoreToCount(prevSaveCount);
        }
    }

    /**
     * Resolves a desired size against a MeasureSpec: AT_MOST caps it at the spec size and sets
     * MEASURED_STATE_TOO_SMALL when capped, EXACTLY takes the spec size, and UNSPECIFIED keeps the
     * desired size. Example: desired 300 against AT_MOST 200 gives 200 with the too-small bit.
     */
    public static int measureDimension(int desiredSize, int measureSpec, int childMeasuredState) {
        int result = desiredSize;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case -2147483648:
                if (specSize < desiredSize) {
                    result = specSize | 16777216;
                    break;
                }
                break;
            case 1073741824:
                result = specSize;
                break;
        }
        // Merges the state bits from the top byte of childMeasuredState into the result.
        return (-16777216 & childMeasuredState) | result;
    }

    @Override // android.widget.ImageView, android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;
        float desiredAspect;
        float actualWidth;
        int desiredWidth;
        int desiredHeight;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        boolean resizeWidth = false;
        boolean resizeHeight = false;
        // With no drawable, the content size is zero and the intrinsic sizes become -1, so the
        // view measures to its padding or its suggested minimum.
        if (this.drawable == null) {
            this.intrinsicWidth = -1;
            this.intrinsicHeight = -1;
            w = 0;
            h = 0;
            desiredAspect = 0.0f;
        } else {
            w = this.intrinsicWidth;
            h = this.intrinsicHeight;
            // Sizes are raised to at least 1 so the aspect ratio never divides by zero.
            if (w <= 0) {
                w = 1;
            }
            if (h <= 0) {
                h = 1;
            }
            if (this.adjustViewBounds) {
                // Only axes whose spec is not EXACTLY may be resized to keep the aspect ratio.
                resizeWidth = widthMode != 1073741824;
                resizeHeight = heightMode != 1073741824;
                desiredAspect = (float) w / h;
            } else {
                desiredAspect = 0.0f;
            }
        }
        // These are cached values, which initShadow refreshes only at the end of this method, so a
        // setPadding change is first used on the next measure pass.
        int pleft = this.paddingLeft;
        int pright = this.paddingRight;
        int ptop = this.paddingTop;
        int pbottom = this.paddingBottom;
        int widthSize;
        int heightSize;
        if (resizeWidth || resizeHeight) {
            desiredWidth = w + pleft + pright;
            desiredHeight = h + ptop + pbottom;
            widthSize = clampToSpec(desiredWidth, this.maxWidth, widthMeasureSpec);
            heightSize = clampToSpec(desiredHeight, this.maxHeight, heightMeasureSpec);
            if (desiredAspect != 0.0f) {
                actualWidth = (widthSize - pleft) - pright;
                float actualHeight = (heightSize - ptop) - pbottom;
                // The aspect is corrected only when the content ratio differs from the drawable's
                // by more than 1e-7.
                if (Math.abs((actualWidth / actualHeight) - desiredAspect) > 1.0E-7d) {
                    boolean done = false;
                    if (resizeWidth) {
                        // Example: a 200 by 100 drawable (aspect 2) with 15 right padding and
                        // EXACTLY 80 height leaves 65 of content height, so newWidth is 130 + 15 =
                        // 145. That fits the 215 already allowed, so it is taken.
                        int newWidth = ((int) (actualHeight * desiredAspect)) + pleft + pright;
                        if (!resizeHeight && !this.legacyPadding) {
                            newWidth = clampToSpec(newWidth, this.maxWidth, widthMeasureSpec);
                        }
                        if (newWidth <= widthSize) {
                            widthSize = newWidth;
                            done = true;
                        }
                    }
                    // Falls back to deriving the height from the width when the width could not
                    // shrink enough or may not resize.
                    if (!done && resizeHeight) {
                        int newHeight = ((int) (actualWidth / desiredAspect)) + ptop + pbottom;
                        if (!resizeWidth && !this.legacyPadding) {
                            newHeight = clampToSpec(newHeight, this.maxHeight, heightMeasureSpec);
                        }
                        heightSize = newHeight;
                    }
                }
            }
        } else {
            // Without aspect resizing, each axis is content plus padding, at least the suggested
            // minimum, then resolved against its spec.
            widthSize = Math.max(w + pleft + pright, getSuggestedMinimumWidth());
            heightSize = Math.max(h + ptop + pbottom, getSuggestedMinimumHeight());
            widthSize = measureDimension(widthSize, widthMeasureSpec, 0);
            heightSize = measureDimension(heightSize, heightMeasureSpec, 0);
        }
        // The shadow paint first exists after this call, so onDraw needs at least one measure
        // pass.
        initShadow();
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * UNSPECIFIED caps the size only by max, EXACTLY returns the spec size, and AT_MOST takes the
     * smallest of size, spec size and max.
     */
    private int clampToSpec(int size, int max, int measureSpec) {
        int spec = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (spec) {
            case 0:
                return Math.min(size, max);
            case 1073741824:
                return specSize;
            case Integer.MIN_VALUE:
                return Math.min(Math.min(size, specSize), max);
            default:
                return size;
        }
    }
}

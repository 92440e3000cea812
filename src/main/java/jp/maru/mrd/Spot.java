/*
 * A custom Android view that shows a loaded page source as a centred square tile, optionally
 * animated through its pages, with a corner information mark and a translucent overlay while
 * pressed. A ContentLoader given to setLoader is registered only while the view is attached and
 * visible. The loader reports back through onContentReceived, onLoadFailed or onLoadAborted, which
 * notify an optional ContentListener and then call setContent to reset frame and timers, rebuild
 * the alpha cache and redraw. onLayout fits the square into the view, and updateLayoutRects
 * derives the mark, banner and info rectangles from it; onDraw and onTouchEvent both read these
 * rectangles. Releasing a touch on the tile starts a new load; on the mark it shows the banner for
 * three seconds, and releasing on the banner calls the loader's open.
 */
package jp.maru.mrd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The view that represents content.
 */
public class Spot extends View {

    /**
     * Text alignment used to draw the title and the information mark.
     * <p>
     * This is the same value with {@link android.graphics.Paint.Align#CENTER}.
     * </p>
     */
    public static final Paint.Align textAlignCenter = Paint.Align.CENTER;
    /**
     * Shared by every Spot instance; setAttached adds a spot when it becomes visible and removes
     * it when it stops being visible.
     */
    private static SpotTracker spotTracker = new SpotTracker();
    // the string positions
    private int titleX = 100;
    /**
     * Despite the names, titleX and titleY place the small information glyph in onDraw;
     * updateLayoutRects sets them to the bottom-right corner of bounds.
     */
    private int titleY = 100;
    /**
     * Left edge and baseline of the banner text, kept in step with adRect by updateLayoutRects.
     */
    private int infoX = 100;
    private int infoY = 100;
    /**
     * Centre and baseline of the enlarged glyph drawn while the mark is held down.
     */
    private int infoCenterX = 57;
    private int infoCenterY = 57;
    // paint objects
    private Paint titlePaint = new Paint();
    private Paint titleShadowPaint = new Paint();
    private Paint infoPaint = new Paint();
    private Paint adPaint = new Paint();
    private Paint infoLargePaint = new Paint();
    // graphical rects
    private Rect bounds = new Rect(0, 0, 114, 114);
    private Rect layoutBounds = new Rect(0, 0, 114, 114);
    private Path paperPath = new Path();
    private Path markPath = new Path();
    private Path adPath = new Path();
    private Path infoPath = new Path();
    /**
     * The field is final, but onDraw changes its right and bottom edges to the current page's
     * size. renderComposite also uses it as the destination of the corner shadow.
     */
    private final Rect sourceRect = new Rect(0, 0, 114, 114);
    private Rect markRect = new Rect(0, 0, 114, 114);
    /**
     * Strip along the bottom of bounds where the banner is drawn and where touches arm adPressed.
     */
    private Rect adRect = new Rect(0, 100, 114, 114);
    private Rect infoRect = new Rect(57, 57, 114, 114);
    /**
     * These three bitmaps are built once in the constructor at 114 dp square; the gloss bitmap is
     * rebuilt by setPaperRollupColor.
     */
    private Bitmap shadowBitmap;
    private Bitmap glossBitmap;
    private Bitmap cornerShadowBitmap;
    // animation states
    private boolean pressed = false;
    private boolean attached = false;
    private boolean markPressed = false;
    private boolean adPressed = false;
    // switches
    private boolean showTitleShadow = true;
    // params
    private float blurRadius = 2.0f;
    /**
     * Smaller of width/114 and height/114 from onLayout; it stays 0 until the first changed layout
     * and sizes the diagonal title.
     */
    private float scale;
    private boolean shouldDrawAnimation = true;
    private boolean shouldUseInformationMark = true;
    private int frameIndex = 0;
    /**
     * startTime is the origin passed to frameIndexAt. A nonzero adStartTime means the banner is
     * showing: it is set by setContent and by a mark release, and updateFrame resets it to 0 after
     * 3000 ms.
     */
    private long startTime = 0;
    private long adStartTime = 0;
    // the contents
    private PageSource content;
    private Paint paperPaint = new Paint();
    private Paint rollupPaint;
    private Paint rollupGlossPaint = new Paint();
    private Paint markFillPaint;
    private Paint titleFillPaint = new Paint();
    private Paint cornerPaint = new Paint();
    private Path glossPath = new Path();
    private Path cornerPath = new Path();
    private Rect shadowDest = new Rect(20, 20, 120, 120);
    private Resources resources;
    private ContentLoader loader;
    private Canvas bufferCanvas = new Canvas();
    private float density = 1.0f;
    private ContentListener contentListener = null;
    /**
     * Transfer modes that renderComposite sets on bitmapPaint and resets afterwards.
     */
    private final PorterDuffXfermode dstOverMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    private final PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    /**
     * About 0.672. With a 114-pixel tile the diagonal title baseline sits 76.6 pixels along the
     * rotated axis, which is roughly 54 pixels right and 54 down from the tile's top-left corner.
     */
    private static final float diagonalScale = (float) (Math.sqrt(2.0) / 2.0f * 0.95f);
    /**
     * Scratch bitmap that renderComposite redraws on every diagonal frame, so one allocation
     * serves all draws.
     */
    private Bitmap compositeBitmap;
    /**
     * Fifteen slots holding alpha masks of up to the first 15 pages; they are filled contiguously
     * from index 0.
     */
    private AtomicReferenceArray<Bitmap> pageCache;
    private Paint shadowPaint = null;
    private Paint bitmapPaint = null;

    public Spot(Context context) {
        this(context, null);
    }

    public Spot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density converts dp sizes to pixels; at density 2 the title text is 20 pixels.
        resources = context.getResources();
        density = resources.getDisplayMetrics().density;

        titlePaint.setTextAlign(textAlignCenter);
        titlePaint.setTextSize(10 * density);
        titlePaint.setAntiAlias(true);
        titlePaint.setFilterBitmap(true);
        titlePaint.setARGB(0xFF, 0, 0, 0);
        titlePaint.setFakeBoldText(true);

        infoPaint.setTextAlign(textAlignCenter);
        infoPaint.setTextSize(11 * density);
        infoPaint.setAntiAlias(true);
        infoPaint.setFilterBitmap(true);
        infoPaint.setARGB(0xFF, 0, 0, 0xFF);
        infoPaint.setFakeBoldText(true);

        adPaint.setTextAlign(Paint.Align.LEFT);
        adPaint.setTextSize(10 * density);
        adPaint.setAntiAlias(true);
        adPaint.setFilterBitmap(true);
        adPaint.setARGB(0xFF, 0, 0, 0xFF);
        adPaint.setFakeBoldText(true);

        infoLargePaint.setTextAlign(textAlignCenter);
        infoLargePaint.setTextSize(90 * density);
        infoLargePaint.setAntiAlias(true);
        infoLargePaint.setFilterBitmap(true);
        infoLargePaint.setARGB(0xFF, 0, 0, 0xFF);
        infoLargePaint.setFakeBoldText(true);

        // Copies titlePaint after it is configured, so the shadow shares its alignment, size and
        // bold setting before the colour and shadow layer are overridden.
        titleShadowPaint = new Paint(titlePaint);
        titleShadowPaint.setColor(0x8A000000);
        titleShadowPaint.setShadowLayer(2, 2, 2, 0x8A000000);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
        // The multiply colour has zero RGB, so every pixel's RGB becomes 1,1,1 while its alpha is
        // kept, leaving a near-black mask.
        shadowPaint.setColorFilter(new LightingColorFilter(0xFF000000, 0x00010101));

        rollupPaint = new Paint();
        rollupPaint.setColor(0x88FFFFFF);
        markFillPaint = new Paint();
        markFillPaint.setColor(0xCCFFFFFF);

        paperPaint.setColor(0xFFFFFFFF);
        paperPaint.setAntiAlias(true);
        paperPaint.setStyle(Paint.Style.FILL);
        paperPaint.setFilterBitmap(true);

        // Copies paperPaint before buildGloss gives it a shader, so the gloss keeps anti-aliasing
        // and fill style.
        rollupGlossPaint.set(paperPaint);

        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setFilterBitmap(true);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setColor(Color.rgb(0xaa, 0xaa, 0x99));

        titleFillPaint.set(titlePaint);

        // At density 1.5 this is 171 by 171 pixels.
        compositeBitmap = Bitmap.createBitmap((int) (114 * density), (int) (114 * density),
                                              Bitmap.Config.ARGB_8888);

        // These builders must run after density and the paints are set, because they read density,
        // paperPaint, rollupGlossPaint and cornerPaint.
        buildShadowBitmaps();
        buildGloss();
        buildCornerShadow();

        // Gives the mark and banner geometry values from the default bounds before any layout
        // pass.
        updateLayoutRects();

        Bitmap[] bitmaps = new Bitmap[15];
        pageCache = new AtomicReferenceArray<Bitmap>(bitmaps);
    }

    /**
     * Fills the lower-right triangle below the anti-diagonal with a gradient along the main
     * diagonal. Stop 0.5 lies on the anti-diagonal, so the triangle starts black at its long edge
     * and reaches grey-beige by 60%.
     */
    private void buildCornerShadow() {
        float[] stops;
        int[] colors;

        stops = new float[]{0.5f, 0.6f, 1f};
        colors = new int[]{0xFF000000, 0xFFAAAA99, 0xFFAAAA99};
        LinearGradient glossShader =
                new LinearGradient(0, 0, 114 * density, 114 * density, colors, stops, Shader.TileMode.CLAMP);

        cornerShadowBitmap = Bitmap.createBitmap((int) (density * 114), (int) (density * 114),
                                                 Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cornerShadowBitmap);
        cornerPath.moveTo(0, density * 114);
        cornerPath.lineTo(114 * density, 114 * density);
        cornerPath.lineTo(114 * density, 0);
        cornerPath.close();

        cornerPaint.setShader(glossShader);
        canvas.drawPath(cornerPath, cornerPaint);
    }

    /**
     * Draws a curved region from the bottom-left corner through (20,20) dp to the top-right
     * corner. It fills the region with paperPaint's colour first and lays the white-to-dark
     * diagonal gradient over it, so the paper colour tints the gloss.
     */
    private void buildGloss() {
        float[] stops;
        int[] colors;

        stops = new float[]{0.08f, 0.1f, 0.3f, 0.6f};
        colors = new int[]{0x33FFFFFF, 0x8cFFFFFF, 0x8CFFFFFF, 0xB4000000};
        LinearGradient glossShader =
                new LinearGradient(0, 0, 114 * density, 0.98f * (density * 114), colors, stops, Shader.TileMode.CLAMP);

        glossBitmap = Bitmap.createBitmap((int) (density * 114), (int) (density * 114), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(glossBitmap);
        rollupGlossPaint.setShader(glossShader);

        glossPath.moveTo(0, density * 114);
        glossPath.cubicTo(17 * density, 100 * density, 19 * density, 20 * density, 20 * density, 20 * density);
        glossPath.cubicTo(35 * density, 22 * density, 97 * density, 20 * density, 114 * density, 0);
        glossPath.close();
        canvas.drawPath(glossPath, paperPaint);
        canvas.drawPath(glossPath, rollupGlossPaint);
    }

    /**
     * Paints three gradients into one mask. A left strip (from 45% height down, 19% wide) fades
     * rightwards, and a top strip (from 45% across, 19% tall) fades downwards. The whole square
     * then gets a diagonal fade that is opaque to 30% and transparent beyond 45%. At size 114 the
     * left strip spans x 0 to 21.7 and y 51.3 to 114.
     */
    private void buildShadowBitmaps() {
        int size = (int) (114 * density);

        shadowBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        float[] stops;
        int[] colors;

        // Makes the new bitmap transparent so that only the three gradients add coverage.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        Path path = new Path();
        path.addRect(0, size * 0.45f, size * 0.19f, size, Path.Direction.CW);
        path.close();
        stops = new float[]{0.0f, 0.2f, 1f};
        colors = new int[]{0xFF000000, 0xFF000000, 0x00000000};

        drawGradientPath(0, 0.45f * size, 0.19f * size, 0.45f * size, stops, colors, paint, canvas, path);

        path.reset();
        path.addRect(size * 0.45f, 0, size, 0.19f * size, Path.Direction.CW);
        path.close();
        stops = new float[]{0.00f, 0.2f, 1f};
        colors = new int[]{0xFF000000, 0xFF000000, 0x00000000};

        drawGradientPath(0.45f * size, 0, 0.45f * size, 0.19f * size, stops, colors, paint, canvas, path);

        path.reset();
        path.moveTo(0, size);
        path.lineTo(size, size);
        path.lineTo(size, 0);
        path.lineTo(0, 0);
        path.close();
        stops = new float[]{0.00f, 0.30f, 0.45f, 1f};
        colors = new int[]{0xFF000000, 0xFF000000, 0x00000000, 0x00000000};

        drawGradientPath(0, 0, size, size, stops, colors, paint, canvas, path);
    }

    /**
     * Permits the spot to start loading content from loader.
     *
     * @param loader the loader.
     */
    public void setLoader(ContentLoader loader) {
        // A spot accepts a single loader; releaseLoader must clear the current one before another
        // can be set.
        if (this.loader != null)
            throw new IllegalArgumentException("Cannot add Spot to multiple loader; spot:" + this);

        this.loader = loader;

        // When the view is not yet attached, setAttached registers the spot later once it becomes
        // visible.
        if (this.attached) loader.register(this);
    }

    /**
     * Unsets the loader and make the Spot not to be used with the loader.<br> You can reset the loader using {@link
     * #setLoader(ContentLoader)}.
     */
    public boolean releaseLoader() {
        // Returns false when there is no loader. While attached, the loader is cleared only if
        // unregister returns non-null; otherwise it stays set and the result is false.
        boolean result = false;
        if (loader != null) {
            if (attached) {
                result = loader.unregister(this) != null;
                if (result) {
                    loader = null;
                }
            } else {
                loader = null;
                result = true;
            }
        }
        return result;
    }

    /**
     * content may be null on the failure paths. Each call restarts the frame clock and the
     * three-second banner timer.
     */
    private void setContent(PageSource content) {
        this.content = content;
        frameIndex = 0;
        rebuildPageCache();

        startTime = System.currentTimeMillis();
        adStartTime = System.currentTimeMillis();
        markPressed = false;

        // postInvalidate queues a redraw from any thread, unlike invalidate.
        postInvalidate();
    }

    /**
     * Returns without touching the cache when content is null, so the previous masks remain.
     */
    private void rebuildPageCache() {
        PageSource content = this.content;

        if (content == null)
            return;

        int bitmapsCount = content.pageCount();

        if (bitmapsCount > 15)
            bitmapsCount = 15;

        // Recycles and clears the old masks. Beyond the new page count it stops at the first empty
        // slot, since slots are filled from 0; after 5 old pages and 3 new ones it clears slots 0
        // to 4 and stops at 5.
        int i = 0;
        while (i < 15) {
            if (i >= bitmapsCount) {
                if (pageCache.get(i) == null)
                    break;
            }

            Bitmap b = pageCache.getAndSet(i, null);

            if (b != null) {
                // Holds the bitmap's monitor while recycling, so the call waits for any other code
                // holding that monitor.
                synchronized (b) {
                    b.recycle();
                }
            }
            i += 1;
        }

        i = 0;
        while (i < bitmapsCount) {
            Bitmap nBmp = content.getPage(i);
            // extractAlpha with shadowPaint applies its outer blur, so masks built now use the
            // blurRadius from the latest updateLayoutRects; the returned offset is discarded.
            pageCache.set(i, nBmp.extractAlpha(shadowPaint, new int[2]));
            i += 1;
        }

        return;
    }

    private void drawGradientPath(float x1, float y1, float x2, float y2, float[] stops, int[] colors, Paint paint,
                                  Canvas canvas, Path path) {
        // Leaves the shader on the shared paint, so each call replaces the previous gradient.
        paint.setShader(new LinearGradient(x1, y1, x2, y2, colors, stops, Shader.TileMode.CLAMP));

        canvas.drawPath(path, paint);
    }

    /**
     * When the banner has been shown for more than 3000 ms, this hides it, resynchronises the
     * frame and redraws unconditionally. Otherwise it advances the frame only for multi-page
     * content and redraws only when the frame index changes.
     */
    final void updateFrame() {
        PageSource content = this.content;
        if (content == null) return;

        long tm = System.currentTimeMillis();

        if (adStartTime > 0 && tm - 3000 > adStartTime) {
            adStartTime = 0;

            if (shouldDrawAnimation) {
                int frame = content.frameIndexAt((int) (tm - startTime));
                frameIndex = frame;
            }

            postInvalidate();
        } else if (shouldDrawAnimation && content.pageCount() > 1) {
            int frame = content.frameIndexAt((int) (tm - startTime));
            if (frameIndex != frame) {
                frameIndex = frame;
                postInvalidate();
            }
        }
    }

    /**
     * Acts only on a change between visible and not visible, so repeated calls with the same state
     * do nothing. On showing it registers with the loader and then joins the tracker; on hiding it
     * leaves the tracker and then unregisters.
     */
    private void setAttached(int visibility) {
        if (attached) {
            if (visibility != View.VISIBLE) {
                attached = false;
                spotTracker.remove(this);
                if (loader != null) loader.unregister(this);
            }
        } else {
            if (visibility == View.VISIBLE) {
                attached = true;
                if (loader != null) loader.register(this);
                spotTracker.add(this);
            }
        }

    }

    /**
     * Needs both content and a loader, so a tap loads only after content has arrived once. The
     * view is disabled and pulses via an alpha animation reversing every 200 ms while loader.load
     * runs with a new LoadRequest.
     */
    private void startLoading() {
        if (content != null && loader != null) {
            LoadRequest request = new LoadRequest(this);
            this.setEnabled(false);
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(200);
            animation.setRepeatCount(9999);
            animation.setRepeatMode(Animation.REVERSE);
            this.setAnimation(animation);
            loader.load(request, this);
        }
    }

    private void openInformation() {
        if (content != null && loader != null) {
            loader.open();
        }
    }

    /**
     * The listener runs before setContent, so it is called while the previous content is still
     * shown. An exception it throws is printed and swallowed, so the new content is still
     * installed.
     */
    void onContentReceived(ContentLoader loader, PageSource content) {
        if (DebugConfig.level > 0) Log.v("mrd", "didReceiveContent:" + this);

        ContentListener contentListener = this.contentListener;
        if (contentListener != null) {
            try {
                contentListener.onContentReceived(this, content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContent(content);
    }

    /**
     * Notifies the listener, then clears the content, so onDraw draws nothing.
     */
    void onLoadFailed(ContentLoader loader) {
        ContentListener contentListener = this.contentListener;
        if (contentListener != null) {
            try {
                contentListener.onLoadFailed(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContent(null);
    }

    /**
     * Handled like a failure: the listener is notified, then the content is cleared.
     */
    void onLoadAborted(ContentLoader loader) {
        ContentListener contentListener = this.contentListener;
        if (contentListener != null) {
            try {
                contentListener.onLoadAborted(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContent(null);
    }

    @Override
    public boolean equals(Object o) {
        // Identity comparison, the same result as Object's default.
        return o == this;
    }

    public int getPaperRollupColor() {
        // paperPaint's colour is the base fill under the gloss, which setPaperRollupColor
        // rebuilds.
        return paperPaint.getColor();
    }

    public boolean getShouldDrawAnimation() {
        return shouldDrawAnimation;
    }

    public boolean getShouldUseInformationMark() {
        return shouldUseInformationMark;
    }

    public int getTitleColor() {
        return titleFillPaint.getColor();
    }

    public int getTitleShadowColor() {
        return titleShadowPaint.getColor();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Uses the window's current visibility, so a spot attached to a hidden window registers
        // later through onWindowVisibilityChanged.
        setAttached(getWindowVisibility());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // GONE forces the unregister path whatever the window's state.
        setAttached(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (DebugConfig.level > 0) Log.v("mrd", "onDraw in " + this);

        // With no content, nothing is drawn at all, including the mark and the press overlay.
        if (content != null) {

            PageSource content = this.content;

            // draw content
            String title = content.getTitle();
            Bitmap bitmap;
            try {
                bitmap = content.getPage(frameIndex);
            } catch (IndexOutOfBoundsException e) {
                // Falls back to the first page when the frame index is out of range for the
                // current page list.
                frameIndex = 0;
                bitmap = content.getPage(frameIndex);
            }

            // sourceRect is resized to the page so the whole page is scaled into bounds.
            sourceRect.right = bitmap.getWidth();
            sourceRect.bottom = bitmap.getHeight();

            if (this.content.isDiagonal()) {
                float diagonalHeight = bounds.height() * diagonalScale;

                float spotHeight = getHeight();
                float spotWidth = getWidth();
                float dHeight = bounds.height();
                // Because bounds is centred, dx and dy equal its left and top, so the translation
                // moves the origin to the tile's top-left corner.
                float dx = (spotWidth / 2) - (bounds.width() / 2.0f);
                float dy = (spotHeight / 2) - (dHeight / 2);

                renderComposite(bitmap);
                canvas.drawBitmap(compositeBitmap, sourceRect, bounds, bitmapPaint);
                canvas.drawBitmap(glossBitmap, null, bounds, paperPaint);

                canvas.translate(dx, dy);
                // After a counter-clockwise 45-degree turn, the title baseline runs from
                // bottom-left to top-right, centred near the tile's middle.
                canvas.rotate(-45);

                if (showTitleShadow) {
                    // The size follows scale rather than density, so a 228-pixel tile gets
                    // 20-pixel title text.
                    titleShadowPaint.setTextSize(10 * scale);
                    canvas.drawText(title, 0, diagonalHeight, titleShadowPaint);
                }
                titleFillPaint.setTextSize(10 * scale);
                canvas.drawText(title, 0, diagonalHeight, titleFillPaint);

                // Undoes the rotation and translation in reverse order, so the mark and overlay
                // below are drawn in unrotated view coordinates.
                canvas.rotate(45);
                canvas.translate(-dx, -dy);
            } else {
                canvas.drawBitmap(bitmap, sourceRect, bounds, bitmapPaint);
            }

            // draw information mark
            if (shouldUseInformationMark) {
                // The banner takes precedence over the enlarged glyph, which takes precedence over
                // the small corner glyph.
                if (adStartTime > 0) {
                    canvas.drawPath(adPath, markFillPaint);
                    canvas.drawText("\u24D8Ads by Exampla\u2122", infoX, infoY, adPaint);
                } else if (markPressed) {
                    canvas.drawPath(infoPath, markFillPaint);
                    canvas.drawText("\u24D8", infoCenterX, infoCenterY, infoLargePaint);
                } else {
                    canvas.drawPath(markPath, markFillPaint);
                    canvas.drawText("\u24D8", titleX, titleY, infoPaint);
                }
            }

            if (pressed) {
                canvas.drawPath(paperPath, rollupPaint);
            }
        }
    }

    /**
     * Clears the scratch bitmap and draws the shadow mask. SRC_OUT keeps the page only where the
     * mask is transparent and discards the mask. DST_OVER then paints the corner shadow only
     * behind what remains.
     */
    private void renderComposite(Bitmap bitmap) {
        bufferCanvas.setBitmap(compositeBitmap);
        bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        bufferCanvas.drawBitmap(shadowBitmap, null, shadowDest, bitmapPaint);

        bitmapPaint.setXfermode(srcOutMode);

        bufferCanvas.drawBitmap(bitmap, null, shadowDest, bitmapPaint);
        bitmapPaint.setXfermode(dstOverMode);

        bufferCanvas.drawBitmap(cornerShadowBitmap, null, sourceRect, bitmapPaint);

        // Resets the transfer mode because bitmapPaint is shared with the plain drawBitmap calls
        // in onDraw.
        bitmapPaint.setXfermode(null);
        cornerPaint.setXfermode(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (DebugConfig.level > 0)
            Log.v("mrd", "onLayout:" + this + ", c:" + changed + ",l:" + left + ",t:" + top +
                                                ",r:" + right + ",b:" + bottom);
        super.onLayout(changed, left, top, right, bottom);

        // Geometry is recomputed only on a size or position change; empty sizes leave the previous
        // bounds in place.
        if (changed) {
            int width = right - left;
            int height = bottom - top;
            if (width <= 0 || height <= 0) return;

            layoutBounds.left = 0;
            layoutBounds.right = width;
            layoutBounds.bottom = height;
            float widthScale = (float) width / 114f;
            float heightScale = (float) height / 114f;

            // The square's side is the smaller dimension and it is centred. For 200 by 120 this
            // gives bounds (40,0,160,120) and scale min(1.754, 1.053) = 1.053.
            float theMax = width < height ? width : height;
            float x0 = (width - theMax) / 2;
            float x1 = x0 + theMax;
            float y0 = (height - theMax) / 2;
            float y1 = theMax + y0;

            scale = widthScale > heightScale ? heightScale : widthScale;

            bounds.top = (int) y0;
            bounds.left = (int) x0;
            bounds.right = (int) x1;
            bounds.bottom = (int) y1;

            Paint.FontMetrics fmet = titlePaint.getFontMetrics();
            if (DebugConfig.level > 0) Log.v("mrd", "onLayout:" + this + ", fmet:" + fmet);

            float fmetHeight = fmet.bottom - fmet.top;

            // When the square's bottom is above the font's height, the title size is scaled down
            // in proportion; a 14-pixel font height with y1 = 10 gives 10/14 of the old size.
            if (y1 < fmetHeight) {
                float textSize = y1 / fmetHeight * titlePaint.getTextSize();
                titlePaint.setTextSize(textSize);
                titleShadowPaint.setTextSize(textSize);

                titlePaint.getFontMetrics(fmet);
                float newFmetHeight = fmet.bottom - fmet.top;
            }

            updateLayoutRects();
        }
    }

    void updateLayoutRects() {
        float density = resources.getDisplayMetrics().density;
        Paint.FontMetrics fmet = infoPaint.getFontMetrics();

        // The mark is a square whose side is 1.1 times the information font's ascent; an ascent of
        // -11.1 gives an inset of 12 pixels.
        int cornerInset = (int) (-1f * fmet.ascent * 1.1f);
        float widthScale = ((float) bounds.width()) / (114f * density);
        markRect =
                new Rect(bounds.right - cornerInset, bounds.bottom - cornerInset, bounds.right, bounds.bottom);
        titleY = bounds.bottom;
        titleX = bounds.right - cornerInset / 2;

        if (bounds.width() > (114f * density)) {
            int maxInset = (int) (114 * density);
        }
        // Banner strip 10 dp tall across the bottom of bounds, with text baseline 1.1 dp above the
        // bottom edge.
        adRect =
                new Rect(bounds.left, (int) (bounds.bottom - (10f * density)), bounds.right, bounds.bottom);
        infoY = (int) (bounds.bottom - 1.1f * density);
        infoX = adRect.left;

        // infoRect's top-left corner sits 57 dp in from the right and bottom edges, or at the
        // bounds corner on smaller tiles, and it ends at the mark's top-left. At density 1 with a
        // 114 square and a 12 inset this gives (57,57,102,102), glyph centre (79,97).
        float iConstant = 57 * density;
        int dx =
                bounds.width() > iConstant ? (int) (bounds.width() - iConstant) : 0;
        int dy =
                bounds.height() > iConstant ? (int) (bounds.height() - iConstant) : 0;
        infoRect =
                new Rect(bounds.left + dx, bounds.top + dy, markRect.left, markRect.top);

        infoCenterY = infoRect.top + (int) (infoRect.height() * (0.9f));
        this.infoCenterX = infoRect.left + (infoRect.width() / 2);

        // Banner text shrinks with the tile below 114 dp and stays at 10 dp otherwise.
        if (bounds.width() < 114f * density) {
            adPaint.setTextSize(10 * density * widthScale);
        } else {
            adPaint.setTextSize(10 * density);
        }
        // The large glyph scales by infoRect's shorter side over (114 dp minus inset). In the
        // example above that is 45/102, about 0.44, giving a glyph of about 39.7 pixels.
        float ratio = infoRect.width() < infoRect.height() ? (float) infoRect.width() / (114f * density - cornerInset) :
                      (float) infoRect.height() / (114f * density - cornerInset);
        infoLargePaint.setTextSize(ratio * (90 * density));

        // Rebuilds the paths while holding paperPath's monitor, so this waits for any other code
        // that locks paperPath.
        synchronized (paperPath) {
            paperPath.reset();
            RectF path = new RectF(bounds);
            paperPath.addRect(path, Path.Direction.CW);

            markPath.reset();
            // Runs up the mark's left side, then along a quarter arc of the oval inscribed in
            // markRect from its left to its top, then to the top-right and down to close the
            // corner tab.
            markPath.moveTo(markRect.left, markRect.bottom);
            markPath.lineTo(markRect.left, markRect.bottom - cornerInset / 2);
            markPath.addArc(new RectF(markRect), 180, 90);
            markPath.lineTo(markRect.right, markRect.top);
            markPath.lineTo(markRect.right, markRect.bottom);
            markPath.lineTo(markRect.left, markRect.bottom);

            adPath.reset();
            path = new RectF(adRect);

            // Rounded corners with radius 16% of the strip's height, rounded down.
            adPath.addRoundRect(path, (float) Math.floor(path.height() * 0.16f),
                                (float) Math.floor(path.height() * 0.16f), Path.Direction.CW);

            infoPath.reset();
            path = new RectF(infoRect);
            infoPath.addRoundRect(path, (float) Math.floor(path.width() * 0.16f),
                                  (float) Math.floor(path.height() * 0.16f), Path.Direction.CW);
        }

        // 5% of the square's height, so a 114-pixel tile blurs by 5.7 pixels.
        blurRadius = bounds.height() * 0.05f;
        blurRadius = bounds.height() * 0.05f;

        BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER);

        // shadowPaint is read by rebuildPageCache, so the new blur affects masks built on the next
        // setContent.
        shadowPaint.setMaskFilter(filter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DebugConfig.level > 1) Log.v("mrd", "onTouchEvent in " + this + ", event:" + event);
        else if (DebugConfig.level > 0) Log.v("mrd", "onTouchEvent in " + this);

        // Snapshots of the press states let the code below redraw only when one of them changes.
        boolean presst = pressed;
        boolean markPressedt = markPressed;

        float x = event.getX();
        float y = event.getY();
        PageSource content = this.content;

        // Strict comparisons exclude the view's edges.
        boolean inRect = 0.0f < x && x < getWidth() && 0.0f < y && y < getHeight();
        boolean inmarkRect = markRect.contains((int) x, (int) y);
        boolean inAdRect = adRect.contains((int) x, (int) y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the banner shows, a press on the banner arms adPressed and any other press
                // arms the tile; otherwise a press on the mark, when the mark is enabled, arms the
                // mark.
                if (adStartTime > 0) {
                    if (inAdRect) {
                        adPressed = true;
                    } else {
                        pressed = true;
                    }
                } else {
                    if (inmarkRect && shouldUseInformationMark) {
                        markPressed = true;
                    } else {
                        pressed = true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing the mark starts the three-second banner instead of a load. Releasing
                // after a banner press opens the information. Any other release inside the view
                // starts loading.
                if (markPressed) {
                    adStartTime = System.currentTimeMillis();
                    markPressed = false;
                    pressed = false;
                } else if (adPressed) {
                    adPressed = false;
                    openInformation();
                    pressed = false;
                } else {
                    if (inRect) {
                        startLoading();
                    }
                    pressed = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging onto the mark moves the press to the mark, and leaving the view clears
                // the tile press. While the mark or banner is held, only pressed is cleared.
                if (inRect && !adPressed && !markPressed) {
                    if (inmarkRect && shouldUseInformationMark) {
                        markPressed = true;
                        pressed = false;
                    } else {
                        pressed = true;
                    }
                } else {
                    pressed = false;
                }
                break;

            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                markPressed = false;
                adPressed = false;
                break;
        }

        // A redraw also resynchronises the frame, so animation continues from elapsed time rather
        // than from the old frame.
        if (presst != pressed || markPressedt != markPressed) {
            if (content != null) {
                int t = (int) (System.currentTimeMillis() - startTime);
                if (shouldDrawAnimation) {
                    frameIndex = content.frameIndexAt(t);
                }
                invalidate();
            }
        }

        // Consumes every event, which keeps the move and up events of a gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        setAttached(visibility);
    }

    public void setContentChangedListener(ContentListener listener) {
        // Holds a single listener; a later call replaces it.
        contentListener = listener;
    }

    public void setPaperRollupColor(int color) {
        paperPaint.setColor(color);

        // The gloss bakes paperPaint's colour into its bitmap, so it must be rebuilt for the new
        // colour to show.
        buildGloss();
        invalidate();
    }

    public void setShouldDrawAnimation(boolean shouldDrawAnimation) {
        this.shouldDrawAnimation = shouldDrawAnimation;
        invalidate();
    }

    public void setShouldUseInformationMark(boolean shouldUseInformationMark) {
        this.shouldUseInformationMark = shouldUseInformationMark;
        invalidate();
    }

    public void setTitleColor(int color) {
        this.titleFillPaint.setColor(color);
        invalidate();
    }

    public void setTitleShadowColor(int color) {
        titleShadowPaint.setColor(color);
        // The drop shadow uses the same colour, with radius and offset of 2 pixels.
        titleShadowPaint.setShadowLayer(2, 2, 2, color);
        invalidate();
    }
}

/*
 * Builds tone-curve lookup textures for OpenGL ES. It also owns a framebuffer, its textures and
 * optional depth and stencil renderbuffers. getCurvePoints reads recipe values for each channel
 * into control points. curveToLut sorts and scales them to 0..255, fits a natural cubic spline
 * through computeSecondDerivatives and interpolateCurve, and turns the result into offsets from
 * the identity line. initWithCurves adds the master offset to each channel's offset and uploads
 * one 256x1 row per texture. Both init paths call release first, so handles from an earlier init
 * are deleted; GL calls act on the context current on the calling thread.
 */
package jp.co.solnevan.mtl.cameran.android.view.effects;

import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public final class CurveLutBuffer {
    /**
     * Identity curve used when a channel has no points or only one. It is shared, and curveToLut
     * sorts a clone, so it is never reordered.
     */
    private static final PointF[] DEFAULT_POINTS = new PointF[]{new PointF(0.0F, 0.0F), new PointF(0.5F, 0.5F), new PointF(1.0F, 1.0F)};
    /**
     * Ten suffixes, so each channel contributes at most ten control points, read from keys such as
     * rin0/rex0 for red or in0/ex0 for the master curve.
     */
    private static final String[] CHANNEL_SUFFIXES = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * GL object names; -1 means none is allocated, and release resets them to that.
     */
    private int framebuffer = -1;
    private int renderbufferDepth = -1;
    private int renderbufferStencil = -1;
    private int width;
    private int height;
    /**
     * Starts empty so release can run before any init without deleting texture names.
     */
    private int[] textures = new int[0];

    /**
     * Evaluates the natural cubic spline through the sorted points at each integer x from the
     * first control point up to, but not including, the last. It returns null for fewer than two
     * points. With (0,0),(127,127),(255,255) every second derivative is zero, so y equals x and
     * 255 entries come out.
     */
    private ArrayList<Point> interpolateCurve(Point[] points) {
        ArrayList<Point> result = null;
        ArrayList<Double> derivatives = computeSecondDerivatives(points);
        int count = derivatives == null ? 0 : derivatives.size();

        if (count >= 1) {
            double[] secondDerivAtPoint = new double[count];

            for (int i = 0; i < count; ++i) {
                secondDerivAtPoint[i] = derivatives.get(i);
            }

            result = new ArrayList<>(count + 1);

            for (int i = 0; i < count - 1; ++i) {
                Point cp1 = points[i];
                Point cp2 = points[i + 1];

                // A segment whose two points share an x adds no entries.
                for (int x = cp1.x; x < cp2.x; ++x) {
                    // xt runs from 0 at cp1 to just under 1 before cp2. y blends the two end
                    // values linearly and adds a cubic term weighted by the second derivatives at
                    // both ends.
                    double xt = (double) (x - cp1.x) / (cp2.x - cp1.x);
                    double one_xt = 1.0D - xt;
                    double diffCx = cp2.x - cp1.x;
                    double y = one_xt * (double) cp1.y + xt * (double) cp2.y + (diffCx * diffCx / 6.0D) * ((one_xt * one_xt * one_xt - one_xt) * secondDerivAtPoint[i] + (xt * xt * xt - xt) * secondDerivAtPoint[i + 1]);

                    // Clamps to the 0..255 output range before rounding.
                    if (y > 255.0D) {
                        y = 255.0D;
                    } else if (y < 0.0D) {
                        y = 0.0D;
                    }

                    result.add(new Point(x, (int) Math.round(y)));
                }
            }

            // When the points span x 0 to 255, the loop yields 255 entries, and adding the last
            // control point completes all 256 inputs.
            if (result.size() == 255) {
                result.add(points[points.length - 1]);
            }
        }

        return result;
    }

    /**
     * Returns, for each input level, the curve's output minus the input, so an identity curve
     * yields zeros. Null or empty input returns null.
     */
    private ArrayList<Float> curveToLut(PointF[] points) {
        ArrayList<Float> diffs = null;

        if (points != null && points.length > 0) {
            // Sorting a clone leaves the caller's array, possibly the shared DEFAULT_POINTS, in
            // its original order.
            PointF[] sorted = points.clone();
            Arrays.sort(sorted, new PointXComparator(this));

            Point[] scaled = new Point[sorted.length];

            for (int i = 0; i < points.length; ++i) {
                PointF p = sorted[i];
                // The cast truncates: 0.5 becomes 127 and 1.0 becomes 255.
                scaled[i] = new Point((int) (p.x * 255.0F), (int) (p.y * 255.0F));
            }

            ArrayList<Point> expanded = interpolateCurve(scaled);
            if (expanded == null) {
                // A single control point gives no curve, so the identity curve is used instead.
                return curveToLut(DEFAULT_POINTS);
            }
            Point firstExpanded = expanded.get(0);

            // Inputs below the first control point get output 0, by prepending points from that x
            // down to 0.
            if (firstExpanded.x > 0) {
                for (int x = firstExpanded.x; x >= 0; --x) {
                    expanded.add(0, new Point(x, 0));
                }
            }

            Point lastExpanded = expanded.get(expanded.size() - 1);

            // Inputs above the last interpolated x get output 255, whatever the last control
            // point's y.
            if (lastExpanded.x < 255) {
                for (int x = lastExpanded.x + 1; x <= 255; ++x) {
                    expanded.add(new Point(x, 255));
                }
            }

            diffs = new ArrayList<>(expanded.size());

            for (Point p : expanded) {
                Point identityPoint = new Point(p.x, p.x);
                // The distance between (x,x) and (x,y) is |y - x|, and the sign below turns it
                // into y - x: (100,120) gives 20 and (100,80) gives -20.
                float dist = (float) Math.sqrt(Math.pow(identityPoint.x - p.x, 2.0D) + Math.pow(identityPoint.y - p.y, 2.0D));

                if (identityPoint.y > p.y) {
                    dist = -dist;
                }

                diffs.add(dist);
            }
        }

        return diffs;
    }

    /**
     * Reads up to ten (in, ex) pairs for one channel. "red", "green" and "blue" use the prefixes
     * r, g and b; any other name, including "rgb", uses none. A pair is kept only when both keys
     * are present, with -1 as the missing marker, and both values are multiplied by the same
     * factor. With no pairs it returns the shared DEFAULT_POINTS.
     */
    private PointF[] getCurvePoints(ApiResponseFilterRecipeDetailDto recipe, String channel) {
        ArrayList<PointF> points = new ArrayList<>();
        String prefix;

        if ("red".equals(channel)) {
            prefix = "r";
        } else if ("green".equals(channel)) {
            prefix = "g";
        } else if ("blue".equals(channel)) {
            prefix = "b";
        } else {
            prefix = "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < CHANNEL_SUFFIXES.length; ++i) {
            // The builder is cleared before each key so earlier text is not carried into it.
            sb.setLength(0);
            int inValue = recipe.getIntValue(sb.append(prefix).append("in").append(CHANNEL_SUFFIXES[i]).toString(), -1);

            sb.setLength(0);
            int exValue = recipe.getIntValue(sb.append(prefix).append("ex").append(CHANNEL_SUFFIXES[i]).toString(), -1);

            if (inValue != -1 && exValue != -1) {
                points.add(new PointF(inValue * 0.003921569F, exValue * 0.003921569F));

                if (ShaderManager.isDebug()) {
                    Logger.debug("Fbo", "getPoints %s (in,out) %d:(%d,%d)", channel, i, inValue, exValue);
                }
            }
        }

        return points.isEmpty() ? DEFAULT_POINTS : points.toArray(new PointF[points.size()]);
    }

    /**
     * Solves for the second derivatives M of a natural cubic spline, one per point; fewer than two
     * points returns null. Interior row i is (x_i-x_{i-1})/6*M_{i-1} + (x_{i+1}-x_{i-1})/3*M_i +
     * (x_{i+1}-x_i)/6*M_{i+1} = change in slope. The first and last rows force M = 0.
     */
    private ArrayList<Double> computeSecondDerivatives(Point[] points) {
        int len = points.length;
        ArrayList<Double> result = null;

        if (len > 1) {
            // Each row holds the sub-diagonal [0], diagonal [1] and super-diagonal [2] of the
            // tridiagonal matrix; results holds the right-hand side.
            double[][] points1 = new double[len][3];
            double[] results = new double[len];

            points1[0][1] = 1.0D;
            points1[0][0] = 0.0D;
            points1[0][2] = 0.0D;

            for (int i = 1; i < len - 1; ++i) {
                Point P1 = points[i - 1];
                Point P2 = points[i];
                Point P3 = points[i + 1];

                points1[i][0] = (P2.x - P1.x) / 6.0D;
                points1[i][1] = (P3.x - P1.x) / 3.0D;
                points1[i][2] = (P3.x - P2.x) / 6.0D;
                // Difference between the slopes of the two adjacent segments;
                // (0,0),(127,127),(255,255) gives 128/128 - 127/127 = 0.
                results[i] = (P3.y - P2.y) / (double) (P3.x - P2.x) - (P2.y - P1.y) / (double) (P2.x - P1.x);
            }

            results[0] = 0.0D;
            results[len - 1] = 0.0D;
            points1[len - 1][1] = 1.0D;
            points1[len - 1][0] = 0.0D;
            points1[len - 1][2] = 0.0D;

            int row;
            double ratio;

            // Solve the tridiagonal system: forward then backward elimination
            for (row = 1; row < len; ++row) {
                // Subtracts a multiple of the previous row to zero the sub-diagonal. With strictly
                // increasing x, every diagonal stays positive, so the division is defined.
                ratio = points1[row][0] / points1[row - 1][1];
                points1[row][1] -= ratio * points1[row - 1][2];
                points1[row][0] = 0.0D;
                results[row] -= ratio * results[row - 1];
            }

            for (row = len - 2; row >= 0; --row) {
                // The backward pass zeroes the super-diagonal. The sub-diagonals are already zero,
                // so the diagonal does not change here.
                ratio = points1[row][2] / points1[row + 1][1];
                points1[row][1] -= ratio * points1[row + 1][0];
                points1[row][2] = 0.0D;
                results[row] -= ratio * results[row + 1];
            }

            result = new ArrayList<>(len);

            for (int i = 0; i < len; ++i) {
                // With only the diagonal left, each unknown is its right-hand side divided by that
                // diagonal.
                result.add(results[i] / points1[i][1]);
            }
        }

        return result;
    }

    /**
     * Binds this framebuffer and returns this for chaining; call it before attachTexture, which
     * acts on the bound framebuffer.
     */
    public CurveLutBuffer bind() {
        GLES20.glBindFramebuffer(36160, this.framebuffer);
        return this;
    }

    /**
     * Attaches the texture at index, level 0, to the bound framebuffer; index must be below the
     * count given to init.
     */
    public void attachTexture(int index) {
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textures[index], 0);
    }

    /**
     * A plain render target with no depth or stencil buffer.
     */
    public void init(int width, int height, int texturesCount) {
        this.initBuffers(width, height, texturesCount, false, false);
    }

    /**
     * Recreates the framebuffer and texturesCount textures of width by height, all with the same
     * wrap and filter settings, plus optional depth and stencil renderbuffers attached to it. The
     * framebuffer is still bound afterwards.
     */
    public void initBuffers(int width, int height, int texturesCount, boolean withDepth, boolean withStencil) {
        this.release();
        this.width = width;
        this.height = height;
        int[] args = new int[]{0};
        GLES20.glGenFramebuffers(1, args, 0);
        this.framebuffer = args[0];
        GLES20.glBindFramebuffer(36160, this.framebuffer);
        this.textures = new int[texturesCount];
        GLES20.glGenTextures(texturesCount, this.textures, 0);
        int[] texturesArray = this.textures;

        for (int i : texturesArray) {
            GLES20.glBindTexture(3553, i);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLES20.glTexParameteri(3553, 10241, 9728);
            GLES20.glTexParameteri(3553, 10240, 9729);
            // Null data allocates storage without uploading pixels.
            GLES20.glTexImage2D(3553, 0, 6408, this.width, this.height, 0, 6408, 5121, null);
        }

        if (withDepth) {
            GLES20.glGenRenderbuffers(1, args, 0);
            this.renderbufferDepth = args[0];
            GLES20.glBindRenderbuffer(36161, this.renderbufferDepth);
            GLES20.glRenderbufferStorage(36161, 33189, width, height);
            GLES20.glFramebufferRenderbuffer(36160, 36096, 36161, this.renderbufferDepth);
        }

        if (withStencil) {
            GLES20.glGenRenderbuffers(1, args, 0);
            this.renderbufferStencil = args[0];
            GLES20.glBindRenderbuffer(36161, this.renderbufferStencil);
            GLES20.glRenderbufferStorage(36161, 36168, width, height);
            GLES20.glFramebufferRenderbuffer(36160, 36128, 36161, this.renderbufferStencil);
        }

    }

    /**
     * Without a recipe or its params, all four curves are null, and initWithCurves falls back to
     * identity curves.
     */
    public void initFromRecipe(int width, int height, int texturesCount, boolean withDepth, boolean withStencil, ApiResponseFilterRecipeDetailDto recipe) {
        if (recipe != null && recipe.params != null) {
            this.initWithCurves(width, height, texturesCount, withDepth, withStencil,
                    this.getCurvePoints(recipe, "rgb"),
                    this.getCurvePoints(recipe, "red"),
                    this.getCurvePoints(recipe, "green"),
                    this.getCurvePoints(recipe, "blue"));
        } else {
            this.initWithCurves(width, height, texturesCount, withDepth, withStencil, null, null, null, null);
        }
    }

    /**
     * Like initBuffers, but each texture is a 256x1 lookup table built from the four curves; width
     * and height size only the renderbuffers. A null curve is replaced by the identity curve.
     */
    public void initWithCurves(int width, int height, int texturesCount, boolean withDepth, boolean withStencil, PointF[] rgbPoints, PointF[] redPoints, PointF[] greenPoints, PointF[] bluePoints) {
        this.release();
        this.width = width;
        this.height = height;
        int[] args = new int[]{0};
        GLES20.glGenFramebuffers(1, args, 0);
        this.framebuffer = args[0];
        GLES20.glBindFramebuffer(36160, this.framebuffer);
        PointF[] defaultPoints = new PointF[]{new PointF(0.0F, 0.0F), new PointF(0.5F, 0.5F), new PointF(1.0F, 1.0F)};
        ArrayList<Float> temperatureLut = this.curveToLut(rgbPoints == null ? defaultPoints : rgbPoints);
        ArrayList<Float> redLut = this.curveToLut(redPoints == null ? defaultPoints : redPoints);
        ArrayList<Float> greenLut = this.curveToLut(greenPoints == null ? defaultPoints : greenPoints);
        ArrayList<Float> blueLut = this.curveToLut(bluePoints == null ? defaultPoints : bluePoints);
        this.textures = new int[texturesCount];
        GLES20.glGenTextures(texturesCount, this.textures, 0);
        int[] texturesArray = this.textures;
        int textureCount = texturesArray.length;

        byte[] buffer;

        for (int a = 0; a < textureCount; ++a) {
            int tex = texturesArray[a];
            GLES20.glBindTexture(3553, tex);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLES20.glTexParameteri(3553, 10241, 9728);
            GLES20.glTexParameteri(3553, 10240, 9729);
            buffer = new byte[1024];

            // Entry i = i + channel offset + master offset, clamped to 0..255. For example, i=100
            // with red output 110 (+10) and master output 95 (-5) gives red 105. Each LUT must
            // hold at least 256 entries, and alpha is the byte 0xFF.
            for (int i = 0; i < 256; ++i) {
                float red = i + redLut.get(i);
                buffer[i * 4] = (byte) ((int) Math.min(Math.max(red + (float) temperatureLut.get(i), 0.0F), 255.0F) & 255);
                float green = i + greenLut.get(i);
                buffer[i * 4 + 1] = (byte) ((int) Math.min(Math.max(green + (float) temperatureLut.get(i), 0.0F), 255.0F) & 255);
                float blue = i + blueLut.get(i);
                buffer[i * 4 + 2] = (byte) ((int) Math.min(Math.max(blue + (float) temperatureLut.get(i), 0.0F), 255.0F) & 255);
                buffer[i * 4 + 3] = -1;
            }

            // Every texture receives the same table.
            GLES20.glTexImage2D(3553, 0, 6408, 256, 1, 0, 6408, 5121, ByteBuffer.wrap(buffer));
        }

        if (withDepth) {
            GLES20.glGenRenderbuffers(1, args, 0);
            this.renderbufferDepth = args[0];
            GLES20.glBindRenderbuffer(36161, this.renderbufferDepth);
            GLES20.glRenderbufferStorage(36161, 33189, width, height);
            GLES20.glFramebufferRenderbuffer(36160, 36096, 36161, this.renderbufferDepth);
        }

        if (withStencil) {
            GLES20.glGenRenderbuffers(1, args, 0);
            this.renderbufferStencil = args[0];
            GLES20.glBindRenderbuffer(36161, this.renderbufferStencil);
            GLES20.glRenderbufferStorage(36161, 36168, width, height);
            GLES20.glFramebufferRenderbuffer(36160, 36128, 36161, this.renderbufferStencil);
        }

    }

    public int getTexture(int index) {
        return this.textures[index];
    }

    /**
     * Deletes the framebuffer, both renderbuffers and all textures, then resets the names so a
     * later release or init starts from the empty state.
     */
    public void release() {
        int[] args = new int[]{this.framebuffer};
        GLES20.glDeleteFramebuffers(1, args, 0);
        args[0] = this.renderbufferDepth;
        GLES20.glDeleteRenderbuffers(1, args, 0);
        args[0] = this.renderbufferStencil;
        GLES20.glDeleteRenderbuffers(1, args, 0);
        GLES20.glDeleteTextures(this.textures.length, this.textures, 0);
        this.renderbufferDepth = this.renderbufferStencil = this.framebuffer = -1;
        this.textures = new int[0];
    }
}

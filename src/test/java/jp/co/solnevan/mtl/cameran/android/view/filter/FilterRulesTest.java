/*
 * Checks the numeric rules of the filter screen without a GL context: how FilterManager's slider
 * values become FilterRenderer fields, which renderer each filter key maps to, how auto levels
 * come from a photo's histogram and are copied into ShaderManager, and which pixels become
 * TwinkleFilter's sparkle points. FilterManager and ShaderManager are singletons, so levels
 * computed in one step are read back through both, and the levels test resets them part way
 * through. The ramp helper builds the test photos, grey columns rising by one luma per pixel from
 * a given start.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterFilterDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.view.effects.HighlightPoint;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.render.GlTextureHelper;
import jp.co.solnevan.mtl.cameran.android.view.render.Histogram;

/** Rules that the filter screen's render and save stand on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameranApp.class)
public class FilterRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single shared instance whose state carries over between tests in the same process, which
     * is why the first test loads and resets before checking defaults.
     */
    private final FilterManager manager = FilterManager.getInstance();

    @Test
    public void sliderValuesBecomeRenderParameters() {
        manager.loadFilters(context, null);
        // Puts every slider back to its default, 100 for brightness as checked below.
        manager.resetAdjustments();
        FilterRenderer green = manager.findItemByKey("green");
        assertEquals(Integer.valueOf(100), manager.getAdjustments(green.filterDto.dispNo).get("brightness"));
        // render_type is kept in the same map as the slider values, keyed by the filter's dispNo.
        manager.setRenderType(green.filterDto.dispNo, 2);
        assertEquals(Integer.valueOf(2), manager.getAdjustments(green.filterDto.dispNo).get("render_type"));

        // the curve: 1 at 100, quadratic away from it
        assertEquals(1f, FilterRenderer.getCurve(100), 1e-6);
        // The asserts fit 1 plus the signed square of (v - 100) / 100: 50 gives 1 - 0.25 = 0.75,
        // 150 gives 1 + 0.25 = 1.25, and 0 gives 1 - 1 = 0.
        assertEquals(0.75f, FilterRenderer.getCurve(50), 1e-6);
        assertEquals(1.25f, FilterRenderer.getCurve(150), 1e-6);
        assertEquals(0f, FilterRenderer.getCurve(0), 1e-6);

        // The last three arguments are the red, green and blue sliders and go through getCurve, so
        // 150, 100 and 50 give 1.25, 1 and 0.75; the first, brightness, gives 0 at 50 and 0.5 at
        // 100.
        green.setAdjustments(50, 50, 51, 59, 150, 100, 50);
        assertEquals(0f, green.brightness, 1e-6);
        assertEquals(1f, green.contrast, 1e-6);
        assertEquals(1.06f, green.saturation, 1e-5);
        assertEquals(2f, green.sharpness, 1e-6);
        assertEquals(1.25f, green.redCurve, 1e-6);
        assertEquals(1f, green.greenCurve, 1e-6);
        assertEquals(0.75f, green.blueCurve, 1e-6);
        green.setAdjustments(100, 0, 0, 0, 100, 100, 100);
        assertEquals(0.5f, green.brightness, 1e-6);
        assertEquals(0.5f, green.saturation, 1e-6);

        // a filter's strength steps through its frames and wraps
        green.frameCount = 3;
        green.frameIndex = 1;
        // Frames are counted from 1 to frameCount: from 1 it steps to 2 and then 3, then wraps
        // back to 1 rather than to 0.
        assertEquals(2, green.nextFrame());
        assertEquals(3, green.nextFrame());
        assertEquals(1, green.nextFrame());
    }

    @Test
    public void renderersFollowTheFilterKind() {
        // Keys map to renderer classes by name; a key with no renderer gives null rather than an
        // exception.
        assertEquals(SoftFocusFilter.class.getName(), FilterRenderer.getRendererClassName("popart"));
        assertEquals(TwinkleFilter.class.getName(), FilterRenderer.getRendererClassName("xross"));
        assertNull(FilterRenderer.getRendererClassName("unknown"));
        ApiResponseFilterFilterDto downloaded = new ApiResponseFilterFilterDto();
        // A downloaded filter gets a RecipeFilterRenderer whatever its key, while a key with no
        // renderer and no download gets null.
        downloaded.download = 1;
        downloaded.keyStr = "sample";
        assertTrue(FilterRenderer.createRenderer(downloaded) instanceof RecipeFilterRenderer);
        ApiResponseFilterFilterDto unknown = new ApiResponseFilterFilterDto();
        unknown.keyStr = "unknown";
        assertNull(FilterRenderer.createRenderer(unknown));
    }

    @Test
    public void autoLevelsFollowThePhotoAndBrightPixelsBecomeSparkles() {
        // This photo's luma runs from 60 to 159, plus the one white pixel; computeAutoLevel stores
        // the result in FilterManager, where it is read back with the context.
        Histogram histogram = GlTextureHelper.makeHistogram(ramp(60));
        GlTextureHelper.computeAutoLevel(context, histogram);
        int max = manager.getLevelMax(context);
        int min = manager.getLevelMin(context);
        float mid = manager.getLevelMid(context);
        // the levels never narrow below 40..215
        assertEquals(40, min);
        // The ramp spans only 60 to 159, yet the levels come out at 40 and 215, the widest bound
        // noted above.
        assertEquals(215, max);
        ShaderManager shaders = ShaderManager.getInstance();
        // The same levels are copied into ShaderManager's green fields for the shader, gamma taken
        // from the mid level.
        assertEquals(max, shaders.greenMax, 1e-6);
        assertEquals(min, shaders.greenMin, 1e-6);
        assertEquals(mid, shaders.greenGamma, 1e-6);

        GlTextureHelper.computeAutoLevel(context, GlTextureHelper.makeHistogram(ramp(120)));
        // a brighter photo whose luma runs out at 220 lifts the top level and changes the gamma
        assertEquals(220, manager.getLevelMax(context));
        assertTrue(Math.abs(manager.getLevelMid(context) - mid) > 0.01f);
        // resetLevels brings max back to 0, which is why the bright-pixel search below uses the
        // max saved in a local before it.
        manager.resetLevels(context);
        assertEquals(0, manager.getLevelMax(context));

        // only pixels within 5 of the threshold (max - 5) become sparkles, their level capped at 5
        List<HighlightPoint> points = GlTextureHelper.findBrightPixels(histogram, max);
        assertEquals(1, points.size());
        assertEquals(0, points.get(0).x);
        assertEquals(5, points.get(0).level);
        assertEquals(255, points.get(0).getAlpha());
    }

    @Test
    public void twinkleWithoutSparklesStillLoadsTheStyleTextures() {
        // a dark photo: no bright pixels, so no sparkle points
        TwinkleFilter twinkle = new TwinkleFilter();
        // An empty list, as for a photo with no bright pixels.
        twinkle.setPoints(new ArrayList<HighlightPoint>());
        // the texture step of setupRenderer (its shaders are native code, not on this host)
        twinkle.loadTextures(context);
        // filterTextures is private, so it is read by reflection; a GL texture name of 0 means no
        // texture was made for that slot.
        int[] textures = ReflectionHelpers.getField(twinkle, "filterTextures");
        // no cross overlays, but styles two and three still get their colour and amber textures
        assertEquals(0, textures[0]);
        assertEquals(0, textures[1]);
        // Starting at 2 checks every remaining slot, however many the array has.
        for (int slot = 2; slot < textures.length; slot++) {
            assertNotEquals("slot " + slot, 0, textures[slot]);
        }
    }

    /** A 100x100 grey ramp from the given luma, with one white pixel at (0, 0). */
    private static Bitmap ramp(int from) {
        // Each row holds the same 100 values, from the start luma up to start + 99, so the start
        // must stay at or below 156 to keep within 255.
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                int v = from + x;
                bmp.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        // Overwritten last so the histogram has exactly one pixel at 255, at x 0.
        bmp.setPixel(0, 0, Color.WHITE);
        return bmp;
    }
}

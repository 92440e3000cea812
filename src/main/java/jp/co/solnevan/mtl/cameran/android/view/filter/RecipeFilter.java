/*
 * Turns one filter recipe detail object into a configured GPU filter. fromRecipe skips recipes
 * whose on flag is false and otherwise builds a RecipeFilter whose initRecipe keeps the recipe,
 * creates two empty CurveLutBuffers and asks createFilter for the shader that matches recipe.type.
 * createFilter maps each type string to one shader class, fetches it from the ShaderManager
 * singleton and configures it, and an unknown type or any exception leaves filter null.
 * isSupportedFilter is a separate exact-match test over the same set of type names that
 * createFilter handles.
 */
package jp.co.solnevan.mtl.cameran.android.view.filter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.effects.CurveLutBuffer;
import jp.co.solnevan.mtl.cameran.android.view.effects.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AltCurveFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilterA;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaBlendFilterB;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.AlphaFilter2;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BihadaBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BilateralFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.Bilateral2Filter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlendPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BlurPass;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BoxBlurFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.BrightnessFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorAdjustFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorBalanceFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorBurnBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ColorDodgeBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ContrastEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ContrastFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilterA;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilterB;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilterC;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilterD;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilterE;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilterF;
import jp.co.solnevan.mtl.cameran.android.view.filter2.CurveFilterG;
import jp.co.solnevan.mtl.cameran.android.view.filter2.DarkenBlendFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.DelegateFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ExcludeCircleFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ExposureFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.FaceFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ForwardFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.GammaFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.GlFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.GrainEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.PassThroughFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.LevelsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.OpacityFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.OverlayEffect;
import jp.co.solnevan.mtl.cameran.android.view.filter2.PassthroughFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SaturationAlphaFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SaturationFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ShadowsHighlightsFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.SingleInputFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TiltShiftFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.ToneCurveAlphaFilter;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterA;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterB;
import jp.co.solnevan.mtl.cameran.android.view.filter2.TwoInputFilterC;
import jp.co.solnevan.mtl.cameran.android.view.filter2.UnsharpMaskFilter;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class RecipeFilter {

    /**
     * The recipe this object was built from, set once by initRecipe.
     */
    public ApiResponseFilterRecipeDetailDto recipe;
    /**
     * The configured shader for recipe.type, or null when the type is unknown or creating it
     * threw.
     */
    public GlFilter filter;
    /**
     * Both buffers are only constructed in initRecipe, never sized or bound in this class.
     */
    public CurveLutBuffer bufferA;
    public CurveLutBuffer bufferB;

    /**
     * Returns null for a recipe whose on flag is false, so callers must check for null. A null
     * recipe throws NullPointerException when on is read.
     */
    public static RecipeFilter fromRecipe(ApiResponseFilterRecipeDetailDto recipe) {
        RecipeFilter result = null;
        if (recipe.on) {
            result = new RecipeFilter();
            result.initRecipe(recipe);
        }
        return result;
    }

    /**
     * The match is exact and case-sensitive: "levels" or " Levels" return false. A null type also
     * returns false, because each check calls equals on the constant, not on the argument.
     */
    public static boolean isSupportedFilter(String sr_type) {
        String _sr = sr_type;
        boolean supported = false;
        // The chain starts from false and short-circuits at the first match. A new type needs an
        // entry here and a branch in createFilter; otherwise it passes this test but createFilter
        // yields no filter.
        supported = supported
                    || ("Alpha".equals(_sr))
                    || ("AlphaBlend".equals(_sr))
                    || ("AutoColorBalance".equals(_sr))
                    || ("AutoLevel".equals(_sr))
                    || ("AutoLevels".equals(_sr))
                    || ("AutoLevels2".equals(_sr))
                    || ("BihadaBlend".equals(_sr))
                    || ("Bilateral".equals(_sr))
                    || ("Bilateral2".equals(_sr))
                    || ("BoxBlur".equals(_sr))
                    || ("Brightness".equals(_sr))
                    || ("ColorBurnBlend".equals(_sr))
                    || ("ColorDodgeBlend".equals(_sr))
                    || ("Contrast".equals(_sr))
                    || ("DarkenBlend".equals(_sr))
                    || ("Exposure".equals(_sr))
                    || ("Face".equals(_sr))
                    || ("Gamma".equals(_sr))
                    || ("GaussianBlur".equals(_sr))
                    || ("GaussianSelectiveBlur".equals(_sr))
                    || ("Gokusai".equals(_sr))
                    || ("GokusaiKai".equals(_sr))
                    || ("Grayscale".equals(_sr))
                    || ("HardLightBlend".equals(_sr))
                    || ("HighlightShadow".equals(_sr))
                    || ("Level".equals(_sr))
                    || ("Levels".equals(_sr))
                    || ("LightenBlend".equals(_sr))
                    || ("Median".equals(_sr))
                    || ("MultiplyBlend".equals(_sr))
                    || ("NormalBlend".equals(_sr))
                    || ("OverlayBlend".equals(_sr))
                    || ("Passthrough".equals(_sr))
                    || ("PSColorBlend".equals(_sr))
                    || ("PSColorBurnBlend".equals(_sr))
                    || ("PSColorDodgeBlend".equals(_sr))
                    || ("PSHardLightBlend".equals(_sr))
                    || ("PSLightenBlend".equals(_sr))
                    || ("PSMultiplyBlend".equals(_sr))
                    || ("PSNormalBlend".equals(_sr))
                    || ("PSOverlayBlend".equals(_sr))
                    || ("PSScreenBlend".equals(_sr))
                    || ("PSSoftLightBlend".equals(_sr))
                    || ("PopArt".equals(_sr))
                    || ("RGB".equals(_sr))
                    || ("Saturation".equals(_sr))
                    || ("ScreenBlend".equals(_sr))
                    || ("SelectiveColor".equals(_sr))
                    || ("SelectiveColorPopArt".equals(_sr))
                    || ("SoftLightBlend".equals(_sr))
                    || ("TiltShift".equals(_sr))
                    || ("TiltShiftRotation".equals(_sr))
                    || ("ToneCurve".equals(_sr))
                    || ("UnsharpMask".equals(_sr))
                    || ("MaskedToneCurve".equals(_sr))
                    ;
        // Every name accepted here has a branch in createFilter, and every branch name appears
        // here.
        return supported;
    }

    /**
     * Compares the type against each name in turn, fetches the matching class by its fully
     * qualified name from the shared ShaderManager, casts it and configures it before returning.
     * Each name appears in only one branch, so the order of the branches does not change the
     * result.
     */
    private GlFilter createFilter(String sr_type) {
        GlFilter result = null;
        try {
            // Any failure from here on is caught below: a null from getShader makes configure
            // throw NullPointerException, and a mismatched class throws ClassCastException, and
            // both end in a null result.
            ShaderManager manager = ShaderManager.getInstance();
            String _sr = sr_type;
            // Every branch follows the same three steps: look up by class name, cast to that
            // class, call configure. A new branch should keep the configure call, since the result
            // is returned without any other setup.
            if ("Alpha".equals(_sr)) {
                AlphaFilter f = (AlphaFilter) manager.getShader(AlphaFilter.class.getName());
                result = f;
                f.configure();
            } else if ("AlphaBlend".equals(_sr)) {
                AlphaBlendFilter f = (AlphaBlendFilter) manager.getShader(AlphaBlendFilter.class.getName());
                result = f;
                f.configure();
            } else if ("AutoColorBalance".equals(_sr)) {
                ColorBalanceFilter f = (ColorBalanceFilter) manager.getShader(ColorBalanceFilter.class.getName());
                result = f;
                f.configure();
            } else if ("AutoLevel".equals(_sr) || "AutoLevels".equals(_sr) || "AutoLevels2".equals(_sr)) {
                AltCurveFilter f = (AltCurveFilter) manager.getShader(AltCurveFilter.class.getName());
                result = f;
                f.configure();
            } else if ("BihadaBlend".equals(_sr)) {
                BihadaBlendFilter f = (BihadaBlendFilter) manager.getShader(BihadaBlendFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Bilateral".equals(_sr)) {
                BilateralFilter f = (BilateralFilter) manager.getShader(BilateralFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Bilateral2".equals(_sr)) {
                Bilateral2Filter f = (Bilateral2Filter) manager.getShader(Bilateral2Filter.class.getName());
                result = f;
                f.configure();
            } else if ("BoxBlur".equals(_sr)) {
                BoxBlurFilter f = (BoxBlurFilter) manager.getShader(BoxBlurFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Brightness".equals(_sr)) {
                BrightnessFilter f = (BrightnessFilter) manager.getShader(BrightnessFilter.class.getName());
                result = f;
                f.configure();
            } else if ("ColorBurnBlend".equals(_sr)) {
                ColorBurnBlendFilter f = (ColorBurnBlendFilter) manager.getShader(ColorBurnBlendFilter.class.getName());
                result = f;
                f.configure();
            } else if ("ColorDodgeBlend".equals(_sr)) {
                ColorDodgeBlendFilter f = (ColorDodgeBlendFilter) manager.getShader(ColorDodgeBlendFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Contrast".equals(_sr)) {
                ContrastFilter f = (ContrastFilter) manager.getShader(ContrastFilter.class.getName());
                result = f;
                f.configure();
            } else if ("DarkenBlend".equals(_sr)) {
                DarkenBlendFilter f = (DarkenBlendFilter) manager.getShader(DarkenBlendFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Exposure".equals(_sr)) {
                ExposureFilter f = (ExposureFilter) manager.getShader(ExposureFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Face".equals(_sr)) {
                FaceFilter f = (FaceFilter) manager.getShader(FaceFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Gamma".equals(_sr)) {
                GammaFilter f = (GammaFilter) manager.getShader(GammaFilter.class.getName());
                result = f;
                f.configure();
            } else if ("GaussianBlur".equals(_sr)) {
                BlurFilter f = (BlurFilter) manager.getShader(BlurFilter.class.getName());
                result = f;
                f.configure();
            } else if ("GaussianSelectiveBlur".equals(_sr)) {
                ExcludeCircleFilter f = (ExcludeCircleFilter) manager.getShader(ExcludeCircleFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Gokusai".equals(_sr)) {
                AlphaFilter2 f = (AlphaFilter2) manager.getShader(AlphaFilter2.class.getName());
                result = f;
                f.configure();
            } else if ("GokusaiKai".equals(_sr)) {
                OpacityFilter f = (OpacityFilter) manager.getShader(OpacityFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Grayscale".equals(_sr)) {
                PassThroughFilter f = (PassThroughFilter) manager.getShader(PassThroughFilter.class.getName());
                result = f;
                f.configure();
            } else if ("HardLightBlend".equals(_sr)) {
                DelegateFilter f = (DelegateFilter) manager.getShader(DelegateFilter.class.getName());
                result = f;
                f.configure();
            } else if ("HighlightShadow".equals(_sr)) {
                ShadowsHighlightsFilter f = (ShadowsHighlightsFilter) manager.getShader(ShadowsHighlightsFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Level".equals(_sr)) {
                LevelsFilter f = (LevelsFilter) manager.getShader(LevelsFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Levels".equals(_sr)) {
                CurveFilter f = (CurveFilter) manager.getShader(CurveFilter.class.getName());
                result = f;
                f.configure();
            } else if ("LightenBlend".equals(_sr)) {
                ForwardFilter f = (ForwardFilter) manager.getShader(ForwardFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Median".equals(_sr)) {
                PassthroughFilter f = (PassthroughFilter) manager.getShader(PassthroughFilter.class.getName());
                result = f;
                f.configure();
            } else if ("MultiplyBlend".equals(_sr)) {
                TwoInputFilterA f = (TwoInputFilterA) manager.getShader(TwoInputFilterA.class.getName());
                result = f;
                f.configure();
            } else if ("NormalBlend".equals(_sr)) {
                TwoInputFilterB f = (TwoInputFilterB) manager.getShader(TwoInputFilterB.class.getName());
                result = f;
                f.configure();
            } else if ("OverlayBlend".equals(_sr)) {
                TwoInputFilterC f = (TwoInputFilterC) manager.getShader(TwoInputFilterC.class.getName());
                result = f;
                f.configure();
            } else if ("Passthrough".equals(_sr)) {
                SingleInputFilter f = (SingleInputFilter) manager.getShader(SingleInputFilter.class.getName());
                result = f;
                f.configure();
            } else if ("RGB".equals(_sr)) {
                ColorAdjustFilter f = (ColorAdjustFilter) manager.getShader(ColorAdjustFilter.class.getName());
                result = f;
                f.configure();
            } else if ("Saturation".equals(_sr)) {
                SaturationFilter f = (SaturationFilter) manager.getShader(SaturationFilter.class.getName());
                result = f;
                f.configure();
            } else if ("ScreenBlend".equals(_sr)) {
                BlendPass f = (BlendPass) manager.getShader(BlendPass.class.getName());
                result = f;
                f.configure();
            } else if ("SelectiveColor".equals(_sr)) {
                ColorBalanceFilter f = (ColorBalanceFilter) manager.getShader(ColorBalanceFilter.class.getName());
                result = f;
                f.configure();
            } else if ("SoftLightBlend".equals(_sr)) {
                ContrastEffect f = (ContrastEffect) manager.getShader(ContrastEffect.class.getName());
                result = f;
                f.configure();
            } else if ("TiltShift".equals(_sr)) {
                TiltShiftFilter f = (TiltShiftFilter) manager.getShader(TiltShiftFilter.class.getName());
                result = f;
                f.configure();
            } else if ("TiltShiftRotation".equals(_sr)) {
                GrainEffect f = (GrainEffect) manager.getShader(GrainEffect.class.getName());
                result = f;
                f.configure();
            } else if ("ToneCurve".equals(_sr)) {
                BlurPass f = (BlurPass) manager.getShader(BlurPass.class.getName());
                result = f;
                f.configure();
            } else if ("UnsharpMask".equals(_sr)) {
                UnsharpMaskFilter f = (UnsharpMaskFilter) manager.getShader(UnsharpMaskFilter.class.getName());
                result = f;
                f.configure();
            } else if ("MaskedToneCurve".equals(_sr)) {
                ToneCurveAlphaFilter f = (ToneCurveAlphaFilter) manager.getShader(ToneCurveAlphaFilter.class.getName());
                result = f;
                f.configure();
            } else if ("PSColorBurnBlend".equals(_sr)) {
                CurveFilterA f = (CurveFilterA) manager.getShader(CurveFilterA.class.getName());
                result = f;
                f.configure();
            } else if ("PSColorDodgeBlend".equals(_sr)) {
                CurveFilterB f = (CurveFilterB) manager.getShader(CurveFilterB.class.getName());
                result = f;
                f.configure();
            } else if ("PSLightenBlend".equals(_sr)) {
                CurveFilterC f = (CurveFilterC) manager.getShader(CurveFilterC.class.getName());
                result = f;
                f.configure();
            } else if ("PSMultiplyBlend".equals(_sr)) {
                CurveFilterD f = (CurveFilterD) manager.getShader(CurveFilterD.class.getName());
                result = f;
                f.configure();
            } else if ("PSNormalBlend".equals(_sr)) {
                CurveFilterE f = (CurveFilterE) manager.getShader(CurveFilterE.class.getName());
                result = f;
                f.configure();
            } else if ("PSOverlayBlend".equals(_sr)) {
                CurveFilterF f = (CurveFilterF) manager.getShader(CurveFilterF.class.getName());
                result = f;
                f.configure();
            } else if ("PSScreenBlend".equals(_sr)) {
                CurveFilterG f = (CurveFilterG) manager.getShader(CurveFilterG.class.getName());
                result = f;
                f.configure();
            } else if ("PSSoftLightBlend".equals(_sr)) {
                AlphaBlendFilterB f = (AlphaBlendFilterB) manager.getShader(AlphaBlendFilterB.class.getName());
                result = f;
                f.configure();
            } else if ("PSHardLightBlend".equals(_sr)) {
                SaturationAlphaFilter f = (SaturationAlphaFilter) manager.getShader(SaturationAlphaFilter.class.getName());
                result = f;
                f.configure();
            } else if ("PSColorBlend".equals(_sr)) {
                AlphaBlendFilterA f = (AlphaBlendFilterA) manager.getShader(AlphaBlendFilterA.class.getName());
                result = f;
                f.configure();
            } else if ("PopArt".equals(_sr)) {
                OverlayEffect f = (OverlayEffect) manager.getShader(OverlayEffect.class.getName());
                result = f;
                f.configure();
            } else if ("SelectiveColorPopArt".equals(_sr)) {
                OverlayEffect f = (OverlayEffect) manager.getShader(OverlayEffect.class.getName());
                result = f;
                f.configure();
            } else {
                // unknown type: keep the current filter
                result = filter;
            }
        } catch (Exception ex) {
            Logger.error(ex);
            result = null;
        }
        // The result is the configured shader, the existing filter field for an unknown type, or
        // null after an exception.
        return result;
    }

    /**
     * Called only from fromRecipe on a new object, so filter is still null when createFilter runs,
     * and an unknown type stores null here.
     */
    private void initRecipe(ApiResponseFilterRecipeDetailDto recipe) {
        this.recipe = recipe;
        // Each recipe gets its own pair of empty buffers.
        this.bufferA = new CurveLutBuffer();
        this.bufferB = new CurveLutBuffer();
        // The recipe's type may name an unknown filter; filter is then left null, and the recipe
        // and buffers are still kept.
        this.filter = createFilter(recipe.type);
    }

}

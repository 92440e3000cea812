/*
 * Represents one stage of an image filter chain by pairing a filter recipe with two framebuffer
 * objects and a shader chosen from the recipe's type string. Callers go through createInstance,
 * which returns null for a recipe that is switched off and otherwise runs load. load stores the
 * recipe, creates both Fbo objects and then resolves the shader, which reads recipe.type, so the
 * recipe must be stored first. Shader resolution compares the type against a fixed set of 55 names
 * and fetches, from the ShaderManager singleton, the object registered under the matching shader's
 * class name. existsShader tests the same set of names without touching any shader, so the two
 * lists must be kept in step.
 */
package jp.co.solnevan.mtl.cameran.android.view.opengl.filter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterRecipeDetailDto;
import jp.co.solnevan.mtl.cameran.android.view.opengl.Fbo;
import jp.co.solnevan.mtl.cameran.android.view.opengl.ShaderManager;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.Shader;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlpha;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageAlphaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBihadaBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBilateral;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBilateral2;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBoxBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageBrightness;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageColorBurnBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageColorDodgeBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageContrast;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageDarkenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageExposure;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageFace;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGamma;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGaussianSelectiveBlur;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGokusai;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGokusaiKai;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageGrayscale;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageHardLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageHighlightShadow;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevel;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevels;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLevels2;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMaskedToneCurveBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMedian;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSColorBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSColorBurnBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSColorDodgeBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSHardLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSLightenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSMultiplyBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSNormalBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSOverlayBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePSSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImagePassthrough;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageRGB;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSaturation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageScreenBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSelectiveColor;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSelectiveColorPopArt;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageSoftLightBlend;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageTiltShift;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageTiltShiftRotation;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageToneCurve;
import jp.co.solnevan.mtl.cameran.android.view.opengl.shader.ShaderImageUnsharpMask;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 1段階のトーンフィルター適用情報
 *
 */
public class ImageFilterData {

    /** フィルターレシピ */
    public ApiResponseFilterRecipeDetailDto recipe;
    /** 適用するフィルター内部バッファ */
    public Fbo fbo;
    /** ToneCurve処理用バッファ */
    public Fbo fboToneCurve;
    /** フィルター適用shader */
    public Shader shader;


    /**
     * Factory for a filter stage. The recipe must not be null, because its on flag is read
     * directly. When on is false nothing is built and null comes back, so callers must treat null
     * as a skipped stage. When on is true the returned instance is never null, even if its shader
     * could not be resolved: a recipe with on true and an unlisted type such as "Sharpen" yields
     * an instance whose shader field is null.
     */
    public static ImageFilterData createInstance(ApiResponseFilterRecipeDetailDto recipe) {
        // Stays null unless the on check below passes.
        ImageFilterData ret = null;
        // on/off
        if (recipe.on) {
            // This is a fresh instance, so its shader field still holds null when load asks for a
            // shader, and unrecognized types fall back to that field.
            ret = new ImageFilterData();
            // load must run before the instance is handed out, because all four public fields are
            // filled only there.
            ret.load(recipe);
        }
        // Either null when the recipe is off, or a loaded instance.
        return ret;
    }

    /**
     * Fills every field in order. The recipe is assigned first because selectShaderWithCompile
     * reads this.recipe.type, and swapping the steps would dereference a null recipe. Both Fbo
     * objects are created before the shader lookup and stay in place even when the lookup fails
     * and the shader ends up null. load is private and is called only from createInstance, on a
     * new object.
     */
    private void load(ApiResponseFilterRecipeDetailDto recipe) {
        // フィルター設定
        this.recipe = recipe;

        // 内部処理用FrameBuffer
        this.fbo = new Fbo();
        // ToneCurve処理用FrameBuffer
        this.fboToneCurve = new Fbo();

        // フィルター適用shader
        shader = selectShaderWithCompile(this.recipe.type);
    }

    /**
     * Maps a recipe type string to a shader looked up in ShaderManager by the shader's class name,
     * and calls setProgram on it before returning. Matching is exact and case-sensitive. The
     * literal is on the left of each equals call, so a null type matches nothing and falls through
     * to the final else instead of throwing. Any exception raised during lookup, the cast or
     * setProgram is passed to Logger.a, and the method then returns null.
     */
    private Shader selectShaderWithCompile(String imageEffect) {
    	// This local hides the shader field. Every branch writes the local, and only the final
    	// else reads the field through this.shader.
    	Shader shader = null;
    	// The try covers the manager lookup and every branch, so a failure at any point, including
    	// getInstance, ends in the catch below.
    	try {
	        // Fetched once and reused by whichever branch matches.
	        final ShaderManager manager = ShaderManager.getInstance();
	        // Branches are tested top to bottom and their names are distinct, so their order does
	        // not change which shader is picked, but a type near the end such as MaskedToneCurve
	        // goes through every earlier comparison first. Any name added here also needs adding
	        // to existsShader, or that check will report it as unknown.
	        if("Brightness".equals(imageEffect)){
	            // Each branch takes the same two steps: it looks the shader up by the concrete
	            // class's name, then casts to that class to call setProgram. If getShader returns
	            // null, setProgram throws NullPointerException, and if it returns another type the
	            // cast throws ClassCastException. Both exceptions land in the catch and yield
	            // null.
	            shader = (Shader)manager.getShader(ShaderImageBrightness.class.getName());
	            ((ShaderImageBrightness)shader).setProgram();
	        }
	        else if("Level".equals(imageEffect)){
	            // Level and Levels select different classes, ShaderImageLevel and
	            // ShaderImageLevels, while the three AutoLevel names below use a third class,
	            // ShaderImageLevels2.
	            shader = (Shader)manager.getShader(ShaderImageLevel.class.getName());
	            ((ShaderImageLevel)shader).setProgram();
	        }
	        else if("HighlightShadow".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageHighlightShadow.class.getName());
	            ((ShaderImageHighlightShadow)shader).setProgram();
	        }
	        else if("Exposure".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageExposure.class.getName());
	            ((ShaderImageExposure)shader).setProgram();
	        }
	        // 彩度
	        else if("Saturation".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageSaturation.class.getName());
	            ((ShaderImageSaturation)shader).setProgram();
	        }
	        // RGB
	        else if("RGB".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageRGB.class.getName());
	            ((ShaderImageRGB)shader).setProgram();
	        }
	        // トーンカーブ
	        else if("ToneCurve".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageToneCurve.class.getName());
	            ((ShaderImageToneCurve)shader).setProgram();
	        }
	        // レベル補正
	        else if("AutoLevel".equals(imageEffect) || "AutoLevels".equals(imageEffect) || "AutoLevels2".equals(imageEffect)){
	            // Three type names share one shader here: "AutoLevel", "AutoLevels" and
	            // "AutoLevels2" all select ShaderImageLevels2.
	            shader = (Shader)manager.getShader(ShaderImageLevels2.class.getName());
	            ((ShaderImageLevels2)shader).setProgram();
	        }
	        else if("Levels".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageLevels.class.getName());
	            ((ShaderImageLevels)shader).setProgram();
	        }
	        // ガンマ補正
	        else if("Gamma".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageGamma.class.getName());
	            ((ShaderImageGamma)shader).setProgram();
	        }
	        else if("AutoColorBalance".equals(imageEffect)){
	            // AutoColorBalance has no shader class of its own and uses the same class-name key
	            // as SelectiveColor below.
	            shader = (Shader)manager.getShader(ShaderImageSelectiveColor.class.getName());
	            ((ShaderImageSelectiveColor)shader).setProgram();
	        }
	        else if("SelectiveColor".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageSelectiveColor.class.getName());
	            ((ShaderImageSelectiveColor)shader).setProgram();
	        }
	        else if("Gokusai".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageGokusai.class.getName());
	            ((ShaderImageGokusai)shader).setProgram();
	        }
	        else if("GokusaiKai".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageGokusaiKai.class.getName());
	            ((ShaderImageGokusaiKai)shader).setProgram();
	        }
	        else if("TiltShift".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageTiltShift.class.getName());
	            ((ShaderImageTiltShift)shader).setProgram();
	        }
	        else if("TiltShiftRotation".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageTiltShiftRotation.class.getName());
	            ((ShaderImageTiltShiftRotation)shader).setProgram();
	        }
	        // モノクロ
	        else if("Grayscale".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageGrayscale.class.getName());
	            ((ShaderImageGrayscale)shader).setProgram();
	        }
	        // ポップアート
	        else if("PopArt".equals(imageEffect)){
	            // PopArt and SelectiveColorPopArt below both resolve through the
	            // ShaderImageSelectiveColorPopArt class-name key.
	            shader = (Shader)manager.getShader(ShaderImageSelectiveColorPopArt.class.getName());
	            ((ShaderImageSelectiveColorPopArt)shader).setProgram();
	        }
	        else if("SelectiveColorPopArt".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageSelectiveColorPopArt.class.getName());
	            ((ShaderImageSelectiveColorPopArt)shader).setProgram();
	        }
	        else if("NormalBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageNormalBlend.class.getName());
	            ((ShaderImageNormalBlend)shader).setProgram();
	        }
	        else if("ScreenBlend".equals(imageEffect)){
	            // Plain blend names and the PS-prefixed names further down select different
	            // classes. For example, ScreenBlend maps to ShaderImageScreenBlend while
	            // PSScreenBlend maps to ShaderImagePSScreenBlend.
	            shader = (Shader)manager.getShader(ShaderImageScreenBlend.class.getName());
	            ((ShaderImageScreenBlend)shader).setProgram();
	        }
	        else if("DarkenBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageDarkenBlend.class.getName());
	            ((ShaderImageDarkenBlend)shader).setProgram();
	        }
	        else if("LightenBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageLightenBlend.class.getName());
	            ((ShaderImageLightenBlend)shader).setProgram();
	        }
	        else if("MultiplyBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageMultiplyBlend.class.getName());
	            ((ShaderImageMultiplyBlend)shader).setProgram();
	        }
	        else if("ColorDodgeBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageColorDodgeBlend.class.getName());
	            ((ShaderImageColorDodgeBlend)shader).setProgram();
	        }
	        else if("ColorBurnBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageColorBurnBlend.class.getName());
	            ((ShaderImageColorBurnBlend)shader).setProgram();
	        }
	        else if("HardLightBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageHardLightBlend.class.getName());
	            ((ShaderImageHardLightBlend)shader).setProgram();
	        }
	        else if("SoftLightBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageSoftLightBlend.class.getName());
	            ((ShaderImageSoftLightBlend)shader).setProgram();
	        }
	        else if("OverlayBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageOverlayBlend.class.getName());
	            ((ShaderImageOverlayBlend)shader).setProgram();
	        }
	        else if("BihadaBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageBihadaBlend.class.getName());
	            ((ShaderImageBihadaBlend)shader).setProgram();
	        }
	        else if("UnsharpMask".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageUnsharpMask.class.getName());
	            ((ShaderImageUnsharpMask)shader).setProgram();
	        }
	        else if("BoxBlur".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageBoxBlur.class.getName());
	            ((ShaderImageBoxBlur)shader).setProgram();
	        }
	        else if("GaussianBlur".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageGaussianBlur.class.getName());
	            ((ShaderImageGaussianBlur)shader).setProgram();
	        }
	        else if("GaussianSelectiveBlur".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageGaussianSelectiveBlur.class.getName());
	            ((ShaderImageGaussianSelectiveBlur)shader).setProgram();
	        }
	        else if("Bilateral".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageBilateral.class.getName());
	            ((ShaderImageBilateral)shader).setProgram();
	        }
	        else if("Bilateral2".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageBilateral2.class.getName());
	            ((ShaderImageBilateral2)shader).setProgram();
	        }
	        else if("Median".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageMedian.class.getName());
	            ((ShaderImageMedian)shader).setProgram();
	        }
	        // アルファ
	        else if("Alpha".equals(imageEffect)){
	            // Alpha and AlphaBlend below are separate types with separate shader classes.
	            shader = (Shader)manager.getShader(ShaderImageAlpha.class.getName());
	            ((ShaderImageAlpha)shader).setProgram();
	        }
	        else if("AlphaBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageAlphaBlend.class.getName());
	            ((ShaderImageAlphaBlend)shader).setProgram();
	        }
	        // その他
	        else if("Passthrough".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePassthrough.class.getName());
	            ((ShaderImagePassthrough)shader).setProgram();
	        }
	        else if("Face".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageFace.class.getName());
	            ((ShaderImageFace)shader).setProgram();
	        }
	        else if("Contrast".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImageContrast.class.getName());
	            ((ShaderImageContrast)shader).setProgram();
	        }
	        // ここから先、photoshop用
	        else if("PSScreenBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSScreenBlend.class.getName());
	            ((ShaderImagePSScreenBlend)shader).setProgram();
	        }
	        else if("PSLightenBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSLightenBlend.class.getName());
	            ((ShaderImagePSLightenBlend)shader).setProgram();
	        }
	        else if("PSNormalBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSNormalBlend.class.getName());
	            ((ShaderImagePSNormalBlend)shader).setProgram();
	        }
	        else if("PSColorBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSColorBlend.class.getName());
	            ((ShaderImagePSColorBlend)shader).setProgram();
	        }
	        else if("PSMultiplyBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSMultiplyBlend.class.getName());
	            ((ShaderImagePSMultiplyBlend)shader).setProgram();
	        }
	        else if("PSColorBurnBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSColorBurnBlend.class.getName());
	            ((ShaderImagePSColorBurnBlend)shader).setProgram();
	        }
	        else if("PSColorDodgeBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSColorDodgeBlend.class.getName());
	            ((ShaderImagePSColorDodgeBlend)shader).setProgram();
	        }
	        else if("PSHardLightBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSHardLightBlend.class.getName());
	            ((ShaderImagePSHardLightBlend)shader).setProgram();
	        }
	        else if("PSOverlayBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSOverlayBlend.class.getName());
	            ((ShaderImagePSOverlayBlend)shader).setProgram();
	        }
	        else if("PSSoftLightBlend".equals(imageEffect)){
	            shader = (Shader)manager.getShader(ShaderImagePSSoftLightBlend.class.getName());
	            ((ShaderImagePSSoftLightBlend)shader).setProgram();
	        }
	        else if("MaskedToneCurve".equals(imageEffect)){
	            // The type name MaskedToneCurve differs from its shader class, which carries a
	            // Blend suffix. The key passed to getShader is always taken from the class, never
	            // from the type string.
	            shader = (Shader)manager.getShader(ShaderImageMaskedToneCurveBlend.class.getName());
	            ((ShaderImageMaskedToneCurveBlend)shader).setProgram();
	        }
	        // 未対応の種別は現在のshaderのまま
	        else {
	            // Unrecognized or null types keep the instance's current shader. When called from
	            // load on a new instance that field is still null, so an unknown type leaves the
	            // stage without a shader instead of raising an error.
	            shader = this.shader;
	        }
    	} catch (Exception e) {
    		// Logging is the only report of the failure, and the caller sees just a null shader.
    		Logger.logException(e);
    		// Discards any shader already fetched, so a setProgram failure never leaves a partly
    		// prepared shader in the result.
    		shader = null;
    	}
        // Null when the type is unknown on a fresh instance or when any step failed; otherwise the
        // shader whose setProgram call has returned.
        return shader;
    }

    /**
     * Static check of whether a type string is one of the names selectShaderWithCompile handles,
     * without touching ShaderManager. The two lists hold the same 55 names, so a true result means
     * the chain has a matching branch. A false result, including for null or differently cased
     * input such as "grayscale", means that chain would fall through to its else.
     */
    public static boolean existsShader(String imageEffect) {
    	// Stays false unless one comparison below matches.
    	boolean ret = false;
        // Because each literal comes first in its equals call, null input returns false instead of
        // throwing. The names are in no single sorted order, so when adding a type, compare
        // against selectShaderWithCompile rather than relying on position here.
        if ("Alpha".equals(imageEffect)
        		|| "AlphaBlend".equals(imageEffect)
        		|| "AutoColorBalance".equals(imageEffect)
        		|| "AutoLevel".equals(imageEffect)
        		|| "AutoLevels".equals(imageEffect)
        		|| "AutoLevels2".equals(imageEffect)
        		|| "BihadaBlend".equals(imageEffect)
        		|| "Bilateral".equals(imageEffect)
        		|| "Bilateral2".equals(imageEffect)
        		|| "BoxBlur".equals(imageEffect)
        		|| "Brightness".equals(imageEffect)
        		|| "ColorBurnBlend".equals(imageEffect)
        		|| "ColorDodgeBlend".equals(imageEffect)
        		|| "Contrast".equals(imageEffect)
        		|| "DarkenBlend".equals(imageEffect)
        		|| "Exposure".equals(imageEffect)
        		|| "Face".equals(imageEffect)
        		|| "Gamma".equals(imageEffect)
        		|| "GaussianBlur".equals(imageEffect)
        		|| "GaussianSelectiveBlur".equals(imageEffect)
        		|| "Gokusai".equals(imageEffect)
        		|| "GokusaiKai".equals(imageEffect)
        		|| "Grayscale".equals(imageEffect)
        		|| "HardLightBlend".equals(imageEffect)
        		|| "HighlightShadow".equals(imageEffect)
        		|| "Level".equals(imageEffect)
        		|| "Levels".equals(imageEffect)
        		|| "LightenBlend".equals(imageEffect)
        		|| "Median".equals(imageEffect)
        		|| "MultiplyBlend".equals(imageEffect)
        		|| "NormalBlend".equals(imageEffect)
        		|| "OverlayBlend".equals(imageEffect)
        		|| "Passthrough".equals(imageEffect)
        		|| "PSColorBlend".equals(imageEffect)
        		|| "PSLightenBlend".equals(imageEffect)
        		|| "PSScreenBlend".equals(imageEffect)
        		|| "PopArt".equals(imageEffect)
        		|| "RGB".equals(imageEffect)
        		|| "Saturation".equals(imageEffect)
        		|| "ScreenBlend".equals(imageEffect)
        		|| "SelectiveColor".equals(imageEffect)
        		|| "SelectiveColorPopArt".equals(imageEffect)
        		|| "SoftLightBlend".equals(imageEffect)
        		|| "TiltShift".equals(imageEffect)
        		|| "TiltShiftRotation".equals(imageEffect)
        		|| "ToneCurve".equals(imageEffect)
        		|| "UnsharpMask".equals(imageEffect)
        		|| "PSNormalBlend".equals(imageEffect)
        		|| "PSSoftLightBlend".equals(imageEffect)
        		|| "PSHardLightBlend".equals(imageEffect)
        		|| "PSOverlayBlend".equals(imageEffect)
        		|| "PSColorDodgeBlend".equals(imageEffect)
        		|| "MaskedToneCurve".equals(imageEffect)
        		|| "PSColorBurnBlend".equals(imageEffect)
        		|| "PSMultiplyBlend".equals(imageEffect)
        		) {
        	// Reached on the first matching name, where short-circuit evaluation stops the
        	// remaining comparisons.
        	ret = true;
        }
        // True only for a listed name, matched exactly and case-sensitively.
        return ret;
    }
}

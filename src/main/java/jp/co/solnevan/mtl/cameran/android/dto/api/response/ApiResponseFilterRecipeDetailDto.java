/*
 * One recipe step, made of a type name, an on flag and a string-to-string parameter map, with
 * typed getters that read named parameters or fall back to defaults. Every getter goes through
 * getObject, which returns null when params is null or the key is absent, so a missing map behaves
 * like an empty one. Values are parsed on each call with Float.valueOf, Integer.valueOf or
 * Boolean.valueOf, and the number getters throw NumberFormatException on text they cannot parse.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.http.StringUtils;

public class ApiResponseFilterRecipeDetailDto extends ApiResponseDto {
	public boolean on = true;
	public HashMap<String, String> params;
	public String type;

	private Object getObject(String key) {
		if (this.params == null) {
			return null;
		}

		return this.params.get(key);
	}

	public float getAlpha() {
		return getFloatValue("alpha", 1);
	}

	public float getBlue() {
		return getFloatValue("blue", 1);
	}

	public float getBlurAngle() {
		return getFloatValue("blurAngle", 1);
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		Object obj = getObject(key);
		// Boolean.valueOf gives true only for "true" in any letter case; any other present value
		// gives false rather than the default.
		return (obj != null) ? Boolean.valueOf((String) obj) : defaultValue;
	}

	public float getBottomFocusLevel() {
		return getFloatValue("bottomFocusLevel", 1);
	}

	public float getBrightness() {
		return getFloatValue("brightness", 1);
	}

	/**
	 * Color balance keys are r, g or b followed by 0, 1 or 2, matching the Dark, Mid and Bright
	 * getters, and each defaults to 0.0.
	 */
	public float getColorBlanceBlueBright() {
		return getFloatValue("b2", 0.0f);
	}

	public float getColorBlanceBlueDark() {
		return getFloatValue("b0", 0.0f);
	}

	public float getColorBlanceBlueMid() {
		return getFloatValue("b1", 0.0f);
	}

	public float getColorBlanceGreenBright() {
		return getFloatValue("g2", 0.0f);
	}

	public float getColorBlanceGreenDark() {
		return getFloatValue("g0", 0.0f);
	}

	public float getColorBlanceGreenMid() {
		return getFloatValue("g1", 0.0f);
	}

	public float getColorBlanceRedBright() {
		return getFloatValue("r2", 0.0f);
	}

	public float getColorBlanceRedDark() {
		return getFloatValue("r0", 0.0f);
	}

	public float getColorBlanceRedMid() {
		return getFloatValue("r1", 0.0f);
	}

	public float getContrast() {
		return getFloatValue("contrast", 1);
	}

	public float getExcludeBlurSize() {
		return getFloatValue("excludeBlurSize", 1);
	}

	public float getExcludeCenterPoint() {
		return getFloatValue("excludeCenterPoint", 1);
	}

	public float getExposure() {
		return getFloatValue("exposure", 1);
	}

	public float getFloatValue(String key, float defaultValue) {
		Object obj = getObject(key);
		return (obj != null) ? Float.valueOf((String) obj) : defaultValue;
	}

	public float getFocusFallOffRate() {
		return getFloatValue("focusFallOffRate", 1);
	}

	public float getGamma() {
		return getFloatValue("gamma", 1);
	}

	public float getGreen() {
		return getFloatValue("green", 1);
	}

	public float getHighlights() {
		return getFloatValue("highlights", 1);
	}

	/**
	 * Raw imageName or null, with no fallback; ApiResponseFilterFilterDto.getResourcePath relies
	 * on this.
	 */
	public String getImageFilename() {
		return getStringValue("imageName", null);
	}

	public String getImageName() {
		// Without imageName, the name is color followed by alpha: color "red" and alpha "50" give
		// "red50", and with both absent the result is "".
		String imageName = getStringValue("imageName", null);
		if (StringUtils.isEmpty(imageName)) {
			String color = getStringValue("color", "");
			String alpha = getStringValue("alpha", "");
			imageName = color + alpha;
		}
		return imageName;
	}

	public int getIntValue(String key, int defaultValue) {
		Object obj = getObject(key);
		// Integer.valueOf rejects decimals such as "1.5" with NumberFormatException.
		return (obj != null) ? Integer.valueOf((String) obj) : defaultValue;
	}

	public float getIntensity() {
		return getFloatValue("intensity", 1);
	}

	public float getLevelMax() {
		// The levels default to 246, 2.13 and 34 when absent; hasLevelMax, hasLevelMid and
		// hasLevelMin report whether each was actually given.
		return getFloatValue("max", 246);
	}

	public float getLevelMid() {
		return getFloatValue("mid", 2.13f);
	}

	public float getLevelMin() {
		return getFloatValue("min", 34);
	}

	public float getRatio() {
		return getFloatValue("ratio", 1);
	}

	public float getRed() {
		return getFloatValue("red", 1);
	}

	/**
	 * 彩度パラメータ
	 *
	 * @return 彩度は彩度パラメータを変更、+100を足して100で除算 例：saturationが-20なら、(-20+100)/100で0.8を返す
	 */
	public float getSaturation() {
		// Traced: absent gives (0 + 100) / 100 = 1.0, and "50" gives 1.5.
		return (getFloatValue("saturation", 0) + 100f) / 100f;
	}

	public float getShadows() {
		return getFloatValue("shadows", 1);
	}

	public String getStringValue(String key, String defaultValue) {
		Object obj = getObject(key);
		return (obj != null) ? (String) obj : defaultValue;
	}

	public String getThumbnailImageName() {
		// Unlike getImageName, the color-plus-alpha string is used as another parameter key: color
		// "red" and alpha "50" return the value of "red50", or null.
		String imageName = getStringValue("thumbnailImageName", null);
		if (StringUtils.isEmpty(imageName)) {
			String color = getStringValue("color", "");
			String alpha = getStringValue("alpha", "");
			String colorAlpha = color + alpha;
			imageName = getStringValue(colorAlpha, null);
		}
		return imageName;
	}

	public String getToneCurveId() {
		// The default is the string "0", not null.
		return getStringValue("tid", "0");
	}

	public float getTopFocusLevel() {
		return getFloatValue("topFocusLevel", 1);
	}

	public boolean hasLevelMax() {
		// These checks test presence only and never parse the value.
		Object obj = getObject("max");
		return obj != null;
	}

	public boolean hasLevelMid() {
		Object obj = getObject("mid");
		return obj != null;
	}

	public boolean hasLevelMin() {
		Object obj = getObject("min");
		return obj != null;
	}

	public boolean isReversalHorizontal() {
		return getBooleanValue("reversalHorizontal", false);
	}

	public boolean isReversalVertical() {
		return getBooleanValue("reversalVertical", false);
	}
}

package calvizo.core.http;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;

/**
 * 属性取得クラス。
 * 
 * <p>
 * 属性値がリソース参照の場合はリソースから値を取得し、
 * それ以外の場合は属性値をそのまま取得する。
 * </p>
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class AttributeResolver {

	/**
	 * floatの属性値を取得する。
	 * 
	 * @param r
	 *            Resources
	 * @param attrs
	 *            AttributeSet
	 * @param namespace
	 *            ネームスペース
	 * @param attribute
	 *            属性名。
	 * @param nonResIdValue
	 *            リソースIDの解決ができない場合の値。
	 * @return floatの属性値。
	 */
	public static float getFloatAttr(Resources r, AttributeSet attrs, String namespace, String attribute,
			float nonResIdValue) {
		// A resource id of 0 is never valid, so 0 is the "not a reference" marker. A literal value
		// goes to the raw parser below; a reference like @dimen/x goes to Resources.
		int resId = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resId == 0) {
			return attrs.getAttributeFloatValue(namespace, attribute, nonResIdValue);
		} else {
			// A dimension resource comes back already converted to pixels, while a literal float
			// on the branch above is returned as written with no unit conversion.
			return r.getDimension(resId);
		}
	}

	/**
	 * intの色属性値を取得する。
	 * 
	 * @param r
	 *            Resources
	 * @param attrs
	 *            AttributeSet
	 * @param namespace
	 *            ネームスペース
	 * @param attribute
	 *            属性名。
	 * @param nonResIdValue
	 *            リソースIDの解決ができない場合の値。
	 * @return intの属性値。
	 */
	public static int getColorAttr(Resources r, AttributeSet attrs, String namespace, String attribute,
			int nonResIdValue) {
		// A literal color is parsed as an int. If the attribute is absent or cannot be parsed,
		// nonResIdValue is returned.
		int resId = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resId == 0) {
			return attrs.getAttributeIntValue(namespace, attribute, nonResIdValue);
		} else {
			return r.getColor(resId);
		}
	}

	/**
	 * Stringの属性値を取得する。
	 * 
	 * @param r
	 *            Resources
	 * @param attrs
	 *            AttributeSet
	 * @param namespace
	 *            ネームスペース
	 * @param attribute
	 *            属性名。
	 * @return Stringの属性値。値がない場合は{@code null}を返す。
	 */
	public static String getStringAttr(Resources r, AttributeSet attrs, String namespace, String attribute) {
		// A string has no fallback argument, so an absent attribute gives null. Callers must
		// null-check the result.
		int resId = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resId == 0) {
			return attrs.getAttributeValue(namespace, attribute);
		} else {
			return r.getString(resId);
		}
	}

	/**
	 * booleanの属性値を取得する。
	 * 
	 * @param r
	 *            Resources
	 * @param attrs
	 *            AttributeSet
	 * @param namespace
	 *            ネームスペース
	 * @param attribute
	 *            属性名。
	 * @param nonResIdValue
	 *            リソースIDの解決ができない場合の値。
	 * @return booleanの属性値。
	 */
	public static boolean getBooleanAttr(Resources r, AttributeSet attrs, String namespace, String attribute,
			boolean nonResIdValue) {
		// A literal value is parsed as a boolean; a reference is read as a bool resource.
		int resId = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resId == 0) {
			return attrs.getAttributeBooleanValue(namespace, attribute, nonResIdValue);
		} else {
			return r.getBoolean(resId);
		}
	}

	/**
	 * intの属性値を取得する。
	 * 
	 * @param r
	 *            Resources
	 * @param attrs
	 *            AttributeSet
	 * @param namespace
	 *            ネームスペース
	 * @param attribute
	 *            属性名。
	 * @param nonResIdValue
	 *            リソースIDの解決ができない場合の値。
	 * @return intの属性値。
	 */
	public static int getIntAttr(Resources r, AttributeSet attrs, String namespace, String attribute, int nonResIdValue) {
		// Same rule as the other getters: id 0 means a literal value. A reference is read as an
		// integer resource, not a dimension.
		int resId = attrs.getAttributeResourceValue(namespace, attribute, 0);
		if (resId == 0) {
			return attrs.getAttributeIntValue(namespace, attribute, nonResIdValue);
		} else {
			return r.getInteger(resId);
		}
	}

}

/*
 * Request base that turns its own public fields, including those a subclass adds, into HTTP query
 * parameters by reflection. toQueryList builds name/value pairs, toQueryMap builds the same data
 * as a map, and toQueryString URL-encodes the list into a=b&c=d form. Static fields, null fields
 * and values that render empty are left out, while the NULL_STR sentinel sends a parameter with an
 * empty value. Parceling carries only token.
 */
package jp.co.solnevan.mtl.cameran.common.android.dto.api.request;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiRequestDto implements Parcelable {
    /** トークン */
    public String token;

    public ApiRequestDto() {
    }

    /**
     * for Parcelable
     */
    public ApiRequestDto(Parcel in) {
        // Must read in the same order that writeToParcel writes; only token is carried.
        token = in.readString();

    }

    /**
     * Assigning this to a String field sends the parameter with an empty value, since empty
     * strings themselves are dropped.
     */
    public static final String NULL_STR = "null#1234567890";

    /**
     * クエリパラメータのリストとして出力
     */
    public ArrayList<NameValuePair> toQueryList() {
        ArrayList<NameValuePair> result = new ArrayList<NameValuePair>();
        // フィールドを取得
        Field[] fields = this.getClass().getFields();
        // getFields returns public fields, inherited ones included, in no particular order, so
        // parameter order is not fixed.
        for (Field field : fields) {
            try {
                int modifier = field.getModifiers();

                Object obj = field.get(this);

                if ((!Modifier.isStatic(modifier)) && (obj != null)) {
                    // staticな変数(定数)は除く
                    String key = field.getName();

                    String value;
                    // The declared type must be exactly String or ArrayList; a List-typed field
                    // falls through to String.valueOf.
                    if (field.getType().equals(String.class)) {
                        value = (String) obj;
                    } else if (field.getType().equals(ArrayList.class)) {
                        // Elements must be Strings: another element type raises ClassCastException
                        // here, which neither catch block handles.
                        ArrayList<String> list = (ArrayList<String>) obj;
                        ArrayList<String> strList = new ArrayList<String>();
                        for (String str : list) {
                            strList.add(str);
                        }
                        // Example: ["a","b"] becomes "a,b"; an empty list joins to "" and the
                        // parameter is skipped.
                        value = TextUtils.join(",", strList);
                    } else {
                        // Numbers and booleans render with String.valueOf, e.g. an Integer 5
                        // becomes "5".
                        value = String.valueOf(obj);
                    }

                    // 空白文字列は除く。nullも除く
                    if (!TextUtils.isEmpty(value)) {
                        value = NULL_STR.equals(value) ? "" : value;    // nullとして入ってくるのは空文字列として渡す

                        BasicNameValuePair param = new BasicNameValuePair(key, value);
                        result.add(param);
                    }
                }
            } catch (IllegalArgumentException e) {
                // never
            } catch (IllegalAccessException e) {
                // never
            }
        }

        return result;
    }

    /**
     * Like toQueryList, the NULL_STR sentinel is passed as an empty value here.
     */
    public Map<String, String> toQueryMap() {
        // Same filtering and conversion as toQueryList; the map keeps no order.
        Map<String, String> result = new HashMap<String, String>();
        // フィールドを取得
        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            try {
                int modifier = field.getModifiers();

                Object obj = field.get(this);

                if ((!Modifier.isStatic(modifier)) && (obj != null)) {
                    // staticな変数(定数)は除く
                    String key = field.getName();
                    String value;
                    if (field.getType().equals(String.class)) {
                        value = (String) obj;
                    } else if (field.getType().equals(ArrayList.class)) {
                        ArrayList<String> list = (ArrayList<String>) obj;
                        ArrayList<String> strList = new ArrayList<String>();
                        for (String str : list) {
                            strList.add(str);
                        }
                        value = TextUtils.join(",", strList);
                    } else {
                        value = String.valueOf(obj);
                    }

                    // 空白文字列は除く。nullも除く
                    if (!TextUtils.isEmpty(value)) {
                        value = NULL_STR.equals(value) ? "" : value;    // nullとして入ってくるのは空文字列として渡す
                        result.put(key, value);
                    }
                }
            } catch (IllegalArgumentException e) {
                // never
            } catch (IllegalAccessException e) {
                // never
            }
        }

        return result;
    }

    public String toQueryString() {
        ArrayList<String> strList = new ArrayList<String>();
        for (NameValuePair param : toQueryList()) {
            try {
                // URLEncoder turns a space into "+" and a comma into "%2C", so tags=a,b is sent as
                // tags=a%2Cb.
                strList.add(URLEncoder.encode(param.getName(), "UTF-8") + "=" + URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // never
            }
        }

        // Names and values are URL-encoded (UTF-8), as the API client encodes them.
        return TextUtils.join("&", strList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Subclass fields are not written here; only token survives a Parcel round trip unless a
        // subclass writes more.
        out.writeString(token);
    }
}

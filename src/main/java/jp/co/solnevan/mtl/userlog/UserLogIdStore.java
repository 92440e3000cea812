/*
 * Supplies two lasting IDs, each an upper-cased random UUID. One is kept in the app's private
 * preferences. The other, a vendor ID, is kept as JSON in a file under the external app directory.
 * Each getter reads the saved value first and creates and saves a new one only when it is missing
 * or empty, so later calls return the same ID.
 */
package jp.co.solnevan.mtl.userlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.solnevan.mtl.userlog.storage.StoragePaths;
import calvizo.core.http.AppUtils;
import calvizo.core.http.FileUtils;
import calvizo.core.http.StringUtils;

public class UserLogIdStore {
    private static final String TAG = UserLogIdStore.class.getSimpleName();

    private final Context context;
    private final SharedPreferences prefs;



    private static String HASH_ALGORITHM = "MD5";
    private static String EXPECTED_DIGEST = "d43b002353e7d084b1b68f9d4d7b11a42bf0ded0f900eec83ba838e3825abbe2";
    private boolean debuggable = false;

    public UserLogIdStore(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("mtlapp", Context.MODE_PRIVATE);
        this.debuggable = AppUtils.isDebuggable(this.context);
    }

    /**
     * Returns the vendor ID from the JSON text, or null when the text is not a JSON object or the
     * key is absent or JSON null. Parse errors are swallowed, so a corrupt file is handled like
     * one with no ID.
     */
    private String parseVendorUuid(String text) {
        String uuid = null;
        // parse json
        try {
            JSONObject obj = new JSONObject(text);

            if (hasNonNullKey(obj, "MTLUserLogVendorUUIDIdentifier")) {
                uuid = obj.getString("MTLUserLogVendorUUIDIdentifier");
            }
        } catch (JSONException e) {
        }

        return uuid;
    }

    private boolean hasNonNullKey(JSONObject obj, String key) {
        return obj.has(key) && !obj.isNull(key);
    }

    public String getVendorUuid() {
        String vendorUuid = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(StoragePaths.getAppDirectory());
            sb.append("mtlconfig.txt");
            String path = sb.toString();
            if (debuggable) Log.d(TAG, "ExStoragePath=" + path);
            File file = new File(path);
            if (file.exists()) {
                vendorUuid = parseVendorUuid(FileUtils.readString(file, "UTF-8"));
                // An existing file without a usable ID is overwritten with a new JSON object
                // holding only the new ID, so any other keys in it are lost.
                if (StringUtils.isEmpty(vendorUuid)) {
                    JSONObject json = new JSONObject();
                    vendorUuid = UUID.randomUUID().toString().toUpperCase();
                    json.put("MTLUserLogVendorUUIDIdentifier", vendorUuid);
                    FileUtils.writeString(json.toString(), "UTF-8", file);
                }
            } else {
                vendorUuid = UUID.randomUUID().toString().toUpperCase();

                JSONObject json = new JSONObject();
                json.put("MTLUserLogVendorUUIDIdentifier", vendorUuid);

                // The app directory is created first, and the result of mkdirs is not checked, so
                // a failure shows up as an exception from createNewFile or the write.
                file.getParentFile().mkdirs();
                file.createNewFile();
                FileUtils.writeString(json.toString(), "UTF-8", file);
            }
        } catch (Exception e) {
            if (debuggable) {
                Log.w(TAG, e.getLocalizedMessage());
            }
            // Any failure, such as missing storage access or an I/O error, yields null instead of
            // an ID, and it is logged only in debuggable builds.
            vendorUuid = null;
        }
        return vendorUuid;
    }

    /**
     * 保存済みの UUID を返す。未保存なら生成して保存する.
     *
     */
    public String getStoredUuid() {
        String uuid = prefs.getString("MTLUserLogUUIDIdentifier", null);
        // An empty stored value is treated like a missing one and replaced. commit writes to
        // storage at once, before the new ID is returned.
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().toUpperCase();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("MTLUserLogUUIDIdentifier", uuid);
            editor.commit();
        }
        return uuid;
    }
}

/*
 * Builds the GET URL for one usage-log send and keeps the identifiers it needs. createEndpointURI
 * joins a new "timestamp-code-option" item to earlier unsent items kept in the "mtlapp"
 * SharedPreferences, trims them, and attaches identifiers, device details and an MD5 auth value.
 * The joined items stay in the dump field, so the caller must call createEndpointURI first and
 * then, on the same instance, saveDumpItems after a failed send or clearDumpItems after a good
 * one. The per-app UUID lives in preferences; the group UUID is read from or written to a JSON
 * file under StorageUtil's base directory.
 */
package jp.co.solnevan.mtl.userlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import jp.co.solnevan.mtl.userlog.util.CipherUtilSimple;
import jp.co.solnevan.mtl.userlog.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.ByteEncoder;
import calvizo.core.http.DigestUtils;
import calvizo.core.http.FileUtils;
import calvizo.core.http.StringUtils;
import calvizo.core.http.UrlBuilderFactory;

public class MTLUserLogManager {
    /**
     * ログのTag.
     */
    private static final String TAG = MTLUserLogManager.class.getSimpleName();

    /**
     * アルゴリズム.
     */
    private static String ALGORITHM = "MD5";
    /**
     * 認証用のSECRET文字列.
     */
    private static String authSecret   = "0521ad0b3dad29e269f8dd500583ea793cf24d823c904f7b4c7475c0908deb03";
    
    /**
     * dump文字列.
     */
    private String dump;

    /**
     * SharedPreferences.
     */
    private final SharedPreferences mPref;
    /**
     * Context.
     */
    private final Context mContext;
    
    // true：ログ出力
    private boolean mIsDebug = false;
    
    /**
     * コンストラクタ.
     * @param ctx Context.
     */
    public MTLUserLogManager(Context ctx) {
        mContext = ctx;
        // Same preferences file that isFirstStart reads, so the UUID stored by getUUID and the
        // dump items are visible to that static check.
        mPref = mContext.getSharedPreferences("mtlapp", Context.MODE_PRIVATE);
        // Decides both debug logging for this instance and the "b" value from getBuildMode.
        mIsDebug = AppUtils.isDebuggable(mContext);            // デバッグ可の時は出力
    }

    /**
     * 認証パラメーターを作成します.
     * 
     * codeとdumpの値からauthパラメーターを作成します。
     * @param timeStampStr タイムスタンプ文字列.
     * @return authパラメーター.
     */
    private String getAuthQuery(String timeStampStr) {
        String authQuery = "";
        try {
            StringBuilder buf = new StringBuilder();
            // The hashed text is the caller's string followed by the secret decrypted with
            // CipherUtilSimple; createEndpointURI passes the trimmed dump, so the hash covers
            // exactly the "ts" parameter value.
            buf.append(timeStampStr).append(CipherUtilSimple.decrypt(authSecret));
            // Upper-casing with the English locale keeps the result independent of the device's
            // locale casing rules.
            authQuery = DigestUtils.digest(buf.toString(), ALGORITHM).toUpperCase(Locale.ENGLISH);
            
        } catch (CoreException e) {
            // On CoreException the method returns "", and the URL is still built, with an empty
            // auth value.
            if (mIsDebug) e.printStackTrace();
        }
        return authQuery;
    }


    /**
     * エンドポイントURLを作成します.
     * 
     * @param baseUrl URL文字列.
     * @param code ログコード.
     * @param option オプション文字列.
     * @return エンドポイントURL文字列.
     */
    public String createEndpointURI(String baseUrl, String code, String option) {
        
        try {
            // グループuuidを取得
            String groupUUID = this.getGroupUUID();
            // Without a group UUID no URL is built; stamp then returns without sending or storing
            // the new item.
            if(StringUtils.isEmpty(groupUUID)) {
                if (mIsDebug) Log.e(TAG, "Can't get group uuid.");
                return null;
            }
            
            // One timestamp is used both inside the new item and as the "now" parameter.
            String timeStampStr = this.getEpochtimeSince1970();
            String newLogItems = createNewLogItem(timeStampStr, code, option);
            
            // 過去のdumpログがあれば結合する。
            String dumpItems = this.getDumpItems();
            if (!StringUtils.isEmpty(dumpItems)) {
                // Stored items come first, so the newest is last: stored "A,B" plus new "C" gives
                // "A,B,C".
                newLogItems = dumpItems + "," + newLogItems;
            }
            
            // ログを切り落とす
            dump = this.adjustDumpItems(newLogItems, 100);
            
            // URL生成
            String url = UrlBuilderFactory.newBuilder(baseUrl)
                    .appendParam("ts", this.dump)                             // タイムスタンプ, ログコード
                    .appendParam("ses", this.getUUID())                       // 固有ID
                    .appendParam("gses", groupUUID)                           // グループID
                    .appendParam("bid", this.getBundleID())                   // bundleIDの情報
                    .appendParam("auth", this.getAuthQuery(this.dump))        // 認証パラメータ
                    // ログに情報を追加する。
                    .appendParam("b", this.getBuildMode())                    // ビルドモード[DEBUG or R] 必須
                    .appendParam("la", this.getLocale())                      // ロケール
                    .appendParam("hw", this.getDeviceName())                  // デバイス機種
                    .appendParam("width", this.getWindowWidth())              // 画面の幅
                    .appendParam("height", this.getWindowHeight())            // 画面の高さ
                    .appendParam("ver", this.getAppVersion())                 // アプリケーションのversion
                    .appendParam("now", timeStampStr)                         // ログの時間
                    .appendParam("lv", "1.1.2")                               // MTLUserLoggerのバージョン
                    // URL文字列に変換します。
                    .build();
            // Drops a trailing "?" so the returned URL never ends with an empty query marker.
            if ( url.endsWith("?") ) {
                url = url.substring(0, url.length() - 1);
            }
            return url;
            
        } catch (CoreException e) {
            // Any CoreException from the builder or helpers ends here with null, though dump may
            // already hold the trimmed items.
            if (mIsDebug) Log.e(TAG, e.getLocalizedMessage());
        }
        
        return null;
    }

    /**
     * dump文字列をSharedPreferenceに保持します.
     * 
     * dump文字列のSharedPreferenceへの保持に失敗しても例外をスローしません．
     */
    public void saveDumpItems() {
        // 後続処理を実行するためにdumpログは保存
        mPref.edit().putString("MTLUserLogTimeStampsIdentifier", this.dump).commit();
    }
    
    /**
     * dumpされているログを削除します.
     * 
     * dumpログの削除に失敗しても例外をスローしません．
     */
    public void clearDumpItems() {
        // ログの送信が成功したのでdumpログを削除
        mPref.edit().putString("MTLUserLogTimeStampsIdentifier", "").commit();
    }
    
    /**
     * アプリ初回起動有無を取得します.
     * 
     * UUID設定の有無より判断します。
     * 
     * @param context コンテキスト.
     * @return true==初回起動
     */
    public static boolean isFirstStart(Context context) {
        // Reads the same "mtlapp" file as instances do, so it works without a manager instance.
        SharedPreferences maPref = context.getSharedPreferences("mtlapp", Context.MODE_PRIVATE);
        String uuid = maPref.getString("MTLUserLogUUIDIdentifier", null);
        // True until a per-app UUID is stored; getUUID stores one during each send that gets past
        // the group UUID check.
        return StringUtils.isEmpty(uuid);
    }

    /**
     * dump item文字列を作成します.
     * 
     * @param timeStampStr タイムスタンプ文字列.
     * @param code ログコード.
     * @param option オプション文字列.
     * @return new dump item.
     */
    private String createNewLogItem(String timeStampStr, String code, String option) {
        StringBuffer newBuf = new StringBuffer();
        // Format is timestamp, code and encoded option joined by hyphens, e.g. "1234567890.123-1-"
        // when the option is empty; the trailing hyphen stays.
        newBuf.append(timeStampStr);
        newBuf.append("-");
        newBuf.append(code);
        newBuf.append("-");
        if (StringUtils.isNotEmpty(option)) {
            // The option's bytes come from getBytes() with the platform default charset before
            // ByteEncoder encodes them.
            newBuf.append(ByteEncoder.encode(option.getBytes()));
        }
        return newBuf.toString();
    }

    /**
     * SharedPreferenceよりdumpログを取得します.
     * 
     * @return dump文字列. 取得失敗の場合空文字列を返却します。
     */
    private String getDumpItems() {
        // Returns "" when nothing is stored or after clearDumpItems, so no comma join happens.
        String preference = mPref.getString("MTLUserLogTimeStampsIdentifier", "");
        return preference;
    }

    /**
     * アプリケーショングループIDのUUIDを取得します.
     * 
     * @return アプリケーショングループIDのUUID.
     *         UUID取得に失敗した場合「null」.
     */
    public String getGroupUUID() {
        String groupUUID = null;

        try {
            // The group UUID is kept in a file rather than in preferences, and the file is read
            // again on every call.
            String filepath = StorageUtil.getDirBase() + "mtlconfig.txt";
            if (mIsDebug) Log.d(TAG,  "ExStoragePath=" + filepath);

            File uuidFile = new File(filepath);
            // Three cases: file with a usable UUID is read, file without one is overwritten, no
            // file creates one.
            if(uuidFile.exists()) {
                // ファイルが存在する場合は読み込む
                String uuidJson = FileUtils.readString(uuidFile, "UTF-8");
                groupUUID = this.getGroupUUIDFromJson(uuidJson);
                // Covers a missing key, a JSON null and unparseable content; each leads to a new
                // UUID overwriting the file.
                if(StringUtils.isEmpty(groupUUID)) {
                    // uuidが取得できなかったら作って書き出す
                    JSONObject jobj = new JSONObject();
                    groupUUID = UUID.randomUUID().toString().toUpperCase();
                    jobj.put("MTLUserLogVendorUUIDIdentifier", groupUUID);
                    FileUtils.writeString(jobj.toString(), "UTF-8", uuidFile);
                } 

            } else {
                // ファイルがなかったら新たにuuidを作って書き出す
                groupUUID = UUID.randomUUID().toString().toUpperCase();
                JSONObject jobj = new JSONObject();
                jobj.put("MTLUserLogVendorUUIDIdentifier", groupUUID);
                // Parent directories are created before the file so the write has somewhere to go.
                uuidFile.getParentFile().mkdirs();
                uuidFile.createNewFile();
                FileUtils.writeString(jobj.toString(), "UTF-8", uuidFile);
            }
            
        } catch(Exception e) {
            // Any failure, whether I/O, JSON or storage, gives null, which makes createEndpointURI
            // return null.
            if (mIsDebug) Log.w(TAG, e.getLocalizedMessage());
            groupUUID = null;
        }

        return groupUUID;
    }
    
    /**
     * jsonデータよりアプリケーショングループIDのUUIDを取得します.
     * 
     * @param json json文字列.
     * @return アプリケーショングループIDのUUID
     */
    private String getGroupUUIDFromJson(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // hasValue rejects both an absent key and an explicit JSON null.
            if(hasValue(jobj, "MTLUserLogVendorUUIDIdentifier")) {
                return jobj.getString("MTLUserLogVendorUUIDIdentifier");
            } else {
                return null;
            }
            
        } catch(JSONException e) {
            // Malformed JSON is treated like a missing UUID, so the caller regenerates it.
            return null;
        }
    }
    
    /**
     * アプリケーションのUUIDを取得します.
     * 
     * @return アプリケーションのUUID
     */
    public String getUUID() {
        String uuid = mPref.getString("MTLUserLogUUIDIdentifier", null);
        // With no UUID stored, a random upper-case one is created and committed, so later calls
        // and isFirstStart see it.
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().toUpperCase();
            SharedPreferences.Editor e = mPref.edit();
            e.putString("MTLUserLogUUIDIdentifier", uuid);
            e.commit();
        }
        return uuid;
    }

    /**
     * ビルドモード文字列を取得します.
     * 
     * @return DEBUG or R
     */
    private String getBuildMode() {
        // "DEBUG" when the app is debuggable, otherwise "R".
        return mIsDebug == true ? "DEBUG" : "R";
    }
    
    /**
     * 1970年からのエポックタイムを取得します.
     * 
     * @return エポックタイム文字列
     */
    private String getEpochtimeSince1970() {
        StringBuffer buf = new StringBuffer(String.valueOf(Calendar.getInstance().getTimeInMillis()));
        // Turns milliseconds into seconds with a fraction: 1234567890123 becomes "1234567890.123".
        // Needs more than three digits.
        buf.insert(buf.length() - 3, ".");
        return buf.toString();
    }

    /**
     * アプリケーションのバンドルID文字列を取得します.
     * 
     * @return バンドルID文字列
     */
    private String getBundleID() {
        // Sent as the "bid" parameter.
        return mContext.getPackageName(); 
    }

    /**
     * ログ数が「maxLen」に収まるようにログを切り落とします.
     * 
     * @return 切り落とされたdump文字列
     */
    private String adjustDumpItems(String buf, int maxLen) {
        // Empty input gives "" without splitting.
        if(StringUtils.isEmpty(buf)) {
            return "";
        }
        
        String[] dumpLogs = buf.split(",");
        int logLen = dumpLogs.length;
        int pos = 0;
        int resultLen = 0;
        StringBuilder strBuf = new StringBuilder();
        
        // With more items than maxLen, index 0 is skipped and indices 1 to maxLen are kept: 101
        // items with maxLen 100 keep items 1 to 100, dropping the first. Otherwise every item is
        // copied in order.
        if(logLen > maxLen) {
            strBuf.append(dumpLogs[1]);
            pos = 2;
            resultLen = 1;
        } else {
            strBuf.append(dumpLogs[0]);
            pos = 1;
        }
        // End index is maxLen + 1 when trimming (loop starts at 2) and logLen otherwise (loop
        // starts at 1).
        resultLen += Math.min(logLen, maxLen);

        for(int i = pos; i < resultLen; i++) {
            strBuf.append(",");
            strBuf.append(dumpLogs[i]);
        }
        
        return strBuf.toString();
    }

    /**
     * ロケールを文字列で取得します.
     * 
     * @return ロケール文字列
     */
    private String getLocale() {
        // Language code only, e.g. "ja", without country.
        return Locale.getDefault().getLanguage();
    }

    /**
     * デバイス名を取得します.
     * 
     * @return デバイス名
     */
    private String getDeviceName() {
        return android.os.Build.MODEL;
    }

    /**
     * 画面サイズの高さを取得します.
     * 
     * @return 画面サイズの高さ
     */
    @SuppressLint("NewApi")
    private String getWindowHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        String str;
        
        // Before API 13 Display.getSize is unavailable, so the deprecated getHeight is used;
        // @SuppressLint covers the newer call.
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 13) {
            @SuppressWarnings("deprecation")
            int height = disp.getHeight();
            str = String.valueOf(height);
        } else {
            Point size = new Point();
            disp.getSize(size);
            // Height from getSize in pixels, sent as "height".
            str = String.valueOf(size.y);
        }        
        return str;
    }

    /**
     * 画面サイズの幅を取得します.
     * 
     * @return 画面サイズの幅
     */
    @SuppressLint("NewApi")
    private String getWindowWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        String str;
        
        // Same API 13 split as getWindowHeight, reading the width instead.
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 13) {
            @SuppressWarnings("deprecation")
            int width = disp.getWidth();
            str = String.valueOf(width);
        } else {
            Point size = new Point();
            disp.getSize(size);
            str = String.valueOf(size.x);
        }        
        return str;
    }

    /**
     * アプリケーションバージョンを取得します.
     * 
     * @return アプリケーションバージョン.
     */
    private String getAppVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Stays "" when the package lookup fails.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) { ; }
        return version;
    }
    
    /**
     * 指定されたキーの値があるか調べる.
     * 
     * @param jobj   JSON OBJECT
     * @param name   指定キー
     * @return  true : あり / false : なし
     */
    private boolean hasValue(JSONObject jobj, String name) {
        // True only when the key exists and its value is not JSON null.
        if(jobj.has(name)) {
            if( ! jobj.isNull(name)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Sends usage-log entries in the background and keeps app-to-app campaign records. getInstance
 * returns one shared logger and refreshes its Context and debug flag. stampAsync starts a thread
 * per call, and that thread calls the synchronized stamp, which builds a URL with
 * MTLUserLogManager, fetches it when a network is available, and then clears or keeps the unsent
 * items. addCampaign appends a record to an encrypted JSON file; a later APP_INSTALL stamp sends
 * each record whose app matches this package as an APP_TO_APP entry, then removes it from the
 * file.
 */
package jp.co.solnevan.mtl.userlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.userlog.dto.App2AppsDto;
import jp.co.solnevan.mtl.userlog.dto.App2AppsOptionDto;
import jp.co.solnevan.mtl.userlog.util.CipherUtil;
import jp.co.solnevan.mtl.userlog.util.CipherUtilSimple;
import jp.co.solnevan.mtl.userlog.util.StorageUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import calvizo.core.exception.CoreException;
import calvizo.core.exception.R2SystemException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.Http;
import calvizo.core.http.StringUtils;

public class MTLUserLogger {

    /**
     * ログのTag.
     */
    private static final String TAG = MTLUserLogger.class.getSimpleName();
    /**
     * インスタンス.
     */
    private static MTLUserLogger mInstance = new MTLUserLogger();
    /**
     * デバッグログ表示有無.
     */
    private boolean mIsDebug = false;
    /**
     * Together with mIsDebug, turns on campaign and option logging; since it is true, mIsDebug
     * alone decides.
     */
    private boolean mIsApp2AppsDebug = true;
    /**
     * コンテキスト.
     */
    private Context mContext = null;
    
    /**
     * サーバへの計測ログの送信用ベースURL.
     */
    private static final String DEFAULT_MTL_APP_USER_LOG_ENDPOINT = "8ca762fdce4635a0251c60d41ea9d575c35679cfc73407d1eed34f5ba2bd65c1b47807e9396ef47281cf5bf0469c029f";
    
    /**
     * コンストラクタ.
     */
    private MTLUserLogger() {
    }
    
    /**
     * デバッグオプションを設定.
     * 
     * @param isDebug デバッグログ表示有無
     */
    public void setDebug(boolean isDebug) {
        // initialize overwrites this on every getInstance call, so the value holds only until the
        // next getInstance.
        mIsDebug = isDebug;
    }
    
    /**
     * インスタンスを取得.
     * 
     * @return　MTLUserLoggerのインスタンス.
     */
    public static MTLUserLogger getInstance(Context ctx) {
        // Each call replaces the stored Context; stamps already started use whatever Context is
        // stored when they run.
        mInstance.initialize(ctx);
        return mInstance;
    }

    /**
     * 非同期に計測ログを送ります.
     * 
     * @param code 計測ログコード.
     */
    public void stampAsync(String code) {
        // アプリインストール専用
        if( MTLUserLogCode.APP_INSTALL.equals(code) ) {
            // APP_INSTALL is not sent as an item itself; it only sends the stored campaign records
            // for this package.
            this.sendCampaignsInApp(mContext.getPackageName());
        } else {
            this.stampAsync(code, "");
            // Checked right after the thread starts, while that thread is what stores the UUID
            // that ends first start.
            if(MTLUserLogManager.isFirstStart(mContext)) {
                MTLUserLogger.getInstance(mContext).stampAsync(MTLUserLogCode.APP_INSTALL);
            }
        }
    }
    
    /**
     * 非同期に計測ログを送ります.
     * 
     * 計測ログに任意な値を設定する場合に使用してください．
     * optionオブジェクトをJSONに変換し、エンコードします．
     * 
     * @param code 計測ログコード.
     * @param option 計測ログオプション.
     */
    public void stampAsync(String code, Map<String, String> option) {
        String opt = "";
        // A null map sends an empty option; entries whose put fails are skipped.
        if(option != null) {
            JSONObject jobj = new JSONObject();
            for(Map.Entry<String, String> e : option.entrySet()) {
                try {
                    jobj.put(e.getKey(),  e.getValue());
                } catch (JSONException e1) {
                    continue;
                }
            }
            
            // The JSON string is built before the thread starts, so the caller may change or clear
            // the map afterwards, as sendCampaignsInApp does.
            opt = jobj.toString();
        }

        this.stampAsync(code, opt);
    }
    
    /**
     * 非同期に計測ログを送ります.
     * 
     * 計測ログに任意な値を設定する場合に使用してください．
     * 
     * @param code 計測ログコード.
     * @param option エンコード済みの文字列
     */
    public void stampAsync(String code, String option) {
        try {
            // One new thread per call; sends run one at a time because stamp locks this shared
            // logger.
            Thread th = new Thread(new StampRunnableTask(code, option));
            th.start();
        } catch (Exception e) {
            if (mIsDebug) Log.e(TAG, "stampAsync error :" + e.getLocalizedMessage());
        }
    }
    
    /**
     * 計測ログを送信するためのセッションIDを取得します. (同期)
     * 
     * セッション情報はアプリ単位で保持されます．
     * 
     * @return セッションID文字列.
     */
    public String getSES() {
        // Reads or creates the per-app UUID on the calling thread, so it may commit to
        // preferences.
        MTLUserLogManager man = new MTLUserLogManager(mContext);
        return man.getUUID();
    }
    
    /**
     * 計測ログを送信するためのグループセッションIDを取得します. (同期)
     * 
     * @return セッションID文字列.
     */
    public String getGSES() {
        MTLUserLogManager man = new MTLUserLogManager(mContext);
        // May create and write mtlconfig.txt; returns null on any failure.
        return man.getGroupUUID();
    }
    
    /**
     * キャンペーンログを追加します.
     * 
     * attr 広告主で決めたキャンペーンの種類を表す名前
     * from 流入元の identifier
     * app  インストールされるアプリの bundle
     * date Unix timestamp.
     * @param campaignName attr.
     * @param packageName app.
     */
    public void addCampaign(String campaignName, String packageName) {
        List<App2AppsOptionDto> campains = new ArrayList<App2AppsOptionDto>();
        // campaigns.json保存用
        App2AppsOptionDto dto = new App2AppsOptionDto(
            campaignName,
            packageName,
            Long.toString(new Date().getTime()),                // ミリ秒の Unix時間 を表す数値
            mContext.getPackageName()
    );

        if ((mIsDebug == true) && (mIsApp2AppsDebug == true)) {
            String str = "addCampaign()";
            Log.d(TAG, str + " attr　=　" + dto.attr);
            Log.d(TAG, str + " app　　=　" + dto.app);
            Log.d(TAG, str + " date　=　" + dto.date);
            Log.d(TAG, str + " from　=　" + dto.from);
        }

        campains.add(dto);
        // Appended to the stored records; nothing already stored is replaced.
        saveCampaings(campains);
    }        
    
    /**
     * キャンペーンログファイル名を取得します.
     * 
     * @return String
     */
    private String getPathApp2appsCampaignsJson() {
        // The file is "mtl_app2apps.json" inside StorageUtil.getDirApp2apps().
        StringBuilder buf = new StringBuilder(StorageUtil.getDirApp2apps());
        buf.append("mtl_app2apps.json");
        
        File file = new File(buf.toString());
        if (!file.getParentFile().exists()) {
            // mkdir creates only the last directory level; if that fails callers get null and skip
            // reading or writing.
            if (!file.getParentFile().mkdir()) {
                return null;
            }
        }
        
        return buf.toString();
    }
    
    /**
     * キャンペーンリストを取得します.
     * 
     * 内部格納ログファイルの値をDtoに設定して返却します．ファイルが無い場合は空のリストを返却します.
     * @return キャンペーンリストを持つDTO
     */
    private App2AppsDto getAllCampaigns() {
        // Null only when the directory cannot be prepared; callers then do nothing.
        String pathRev = getPathApp2appsCampaignsJson();
        if (pathRev == null) {
            return null;
        }
        
        App2AppsDto rev = null;
        
        try {
            String oldjson = null;
            try {
                // Content is decrypted with CipherUtil; a read or decrypt R2SystemException counts
                // as no stored data.
                oldjson = CipherUtil.decrypt(StorageUtil.readTextFile(pathRev));
            } catch (R2SystemException e) {
                if (mIsDebug) e.printStackTrace();
                oldjson = null;
            }
            
            if (oldjson != null  && oldjson.length() > 0 ) {
                rev = new Gson().fromJson(oldjson, App2AppsDto.class);
            }
        } catch ( Exception e) {
        }
        
        // A Gson failure also leaves rev null, so a damaged file reads as an empty list and is
        // replaced on the next save.
        if (rev == null) {
            rev = new App2AppsDto();
        }
        // Guarantees a non-null options list for addAll and iteration.
        if (rev.options == null) {
            rev.options = new ArrayList<App2AppsOptionDto>();
        }
        

        return rev;
    }
    
    /**
     * キャンペーンリストを保存します.
     * 
     * 既存のキャンペーンリストに追加して「mtl_app2apps.json」に保存されます
     * @param campaigns キャンペーン用DTOのリスト
     */
    private void saveCampaings(List<App2AppsOptionDto> campaigns){
        if (campaigns == null){
            return;
        }
        
        App2AppsDto old = getAllCampaigns();
        if (old == null) {
            return;
        }

        if ((mIsDebug == true) && (mIsApp2AppsDebug == true)) {
            Log.d(TAG, "saveCampaings() before attr　=　" + old.options.size());
        }

        // Merges by appending; duplicate records are kept.
        old.options.addAll(campaigns);

        if ((mIsDebug == true) && (mIsApp2AppsDebug == true)) {
            Log.d(TAG, "saveCampaings() after attr　=　" + old.options.size());
        }

        // The whole merged list is rewritten to the file.
        saveCampaings(old);
    }
    
    /**
     * キャンペーンリストを保存します.
     * 
     * 暗号化して「mtl_app2apps.json」に保存されます
     * @param campaigns キャンペーンリストを持つDTO
     */
    private void saveCampaings(App2AppsDto campaigns){
        String pathRev = getPathApp2appsCampaignsJson();
        if (pathRev == null){
            return;
        }

        if (campaigns == null){
            return;
        }

        String jsonStr = new Gson().toJson(campaigns);
        
        try {
            // Encryption runs before the delete, so an encryption failure leaves the old file in
            // place.
            jsonStr = CipherUtil.encrypt(jsonStr);
            StorageUtil.deleteFile(pathRev);
            StorageUtil.saveTextFile(pathRev, jsonStr);
        } catch (R2SystemException e) {
            if (mIsDebug) e.printStackTrace();
        }

    }
    
    /**
     * Sends every stored record whose app equals appbundle, then removes those records and
     * rewrites the file.
     */
    private void sendCampaignsInApp(String appbundle) {
        App2AppsDto app2AppsDto = getAllCampaigns();
        if ( app2AppsDto == null ) {
            return;
        }


        /* ログ送信
        app2AppsDto.options内にある、appbundleと一致するものをログ送信する。
        一致したApp2AppsOptionDtoは必要なくなるので、送信後にIteratorで削除する。
        */
        Map<String, String> option = new HashMap<String, String>();
        for ( App2AppsOptionDto dto : app2AppsDto.options ) {
            if ( dto.app.equals(appbundle) ){
                option.put("attr", dto.attr);
                option.put("app", dto.app);
                option.put("date", dto.date);
                option.put("from", dto.from);

                if ((mIsDebug == true) && (mIsApp2AppsDebug == true)) {
                    String str = "sendCampaignsInApp()";
                    Log.d(TAG, str + " attr　=　" + dto.attr);
                    Log.d(TAG, str + " app　　=　" + dto.app);
                    Log.d(TAG, str + " date　=　" + dto.date);
                    Log.d(TAG, str + " from　=　" + dto.from);
                }

                // The map is turned into JSON before stampAsync returns, so clearing it next does
                // not change the queued send.
                MTLUserLogger.getInstance(mContext).stampAsync(
                        MTLUserLogCode.APP_TO_APP,
                        option
                );

                option.clear();
            }
        }
        
        // appbundleと一致するものを削除する
        Iterator<App2AppsOptionDto> iterator = app2AppsDto.options.iterator();
        // A second pass removes matches, because removing inside the for-each above would throw
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            App2AppsOptionDto dto = iterator.next();
            if ( dto.app.equals(appbundle) ){
                iterator.remove();
            }
        }
        
        
        // Matching records leave the file once their sends are started, whether or not those sends
        // succeed.
        saveCampaings(app2AppsDto);
        
    }
        

    /**
     * MTLUserLoggerを初期化します.
     * 
     * インスタンス取得時に呼び出してください.
     * 
     * @param ctx Context.
     */
    private void initialize(Context ctx) {
        mContext = ctx;
        // Also resets any value given to setDebug.
        mIsDebug = AppUtils.isDebuggable(mContext);            // デバッグ可の時は出力
    }
    
    
    /**
     * 計測ログの送信先URLを取得します.
     * 
     * マニフェストの meta-data "MTL_USER_LOG_ENDPOINT" が設定されていればその値を使います.
     * 
     * @return 送信先URL
     */
    private String getEndpoint() throws R2SystemException {
        // Manifest meta-data "MTL_USER_LOG_ENDPOINT" overrides the built-in address.
        String endpoint = AppUtils.getMetaData(mContext, "MTL_USER_LOG_ENDPOINT");
        if (StringUtils.isNotEmpty(endpoint)) {
            return endpoint;
        }
        // Otherwise the constant is decrypted with CipherUtilSimple; a failure propagates as
        // R2SystemException and stamp gives up.
        return CipherUtilSimple.decrypt(DEFAULT_MTL_APP_USER_LOG_ENDPOINT);
    }

    /**
     * Class for Thread
     */
    class StampRunnableTask implements Runnable {

        String mCode;
        String mOption;
        
        StampRunnableTask(String code, String option) {
            mCode = code;
            mOption = option;
        }
        
        @Override
        public void run() {
            // Runs on the new thread and waits for the logger's lock before sending.
            stamp(mCode, mOption);
        }
    }
    
    /**
     * 計測ログを送ります.
     * 
     * 計測ログに任意な値を設定する場合に使用してください．
     * 
     * @param code ログコード(定数クラス参照)
     * @param option JSONで構成された文字列
     */
    private synchronized void stamp(String code, String option) {

        if ((mIsDebug == true) && (mIsApp2AppsDebug == true)) {
            Log.d(TAG, "stamp() option = " + option);
        }

        // A fresh manager per send, so its dump field lives only for this call.
        MTLUserLogManager manager = new MTLUserLogManager(mContext);
        String uri = null;
        try {
            uri = manager.createEndpointURI(
                    getEndpoint(),
                    code,
                    option);
            if (mIsDebug) Log.d(TAG, "URI=" + uri);
        } catch (R2SystemException e) {
            if (mIsDebug) e.printStackTrace();
            // Endpoint failure: nothing is sent and the new item is not stored.
            return;
        }
        
        // Null means no group UUID or a build failure; nothing is stored.
        if (StringUtils.isEmpty(uri)) {
            return;
        }

        boolean net = AppUtils.isNetworkAvailable(mContext);        
        if (!net) {
            // Offline: the trimmed items, including the new one, are stored for the next send.
            manager.saveDumpItems();
            return;
        } 
        
        try {
            // The response body is only logged; any normal return counts as delivered.
            String response = Http.fetchString(uri, "UTF-8");
            if (mIsDebug) {
                Log.d(TAG, "!!!! success send logs !!!!");
                Log.d(TAG, "response=" + response);
            }
            // The URL carried every stored item, so all of them are cleared.
            manager.clearDumpItems();
        } catch (CoreException e) {
            if (mIsDebug) {
                Log.w(TAG, "!!!! failed send logs !!!!");
                Log.w(TAG, e.getLocalizedMessage());
            }
            // Failed fetch keeps the trimmed items so the next stamp sends them again.
            manager.saveDumpItems();
        }
    }
}

/*
 * Picks which server-sent popup alert or questionnaire to show from the application JSON that
 * saveResponse stores in UserInfoManager and readCachedResponse reads back. The expected order is
 * saveResponse, then downloadPopularImages to fetch each unread alert's image to a file keyed by
 * alert id, then getPopularAlert, which only offers alerts whose image is already on disk, then
 * getAlertMessages for the texts. deleteShownAlertFiles later removes images of read alerts.
 * Questionnaire and badge state live in AppStatePrefs.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertPopularDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertPopularMsgDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertQuestantDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.lib.json.parser.JsonParser;
import calvizo.core.exception.CoreException;
import calvizo.core.http.CollectionUtils;
import calvizo.core.http.Http;
import calvizo.update.VersionComparator;

public class AlertManager {

    /**
     * Download, lookup, deletion and getAlertMessages all use this path, so they agree on the
     * file; for id 7 the name is .guide_pop_7 under StorageUtil's external path.
     */
    private static String getAlertFilePath(String strAlertId) {
        return StorageUtil.externalPath(".guide_pop_" + strAlertId);
    }

    /**
     * Returns the first alert in list order that is unread, passes the version check, is inside
     * its date window and has its image on disk; null when none qualifies or nothing is cached.
     */
    public static ApiResponseApplicationJsonAlertPopularDto getPopularAlert(Context con){
        
        UserInfoManager prefs = getPrefs(con);
        ApiResponseApplicationJsonDto res = readCachedResponse(prefs);

        // popularアラートを取得する
        if (res!=null && res.alerts!=null && !CollectionUtils.isNullOrEmpty(res.alerts.popularsAlerts)) {
            for (ApiResponseApplicationJsonAlertPopularDto dto : res.alerts.popularsAlerts) {
                // そのアラートが読み込み済みでないかを判定
                if (!prefs.isPopularAlertRead(dto.alertId)) {
                    // The alert is kept only when compareVersions(current, fromVer) does not
                    // return 1; any other result lets it through to the date check.
                    String currentver = ApplicationUtil.getVersionName2(con);
                    String alertFromVersion = dto.fromVer;
                    // バージョンをチェック
                    if ((VersionComparator.compareVersions(currentver, alertFromVersion) != 1)) {
                        // 開始日時が現在より前であることを確認(開始日時が未来なら終了)
                        // 終了日時が現在より後であることを確認(終了日時が過去なら終了)
                        try {
                            // Dates are parsed in the device's default time zone; a string in any
                            // other form throws ParseException and only this alert is skipped.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date start = sdf.parse(dto.startDate);
                            Date now = new Date();
                            Date end = sdf.parse(dto.endDate);
                            // An alert whose start equals now is shown, e.g. with start 10:00:00
                            // and end 12:00:00 it matches at 11:00 but not at 12:00:01.
                            if (start.after(now) || end.before(now)) {
                                continue;
                            }
                        } catch (ParseException e) {
                            continue;
                        }
                        // 画像ファイルのアクセスを確認
                        File file = new File(getAlertFilePath(dto.alertId));
                        // An alert whose image is not downloaded yet is passed over, so a later
                        // candidate can still be returned.
                        if (!file.exists()) {
                            continue;
                        }
                        
                        return dto;
                    }

                }
            }
        }
        return null;
    }
    /**
     * Checks run in this order: enabled flag, a URL for the user's kind, Japanese device language,
     * not excluded, not already shown, not a fresh install; any failure returns null.
     */
    public static ApiResponseApplicationJsonAlertQuestantDto getQuestantAlert(Context context,String targetUserId){
        if(context == null ){
            return null;
        }

        ApiResponseApplicationJsonDto res = readCachedResponse(getPrefs(context));
        // アンケートフラグの確認
        if(res!=null && res.alerts!=null){
            ApiResponseApplicationJsonAlertQuestantDto data = res.alerts.questantAlert;
            // フラグが有効かのチェック
            if(data == null || data.enable==0){
                Logger.debug("getEnableQuestantData enable=0");
                return null;
            }

            // A non-empty targetUserId marks an SNS user, who needs urlSns; other users need
            // urlRom.
            boolean isSNSUser = !TextUtils.isEmpty(targetUserId);
            // URLのチェック
            if(isSNSUser){
                if(TextUtils.isEmpty(data.urlSns)){
                    return null;
                }
            }else{

                if(TextUtils.isEmpty(data.urlRom)){
                    return null;
                }
            }

            // 言語のチェック
            if(!"ja".equals(DeviceUtil.getLanguageCode(context))){
                Logger.debug("getEnableQuestantData locale!=ja");
                return null;
            }

            // exclusion_idsのチェック
            if(!TextUtils.isEmpty(data.exclusionIds)){
                // exclusionIds is matched as a slash-delimited list: with "/12/345/", id 345 is
                // excluded but 34 is not.
                if(data.exclusionIds.contains("/"+targetUserId+"/")){
                    Logger.debug("getEnableQuestantData exclusionIds");
                    return null;
                }

            }

            UserInfoManager userDB = UserInfoManager.getInstance(context);
            // 既に表示済みではないか判定
            AppStatePrefs prefs = new AppStatePrefs(context);
            // Shown state is keyed by questionnaire id and set by markQuestantShown, so a new id
            // is offered again.
            if(prefs.isQuestantShown(data.id)){
                Logger.debug("getEnableQuestantData already shown");
                return null;
            }

            // 新規インストールユーザではないかを判定
            if(!userDB.isVersionUpApp()){
                Logger.debug("getEnableQuestantData first install");
                return null;
            }

            return data;

        }
        return null;
    }

    private static ApiResponseApplicationJsonDto readCachedResponse(UserInfoManager prefs){
        if(prefs==null){
            return null;
        }
        return prefs.getApplicationJson();
    }


    /**
     * 既に表示済みのポップアップ用画像を削除します。
     */
    public static void deleteShownAlertFiles(Context context, ApiResponseApplicationJsonDto dto) {
        // Only alerts listed in the given response and already marked read lose their image;
        // unread ones keep it for getPopularAlert.
        if(hasPopularAlerts(dto)){
            UserInfoManager prefs = getPrefs(context);
            if(prefs == null){
                return;
            }
            for (ApiResponseApplicationJsonAlertPopularDto popularDto : dto.alerts.popularsAlerts) {
                // 表示済みアラートの画像を削除
                File file = new File(getAlertFilePath(popularDto.alertId));
                if (prefs.isPopularAlertRead(popularDto.alertId) && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * jsonを保存
     * 
     * @param context
     * @param dto
     */
    public static void saveResponse(Context context, ApiResponseApplicationJsonDto dto, boolean isForceSave) {
        if (dto == null) {
            return;
        }

        UserInfoManager prefManager = getPrefs(context);
        if (prefManager != null) {
            // Unless isForceSave is set, a new response whose shop badge has the same id as the
            // cached one keeps the cached badge object; a different id or a forced save stores the
            // badge as sent.
            ApiResponseApplicationJsonDto prev = readCachedResponse(prefManager);
            // 既に存在し、且つ強制保存でない場合
            if (prev != null && !isForceSave) {
                // 同じshop_badgeだった場合は保存済みのものを引き継ぐ
                if (dto.shopBadge != null
                        && (prev.shopBadge != null)
                        && dto.shopBadge.id.equals(prev.shopBadge.id)) {

                    dto.shopBadge = prev.shopBadge;
                }
            }
            // The whole response is serialised to JSON and replaces the previous cache.
            prefManager.setApplicationJson(new JsonParser().toJson(dto, ApiResponseApplicationJsonDto.class));
        }
    }

    private static boolean hasPopularAlerts(ApiResponseApplicationJsonDto dto) {
        return (dto != null && dto.alerts != null && CollectionUtils.isNullOrEmpty(dto.alerts.popularsAlerts) == false);
    }

    /**
     * 言語に合わせたタイトルとメッセージを取得
     * @param con
     * @param dto
     * @return [0]title [1]message [2]画像path
     */
    public static String[] getAlertMessages(Context con, ApiResponseApplicationJsonAlertPopularDto dto) {
        if (con == null || dto == null || CollectionUtils.isNullOrEmpty(dto.messages)) {
            return null;
        }
        // Title and message default to empty strings, so a language with no matching entry still
        // gets an array with the image path.
        String[] alertMessages = new String[] {"", "", getAlertFilePath(dto.alertId)};

        // リソースの言語を確認
        String strLocale = DeviceUtil.getLanguageCode(con);

        // The first message whose locale exactly equals the device language code wins.
        for (ApiResponseApplicationJsonAlertPopularMsgDto msgDto : dto.messages) {
            if (msgDto.locale.equals(strLocale)) {
                alertMessages[0] = (msgDto.title);
                alertMessages[1] = (msgDto.message);
                break;
            }
        }
        return alertMessages;
    }

    public static ApiResponseApplicationJsonDto getCachedResponse(Context context) {
        UserInfoManager preferences = getPrefs(context);
        return preferences == null ? null : preferences.getApplicationJson();
    }

    public static void downloadPopularImages(Context context, ApiResponseApplicationJsonDto dto) {
        if (!hasPopularAlerts(dto)) {
            return;
        }

        UserInfoManager preference = getPrefs(context);
        if(preference == null) {
            return;
        }

        for (ApiResponseApplicationJsonAlertPopularDto popularDto : dto.alerts.popularsAlerts) {
            // 画像
            try {
                File file = new File(getAlertFilePath(popularDto.alertId));
                // Only unread alerts without a file are downloaded, so repeat calls do not fetch
                // again; the URL is passed through CipherUtils.decrypt first.
                if (!preference.isPopularAlertRead(popularDto.alertId) && !file.exists()) {
                    Http.download(CipherUtils.decrypt(popularDto.imageurl, true), file);
                }
            } catch (CoreException e) {
                // A failed download is logged and the loop moves on; getPopularAlert keeps
                // skipping that alert until its file exists.
                Logger.logException(e);
            }
        }
    }

    /**
     * A null context gives null, and each caller in this class copes with that.
     */
    private static UserInfoManager getPrefs(Context context){
        if(context == null){
            return null;
        }
        return UserInfoManager.getInstance(context.getApplicationContext());
    }

    public static void markQuestantShown(Context context, String questantId){
        if(context!=null){
            AppStatePrefs prefs = new AppStatePrefs(context);
            prefs.markQuestantShown(questantId);
        }
    }

    /**
     * The badge key is incremented once per alert id: the id is recorded after the first
     * increment, so later calls for it do nothing.
     */
    public static void markAlertCompleted(Context context, String alertId){
        if(context==null){
            return;
        }
        UserInfoManager dbManager = UserInfoManager.getInstance(context);
        AppStatePrefs prefs = new AppStatePrefs(context);
        String noticeTabBadgekey = alertId;
        if(!prefs.isNoticeTabBadgeShown(noticeTabBadgekey)){
            dbManager.incrementBadgeKey();
            prefs.markNoticeTabBadgeShown(noticeTabBadgekey);
        }
    }

}

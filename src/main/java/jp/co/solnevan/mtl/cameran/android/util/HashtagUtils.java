/*
 * Manages hashtag history stored in Realm and hashtag handling inside text. saveHashtags finds
 * each pattern match, strips # and ＃, and passes it to saveHashtag, which creates or increments
 * one HashtagHistory per hashtag and type. deleteOldHistory drops rows not updated for 30 days.
 * The find methods sort rows newest-first and pass them through distinctByHashtag, so each hashtag
 * appears once. Suggested hashtags come from the cached server response as unsaved objects.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import jp.co.solnevan.mtl.cameran.android.config.RegexPatterns;
import jp.co.solnevan.mtl.cameran.android.db.realm.HashtagHistory;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.view.CustomForegroundColorSpan;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.CollectionUtils;

/**
 * ハッシュタグ管理ユーティリティクラス
 *
 */
public class HashtagUtils {

    private final static String TAG = HashtagUtils.class.getSimpleName();
    
    protected HashtagUtils() {
    }

    /**
     * #/＃を除去
     * 空の場合は空文字列を返す
     * 
     * @param str
     * @return #/＃を除去した文字列
     */
    public static String stripHashSymbol(String str) {
    	if(TextUtils.isEmpty(str)) {
    		return "";
    	}
    	// Every occurrence is removed, not just a leading one, so "#a＃b" becomes "ab".
    	return str.replace("#", "").replace("\uff03", ""); // 半角と全角を除去
    }

    /**
     * レスポンスキャッシュからおすすめハッシュタグを取得してHashtagHistoryのListとして返す
     * @param context Context
     * @return HashtagHistoryのList。キャッシュなし/空の場合はnullを返す。
     */
    public static List<HashtagHistory> getHashtagHistories(Context context) {
        
        List<HashtagHistory> list = null;
        ApiResponseApplicationJsonDto response = AlertManager.getCachedResponse(context);
        if (response == null || response.hashtags == null || response.hashtags.isEmpty()) {
            return null;
        }

        String lang = DeviceUtil.getLanguageCode(context);
        // The device language code selects the list. An absent or empty list falls back to the
        // "default" key, and if that is empty too the method returns null.
        List<String> hashtags = response.hashtags.get(lang);
        // 対応言語以外の場合はdefaultキーのリストを取得
        if (CollectionUtils.isNullOrEmpty(hashtags)){
            hashtags = response.hashtags.get("default");
            if (CollectionUtils.isNullOrEmpty(hashtags)) {
                return null;
            }
        }
        
        list = new ArrayList<HashtagHistory>();
        for (String hts : hashtags) {
            HashtagHistory h = new HashtagHistory();
            h.setHashtag(hts);
            // These objects are plain instances not added to any Realm, each with type 0 and count
            // 1.
            h.setType(0);
            h.setCount(1);
            list.add(h);
        }
        
        return list;
    }
    
    /**
     * 使用したハッシュタグの一覧を取得する 
     * （DBに保存されたすべてのハッシュタグを、更新日時の降順で取得する）
     * 
     * @param realm
     */
    public static List<HashtagHistory> findAllHistories(Realm realm) {
        if (realm == null) {
            return null;
        }
        
        // Rows are sorted by updated descending, with ties broken by count descending. After
        // de-duplication, each hashtag is represented by its most recently updated row across all
        // types.
        return distinctByHashtag(realm.where(HashtagHistory.class)
        		.findAllSorted("updated", false, "count", false));
    }

    /**
     * 使用したハッシュタグの一覧を取得する 
     * （DBに保存されたすべてのハッシュタグを、指定したtypeのものだけ更新日時の降順で取得する）
     * 
     * @param realm
     */
    public static List<HashtagHistory> findHistoriesByType(Realm realm, int type) {
        if (realm == null) {
            return null;
        }

        return distinctByHashtag(realm.where(HashtagHistory.class).equalTo("type", type)
        		.findAllSorted("updated", false, "count", false));
    }
    
    /**
     * 指定文字列で始まるハッシュタグの履歴を取得
     * @param realm realm
     * @param hashtagPrefix 絞り込み判断に使う文字列
     * @return 指定文字列で絞り込まれたHashtagHistoryのList
     */
    public static List<HashtagHistory> findHistoriesByPrefix(Realm realm, String hashtagPrefix) {
        if (realm == null) {
            return null;
        }

        // Stored hashtags have no # marks, so the prefix is stripped of # and ＃ before matching.
        // The false argument turns off Realm's case sensitivity.
        return distinctByHashtag(realm.where(HashtagHistory.class)
                .beginsWith("hashtag", stripHashSymbol(hashtagPrefix), false)
                .findAllSorted("updated", false, "count", false));
    }
    
    /**
     * ハッシュタグの重複を除く
     * @param resutls
     * @return
     */
    private static List<HashtagHistory> distinctByHashtag(RealmResults<HashtagHistory> resutls) {
    	List<HashtagHistory> histories = new ArrayList<HashtagHistory>();
    	HashMap<String, Object> map = new HashMap<String, Object>();
    
    	for(int i = 0; i < resutls.size(); i++) {
    		HashtagHistory h = resutls.get(i);
    		
    		// The first row seen for a hashtag wins, so the incoming sort order decides which
    		// duplicate survives. The map serves only as a set of names already seen.
    		if(!map.containsKey(h.getHashtag())) {
    			histories.add(h);
    			map.put(h.getHashtag(), null);
    		}
    	}
    	
    	return histories;
    }

    /**
     * text内でパターンに一致した箇所に対応するtarget上の範囲を指定色に変更する
     * 
     * @param target カラースパンを設定したいSpannableString
     * @param text 入力文字列
     * @param color ハッシュタグトークン上で適用したい色
     */
    public static void colorHashtags(SpannableString target, String text, int color) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        Matcher m;
        String find;
        int cnt = 0;
        int totalCount = 0;
        while (true) {
            // The pattern is rerun on the remaining tail each pass, and totalCount records where
            // that tail starts in the original text, which turns tail positions back into original
            // positions.
            m = RegexPatterns.mentionPattern.matcher(text);
            if (!m.find()) {
                return;
            }
            find = m.group(0);

            // 一致箇所にspan
            cnt = text.indexOf(find) + totalCount;
            target.setSpan(new CustomForegroundColorSpan(color, cnt), cnt, find.length() + cnt, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            text = text.substring(m.end(0), text.length());
            totalCount += m.end(0);
        }
    }

    /**
     * textからハッシュタグを抜き出してrealmに保存する。
     * 
     * @param realm realm
     * @param text 入力された文字列
     * @param type 保存するHashtagHistoryのtype
     * @return realmとtextが有効であればtrue
     */
    public static boolean saveHashtags(Realm realm, String text, int type) {
        if (realm == null || TextUtils.isEmpty(text)) {
            return false;
        }

        Matcher m;
        String find;
        while (true) {
            m = RegexPatterns.mentionPattern.matcher(text);
            if (!m.find()) {
                // Returns true once no match is left, whether or not each saveHashtag call
                // succeeded.
                return true;
            }
            // Each match is stored without its # or ＃, and the text is then cut after the match so
            // the next pass finds the following one.
            find = stripHashSymbol(m.group(0));

            if (!TextUtils.isEmpty(find)) {
                saveHashtag(realm, find, type);
                text = text.substring(m.end(0), text.length());
            }
        }
    }
    
    /**
     * 文字列が#／＃の一文字だけかどうかを確認する
     * 
     * @param keyboardFirst
     * @return #／＃だったらtrue, そうでなければfalse
     */
    public static boolean isHashtag(CharSequence keyboardFirst) {
    	if(TextUtils.isEmpty(keyboardFirst)) {
    		return false;
    	}
    	
		// String.equals matches only another String, so the result is true only for a String that
		// is exactly "#" or "＃". Other CharSequence types give false.
		return "#".equals(keyboardFirst) || "\uff03".equals(keyboardFirst);
    }
    
    /**
     * ＃／#を含まない場合は先頭に#を付与
     * @param str
     * @return
     */
    public static String toHashtag(String str) {
    	if(TextUtils.isEmpty(str)) {
    		return null;
    	}
    	// A mark anywhere in the string suppresses the prefix, so "a#b" comes back unchanged.
    	// Empty input gives null rather than "#".
    	if(!str.contains("#") && !str.contains("\uff03")) {
    		str = "#" + str;
    	}
    	return str;
    }
    
    /**
     * 30日以上前に更新されたハッシュタグをDBから削除
     * @param realm Realm
     */
    public static void deleteOldHistory(final Realm realm) {
        if(realm == null) {
            return;
        }
        
        // The cutoff is now minus 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, and only rows
        // updated strictly before it are matched.
        try {
            // 条件は30日以前
            final RealmResults<HashtagHistory> histories = realm
                    .where(HashtagHistory.class)
                    .lessThan("updated", System.currentTimeMillis() - 2592000000L)
                    .findAll();

            // ハッシュタグが存在していたら削除
            if(!CollectionUtils.isNullOrEmpty(histories)) {
                realm.beginTransaction();
                // Calling clear on the results deletes those rows from the Realm, which requires
                // the write transaction opened just before.
                histories.clear();
                realm.commitTransaction();
            }
            
        } catch (Exception e) {
            // On any failure, the open transaction is cancelled through RealmHelper so the Realm
            // is not left in the middle of a write.
            RealmHelper.cancelRealmTransaction(realm);
            Logger.logException(e);
            return;
        }
    }

    /**
     * 単体のハッシュタグをrealmに保存する。
     * typeが一致する同名のHashtagHistoryが既に存在する場合は、countを+1する。
     * 
     * @param realm realm
     * @param hashtag #抜きの保存したいハッシュタグ
     * @param type 保存するHashtagHistoryのtype
     * @return 保存に成功すればtrue
     */
    private static boolean saveHashtag(Realm realm, String hashtag, int type) {
        if (realm == null || TextUtils.isEmpty(hashtag)) {
            return false;
        }

        try {
            // The lookup runs before beginTransaction. Hashtag and type together identify a row,
            // so the same name under two types is kept as two rows.
            HashtagHistory saved = realm.where(HashtagHistory.class)
                    .equalTo("hashtag", hashtag).equalTo("type", type).findFirst();

            realm.beginTransaction();
            if (saved == null) {
                saved = realm.createObject(HashtagHistory.class);
                saved.setHashtag(hashtag);
                saved.setType(type);
                saved.setCount(1);
            } else {
                saved.setCount(saved.getCount() + 1);
            }
            // New and existing rows both get the current time, which the newest-first sort and the
            // 30-day cleanup rely on.
            saved.setUpdated(System.currentTimeMillis());
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            RealmHelper.cancelRealmTransaction(realm);
            Logger.logException(e);
            return false;
        }
    }
    

    /**
     * 文字列が#／＃から始まっているかどうかを判断する
     * 
     * @param firstTwoStrings
     * @return
     */
    public static boolean startsWithHashtag(String firstTwoStrings) {
    	if(TextUtils.isEmpty(firstTwoStrings)) {
    		return false;
    	}
    	// Only the first character is checked, so "#abc" and "＃" both return true.
    	return firstTwoStrings.startsWith("#") || firstTwoStrings.startsWith("\uff03");
    }
}

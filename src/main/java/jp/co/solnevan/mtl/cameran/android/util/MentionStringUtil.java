/*
 * Converts mention text between its display form and its tagged form. getFormatString replaces
 * each selected user's display name in typed text with TAG_START + TAG_KEY + identifier + TAG_END.
 * getMentionString turns such tags back into display names and records each mention's position in
 * a caller-supplied SparseArray. getJsonMentionUserIds lists the mentioned ids as JSON numbers.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.dto.ApiSnsMentionUser;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsReplyUserAdapter.ReplyUser;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calvizo.core.http.StringUtils;

/**
 * メンション文字列関連.
 *
 */
public class MentionStringUtil {

    // メンション種別のフラグ.
	public static int FLAG_POST_MENTION = 1;
	public static int FLAG_COMMENT_MENTION = 2;
	
    private static String TAG_START = "<-{{->";
    private static String TAG_KEY = "id";
    private static String TAG_END = "<-}}->";
    private static String JSON_ID_NAME = "identifier";
    private static String JSON_MENTION_USERS_NAME = "mentionUsers";

    /**
     * サーバーに送信するように、メンション文字列をフォーマットして取得
     * @param message 入力された文字列
     * @return サーバーに送信するテキスト
     */
    public static String getFormatString(String message, List<ReplyUser> mentionUserList) {
        String retText;
		// An empty list returns the message untouched. Otherwise each startPosition plus
		// editTextDisplayName length must mark a non-overlapping span inside message, or substring
		// throws.
		if (mentionUserList.size() == 0) {
			return message;
		}

        ReplyUser[] users = new ReplyUser[mentionUserList.size()];
        // Insertion sort by ascending startPosition: a smaller position swaps with a larger
        // occupant, and the displaced entry moves on down the array; inputs at 10 then 3 end as
        // [3, 10].
        for (ReplyUser info : mentionUserList) {
			for (int i = 0; i < users.length; i++) {
				if (users[i] == null) {
					users[i] = info;
					break;
				} else if (users[i].startPosition > info.startPosition) {
					ReplyUser info2 = users[i];
					users[i] = info;
					info = info2;
				}
			}
        }

        String[] betweenStr = new String[mentionUserList.size()+1];
		int oldStartPosition = 0;
		for (int j = 0; j < mentionUserList.size(); j++) {
			betweenStr[j] = message.substring(oldStartPosition, users[j].startPosition);
            // タグと紛らわしい"{{"や"}}"には空白を入れる
            betweenStr[j] = betweenStr[j].replace("{{", " { {");
            betweenStr[j] = betweenStr[j].replace("}}", " } }");
			// The next gap starts after the display name: position 3 with "@Bob" (length 4)
			// resumes at 7.
			oldStartPosition = users[j].startPosition + users[j].data.editTextDisplayName.length();
		}
		betweenStr[mentionUserList.size()] = message.substring(oldStartPosition, message.length());

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mentionUserList.size(); i++) {
        	Logger.debug("betweenString", i + ":" + betweenStr[i]);
            // Example: "hi @Bob ok" with @Bob at 3 and identifier 12 becomes "hi <-{{->id12<-}}->
            // ok".
            builder.append(betweenStr[i]).append(TAG_START);
            builder.append(TAG_KEY);
            builder.append(users[i].data.identifier);
            builder.append(TAG_END);
        }
        builder.append(betweenStr[mentionUserList.size()]);
    	Logger.debug("getFormatString", builder.toString());

        retText = builder.toString();

        return retText;
    }

    /**
     * メンションユーザIDだけ抜き取ったJSON作成
     * @param stringHashMap テキストのメンションユーザハッシュ
     * @return JSON文字列
     */
    public static String getJsonMentionUserIds(Map<String, ReplyUser> stringHashMap) throws JSONException {
        String retJsonText;

        JSONObject mentionUserIds = new JSONObject();
        JSONArray array = new JSONArray();

        for (Map.Entry<String, ReplyUser> tagToInfo : stringHashMap.entrySet()) {
            JSONObject mentionUser = new JSONObject();
            // Long.valueOf throws NumberFormatException for a non-numeric identifier. Output
            // follows the map's iteration order, e.g. {"mentionUsers":[{"identifier":12}]}.
            long val = Long.valueOf(tagToInfo.getValue().data.identifier).longValue();
            mentionUser.put(JSON_ID_NAME, val);
            array.put(mentionUser);
        }
        mentionUserIds.put(JSON_MENTION_USERS_NAME, array);

        retJsonText = mentionUserIds.toString();
        Logger.debug("getJsonMentionUserIds", retJsonText);

        return retJsonText;
    }
    
	/**
	 * サーバーから送られてきたメンション付きの文字列から、ユーザ名に置換する.
	 * @param messageTag テキストのメンションタグ
	 * @param apiMentionUserList テキストのメンションユーザリスト
	 * @param mentionUserList 生成したMentionUserCtrlをためるリスト
	 * @param context コンテキスト
	 * @param mentionType メンション種別
	 * @return 加工後文字列
	 */
    public static String getMentionString(String messageTag, List<ApiSnsMentionUser> apiMentionUserList, android.util.SparseArray<MentionUserCtrl> mentionUserList, Context context, int mentionType) {
        String messageRet = messageTag;

        if (apiMentionUserList.size() == 0 || messageRet == null) {
            return messageRet;
        }

        Map<String, String> hash = new HashMap<String, String>();
        try {
	        for (ApiSnsMentionUser mentionUser : apiMentionUserList) {
	            hash.put(mentionUser.identifier, mentionUser.textViewDisplayName);
	        }

	        boolean loop = true;
	        while (loop) {
	        	// Each pass resolves the first remaining tag, so startPos is counted in text whose
	        	// earlier tags are already names, i.e. its offset in the displayed text.
	        	int startPos = messageRet.indexOf(TAG_START);
	        	int endPos = messageRet.indexOf(TAG_END);
	        	if (startPos == -1 || endPos == -1) {
	        		break;
	        	}

	        	// タグ前やタグ後の文字列を取得
	        	String preTag = messageRet.substring(0, startPos);
	        	String tag = messageRet.substring(startPos, endPos+TAG_END.length());
	        	String afterTag = messageRet.substring(endPos+TAG_END.length());

	        	// 「<-{{->id8481394<-}}->」からIDを抜き出して情報を取得する
	        	String idStr = tag.substring(TAG_START.length()+TAG_KEY.length(), tag.length()-TAG_END.length());
	            String displayName = hash.get(idStr);

	        	if (StringUtils.isNotEmpty(displayName)) {
		            // タグをユーザ表示名に変換してひとつの文字列に
	        		tag = tag.replace(TAG_START + TAG_KEY + idStr + TAG_END, displayName);
	    			messageRet = preTag + tag + afterTag;
	            // ユーザ表示名がhashmapに無いとき
	        	} else {
	                // One unknown id discards the whole result: positions gathered so far are
	                // cleared and an empty string is returned.
	                mentionUserList.clear();
	                messageRet = "";
	        		loop = false;
	        		break;
	            }

	            // ユーザ表示名を出力するプレーンテキスト(EditTextへの入力値)の中で位置を表すint、{ユーザID、位置、ユーザ表示名}をMentionUserCtrlオブジェクトに
	            mentionUserList.put(startPos, new MentionUserCtrl(startPos, idStr, displayName));
	        }

        } finally {
            hash.clear();
        }

        return messageRet;
    }

}

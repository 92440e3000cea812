/*
 * Converts mentions between the server's tag form and the display-name form shown on screen.
 * buildMentionText turns tags into display names and records where each name lands, so the names
 * can be shown as links. buildComment does the reverse for typed text, using the start position of
 * each picked suggestion. buildMentionUserIds lists the mentioned users' ids as JSON.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.solnevan.mtl.cameran.android.dto.ApiSnsMentionUser;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;
import calvizo.core.exception.CoreException;

/**
 * メンション文字列関連.
 *
 * サーバーとの間ではメンションを「&lt;-{{-&gt;id(ユーザID)&lt;-}}-&gt;」のタグで表し、画面ではユーザ表示名で表す。
 */
public class MentionUtils {

    /** 投稿本文のメンション */
    public static final int POST_STYLE = 1;
    /** コメントのメンション */
    public static final int COMMENT_STYLE = 2;
    public static final int DEFAULT_STYLE = POST_STYLE;

    /**
     * A full tag is TAG_START + TAG_KEY + id + TAG_END, so id 42 is written as "<-{{->id42<-}}->".
     */
    private static final String TAG_START = "<-{{->";
    private static final String TAG_KEY = "id";
    private static final String TAG_END = "<-}}->";
    private static final String JSON_ID_NAME = "identifier";
    private static final String JSON_MENTION_USERS_NAME = "mentionUsers";

    private MentionUtils() {
    }

    /**
     * サーバーから送られてきたメンションタグ付きの文字列のタグをユーザ表示名に置換する.
     *
     * @param mentionText メンションタグ付きのテキスト
     * @param mentionUsers テキストのメンションユーザ
     * @param positions 置換後の文字列での表示名の位置をキーに、リンク範囲(表示名、ユーザID)をためる
     * @param context コンテキスト
     * @param style POST_STYLE / COMMENT_STYLE
     * @return 置換後の文字列
     * @throws CoreException タグのユーザがメンションユーザに無い場合
     */
    public static String buildMentionText(String mentionText, List<ApiSnsMentionUser> mentionUsers,
            SparseArray<LinkRange> positions, Context context, int style) throws CoreException {
        if (mentionText == null || mentionUsers == null || mentionUsers.isEmpty()) {
            return mentionText;
        }
        // If two users share an identifier, the later user's name wins.
        Map<String, String> names = new HashMap<String, String>();
        for (ApiSnsMentionUser user : mentionUsers) {
            names.put(user.identifier, user.textViewDisplayName);
        }

        StringBuilder builder = new StringBuilder();
        int from = 0;
        while (true) {
            int startPos = mentionText.indexOf(TAG_START, from);
            // The end marker is searched for from the start marker onward. If either marker is
            // missing, the loop stops, and the rest of the text, including any unclosed start
            // marker, is copied as it is.
            int endPos = startPos < 0 ? -1 : mentionText.indexOf(TAG_END, startPos);
            if (startPos < 0 || endPos < 0) {
                break;
            }
            builder.append(mentionText, from, startPos);
            // Drops the start marker and the key to get the id: "<-{{->id42<-}}->" gives "42".
            String idStr = mentionText.substring(startPos + TAG_START.length() + TAG_KEY.length(), endPos);
            String displayName = names.get(idStr);
            // An unknown id or an empty name throws, so no partial text is returned.
            if (displayName == null || displayName.length() == 0) {
                throw new CoreException("mention user not found: " + idStr);
            }
            if (positions != null) {
                // Both the key and the start are the name's offset in the output. For example, "hi
                // <-{{->id42<-}}->" with the name "Ann" gives 3 and the text "hi Ann".
                positions.put(builder.length(), new LinkRange(builder.length(), displayName, idStr));
            }
            builder.append(displayName);
            from = endPos + TAG_END.length();
        }
        builder.append(mentionText.substring(from));
        return builder.toString();
    }

    /**
     * 入力されたコメントのメンション(入力候補から選んだユーザ表示名)をサーバーに送るタグに置き換える.
     *
     * @param comment 入力された文字列
     * @param suggestions 入力候補から選ばれたユーザとその開始位置
     * @return サーバーに送信するテキスト
     */
    public static String buildComment(String comment, List<InputSuggestItem> suggestions) {
        if (comment == null || suggestions == null || suggestions.isEmpty()) {
            return comment;
        }
        // Sorts a copy of the suggestions by position, so the text between mentions is copied in
        // order and the caller's list is left unchanged.
        List<InputSuggestItem> users = new ArrayList<InputSuggestItem>(suggestions);
        Collections.sort(users, new Comparator<InputSuggestItem>() {
            @Override
            public int compare(InputSuggestItem lhs, InputSuggestItem rhs) {
                return lhs.position < rhs.position ? -1 : (lhs.position == rhs.position ? 0 : 1);
            }
        });

        StringBuilder builder = new StringBuilder();
        int from = 0;
        for (InputSuggestItem user : users) {
            // タグと紛らわしい"{{"や"}}"には空白を入れる
            builder.append(comment.substring(from, user.position).replace("{{", " { {").replace("}}", " } }"));
            builder.append(TAG_START).append(TAG_KEY).append(user.item.identifier).append(TAG_END);
            // Skips the display name as it was typed. Positions must rise, must not overlap and
            // must fit inside the comment, or substring throws.
            from = user.position + user.item.editTextDisplayName.length();
        }
        // The tail gets the same escaping, so braces the user typed cannot form a tag.
        builder.append(comment.substring(from).replace("{{", " { {").replace("}}", " } }"));
        return builder.toString();
    }

    /**
     * メンションユーザIDだけ抜き取ったJSON ({"mentionUsers":[{"identifier":ID}, ...]}) を作る.
     *
     * @param mentionUsers ユーザIDをキーにしたメンションユーザ
     * @return JSON文字列
     */
    public static String buildMentionUserIds(Map<String, InputSuggestItem> mentionUsers) throws JSONException {
        JSONArray array = new JSONArray();
        // Only the map's values are used; its keys are ignored.
        for (InputSuggestItem user : mentionUsers.values()) {
            JSONObject mentionUser = new JSONObject();
            // Each identifier must parse as a long, or a NumberFormatException is thrown.
            mentionUser.put(JSON_ID_NAME, Long.parseLong(user.item.identifier));
            array.put(mentionUser);
        }
        JSONObject json = new JSONObject();
        json.put(JSON_MENTION_USERS_NAME, array);
        return json.toString();
    }
}

/*
 * Wraps one shared LocalyticsSession. Every tagging call goes through getLocalyticsSession, which
 * creates the session on first use with the given context and returns that same instance
 * afterwards.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;

import com.localytics.android.Constants;
import com.localytics.android.LocalyticsSession;

import java.util.HashMap;
import java.util.Map;

/**
 * LocalyticsのLibを使いやすくclass
 * 
 * 
 */
public class LocalyticsUtil {

    /** 一度生成したら使い回す */
    private static LocalyticsSession localyticsSession;

    public static LocalyticsSession getLocalyticsSession(Context context) {
        // Once the session exists, the contexts passed in later calls are not used.
        localyticsSession = (localyticsSession == null) ? new LocalyticsSession(context) : localyticsSession;
        return localyticsSession;
    }

    public static void setDebug(boolean isDebug) {
        // This sets a static flag in the library's Constants class, so it affects every session.
        Constants.IS_LOGGABLE = isDebug;
    }

    /**
     * イベントタグ
     *
     * @param context
     * @param tagEvent
     */
    public static void tagEvent(Context context, String tagEvent) {
        LocalyticsUtil.getLocalyticsSession(context).tagEvent(tagEvent);
    }

    public static void tagEvent(Context context, String tagEvent, String key, String value) {
        Map<String, String> attrsMap = new HashMap<String, String>();
        // Builds a one-entry attribute map and hands it to the map overload.
        attrsMap.put(key, value);
        tagEvent(context, tagEvent, attrsMap);
    }

    public static void tagEvent(Context context, String tagEvent, Map<String, String> attrsMap) {
        // Sends the event name together with all attributes to the shared session.
        LocalyticsUtil.getLocalyticsSession(context).tagEvent(tagEvent, attrsMap);
    }

    /**
     * スクリーンタグ
     * 
     * @param context
     * @param tagScreenName
     */
    public static void tagScreen(Context context, String tagScreenName) {
        // Screen tags go to the same session as the events.
        LocalyticsUtil.getLocalyticsSession(context).tagScreen(tagScreenName);
    }
}

/*
 * Forwards a layout id, a layout name or a message to the inherited showToast, doing nothing when
 * the context is null. Only the id variant catches InflateException and
 * Resources.NotFoundException and logs them instead of letting them propagate. The by-name variant
 * is synchronized on the class.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.view.InflateException;

import calvizo.core.http.ToastUtils;

/**
 * layoutやResourceに関するユーティリティクラスです。
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class LayoutUtil extends ToastUtils {
    
    /**
     * 表示レイアウトIDを指定します。
     * 
     * @param ctx Context
     * @param layoutId レイアウトID
     */
    public static void setContentLayout(Context ctx, int layoutId) {
        if (ctx != null) {
            try {
                // Both caught exceptions are logged and swallowed, so a bad id does not reach the
                // caller.
                showToast(ctx, layoutId);
            } catch (InflateException e) {
                Logger.logException(e);
            } catch (Resources.NotFoundException e) {
                Logger.logException(e);
            }
        }
    }
    
    /**
     * 表示レイアウトをレイアウト名から取得し指定します。
     * 取得出来なかった場合は何もしません。
     * 
     * @param ctx Context
     * @param layoutName レイアウト名
     */
    public synchronized static void setContentLayoutByName(Context ctx, String layoutName) {
        if (ctx != null) {
            // Any exception from showToast reaches the caller here, because nothing is caught.
            showToast(ctx, layoutName);
        }
    }
    /**
     * メッセージを表示します。
     * 
     * @param ctx Context
     * @param message メッセージ
     */
    public static void showMessage(Context ctx, String message) {
        if (ctx != null) {
            showToast(ctx, message);
        }
    }

}

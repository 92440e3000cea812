package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.DisplayUtils;

/**
 * Viewの操作をサポートするUtilクラス
 */
public class ViewUtil {

    /**
     * 指定したViewGroupに指定したViewを追加する
     *
     * @param group
     * @param view
     */
    public static void addView(ViewGroup group, View view) {
        // Null group or view is a silent no-op.
        if (group == null || view == null) {
            return;
        }
        // A view already in this group is removed first so addView does not throw for a child that
        // has a parent; the net effect is moving it to the end of the child order.
        if (view.getParent() == group) {
            group.removeView(view);
        }
        group.addView(view);
    }

    /**
     * Activityから指定したViewIDのViewを取得する.
     *
     * @param activity 画面
     * @param id SetContentViewをしているViewのID
     * @return 取得したView
     * @throws calvizo.core.exception.CoreException 指定したIDのViewが存在しない場合に発生.
     */
    public static View findViewById(Activity activity, int id) throws calvizo.core.exception.CoreException {
        // Unlike the View overload, a null activity is not checked here and fails with a
        // NullPointerException.
        View findView = activity.findViewById(id);
        if (findView == null) {
            throw new calvizo.core.exception.CoreException("findViewById is null:" + id);
        }
        return findView;
    }

    /**
     * Viewから指定したViewIDのViewを取得する.
     * ListView等からのViewの取得の場合に使用.
     *
     * @param view 親となるView.
     * @param id  取得したいViewのID.
     * @return 子として持つ取得したいView.
     * @throws calvizo.core.exception.CoreException 指定したIDのViewが存在しない場合に発生.
     */
    public static View findViewById(View view, int id) throws calvizo.core.exception.CoreException {
        if (view == null) {
            throw new calvizo.core.exception.CoreException("View is null.");
        }
        View findView = view.findViewById(id);
        if (findView == null) {
            throw new calvizo.core.exception.CoreException("findViewById is null:" + id);
        }
        return findView;
    }


    /**
     * グローバルに表示されている領域を取得する
     *
     * @param target 矩形を取得したいView
     * @return 取得した矩形
     */
    public static Rect getGlobalVisibleRect(View target) {
        Rect rect = new Rect();
        // The return value of getGlobalVisibleRect is dropped, so a fully hidden view still yields
        // a Rect, possibly empty, and callers cannot tell the two apart.
        target.getGlobalVisibleRect(rect);
        return rect;
    }

    /**
     * 指定したViewGroup内のViewを全て削除する
     *
     * @param group
     */
    public static void removeAllViews(ViewGroup group) {
        if (group != null) {
            // Failures while clearing children are logged through Logger.a and swallowed, so callers
            // never see an exception from this method.
            try {
                group.removeAllViews();
            } catch (NullPointerException e) {
                Logger.logException(e);
            } catch (RuntimeException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * RelativeLayout時にViewのマージンを設定する
     *
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setMarginRL(View view, int left, int top, int right, int bottom) {
        // The view must already have RelativeLayout.LayoutParams; any other params type throws
        // ClassCastException and null params throw NullPointerException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        // Reassigning the params is what triggers a new layout pass after the margins are mutated
        // in place.
        view.setLayoutParams(params);
    }

    /**
     * RelativeLayout時にViewのマージンを設定する\n
     * cameran独自のメソッド
     *
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setMarginRLDiff(View view, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Values are added to the current margins, not replacing them: a left margin of 10 with
        // left=5 becomes 15, and negative values shrink it.
        params.setMargins(params.leftMargin + left, params.topMargin + top, params.rightMargin + right, params.bottomMargin + bottom);
        view.setLayoutParams(params);
    }

    /**
     * RelativeLayout時にViewのマージンを設定する\n
     * 値はDP\n
     * cameran独自のメソッド
     *
     * @param context
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setMarginRLDiffDp(Context context, View view, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Each dp delta goes through h.a before being added to the current pixel margin, so only
        // the delta is converted.
        params.setMargins(params.leftMargin + DisplayUtils.dpToPx(context, left),
                params.topMargin + DisplayUtils.dpToPx(context, top),
                params.rightMargin + DisplayUtils.dpToPx(context, right),
                params.bottomMargin + DisplayUtils.dpToPx(context, bottom));
        view.setLayoutParams(params);
    }

    /**
     * RelativeLayout時にViewのマージンを設定する\n
     * 値はDP\n
     * cameran独自のメソッド
     *
     * @param context
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setMarginRLDp(Context context, View view, int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Absolute margins: the converted values replace whatever margins were there.
        params.setMargins(DisplayUtils.dpToPx(context, left),
                DisplayUtils.dpToPx(context, top),
                DisplayUtils.dpToPx(context, right),
                DisplayUtils.dpToPx(context, bottom));
        view.setLayoutParams(params);
    }

    /**
     * Viewのパディングを設定する
     * cameran独自のメソッド
     *
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setPaddingDiff(View view, int left, int top, int right, int bottom) {
        // Adds to the current padding in pixels; calling twice with the same values applies the
        // offset twice.
        view.setPadding(view.getPaddingLeft() + left,
                view.getPaddingTop() + top,
                view.getPaddingRight() + right,
                view.getPaddingBottom() + bottom);
    }

    /**
     * Viewのパディングを設定する \n
     * 値はDP \n
     * cameran独自のメソッド
     *
     * @param context
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setPaddingDiffDp(Context context, View view, int left, int top, int right, int bottom) {
        // Deltas are converted with h.a and added to the current pixel padding.
        view.setPadding(view.getPaddingLeft() + DisplayUtils.dpToPx(context, left),
                view.getPaddingTop() + DisplayUtils.dpToPx(context, top),
                view.getPaddingRight() + DisplayUtils.dpToPx(context, right),
                view.getPaddingBottom() + DisplayUtils.dpToPx(context, bottom));
    }

    /**
     * Viewのパディングを設定する \n
     * 値はDP \n
     * cameran独自のメソッド
     *
     * @param context
     * @param view
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public static void setPaddingDp(Context context, View view, int left, int top, int right, int bottom) {
        view.setPadding(DisplayUtils.dpToPx(context, left),
                DisplayUtils.dpToPx(context, top),
                DisplayUtils.dpToPx(context, right),
                DisplayUtils.dpToPx(context, bottom));
    }

    /**
     * RelativeLayout時にViewのサイズを設定する
     *
     * @param view
     * @param width
     * @param height
     */
    public static void setSizeRL(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Width and height are raw pixels or LayoutParams constants such as MATCH_PARENT.
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * RelativeLayout時にViewのサイズを設定する \n
     * 値はDP \n
     * cameran独自のメソッド
     *
     * @param context
     * @param view
     * @param width
     * @param height
     */
    public static void setSizeRLDp(Context context, View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Passing LayoutParams constants like MATCH_PARENT through h.a would alter them, so this
        // form only suits real dp sizes.
        params.width = DisplayUtils.dpToPx(context, width);
        params.height = DisplayUtils.dpToPx(context, height);
        view.setLayoutParams(params);
    }

}

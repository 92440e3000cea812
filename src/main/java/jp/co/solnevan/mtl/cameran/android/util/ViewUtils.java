/*
 * Static helpers for finding views, sizing and spacing them, and removing children. The size and
 * margin helpers cast the current layout params to RelativeLayout.LayoutParams, so they need a
 * view whose params are of that type, and they write the params back with setLayoutParams so the
 * change takes effect.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;

import calvizo.core.exception.CoreException;
import calvizo.core.http.DisplayUtils;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * View操作関連のUtil
 */
@SuppressWarnings("UnusedDeclaration")
public class ViewUtils {

    public static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        // The rect is in screen coordinates; the boolean from getGlobalVisibleRect is dropped, so
        // a caller cannot tell from the result alone whether any part was visible.
        view.getGlobalVisibleRect(rect);
        return rect;
    }


    /**
     * Viewを取得
     *
     * @param view           親Activity
     * @param servicedViewId Viewのid
     * @return View
     * @throws CoreException Viewが見つからない場合
     */
    public static View findViewOrThrow(Activity view, int servicedViewId) throws CoreException {
        View mView = view.findViewById(servicedViewId);
        if (mView == null) {
            throw new CoreException("findViewById is null:" + servicedViewId);
        }
        return mView;

    }

    /**
     * ChildViewを取得
     *
     * @param view           親View
     * @return View
     * @throws CoreException 親Viewがnull、またはViewが見つからない場合
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewOrThrow(View view, int servicedViewId) throws CoreException {
        if(view==null){
            throw new CoreException("View is null.");
        }
        View mView = view.findViewById(servicedViewId);
        if (mView == null) {
            throw new CoreException("findViewById is null:" + servicedViewId);
        }
        // The cast is unchecked; a wrong T shows up as ClassCastException where the caller uses
        // the result, not here.
        return (T) mView;

    }

    public static void setViewSize(Context context,View view,int width,int height){
        LayoutParams v = (LayoutParams) view.getLayoutParams();
        // width and height are in dp and converted to pixels, while addMargins and setMargins take
        // pixels directly.
        v.width = DisplayUtils.dpToPx(context,width);
        v.height = DisplayUtils.dpToPx(context,height);
        view.setLayoutParams(v);
    }

    public static void setViewMargins(Context context,View view,int left,int top,int right,int bottom){
        LayoutParams v = (LayoutParams) view.getLayoutParams();
        v.setMargins(
            DisplayUtils.dpToPx(context,left),
            DisplayUtils.dpToPx(context,top),
            DisplayUtils.dpToPx(context,right),
            DisplayUtils.dpToPx(context,bottom)
        );
        view.setLayoutParams(v);
    }



    public static void addPadding(View view,int left,int top,int right,int bottom){
        // Adds to the current padding in pixels, so calls accumulate: left padding 8 plus 4
        // becomes 12, and a second identical call makes it 16.
        view.setPadding(
            view.getPaddingLeft() + left,
            view.getPaddingTop() + top,
            view.getPaddingRight()+ right,
            view.getPaddingBottom() + bottom);
    }

    public  static void removeAllChildViews(ViewGroup viewGroup){
        if(viewGroup != null){
            // Runtime exceptions from removal are logged and not rethrown; a null group is
            // ignored.
            try{
                viewGroup.removeAllViews();
            }catch (NullPointerException e){
                Logger.logException(e);
            }catch (RuntimeException e){
                Logger.logException(e);
            }
        }
    }
    public static void removeHeaderView(ListView listView,View view){
        // Any exception, including one from a null listView, is swallowed without logging.
        try {
            listView.removeHeaderView(view);
        }catch (Exception ex){

        }
    }

    public static void addMargins(View view,int left,int top,int right,int bottom){
        LayoutParams lp = (LayoutParams)view.getLayoutParams();
        // Adds to the existing margins in pixels, unlike setViewMargins, which replaces them with
        // dp values.
        lp.setMargins(
            lp.leftMargin+left,
            lp.topMargin+top,
            lp.rightMargin+right,
            lp.bottomMargin+bottom);
        view.setLayoutParams(lp);
    }

    public static void setMargins(View view,int left,int top,int right,int bottom){
        LayoutParams lp = (LayoutParams)view.getLayoutParams();
        lp.setMargins(
            left,
            top,
            right,
            bottom);
        view.setLayoutParams(lp);
    }

}

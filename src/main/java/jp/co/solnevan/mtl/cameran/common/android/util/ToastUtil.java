/*
 * Wraps the parent ToastUtils so calls with a null context do nothing; the resource-id variant
 * also logs and swallows inflation and missing-resource errors.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.InflateException;

public class ToastUtil extends calvizo.core.http.ToastUtils {

  public static void showToast(Context context, int messageResId) {
    if(context == null){
      return;
    }
    try{
      calvizo.core.http.ToastUtils.showToast(context, messageResId);
    }catch(InflateException e){
      Logger.exception(e);
    }catch(Resources.NotFoundException e){
      Logger.exception(e);
    }
  }
  
  /**
   * Synchronized on the class, unlike the resource-id overload, and lets any exception from the
   * parent call propagate.
   */
  synchronized public static void showToast(Context context, String message) {
    if(context == null){
      return;
    }
    calvizo.core.http.ToastUtils.showToast(context, message);
  }
  
}

/*
 * Shows a questant alert as a two-button dialog fragment. showDialog checks the network, asks
 * AlertManager for an alert for the current user id, and adds a fragment under TAG only if none is
 * attached yet. onCreateDialog later resolves the top-level host activity and loads the alert into
 * alertDto before createDialog builds the view. The click, cancel and show listeners read
 * parentActivity and alertDto from this instance. Both fields must therefore be resolved before
 * the dialog appears; the show listener then marks the alert as shown through AlertManager.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.AppUtils;

public class AlertQuestantDialog extends DialogFragment {

    /**
     * Serves both as the fragment tag that findDialog looks up and as the log tag of the companion
     * listener classes.
     */
    final static String TAG = AlertQuestantDialog.class.getSimpleName();

    /**
     * Cached by resolveParentActivity and also assigned by the click listener; null until the
     * fragment is attached.
     */
    Activity parentActivity;

    /**
     * Loaded lazily by resolveAlertDto; the show listener dereferences its id without a null
     * check.
     */
    ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertQuestantDto alertDto;

    /**
     * Returns null without building anything when either the activity or alertDto is missing, so
     * onCreateDialog passes that null on.
     */
    private Dialog createDialog(Activity parentActiviy) {
        Dialog dialog = null;

        if (parentActiviy == null || alertDto == null) {
            return null;
        }
        dialog = new Dialog(parentActiviy);
        try {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cameran_dialog_two_button_layout);
            dialog.setCancelable(false);

            // Arms the shared click listener with this particular dialog, which lets it dismiss
            // the dialog and ignore later taps.
            buttonListener.setDialog(dialog);

            // タイトル
            View tlView = dialog.findViewById(R.id.dialog_title);
            // The layout's title area is hidden because this alert shows only the message and the
            // two buttons.
            tlView.setVisibility(View.GONE);

            // テキスト1(メインテキスト)
            TextView mainTextView = (TextView) dialog.findViewById(R.id.dialog_message);
            mainTextView.setText(alertDto.dialogMessage);

            Button mainView = (Button) dialog.findViewById(R.id.dialog_positive_btn);
            mainView.setText(getString(R.string.label_review_positive));
            mainView.setOnClickListener(buttonListener);

            Button subView = (Button) dialog.findViewById(R.id.dialog_negative_btn);
            subView.setText(getString(R.string.label_review_negative));
            subView.setOnClickListener(buttonListener);

            // The show listener receives the activity that built the dialog and uses it as the
            // context for recording that the alert was shown.
            dialog.setOnCancelListener(new AlertQuestantCancelListener(this));

            dialog.setOnShowListener(new AlertQuestantShowListener(this, parentActiviy));
        } catch (InflateException e) {
            // On an inflate failure the dialog is still returned, possibly without its content or
            // listeners.
            Logger.error(e);
        }

        return dialog;
    }

    /**
     * Returns null both when nothing is registered under TAG and when a fragment of another type
     * holds that tag.
     */
    private static AlertQuestantDialog findDialog(FragmentManager fm) {
        AlertQuestantDialog dialog = null;
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment instanceof AlertQuestantDialog) {
            dialog = (AlertQuestantDialog) fragment;
        }
        return dialog;
    }

    /**
     * A single instance serves both buttons for the fragment's lifetime, so every createDialog
     * call must hand it the new dialog through setDialog.
     */
    private AlertQuestantClickListener buttonListener = new AlertQuestantClickListener(this);

    /**
     * Queries AlertManager only while alertDto is null and returns the cached value afterwards;
     * the result can still be null when no alert exists.
     */
    ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertQuestantDto resolveAlertDto(
            Context context) {
        if (alertDto == null) {
            UserInfoManager userInfoManager = UserInfoManager.getInstance(context);
            String userId = userInfoManager.getUniqueIdOrNull();
            alertDto = AlertManager.getQuestantAlert(context, userId);
        }
        return alertDto;
    }

    /**
     * Returns false when offline, when fm is null, when there is no alert for the user, or when a
     * dialog is already attached under TAG. The alert loaded here is only a check: the new
     * fragment loads its own copy in onCreateDialog.
     */
    public static boolean showDialog(FragmentManager fm, Context context) {
        if (AppUtils.isNetworkAvailable(context) && fm != null) {
            UserInfoManager userInfoManager = UserInfoManager.getInstance(context);
            String userId = userInfoManager.getUniqueIdOrNull();
            ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertQuestantDto alertDto = AlertManager.getQuestantAlert(context, userId);
            if (alertDto != null) {
                AlertQuestantDialog dialog = findDialog(fm);
                if (dialog == null) {
                    dialog = new AlertQuestantDialog();
                    dialog.setCancelable(false);
                    DialogHelper.showFragment(dialog, fm, TAG);
                    try {
                        // Runs the add transaction immediately, so that an immediate second call
                        // finds this fragment through findDialog; any exception is ignored and
                        // true is still returned.
                        fm.executePendingTransactions();
                    } catch (Exception e) { }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Climbs at most two levels of getParent(). For example, activity A inside group B inside
     * group C yields C, and C's own parent is not consulted. A non-null result is cached; a null
     * result is not, so later calls retry getActivity().
     */
    final Activity resolveParentActivity() {
        if (parentActivity != null) {
        } else {
            parentActivity = this.getActivity();
            if (parentActivity == null) {
                return null;
            }
            if (parentActivity.getParent() != null) {
                parentActivity = parentActivity.getParent();
            }
            if (parentActivity.getParent() != null) {
                parentActivity = parentActivity.getParent();
            }
        }
        return parentActivity;
    }

    /**
     * Resolves the activity before the alert, because resolveAlertDto uses it as its context.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        parentActivity = resolveParentActivity();
        resolveAlertDto(parentActivity);

        Logger.debug(TAG, "onCreateDialog getParentActivity=%s", parentActivity);
        return createDialog(parentActivity);
    }

}

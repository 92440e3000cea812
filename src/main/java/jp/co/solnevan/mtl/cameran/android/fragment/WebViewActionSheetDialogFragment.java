/*
 * Shows a full-width action sheet with three fixed buttons, labelled open in browser, copy URL and
 * cancel, and reports taps to the Fragment set as its target. show adds at most one instance under
 * TAG, giving it the caller's bundle as arguments and the listener as target fragment.
 * onCreateDialog reads DIALOG_ID from those arguments and passes it back to the listener method
 * that matches the tapped button, then dismisses. hide dismisses the instance found under TAG, if
 * there is one.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;

public class WebViewActionSheetDialogFragment extends DialogFragment {

    private static final String TAG = WebViewActionSheetDialogFragment.class.getSimpleName();

    public class WebViewActionSheetBundleKey {
        /**
         * show's caller must put an int under this key; every callback hands that int back, so one
         * listener can tell several sheets apart.
         */
        public static final String DIALOG_ID = "dialog_id";
    }

    // このFragmentの処理結果をによばれる
    public static interface OnWebViewActionSheetClickListener {

        /**
         * Despite the name postion, the argument is the DIALOG_ID value from the bundle.
         */
        public void onDialogOneClick(int postion);

        public void onDialogTwoClick(int postion);

        public void onDialogDismissClick(int postion);

    }

    // FragmentManagerから取得するだけ
    private static final WebViewActionSheetDialogFragment getDialog(FragmentManager manager) {
        // The instanceof check also gives null when some other fragment type holds the same tag.
        Fragment fragment = manager.findFragmentByTag(TAG);
        return fragment instanceof WebViewActionSheetDialogFragment ? (WebViewActionSheetDialogFragment) fragment
                : null;
    }

    // 終了
    public static final void hide(FragmentManager manager) {
        WebViewActionSheetDialogFragment dialogFragment = getDialog(manager);
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    // 開始
    public static final void show(FragmentManager manager, OnWebViewActionSheetClickListener listener, Bundle bundle) {
        if (bundle == null) {
            // A bundle is required because onCreateDialog reads DIALOG_ID from getArguments.
            throw new RuntimeException("bundle is null");
        }

        // listener が Fragment か確認
        if (listener != null && !(listener instanceof Fragment)) {
            // The listener is stored with setTargetFragment and read back with getTargetFragment,
            // so it has to be a Fragment; null is allowed, and then every button only dismisses.
            throw new RuntimeException("targetFragment is not Fragment");
        }

        WebViewActionSheetDialogFragment dialogFragment = getDialog(manager);

        // If an instance is already present, the call does nothing, and the new bundle and
        // listener are not used.
        if (dialogFragment == null) {
            dialogFragment = new WebViewActionSheetDialogFragment();

            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment((Fragment) listener, 0);

            DialogUtil.show(dialogFragment, manager, TAG);
            try {
                // Running the pending transactions right away lets a second show call find this
                // instance by TAG instead of adding another; any exception here is ignored.
                manager.executePendingTransactions();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ダイアログ横幅指定
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is set here, after the dialog exists, to the full screen width in pixels, for
        // example 1080 on a 1080-pixel-wide display.
        params.width = getResources().getDisplayMetrics().widthPixels;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.FixDialog);
        dialog.setContentView(R.layout.dialog_web_view_action_sheet);

        // On Honeycomb and later, this listener consumes every touch that reaches the container
        // view itself by returning true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog.findViewById(R.id.web_view_action_sheet_container).setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        // dialog_id をBundleで受取
        final int dialogId = getArguments().getInt(WebViewActionSheetBundleKey.DIALOG_ID);

        // 呼び出し元は getTargetFragment で取得
        final OnWebViewActionSheetClickListener listener = (OnWebViewActionSheetClickListener) getTargetFragment();

        // 1つ目の選択肢
        Button button = (Button) dialog.findViewById(R.id.web_view_action_sheet_button_1);
        button.setText("ブラウザで起動");
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each button calls the listener only when one was set, and it dismisses in either
                // case.
                if (listener != null) {
                    listener.onDialogOneClick(dialogId);
                }
                dismiss();
            }
        });

        // 2つ目の選択肢
        Button button2 = (Button) dialog.findViewById(R.id.web_view_action_sheet_button_2);
        button2.setText("URLコピー");

        button2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDialogTwoClick(dialogId);
                }
                dismiss();
            }
        });

        // 3つ目の選択肢
        Button button3 = (Button) dialog.findViewById(R.id.web_view_action_sheet_button_3);
        button3.setText("取り消し");

        button3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDialogDismissClick(dialogId);
                }
                dismiss();
            }
        });

        return dialog;
    }

}

/*
 * Builds and shows a reward-point confirmation dialog as a support DialogFragment. The static
 * create*Bundle methods turn a context, and for most a product item, into an argument Bundle keyed
 * by plain strings. show attaches a new fragment with that Bundle and a listener unless one is
 * already registered under TAG. onCreateDialog later reads the same keys to fill a fixed layout.
 * The button and back-key handlers then report the dialog_id, with which = 0, 1 or 2, through the
 * listener field and dismiss.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class RewardPointDialog extends DialogFragment {

    /** フラグメントタグ */
    private static final String TAG = RewardPointDialog.class.getSimpleName();

    /**
     * Package-private so the three handler classes can read it. It is set only by show and is not
     * stored in the arguments, so it may be null; every handler checks it before calling.
     */
    RewardDialogListener listener;

    /**
     * Returns null when context is null. Uses id 30000, which onCreateDialog checks to center the
     * message. For example, shortagePoint 120 stores "120", shown next to the shortage label.
     */
    public static Bundle createShortageBundle(Context context, long shortagePoint) {
        Bundle bundle = null;
        if (context != null) {
            bundle = new Bundle();
            bundle.putBoolean("cancelable", true);
            bundle.putInt("dialog_id", 30000);
            bundle.putInt("icon_image", R.drawable.s_limited_contents_alert_shortage);
            bundle.putString("point_type",
                    context.getString(R.string.msg_reward_dialog_shortage_point));
            bundle.putString("point", String.valueOf(shortagePoint));
            bundle.putString("message",
                    context.getString(R.string.msg_reward_dialog_shortage_point_body));
            bundle.putString("label_nega",
                    context.getString(R.string.label_close));
            bundle.putString("label_posi",
                    context.getString(R.string.msg_reward_point_get_icon_title));
        }
        return bundle;
    }

    /**
     * Picks the content by productType: 1, 3 or 5 give id 10000 (lottery), 2 or 6 give 20000
     * (exchange), and 4 gives 40000 (wallpaper). Any other type yields a Bundle holding only
     * cancelable and the close label. Returns null when context is null.
     */
    public static Bundle createProductBundle(Context context, ApiResponseRIDDProductItemDto item) {
        Bundle bundle = null;
        if (context != null) {
            bundle = new Bundle();
            bundle.putBoolean("cancelable", true);
            bundle.putString("label_nega",
                    context.getString(R.string.label_close));
            if (item.productType == 1 || item.productType == 3 || item.productType == 5) {
                // 抽選参加
                bundle.putInt("dialog_id", 10000);
                bundle.putInt("icon_image", R.drawable.s_limited_contents_alert_icon_type_lottery_b);
                bundle.putString("point_type",
                        context.getString(R.string.msg_reward_dialog_confirm_use_point));
                bundle.putString("point", String.valueOf(item.requirePoint));
                bundle.putString("message", context.getString(
                        R.string.msg_reward_dialog_confirm_subscribe_body,
                        item.name));
                bundle.putString("label_posi",
                        context.getString(R.string.msg_reward_limited_button_subscribe));
                bundle.putString("annotation", item.popupAnnotation);
            } else if(item.productType == 2 || item.productType == 6) {
                // 交換
                bundle.putInt("dialog_id", 20000);
                bundle.putInt("icon_image",
                        R.drawable.s_limited_contents_alert_icon_type_purchase);
                bundle.putString("point_type",
                        context.getString(R.string.msg_reward_dialog_confirm_use_point));
                bundle.putString("point", String.valueOf(item.requirePoint));
                bundle.putString("message",
                        context.getString(
                                R.string.msg_reward_dialog_confirm_purchase_body, item.name));
                bundle.putString("label_posi",
                        context.getString(R.string.msg_reward_limited_button_purchase));
                bundle.putString("annotation", item.popupAnnotation);
            } else if (item.productType == 4) {
                // 壁紙取得
                bundle.putInt("dialog_id", 40000);
                bundle.putInt("icon_image", R.drawable.s_limited_contents_alert_icon_type_dl);
                bundle.putString("label_posi", context.getString(
                        R.string.msg_reward_dialog_confirm_wallpaper_download_button));

                // ポイント消費がある場合
                if (item.purchaseStatus != 1) {
                    bundle.putString("point_type",
                            context.getString(R.string.msg_reward_dialog_confirm_use_point));
                    bundle.putString("point", String.valueOf(item.requirePoint));

                    bundle.putString("message", context.getString(
                            R.string.msg_reward_dialog_confirm_wallpaper_download_body, item.name));
                    bundle.putString("annotation", item.popupAnnotation);
                } else {
                    // 再取得の場合
                    bundle.putString("message", context.getString(
                            R.string.msg_reward_dialog_confirm_wallpaper_redownload_body, item.name));
                    bundle.putString("annotation", item.popupAnnotation);
                }
            }
        }
        return bundle;
    }

    /**
     * Returns null both when nothing is registered under TAG and when a fragment of another type
     * holds that tag.
     */
    private static RewardPointDialog findDialog(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        return (fragment instanceof RewardPointDialog) ? (RewardPointDialog) fragment : null;
    }

    public static void show(FragmentActivity activity, RewardDialogListener listener, Bundle bundle) {
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            // If a dialog is already registered, nothing happens: the new bundle and listener are
            // dropped, so a second call, such as from a repeated tap, shows no second dialog.
            RewardPointDialog dialog = findDialog(manager);
            if (dialog == null) {
                dialog = new RewardPointDialog();
                dialog.setArguments(bundle);
                dialog.listener = listener;
                DialogHelper.showFragment(dialog, manager, TAG);

                // すぐにManagerへ登録し、findDialogで見つかるようにする
                try {
                    // Any exception here is only logged, so show does not throw from this step.
                    manager.executePendingTransactions();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Returns null if either context or item is null. Uses id 50000. No point is stored, so the
     * point row stays hidden.
     */
    public static Bundle createNeedsUpdateBundle(Context context, ApiResponseRIDDProductItemDto item) {
        Bundle bundle = null;
        if (context != null && item != null) {
            bundle = new Bundle();
            bundle.putBoolean("cancelable", true);
            bundle.putInt("dialog_id", 50000);
            bundle.putInt("icon_image", R.drawable.icon_cameran_144);

            // 購入の文言/抽選の文言の切替
            if (item.productType == 2 || item.productType == 4 || item.productType == 6) {
                bundle.putString("message",
                        context.getString(R.string.msg_reward_needs_app_update_body_purchase));
            } else {
                bundle.putString("message",
                        context.getString(R.string.msg_reward_needs_app_update_body_subscribe));
            }

            bundle.putString("label_nega",
                    context.getString(R.string.label_close));
            bundle.putString("label_posi",
                    context.getString(R.string.msg_reward_needs_app_update_action));
        }

        return bundle;
    }

    /**
     * Both completion cases share id 60000. Only types 1, 2, 3, 5 and 6 produce a Bundle; type 4,
     * for example, returns null even with a valid context and item, so callers must handle null.
     * Only the lottery case adds an annotation.
     */
    public static Bundle createDoneBundle(Context context, ApiResponseRIDDProductItemDto item) {
        Bundle bundle = null;
        if (context != null && item != null) {
            bundle = new Bundle();
            bundle.putBoolean("cancelable", true);
            bundle.putInt("dialog_id", 60000);

            if (item.productType == 1 || item.productType == 3 || item.productType == 5) {
                // 抽選参加完了
                bundle.putInt("icon_image", R.drawable.s_limited_contents_alert_icon_type_lottery_b);
                bundle.putString("message", context.getString(
                        R.string.msg_reward_dialog_done_subscribe_body, item.name));
                bundle.putString("annotation", context.getString(R.string.msg_reward_tweet_after_subscription));

            } else if(item.productType == 2 || item.productType == 6) {
                // 交換完了
                bundle.putInt("icon_image",
                        R.drawable.s_limited_contents_alert_icon_type_purchase);
                bundle.putString("message",
                        context.getString(R.string.msg_reward_dialog_done_purchase_body, item.name));
            } else {
                // その他の商品の場合何も出さない
                return null;
            }

            // Reached only for lottery or exchange, since other types returned above.
            bundle.putString("label_nega",
                    context.getString(R.string.label_review_negative));
            bundle.putString("label_posi",
                    context.getString(R.string.label_sns_photo_option_tweet));
        }

        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the parent activity when the hosting activity is embedded in another one, otherwise
        // the activity itself.
        final Dialog dialog = new Dialog(getActivity().getParent() != null ? getActivity().getParent() : getActivity());

        final Bundle bundle = getArguments();
        // This id is passed to the back-key and both button handlers, so every result the listener
        // gets carries it.
        final int id = bundle.getInt("dialog_id");

        // タイトルバーを消す
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 外タップを無視させておく
        dialog.setCanceledOnTouchOutside(false);
        // BackKeyの処理
        dialog.setOnKeyListener(new BackKeyListener(this, id));

        setCancelable(bundle.getBoolean("dialog_cancelable", true));

        // dialog layout を設定
        dialog.setContentView(R.layout.cameran_dialog_reward_point_layout);

        // icon image の設定
        final ImageView iconImage = (ImageView) dialog.findViewById(R.id.dialog_icon);
        // Every create*Bundle path that returns a Bundle stores icon_image except
        // createProductBundle with an unlisted productType.
        iconImage.setImageResource(bundle.getInt("icon_image"));

        // use point の設定
        if (TextUtils.isEmpty(bundle.getString("point"))) {
            // Bundles without point, such as needs-update, done and wallpaper re-download, hide
            // the whole point row.
            dialog.findViewById(R.id.dialog_use_point_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.dialog_use_point_layout).setVisibility(View.VISIBLE);
            final TextView pointType = (TextView)dialog.findViewById(R.id.dialog_point_type);
            pointType.setText(bundle.getString("point_type"));
            final TextView point = (TextView) dialog.findViewById(R.id.dialog_point);
            point.setText(bundle.getString("point"));
        }

        // message の設定
        final TextView message = (TextView)dialog.findViewById(R.id.dialog_message);
        message.setText(bundle.getString("message"));
        // Only the shortage dialog, id 30000, centers its message.
        if (id == 30000) {
            message.setGravity(Gravity.CENTER);
        }

        // annotation の設定
        if (!TextUtils.isEmpty(bundle.getString("annotation"))) {
            // The annotation view is set and made visible only for a non-empty value, so an item
            // with a null or empty popupAnnotation adds nothing here.
            final TextView annotation = (TextView)dialog.findViewById(R.id.dialog_annotation);
            annotation.setText(bundle.getString("annotation"));
            annotation.setVisibility(View.VISIBLE);
        }

        // ポジティブボタンの設定
        final Button cancelPositive = (Button)dialog.findViewById(R.id.dialog_positive_btn);
        cancelPositive.setText(bundle.getString("label_posi"));
        // A positive click reports which = 0 and a negative click reports 1, both with the same id
        // before dismissing.
        cancelPositive.setOnClickListener(new PositiveClickListener(this, id, dialog));
        // ネガティブボタンの設定
        final Button cancelNegative = (Button)dialog.findViewById(R.id.dialog_negative_btn);
        cancelNegative.setText(bundle.getString("label_nega"));
        cancelNegative.setOnClickListener(new NegativeClickListener(this, id, dialog));

        return dialog;
    }
}

/*
 * Lists reward point offers, with position 0 as an explanation header and each later position as
 * an offer row. getView inflates or reuses a row, createHolder looks up its views and wires the
 * shared click listener, and bindItem fills them from the item at that position. The action
 * button's label, color, background and enabled state depend on whether points were already
 * granted, the offer kind, whether the target package is installed, and pointGetStatus.
 * updateButtonLabel and updateTypeLabel map pointGrantType to string resources.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import calvizo.core.http.AppUtils;

public class RewardPointItemAdapter extends ArrayAdapter<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> {

    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * Text appearance for the action button; it stays 0, meaning no override, when the device
     * language is "ja".
     */
    private int textStyleRes;

    public RewardPointItemAdapter(Context context, View.OnClickListener listener, int resource, List<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> objects) {
        super(context, resource, objects);
        this.context = context;
        this.clickListener = listener;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String lang = DeviceUtil.getLanguageCode(this.context);
        // Any language code other than "ja", including null, selects the alternative button style.
        if (!"ja".equals(lang)) {
            textStyleRes = R.style.sns_text_22px_bold_white;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two row types keep the header and offer layouts from being recycled into each other:
        // position 0 is type 0 and every other position is type 1.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        RewardItemViewHolder holder = null;

        if (view == null) {
            if (position == 0) {
                view = inflater.inflate(R.layout.sns_rwd_get_point_item_explain_row_layout, parent, false);

            } else {
                view = inflater.inflate(R.layout.sns_rwd_get_point_item_row_layout, parent, false);
                view.setTag(createHolder(view));
            }
        } else {
            // A reused header has no holder tag, so holder is null there; a reused offer row gets
            // back the holder stored when it was created.
            holder = (RewardItemViewHolder) view.getTag();
        }

        // ヘッダー以外
        if (position != 0) {
            // A freshly inflated offer row reaches here with holder still null and gets a holder
            // built from the view.
            if (holder == null) {
                holder = createHolder(view);
            }
            bindItem(holder, this.getItem(position));
        }

        return view;
    }

    /**
     * Looks up every view of an offer row and attaches the same click listener to the action
     * button, the read-more text and the close text.
     */
    private RewardItemViewHolder createHolder(View view) {
        RewardItemViewHolder holder = new RewardItemViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.sns_rwd_get_point_item_image_imageview);
        holder.nameView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_name_textview);
        holder.typeView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_type_textview);
        holder.pointView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_point_textview);
        holder.actionButton = (Button) view.findViewById(R.id.sns_rwd_get_point_item_button);
        // The style is applied when a holder is created rather than on every bind.
        if (textStyleRes != 0) {
            holder.actionButton.setTextAppearance(context, textStyleRes);
        }
        holder.actionButton.setOnClickListener(clickListener);
        holder.descriptionShortView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_description_short_textview);
        holder.readMoreView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_read_more_textview);
        holder.readMoreView.setOnClickListener(clickListener);
        holder.descriptionLongView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_description_long_textview);
        holder.expandingLayout = (RelativeLayout) view.findViewById(R.id.sns_rwd_get_point_item_expanding_layout);
        holder.closeView = (TextView) view.findViewById(R.id.sns_rwd_get_point_item_close_textview);
        holder.closeView.setOnClickListener(clickListener);
        return holder;
    }

    private void bindItem(RewardItemViewHolder holder, ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto item) {
        // A new listener per bind keeps the icon hidden until this item's bitmap arrives, so a
        // recycled row's old image is not shown while loading.
        ImageLoader.getInstance().displayImage(item.iconFile, holder.imageView, new RewardItemImageListener(this, holder));
        updateTypeLabel(item, holder.typeView);
        holder.nameView.setText(item.name);
        holder.pointView.setText(String.valueOf(item.getPoint));
        holder.descriptionShortView.setText(item.description);
        holder.descriptionLongView.setText(item.description);

        // Each clickable view carries the item it shows, which is how the shared listener can tell
        // which offer was clicked.
        holder.actionButton.setTag(item);
        holder.readMoreView.setTag(item);
        holder.closeView.setTag(item);

        // The button is disabled first and re-enabled only in the not-yet-granted branch, so a
        // recycled button never keeps an enabled state from another item.
        holder.actionButton.setEnabled(false);

        // 既に獲得ポイントを保有しているかどうか
        if (item.isIsGrantedPoint()) {
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.gray));
            holder.actionButton.setText(R.string.msg_reward_point_get_button_already_get);
            holder.actionButton.setBackgroundResource(R.drawable.s_limited_pointlist_btn_disable);
        } else {
            holder.actionButton.setEnabled(true);
            holder.actionButton.setTextColor(context.getResources().getColor(R.color.white));


            // アプリ利用型の場合
            if (item.isInnerAppToApps()) {
                // アプリがインストール済みの場合
                if (AppUtils.isPackageInstalled(context, item.appPackageName)) {
                    // For an installed package the button shows the get title and background; for
                    // an uninstalled one it gets a label chosen by pointGrantType and the open
                    // background.
                    holder.actionButton.setText(R.string.msg_reward_point_get_icon_title);
                    holder.actionButton.setBackgroundResource(R.drawable.s_limited_pointlist_btn_get);
                } else {
                    updateButtonLabel(item, holder.actionButton);
                    holder.actionButton.setBackgroundResource(R.drawable.s_limited_pointlist_btn_open);
                }
            } else {
                // アプリ利用型以外の場合
                if (item.pointGetStatus == 4) {
                    // For other offers, only pointGetStatus 4 switches to the get title and
                    // background; every other status falls back to the label chosen by
                    // pointGrantType.
                    holder.actionButton.setText(R.string.msg_reward_point_get_icon_title);
                    holder.actionButton.setBackgroundResource(R.drawable.s_limited_pointlist_btn_get);
                } else {
                    updateButtonLabel(item, holder.actionButton);
                    holder.actionButton.setBackgroundResource(R.drawable.s_limited_pointlist_btn_open);

                }
            }

        }

        // Both branches set all three views, so a recycled row never keeps another item's expanded
        // or collapsed layout.
        if (item.isExpanded()) {
            holder.descriptionShortView.setVisibility(View.GONE);
            holder.readMoreView.setVisibility(View.GONE);
            holder.expandingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionShortView.setVisibility(View.VISIBLE);
            holder.readMoreView.setVisibility(View.VISIBLE);
            holder.expandingLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Chooses the button text from pointGrantType: for example, 115 gives the open label, 1 gives
     * the app store label, and 102, like any unlisted value, gives the website label.
     */
    private void updateButtonLabel(ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto item, Button actionButton) {
        switch (item.pointGrantType) {
            case 101:
            case 115:
            case 117:
                actionButton.setText(R.string.msg_reward_point_get_button_open);
                break;
            case 0: // アプリ利用型（無料）
            case 1:
                actionButton.setText(R.string.msg_reward_point_get_button_open_appstore);
                break;
            default:
                actionButton.setText(R.string.msg_reward_point_get_button_open_website);
                break;
        }
    }

    /**
     * Maps pointGrantType to the type caption, and several codes share one caption: for example, 0
     * and 115 both read as free app, and 1 and 101 both read as pay app.
     */
    private void updateTypeLabel(ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto item, TextView typeView) {

        switch (item.pointGrantType) {
            case 0:
            case 115:
                typeView.setText(R.string.msg_reward_item_type_free_app);
                break;
            case 1:
            case 101:
                typeView.setText(R.string.msg_reward_item_type_pay_app);
                break;
            case 102:
                typeView.setText(R.string.msg_reward_item_type_free_member_registration);
                break;
            case 103:
                typeView.setText(R.string.msg_reward_item_type_pay_member_registration);
                break;
            case 104:
                typeView.setText(R.string.msg_reward_item_type_subscription);
                break;
            case 105:
                typeView.setText(R.string.msg_reward_item_type_purchase);
                break;
            case 106:
                typeView.setText(R.string.msg_reward_item_type_request_sample);
                break;
            case 107:
                typeView.setText(R.string.msg_reward_item_type_questionnaire);
                break;
            case 108:
                typeView.setText(R.string.msg_reward_item_type_request_information);
                break;
            case 109:
                typeView.setText(R.string.msg_reward_item_type_estimate);
                break;
            case 110:
                typeView.setText(R.string.msg_reward_item_type_credit_card_request);
                break;
            case 111:
                typeView.setText(R.string.msg_reward_item_type_caching_contracts);
                break;
            case 112:
                typeView.setText(R.string.msg_reward_item_type_open_account);
                break;
            case 113:
                typeView.setText(R.string.msg_reward_item_type_reserve);
                break;
            case 114:
            case 116:
                typeView.setText(R.string.msg_reward_item_type_other);
                break;
            case 117:
                // Code 117 pairs this caption with the open button label from updateButtonLabel.
                typeView.setText(R.string.msg_reward_item_type_app_launch);
                break;
            // Unknown codes fall back to the same caption as 114 and 116.
            default:
                typeView.setText(R.string.msg_reward_item_type_other);
                break;
        }
    }

}

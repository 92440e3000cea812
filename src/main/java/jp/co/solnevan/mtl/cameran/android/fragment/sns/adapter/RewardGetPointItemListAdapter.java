/*
 * Fills a list of reward point items whose first position is a header and every later position a
 * row showing an item's icon, name, grant-type label, point value, action button and collapsible
 * description. getView picks the layout from getItemViewType, builds a holder for row views and
 * hands holder and item to setItemRow, which sets each field on every bind since rows are
 * recycled. The row button, read-more and close controls share one click listener and each carries
 * the bound item as its tag, so the listener can tell which item and which control were tapped.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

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
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;

/**
 * ポイントアイテム
 */
public class RewardGetPointItemListAdapter extends ArrayAdapter<ApiResponseRWDGetPointItemDto> {

	private Context mContext;

	private View.OnClickListener mListener;

	private LayoutInflater mInflater;

	/**
	 * Text appearance for the row button; stays 0 when the language is Japanese, and getHolder
	 * applies it only when greater than 0.
	 */
	private int mButtonTextStyle;

	public RewardGetPointItemListAdapter(Context context, View.OnClickListener listener, int textViewResourceId,
			List<ApiResponseRWDGetPointItemDto> objects) {
		// ArrayAdapter keeps the list, so getCount is its size and getItem(position) reads it by
		// position.
		super(context, textViewResourceId, objects);

		mContext = context;
		mListener = listener;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (!"ja".equals(DeviceUtil.getAvailableLanguage(mContext))) {
		    mButtonTextStyle = R.style.point_list_row_button_text_en;
		}

	}

	/**
	 * Looks up the row views and attaches mListener to the button, read-more and close controls;
	 * called once per inflated row, or again for a reused row that has no holder tag.
	 */
	private GetPointItemViewHolder getHolder(View convertView) {
		GetPointItemViewHolder holder = new GetPointItemViewHolder();

		holder.image = (ImageView) convertView.findViewById(R.id.point_list_row_image);
		holder.name = (TextView) convertView.findViewById(R.id.point_list_row_item_name);
		holder.type = (TextView) convertView.findViewById(R.id.point_list_row_item_type);
		holder.point = (TextView) convertView.findViewById(R.id.point_list_row_point);
		holder.button = (Button) convertView.findViewById(R.id.point_list_row_button);
		if (0 < mButtonTextStyle) {
		    holder.button.setTextAppearance(mContext, mButtonTextStyle);
		}
		holder.button.setOnClickListener(mListener);
		holder.descriptionShort = (TextView) convertView.findViewById(R.id.point_list_row_item_description_short);
		holder.readMore = (TextView) convertView.findViewById(R.id.point_list_row_item_read_more_button);
		holder.readMore.setOnClickListener(mListener);
		holder.descriptionLong = (TextView) convertView.findViewById(R.id.point_list_row_item_description_long);
		holder.expandingLayout = (RelativeLayout) convertView.findViewById(R.id.point_list_row_expanding_layout);
		holder.close = (TextView) convertView.findViewById(R.id.point_list_row_item_close_button);
		holder.close.setOnClickListener(mListener);

		return holder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		GetPointItemViewHolder holder = null;
		// Position 0 is the header, so the list's element 0 sits behind it and is never bound as a
		// row.
		int type = getItemViewType(position);

        if (null == convertView) {

            if (type == 0) {
                // Header views get no holder or tag and are not bound to an item.
                view = mInflater.inflate(R.layout.point_item_list_header_backup, parent, false);
            } else {
                view = mInflater.inflate(R.layout.point_item_list_row_backup, parent, false);
                holder = getHolder(view);
                view.setTag(holder);
            }
        } else {
            view = convertView;
            // A recycled header view has no tag, so holder is null here; the row branch below
            // builds one when needed.
            holder = (GetPointItemViewHolder) view.getTag();
        }

        if (type != 0) {
            ApiResponseRWDGetPointItemDto item = getItem(position);

            if (null == holder) {
                holder = getHolder(view);
            }

            setItemRow(holder, item);
        }

        return view;
    }

	private void setItemRow(GetPointItemViewHolder holder, ApiResponseRWDGetPointItemDto item) {

		// Starts the icon load with a callback given this adapter and the holder, then fills the
		// texts and tags.
		ImageLoader.getInstance().displayImage(item.iconFile, holder.image, new ImageLoadCallback(this, holder));

		setItemTypeText(item, holder.type);

		holder.name.setText(item.name);
		holder.point.setText(String.valueOf(item.getPoint));
		holder.descriptionShort.setText(item.description);
		holder.descriptionLong.setText(item.description);

        holder.button.setTag(item);
        holder.readMore.setTag(item);
        holder.close.setTag(item);

		// The button starts disabled and is enabled only when the point is not yet granted; every
		// branch sets text and background, so a recycled row keeps none of its previous item's
		// button look.
		holder.button.setEnabled(false);
		// 受取済
		if (item.isIsGrantedPoint() == true) {
			holder.button.setTextColor(mContext.getResources().getColor(R.color.point_list_row_button_text_disable));
			holder.button.setText(R.string.point_list_row_item_btn_txt_receive);
		    holder.button.setBackgroundResource(R.drawable.btn_bg_null);
		} else {
			holder.button.setEnabled(true);
			holder.button.setTextColor(mContext.getResources().getColor(R.color.point_list_row_button_text));
			// インストール済みの場合
			if (item.isInnerAppToApps() == true) {
				// For these items the install check on appPackageName picks between the open-app
				// label on grey and a receive label on blue.
				if(calvizo.core.http.AppUtils.isPackageInstalled(mContext, item.appPackageName)){
					holder.button.setText(R.string.point_list_row_item_btn_txt_openapp);
				    holder.button.setBackgroundResource(R.drawable.btn_bg_grey);
				}else{
                    setItemBtnText(item, holder.button);
                    // 受け取るボタン
                    holder.button.setBackgroundResource(R.drawable.btn_bg_blue);
				}
			// インストール判断不明の場合
			} else {
				// 「すでに持っている」場合
				if (item.pointGetStatus == 4) {
					// Here the server status takes the place of an install check.
					holder.button.setText(R.string.point_list_row_item_btn_txt_openapp);
				    holder.button.setBackgroundResource(R.drawable.btn_bg_grey);
				} else {
					setItemBtnText(item, holder.button);
                    // 受け取るボタン
                    holder.button.setBackgroundResource(R.drawable.btn_bg_blue);
				}
			}
		}

		// Expanded items hide the short text and read-more link and show the expanding layout
		// instead; the flag is read from the item, so the expanded state survives recycling.
		if (item.isExpanded() == true) {
			holder.descriptionShort.setVisibility(View.GONE);
			holder.readMore.setVisibility(View.GONE);
			holder.expandingLayout.setVisibility(View.VISIBLE);
		} else {
			holder.descriptionShort.setVisibility(View.VISIBLE);
			holder.readMore.setVisibility(View.VISIBLE);
			holder.expandingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps pointGrantType to a row label; several types share a label, and any unlisted type falls
	 * back to the same label as 114 and 116.
	 */
	private void setItemTypeText(ApiResponseRWDGetPointItemDto item,
			TextView text) {
		switch (item.pointGrantType) {
		case 0 : //初回1回きり
		case 115 : // VJオープンチャット参加
			text.setText(R.string.point_list_row_init_post_all);
			break;
		case 1 : //毎日
		case 101 : //マイ顔ゲットポイント
			text.setText(R.string.point_list_row_daily_one);
			break;
		case 102 : //初回毎日
			text.setText(R.string.point_list_row_init_post_daily);
			break;
		case 103 : //画像数回投稿
			text.setText(R.string.point_list_row_daily_three);
			break;
		case 104 : //画像投稿
			text.setText(R.string.point_list_row_photo_post);
			break;
		case 105 : //モデルオーディション
			text.setText(R.string.point_list_row_photo_selection);
			break;
		case 106 : //企業キャンペーン
			text.setText(R.string.point_list_row_photo_company);
			break;
		case 107 : // 属性入力
			text.setText(R.string.point_list_row_profile_init);
			break;
		case 108 : //SNS連携共通
			text.setText(R.string.point_list_row_sns_camera);
			break;
		case 109 : // Tutorial Comment
			text.setText(R.string.point_list_row_tutorial_comment);
			break;
		case 110 : // Tutorial Love
			text.setText(R.string.point_list_row_tutorial_love);
			break;
		case 111 : // Tutorial Profile
			text.setText(R.string.point_list_row_tutorial_profile);
			break;
		case 112 : // Tutorial Follow
			text.setText(R.string.point_list_row_tutorial_follow);
			break;
		case 113 : // Tutorial adjust
			text.setText(R.string.point_list_row_tutorial_adjust);
			break;
		case 114 : // Tutorial 顔出現
		case 116 : // VJ保存
			text.setText(R.string.point_list_row_tutorial_face);
			break;
		case 117 : // Tutorial 得点アイテムゲット
			text.setText(R.string.point_list_row_tutorial_get);
			break;
		default :
			text.setText(R.string.point_list_row_tutorial_face);
		}
	}

	/**
	 * Picks the receive text by pointGrantType: 0 and 1 share one text, 101, 115 and 117 another,
	 * and all other types a third. Only reached when the button gets the blue background.
	 */
	private void setItemBtnText(ApiResponseRWDGetPointItemDto item, Button btn) {
		switch (item.pointGrantType) {
        case 0 : //初回1回きり
        case 1 : //毎日
            btn.setText(R.string.point_list_row_item_btn_txt_receive_for_app);
            break;
        case 101 : //マイ顔編集
        case 115 : // VJオープンチャット参加
        case 117 : //Tutorial得点取得
            btn.setText(R.string.point_list_row_item_btn_txt_receive_for_face);
            break;
		default :
			btn.setText(R.string.point_list_row_item_btn_txt_receive_for_photo);
		}
	}

	/**
	 * Two view types, 0 for the header at position 0 and 1 for the rest, matching
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public static class GetPointItemViewHolder {
		public ImageView image;
		public TextView name;
		public TextView type;
		public TextView point;
		public Button button;
		public TextView descriptionShort;
		public TextView readMore;
		public TextView descriptionLong;
		public RelativeLayout expandingLayout;
		public TextView close;
	}
}

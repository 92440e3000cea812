/*
 * Array adapter for account DTOs that shows each one as a row with a rounded icon, loaded through
 * the image loader, and the display name. Rows follow the holder pattern: a new row is inflated
 * and its two views are cached in a FriendViewHolder tag, and a recycled row reuses that tag.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;

public class SnsAccountAdapter extends ArrayAdapter<ApiResponseSnsAccountsAccountDto> {

	private LayoutInflater inflater = null;

	private DisplayImageOptions imageOptions;

	public SnsAccountAdapter(Context context, int resource) {
		super(context, resource);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageOptions = ImageDisplayHelper.createRoundedOptions();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		FriendViewHolder holder;

		if (rowView == null) {

			// カスタムレイアウトを設定
			rowView = inflater.inflate(R.layout.sns_qr_add_friend_list_row, null);

			holder = new FriendViewHolder();
			holder.iconView = (ImageView)rowView.findViewById(R.id.user_status_icon_imageview);
			holder.nameView = (TextView)rowView.findViewById(R.id.sns_official_row_username_textview);

			// The tag is read back for recycled rows, so every row this adapter creates must carry
			// a FriendViewHolder.
			rowView.setTag(holder);

		}else{
			holder = (FriendViewHolder)rowView.getTag();
		}

		ApiResponseSnsAccountsAccountDto user = getItem(position);

		// Recycled rows are rebound in full here, so the icon is forced visible and its image
		// replaced on each call.
		holder.iconView.setVisibility(View.VISIBLE);

		ImageLoader.getInstance().displayImage(user.iconFile, holder.iconView, imageOptions);

		holder.nameView.setText(user.displayName);

		return rowView;
	}

}

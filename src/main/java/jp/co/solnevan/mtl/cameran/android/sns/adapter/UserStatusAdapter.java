/*
 * Lists user accounts with an icon, a display name and a follow toggle. inflateView creates or
 * reuses a UserStatusHolder and tags both the cover view and the toggle with the row's item. Both
 * views then share the one click listener given to the constructor, which tells rows apart by tag
 * and by the view that was tapped. The toggle is hidden on the row whose identifier matches the
 * current user's unique id. On every other row it is shown and checked from the item's follow
 * value.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;

public class UserStatusAdapter extends FooterLoadAdapter {
    private Context context = null;

    private LayoutInflater inflater = null;
    private DisplayImageOptions displayOptions = null;

    /**
     * クリックリスナ
     */
    private View.OnClickListener clickListener;

    /**
     * コンストラクタ
     *
     * @param context
     * @param resource リソースID
     * @param enableLoadMore 追加読み込みDLの有効フラグ
     */
    public UserStatusAdapter(
            Context context
            , int resource
            , boolean enableLoadMore
            , View.OnClickListener listener) {

        // The same listener goes to the superclass and is also kept below for the row views.
        super(context, resource, listener, true, enableLoadMore);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clickListener = listener;
        this.context = context;
        displayOptions = ImageDisplayHelper.createRoundedOptions();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View inflateView(int position, View convertView, ViewGroup parent) {
        View view;
        UserStatusHolder holder;

        if (convertView == null) {
            view = inflater.inflate(R.layout.user_status_layout, null);
            holder = new UserStatusHolder();
            holder.icon = (ImageView) view.findViewById(R.id.user_status_icon_imageview);
            holder.coverView = view.findViewById(R.id.user_status_row_header_cover_textview);
            holder.usernameView = (TextView) view.findViewById(R.id.sns_official_row_username_textview);
            holder.followToggle = (ToggleButton) view.findViewById(R.id.user_status_follow_state_view);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (UserStatusHolder) view.getTag();
        }

        ApiResponseSnsAccountsAccountDto dto = (ApiResponseSnsAccountsAccountDto) this.getItem(position);

        // The tag lets the shared listener find the account for the tapped row.
        holder.coverView.setTag(dto);
        holder.coverView.setOnClickListener(clickListener);

        holder.followToggle.setTag(dto);
        holder.followToggle.setOnClickListener(clickListener);

        // Made visible on every bind, so a recycled row always shows its icon.
        holder.icon.setVisibility(View.VISIBLE);

        ImageLoader.getInstance().displayImage(dto.iconFile, holder.icon, displayOptions);
        holder.usernameView.setText(dto.displayName);

        // 自分に対しては、トグルを非表示にする
        String userIdenfiticalId = UserInfoManager.getInstance(context).getUniqueId();
        // A null unique id shows the toggle on every row. Otherwise only the row with an equal
        // identifier hides it.
        if (userIdenfiticalId == null || !userIdenfiticalId.equals(dto.identifier)) {
            // 自分のページ以外は、表示
            holder.followToggle.setVisibility(View.VISIBLE);
            // フォロー状態を設定
            if (SnsConstants.flagTrue.equals(dto.follow)) {
                // Checked only when SnsConstants.flagTrue equals the follow value; any other
                // value, null included, unchecks it.
                holder.followToggle.setChecked(true);
            } else {
                holder.followToggle.setChecked(false);
            }
        } else {
            // 自分のページだったら、非表示
            holder.followToggle.setVisibility(View.GONE);
        }

        return view;
    }

}

/*
 * Lists suggested users with an icon, a display name, a mutual-friend count and a follow toggle.
 * inflateView builds or reuses a row holder and gives the icon, name and cover a new
 * SuggestionRowClickListener for the current item, so a tap on any of them selects that user. The
 * toggle carries the item as its tag and shares one SuggestionFollowClickListener. That listener,
 * SuggestionRowClickListener and FollowLoginCallback read the package-private fields
 * followListener, rowListener, context and loginHelper to flip the follow flag, redraw the list
 * and report the change.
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
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.follow.FollowButtonHandler;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import calvizo.core.exception.CoreException;

@SuppressLint("InflateParams")
public class SnsSuggestionAdapter extends FooterLoadAdapter {

    /**
     * One instance serves every row, because it reads the item from the tapped view's tag on each
     * click.
     */
    private View.OnClickListener followClickListener = new SuggestionFollowClickListener(this);

    private LayoutInflater inflater = null;

    /**
     * Receives each follow change with the toggle view, the item and the new state.
     */
    FollowButtonHandler followListener;
    /**
     * May stay null, and row taps then do nothing.
     */
    UserSelectListener rowListener = null;

    Context context;
    /**
     * Opens the sign-in page for signed-out follow taps and may rebuild its list afterward in
     * FollowLoginCallback.
     */
    CommonFragment loginHelper;

    private DisplayImageOptions displayOptions;

    /**
     * コンストラクタ
     *
     * @param context
     * @param resource         リソースID
     * @param enableLoadMore   追加読み込みDLの有効フラグ
     * @param followlistener
     * @param rowclickListener
     */
    public SnsSuggestionAdapter(Context context
    		, CommonFragment loginHelper
            , int resource
            , boolean enableLoadMore
            , FollowButtonHandler followlistener
            , UserSelectListener rowclickListener) {
        // No listener goes to the superclass, because taps are handled by this adapter's own
        // listener classes.
        super(context, resource, null, false, enableLoadMore);
        this.context = context;
        this.loginHelper = loginHelper;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.followListener = followlistener;
        this.rowListener = rowclickListener;
        this.displayOptions = ImageDisplayHelper.createRoundedOptions();
    }

    @Override
    protected View inflateView(int position, View convertView, ViewGroup parent)
    throws CoreException {
        // データ取得
        ApiResponseSnsSuggestionPostsDto dto = (ApiResponseSnsSuggestionPostsDto) getItem(position);
        // A missing item fails the bind with a CoreException that names the position.
        if (dto == null) {
            throw new CoreException("item is null:" + position);
        }

        // ユーザタップリスナ
        SuggestionRowClickListener rowClickListener = new SuggestionRowClickListener(this, dto);

        SuggestionViewHolder holder;
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.sns_suggestion_row, null);

            // ViewHolderにViewを保持
            holder = new SuggestionViewHolder();
            // Each view is looked up once per inflated row and cached in the holder on the tag.
            holder.icon = (ImageView) view.findViewById(R.id.sns_suggestion_row_img_icon);
            holder.displayNameView = (TextView) view.findViewById(R.id.sns_suggestion_row_txt_display_name);
            holder.mutualFriendsView = (TextView) view.findViewById(R.id.sns_suggestion_row_txt_mutual_friends_count);
            holder.followToggle = (ToggleButton) view.findViewById(R.id.sns_suggestion_row_btn_follow);
            holder.coverView = view.findViewById(R.id.sns_suggestion_user_cover);

            view.setTag(holder);

        } else {
            view = convertView;

            // 再利用(必ずnullではないのでチェックなし)
            holder = (SuggestionViewHolder) view.getTag();
        }

        // アイコン
        // 画像タップでユーザを選択
        holder.icon.setOnClickListener(rowClickListener);
        // Listeners are set again on every bind with the listener made for this item, so a
        // recycled row never selects its previous user.
        ImageLoader.getInstance().displayImage(dto.iconFile, holder.icon, displayOptions);

        // ユーザ名
        holder.displayNameView.setText(dto.displayName);
        // ユーザ名タップでユーザを選択
        holder.displayNameView.setOnClickListener(rowClickListener);

        // 共通の友達数
        if (dto.mutualFriendsCount > 0) {
            // A count of 3 is formatted into the mutual-friends string resource. Zero or less
            // hides the text as INVISIBLE, so the row keeps its height.
            String mutualFriendsCount = context.getString(R.string.label_sns_suggestion_mutual_friends_count, dto.mutualFriendsCount);
            holder.mutualFriendsView.setText(mutualFriendsCount);
            holder.mutualFriendsView.setVisibility(View.VISIBLE);
        } else {
            holder.mutualFriendsView.setVisibility(View.INVISIBLE);
        }

        // フォロー状態
        holder.followToggle.setTag(dto);
        // The checked state is reset from dto.follow on each bind. This is how
        // notifyDataSetChanged brings the toggle back in line after a tap.
        holder.followToggle.setChecked(dto.follow);
        holder.followToggle.setOnClickListener(followClickListener);

        // 行全体カバーレイヤ
        holder.coverView.setOnClickListener(rowClickListener);

        return view;
    }

}

/*
 * Shows found friends as rows in a FooterLoadAdapter list, binding each row in inflateView from
 * the ApiResponseSnsPostFindFriendsFriendsDto at that position. A row takes one of three forms.
 * The viewer's own row has no button and a clickable cover. A row whose cameranUser flag is set
 * gets a follow toggle. Any other row gets an invite toggle, which is clickable only until the
 * person is invited. Every clickable view carries the row's item as its tag and reports to the
 * single listener given to the constructor. selectLast and isRefreshVisible share lastPosition.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class SnsFindFriendsAdapter extends FooterLoadAdapter {

    private static final String TAG = SnsFindFriendsAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;

    /**
     * -1 until selectLast is called.
     */
    private int lastPosition = -1;

    private DisplayImageOptions imageOptions;

    private View.OnClickListener clickListener;

    /**
     * Identifier of the row to show as the viewer's own; null means no row is treated that way.
     */
    private String currentIdentifier;

    private String followLabel;

    private String followingLabel;

    private String inviteSentLabel;

    private String inviteLabel;

    private Context context;

    private boolean showCameranId;

    /**
     * Same as the full constructor, with showCameranId set to false.
     */
    public SnsFindFriendsAdapter(Context context, int layout, boolean extraFooter, View.OnClickListener lis) {
        this(context, layout, extraFooter, false, lis);
    }

    public SnsFindFriendsAdapter(Context context, int layout, boolean extraFooter, boolean showCameranId, View.OnClickListener lis) {
        super(context, layout, lis, true, extraFooter);

        Logger.info(TAG, "SnsFindFriendsEachSnsAdapter()");

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        clickListener = lis;

        this.showCameranId = showCameranId;

        followLabel = context.getString(R.string.label_sns_follow);
        followingLabel = context.getString(R.string.label_sns_following);
        inviteLabel = context.getString(R.string.label_sns_invite);
        inviteSentLabel = context.getString(R.string.label_sns_invite);

        showLoading();

        imageOptions = ImageDisplayHelper.createRoundedOptions();
    }

    /**
     * Name color shared by the own row and follow rows; invite rows use sns_black instead.
     */
    private void applyNameColor(TextView displayName) {
        displayName.setTextColor(context.getResources().getColor(R.color.sns_user_name_color2));
    }

    @SuppressLint("InflateParams")
    @Override
    protected View inflateView(int position, View convertView, ViewGroup parent) {

        FindFriendsViewHolder holder;

        // Holder views are looked up once per inflated row and read back from the tag when the row
        // is recycled.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sns_find_friends_each_sns_row, null);

            holder = new FindFriendsViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.sns_find_friends_each_sns_row_icon_imageview);
            holder.displayName = (TextView) convertView.findViewById(R.id.sns_find_friends_each_sns_row_displayname_textview);
            holder.cameranId = (TextView) convertView.findViewById(R.id.sns_find_friends_each_sns_row_cameranid_textview);

            holder.coverView = convertView.findViewById(R.id.sns_find_friends_each_sns_row_cover_view);
            holder.followButton = (ToggleButton) convertView.findViewById(R.id.sns_find_friends_each_sns_row_follow_button);

            convertView.setTag(holder);
        } else {
            holder = (FindFriendsViewHolder) convertView.getTag();
        }

        ApiResponseSnsPostFindFriendsFriendsDto item = (ApiResponseSnsPostFindFriendsFriendsDto) this.getItem(position);
        // Visibility, text and listeners are set again on every bind, because the row may last
        // have shown another item.
        holder.icon.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(item.iconFile, holder.icon, imageOptions);
        holder.displayName.setText(item.displayName);

        if (showCameranId) {
            // A null id clears the text; otherwise "@" is added in front, so abc shows as @abc.
            holder.cameranId.setText(item.cameranId == null ? null : "@" + item.cameranId);
        } else {
            // The id view is hidden here but never made visible again, since showCameranId is
            // fixed for the adapter.
            holder.cameranId.setVisibility(View.GONE);
        }


        // The check uses equals, so a null currentIdentifier sends every row to the follow or
        // invite branch.
        if (currentIdentifier != null && currentIdentifier.equals(item.identifier)) {
            // 自分自身なので普通のアイテムとして表示
            holder.followButton.setVisibility(View.GONE);

            // On the own row only the cover takes taps; the listener finds the item in the cover's
            // tag.
            holder.coverView.setClickable(true);
            holder.coverView.setOnClickListener(clickListener);
            holder.coverView.setTag(item);
            applyNameColor(holder.displayName);

        } else {
            holder.followButton.setTag(item);
            holder.followButton.setVisibility(View.VISIBLE);

            // Each flag counts as set only when it equals SnsConstants.flagTrue; any other value,
            // null included, leaves the toggle unchecked.
            if (SnsConstants.flagTrue.equals(item.cameranUser)) {
                // Cameranユーザ
                holder.followButton.setTextOn(followingLabel);
                holder.followButton.setTextOff(followLabel);
                holder.followButton.setChecked(SnsConstants.flagTrue.equals(item.follow));
                // Setting a listener also makes the button clickable again, which undoes the
                // setClickable(false) from an invited row this view may have shown before.
                holder.followButton.setOnClickListener(clickListener);

                holder.coverView.setOnClickListener(clickListener);
                holder.coverView.setBackgroundResource(R.drawable.selector_sns_image_grid_item);
                holder.coverView.setTag(item);
                applyNameColor(holder.displayName);
            } else {
                // 招待可能
                holder.followButton.setTextOn(inviteSentLabel);
                holder.followButton.setTextOff(inviteLabel);
                holder.followButton.setChecked(SnsConstants.flagTrue.equals(item.invite));

                // cameranユーザでないので、cover群はclickableにしない
                holder.coverView.setOnClickListener(null);
                // The background and tag are cleared too, because a recycled cover may still carry
                // a follow row's selector and item.
                holder.coverView.setBackgroundDrawable(null);
                holder.coverView.setTag(null);
                
                
                // An invited person gets no listener and a button that cannot be clicked;
                // otherwise the button gets the listener like a follow button.
                if (SnsConstants.flagTrue.equals(item.invite)) {
                    Logger.debug(TAG, "getView() true");
                    // 招待済 なので何もしない
                    holder.followButton.setOnClickListener(null);
                    holder.followButton.setClickable(false);
                } else {
                    Logger.debug(TAG, "getView() false");
                    // 未招待
                    holder.followButton.setOnClickListener(clickListener);
                    holder.followButton.setClickable(true);
                }

                final Resources resources = context.getResources();

                holder.displayName.setTextColor(resources.getColor(R.color.sns_black));
            }
        }

        return convertView;
    }

    /**
     * Rows are never enabled as list items; taps reach the listener only through the cover and the
     * button.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public void setCurrentIdentifier(String currentIdentifier) {
        this.currentIdentifier = currentIdentifier;
    }

    /**
     * True once selectLast has run, even if the list was empty.
     */
    public boolean isRefreshVisible() {
        return lastPosition > -1;
    }

    public void selectLast() {
        // Points at the last row, or at 0 when the list is empty: 5 rows give 4.
        lastPosition = getCount() == 0 ? 0 : getCount() - 1;
    }

}

/*
 * Binds notification items into list rows. Each row gets a sentence with clickable name spans, a
 * time label, an optional thumbnail, up to eight post photos and a follow toggle. getViewExec
 * reuses rows through ViewHolder, builds the sentence in getNewsString, and copies the thumbnail's
 * UserIdWithLog tag onto the text view, where the span listeners read it when tapped. Photo taps
 * return to this adapter's onClick through a PhotoTag, and follow taps go to
 * FollowButtonClickListener. Both paths turn the action into a k code and an option map before
 * calling a listener. mAdapterType and the signup id decide templates and follow visibility.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsCelebrityIncentiveDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsNotificationTargetPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsTargetUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsUserDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsNewsListFragment$OnNewsFollowListener;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.TimeUtil;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;

import calvizo.core.view.WebImageView;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * The adapter is itself the click listener for photo views. Thumbnail clicks go instead to the
 * listener passed to the constructor.
 */
public class SnsNewsAdapter extends SnsCommonArrayAdapter implements View.OnClickListener {

    /**
     * These codes are compared against news.action in every switch below. They select the sentence
     * template, thumbnail handling, follow button visibility and the k code. Both mentions and the
     * three merged actions are handled like the user-based actions for thumbnails.
     */
    public static final int ACTION_FOLLOW = 0;
    public static final int ACTION_LIKE_PHOTO = 1;
    public static final int ACTION_COMMENT_PHOTO = 2;
    public static final int ACTION_LIKE_COMMENT = 3;
    public static final int ACTION_JOIN_FACEBOOK = 4;
    public static final int ACTION_JOIN_TWITTER = 5;
    public static final int ACTION_GET_FILTER = 6;
    public static final int ACTION_JOIN_ADDRESS = 7;
    public static final int ACTION_ADD_POPULAR = 8;
    public static final int ACTION_CELEBRITY_INCENTIVE = 9;
    public static final int ACTION_COMMENT_MENTION = 10; // コメントでのメンション
    public static final int ACTION_POST_MENTION = 11; // 投稿でのメンション
    public static final int ACTION_PICTURE_LIKE_MERGE = 12; // 写真へのイイネ（まとめ）
    public static final int ACTION_COMMENT_MERGE = 13; // コメント（まとめ）
    public static final int ACTION_COMMENT_LIKE_MERGE = 14; // コメントへのイイネ（まとめ）

    /**
     * These ids are matched only in getFilterGetAction against the incentive identifier. Their
     * values overlap the ACTION_ codes, but the two sets are never compared with each other.
     */
    private static final int ACTION_FILTER_INSENTIVE_LIKE = 1;
    private static final int ACTION_FILTER_INSENTIVE_SHARE = 2;
    private static final int ACTION_FILTER_INSENTIVE_CREATE_ACCOUNT = 3;
    private static final int ACTION_FILTER_INVITE_FACEBOOK = 4;
    private static final int ACTION_FILTER_INVITE_TWITTER = 5;
    private static final int ACTION_FILTER_INVITE_ADDRESS = 6;
    private static final int ACTION_FILTER_INVITE_FRIEND = 7;
    private static final int ACTION_FILTER_INVITE_FOLLOW = 8;
    private static final int ACTION_FILTER_INVITE_COMMENT = 9;

    /**
     * Length of ViewHolder.photos, matching the eight photo views looked up in getViewExec. Posts
     * beyond the eighth are never shown.
     */
    private static final int MAX_TARGET_PICTURE_NUMBER = 8;

    /**
     * Used for every string resource lookup and for the relative time text.
     */
    private Context mContext;

    /**
     * Obtained once in the constructor from the context's layout inflater service, and used only
     * when a row has no view to recycle.
     */
    private LayoutInflater mInflate = null;

    /**
     * Receives thumbnail clicks. The clicked view's tag is the UserIdWithLog built in getViewExec.
     */
    private View.OnClickListener mOnClickListener = null;
    /**
     * Receives photo taps and text-link taps. Each caller checks it for null, so with no listener
     * those taps do nothing.
     */
    SnsNewsAdapter$OnNewsEventListener mListener;

    /**
     * Compared with 0 and 1 below. With 0, the follow button may show and only the self-target
     * templates are used. Any other value compares the target user with userId, and a target-user
     * link is added only when the value is 1.
     */
    private int mAdapterType;

    /**
     * Signup id read once at construction. isEqualsUserId and both getDisplayName overloads
     * compare identifiers against it to find the viewer's own entries.
     */
    private String userId;

    /**
     * The click listener goes both to the superclass and into mOnClickListener for thumbnails.
     * Because the signup id is captured here, a later change in UserInfoManager is not seen by an
     * existing adapter.
     */
    public SnsNewsAdapter(Context c, int listItemID,
            boolean isFitSystemWindowsPaddingSupport, int adapterType,
            View.OnClickListener onClickListener, SnsNewsAdapter$OnNewsEventListener listener,
            SnsNewsListFragment$OnNewsFollowListener onClickFollowButtonListener) {
        super(c, listItemID, onClickListener, false,
                isFitSystemWindowsPaddingSupport);
        this.mContext = c;
        this.mAdapterType = adapterType;
        mInflate = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListener = listener;
        this.mOnClickListener = onClickListener;
        UserInfoManager userMgr = UserInfoManager.getInstance(c);
        userId = userMgr.getSignupId();

        mOnClickFollowButtonListener = onClickFollowButtonListener;
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // View関連の処理
    // ////////////////////////////////////////////////////////////////////////////////////
    private final int CAMERAN_USER_NAME = 0;
    /**
     * Mode values for getMainUserString and getDisplayName. They select displayName, fbName or
     * twName respectively.
     */
    private final int FB_USER_NAME = 1;
    private final int TW_USER_NAME = 2;

    /**
     * Receives follow toggles from FollowButtonClickListener. When it is null, toggling reports
     * nothing.
     */
    SnsNewsListFragment$OnNewsFollowListener mOnClickFollowButtonListener;

    /**
     * インナークラス
     */
    class ViewHolder {
        /**
         * Looked up once per inflated row and kept as the row's tag, so recycled rows skip every
         * findViewById call.
         */
        RoundWebImageView thumbnail;
        ToggleButton followButton;
        TextView newsText;
        TextView timeText;
        WebImageView photo;
        View singlePhotoContainer;
        View multiPhotoContainer;
        /**
         * Holds slots 0 to 3 of the multi-photo container and slots 4 to 7 of the more-photos
         * container, in that order.
         */
        WebImageView[] photos = new WebImageView[MAX_TARGET_PICTURE_NUMBER];
        View morePhotosContainer;
    }

    /**
     * Tag on each bound photo view. onClick reads the tapped post, its notification and the action
     * from it.
     */
    class PhotoTag {

        public SnsNewsNotificationTargetPostDto post;
        public ApiResponseSnsNotificationsNotificationDto news;
        
        public int action;
        
        public PhotoTag(ApiResponseSnsNotificationsNotificationDto news, SnsNewsNotificationTargetPostDto post, int action) {
            this.news = news;
            this.post = post;
            this.action = action;
        }
    }
    /**
     * ニュース1件分のViewを返す
     */
    @Override
    protected View getViewExec(int position, View convertView, ViewGroup parent)
            throws calvizo.core.exception.CoreException {
        // A null convertView means a new row: the layout is inflated and the ViewHolder filled and
        // stored as its tag. Otherwise the holder is read back from the recycled view's tag.
        View retView = convertView;
        ViewHolder holder = null;
        if (retView == null) {
            retView = mInflate.inflate(2130903177, null);

            holder = new ViewHolder();
            holder.thumbnail = (RoundWebImageView) retView
                    .findViewById(R.id.news_thumbnail);
            holder.thumbnail
                    .setDefaultImageId(2130838108);
            holder.newsText = (TextView) retView
                    .findViewById(R.id.news_news_text);
            holder.timeText = (TextView) retView
                    .findViewById(R.id.news_time_text);
            setFuturaFont(holder.timeText);

            holder.followButton = (ToggleButton) retView
                    .findViewById(R.id.timeline_user_follow_button);

            holder.photo = (WebImageView) retView
                    .findViewById(R.id.news_photo_single);
            holder.photo
                    .setDefaultImageId(2130838038);
            
            holder.singlePhotoContainer = retView
                    .findViewById(R.id.news_photo_single_container);
            holder.multiPhotoContainer = retView
                    .findViewById(R.id.news_photos_container);
            holder.photos[0] = (WebImageView) retView
                    .findViewById(R.id.news_photo_0);
            holder.photos[1] = (WebImageView) retView
                    .findViewById(R.id.news_photo_1);
            holder.photos[2] = (WebImageView) retView
                    .findViewById(R.id.news_photo_2);
            holder.photos[3] = (WebImageView) retView
                    .findViewById(R.id.news_photo_3);
            holder.morePhotosContainer = retView
                    .findViewById(R.id.news_photos_more_container);
            holder.photos[4] = (WebImageView) retView
                    .findViewById(R.id.news_photo_4);
            holder.photos[5] = (WebImageView) retView
                    .findViewById(R.id.news_photo_5);
            holder.photos[6] = (WebImageView) retView
                    .findViewById(R.id.news_photo_6);
            holder.photos[7] = (WebImageView) retView
                    .findViewById(R.id.news_photo_7);

            // Storing the holder is what lets the else branch skip the lookups on recycled rows.
            retView.setTag(holder);
        } else {
            holder = (ViewHolder) retView.getTag();
        }

        // If a recycled view carries no holder, binding is skipped and the view is returned
        // unchanged.
        if (holder != null) {
            ApiResponseSnsNotificationsNotificationDto source = (ApiResponseSnsNotificationsNotificationDto) getItem(position);
            
            // getNewsString throws CoreException when an item that needs a user has none, and that
            // exception leaves getViewExec. It also sets the link movement method on newsText.
            SpannableString newsString = getNewsString(source, holder.newsText);
            String timeString = TimeUtil.getPostTimeText(mContext,
                    source.created);

            holder.newsText.setText(newsString);
            holder.timeText.setText(timeString);

            String thumbUrl = null;
            // Rows are recycled, so the tag and listener are cleared first. Otherwise a row for an
            // action without a user would keep the previous row's UserIdWithLog and click handler.
            holder.thumbnail.setTag(null);
            holder.thumbnail.setOnClickListener(null);

            // Only the listed user-based actions get a UserIdWithLog with tap type "1" and a
            // clickable thumbnail, with the news user's identifier as both ids. Filter and
            // celebrity incentives show an icon with no tag. Every other action leaves thumbUrl
            // null, so the thumbnail is hidden.
            switch (source.action) {
            case ACTION_JOIN_TWITTER:
            case ACTION_JOIN_FACEBOOK:
            case ACTION_JOIN_ADDRESS:
            case ACTION_FOLLOW:
            case ACTION_ADD_POPULAR:
            case ACTION_COMMENT_MENTION:
            case ACTION_POST_MENTION:
            case ACTION_PICTURE_LIKE_MERGE:
            case ACTION_COMMENT_MERGE:
            case ACTION_COMMENT_LIKE_MERGE:
                thumbUrl = source.user.targetFile;
                holder.thumbnail.setTag(new SnsNewsAdapter$UserIdWithLog(this, source, source.action.intValue(), "1",
                        source.user.identifier, source.user.identifier));
                holder.thumbnail.setOnClickListener(mOnClickListener);
                break;
            case ACTION_GET_FILTER:
                thumbUrl = source.incentive.targetFile;
                break;
            case ACTION_CELEBRITY_INCENTIVE:
                thumbUrl = source.celebrityIncentive.iconFile;
                break;
            default:
                break;
            }

            // A null URL hides the thumbnail with GONE, so the text takes its space. The tag is
            // cleared again, although the switch only sets one when a URL was also set.
            if (thumbUrl != null) {
                holder.thumbnail.setUri(thumbUrl);
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.thumbnail.show();
            } else {
                holder.thumbnail.setTag(null);
                holder.thumbnail.setVisibility(View.GONE);
            }
            // The text view shares the thumbnail's tag because every span listener reads
            // mView.getTag() when tapped. For actions with no UserIdWithLog the tag is null, and
            // those spans do nothing.
            holder.newsText.setTag(holder.thumbnail.getTag());
            
            // Example: with one post the single-photo container shows. With three posts it hides,
            // the multi container shows, and the more container stays gone. With five posts the
            // more container also shows.
            if (source.targetPosts.size() == 1) {
                setPhoto(holder.photo, holder.singlePhotoContainer, source, 0);
            } else {
                holder.singlePhotoContainer.setVisibility(View.GONE);
            }

            holder.multiPhotoContainer.setVisibility(source.targetPosts.size() > 1 ? View.VISIBLE
                                                                                   : View.GONE);
            holder.morePhotosContainer.setVisibility(source.targetPosts.size() > 4 ? View.VISIBLE
                                                                                   : View.GONE);
            
            // Every slot is rebound so that a recycled row keeps no old photo. Slots past the post
            // count get null news and become INVISIBLE, keeping their layout space. With three
            // posts, slots 0 to 2 load and slots 3 to 7 are blank. With one post, slot 0 is bound
            // too, but its container is gone.
            for (int i = 0; i < holder.photos.length; ++i) {
                setPhoto(holder.photos[i], null, i < source.targetPosts.size() ?
                                                     source : null,
                         i);
            }

            // フォローボタンの設定
            holder.followButton = createFolowButton(holder.followButton, source);
        }

        return retView;
    }
    
    /**
     * With null news the photo becomes INVISIBLE and loses its tag and listener. Otherwise it
     * loads targetPosts[index], gets a PhotoTag and sends clicks to onClick; index must be within
     * targetPosts. A non-null container copies the photo's visibility, so the single-photo
     * container appears and disappears with its photo. Returns the same view it was given.
     */
    private WebImageView setPhoto(WebImageView photo, View container,
            ApiResponseSnsNotificationsNotificationDto news, int index) {
        if (news == null) {
            photo.setVisibility(View.INVISIBLE);
            photo.setTag(null);
            photo.setOnClickListener(null);
        } else {
            // The tag keeps the post at this index, so a tap reports the photo actually touched.
            PhotoTag tag = new PhotoTag(news, news.targetPosts.get(index), news.action);

            tag.action = news.action;
            photo.setUri(news.targetPosts.get(index).targetFile);
            photo.setVisibility(View.VISIBLE);
            photo.show();
            photo.setTag(tag);
            photo.setOnClickListener(this);
        }
        
        if (container != null) {
            container.setVisibility(photo.getVisibility());
        }
        
        return photo;
    }

    /**
     * Maps an action to the k constant used when reporting taps. Both mentions share NEWS_MENTION.
     * Each action not listed, such as ACTION_LIKE_PHOTO, ACTION_GET_FILTER or
     * ACTION_CELEBRITY_INCENTIVE, is logged and yields null, which callers pass on as is.
     */
    final jp.co.solnevan.mtl.cameran.android.constants.k getCODE(int action) {
        jp.co.solnevan.mtl.cameran.android.constants.k code = null;

        switch (action) {
        case ACTION_PICTURE_LIKE_MERGE:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_LIKE_PHOTO;
            break;

        case ACTION_COMMENT_LIKE_MERGE:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_COMMENT_PHOTO;
            break;

        case ACTION_COMMENT_MERGE:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_LIKE_COMMENT;
            break;

        case ACTION_JOIN_FACEBOOK:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_JOIN_FACEBOOK;
            break;

        case ACTION_JOIN_TWITTER:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_JOIN_TWITTER;
            break;

        case ACTION_JOIN_ADDRESS:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_JOIN_ADDRESS;
            break;

        case ACTION_FOLLOW:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_FOLLOW;
            break;

        case ACTION_ADD_POPULAR:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_ADD_POPULAR;
            break;

        case ACTION_COMMENT_MENTION:
        case ACTION_POST_MENTION:
            code = jp.co.solnevan.mtl.cameran.android.constants.k.NEWS_MENTION;
            break;

        default:
            Logger.info("Unknown action:" + action);
        }

        return code;
    }

    /**
     * Builds a two-entry map, tap type first and then id, with keys chosen by action. Follow and
     * the three join actions have their own key pairs, mentions use
     * news_tap_type/news_reply_user_id, and every other action falls to tap_type/photo_id.
     * Example: createOptions(ACTION_JOIN_TWITTER, "2", "u1") gives news_o6_tap_type=2 followed by
     * news_o6_user_id=u1. LinkedHashMap keeps that order for the listener.
     */
    final LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> createOptions(
            int action, String tapType, String tapId) {
        LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> options = new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();

        switch (action) {
        case ACTION_JOIN_FACEBOOK:
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o5_tap_type,
                    tapType);
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o5_user_id,
                    tapId);
            break;

        case ACTION_JOIN_TWITTER:
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o6_tap_type,
                    tapType);
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o6_user_id,
                    tapId);
            break;

        case ACTION_JOIN_ADDRESS:
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o7_tap_type,
                    tapType);
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o7_user_id,
                    tapId);
            break;

        case ACTION_FOLLOW:
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o4_tap_type,
                    tapType);
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_o4_user_id,
                    tapId);
            break;

        case ACTION_COMMENT_MENTION:
        case ACTION_POST_MENTION:
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_tap_type,
                    tapType);
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.news_reply_user_id,
                    tapId);
            break;

        // The default branch also covers the merged actions and any unknown code, so tapId is
        // treated as a photo id there.
        default:
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.tap_type,
                    tapType);
            options.put(
                    jp.co.solnevan.mtl.cameran.android.constants.l.photo_id,
                    tapId);
        }

        return options;
    }

    /**
     * Only photo views set up in setPhoto register this listener, so the tag is a PhotoTag. Tap
     * type "2" marks a photo tap, where thumbnails use "1".
     */
    @Override
    public void onClick(View view) {
        PhotoTag tag = (PhotoTag) view.getTag();
        
        if (mListener != null) {
            switch (tag.action) {
            // Mention taps build their own map instead of calling createOptions. The reply user is
            // the news user, and the photo and comment ids come from the first target post rather
            // than the tapped one. The comment id is added only when it is non-empty, so a post
            // mention yields three entries and a comment mention four.
            case ACTION_COMMENT_MENTION:
            case ACTION_POST_MENTION:
                LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> options =
                    new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();
                
                options.put(jp.co.solnevan.mtl.cameran.android.constants.l.news_tap_type, "2");
                options.put(jp.co.solnevan.mtl.cameran.android.constants.l.news_reply_user_id, tag.news
                        .user.identifier);
                options.put(jp.co.solnevan.mtl.cameran.android.constants.l.news_reply_photo_id, tag.news
                        .targetPosts.get(0).identifier);
                
                if (calvizo.core.http.StringUtils.isNotEmpty(tag.news.targetPosts.get(0).commentIdentifier)) {
                    options.put(jp.co.solnevan.mtl.cameran.android.constants.l.news_reply_com_id, tag.news
                            .targetPosts.get(0).commentIdentifier);
                }
                
                mListener.onSelectPicture(tag.news,
                                          tag.post.identifier,
                                          tag.post.targetFile,
                                          getCODE(tag.action),
                                          options);
                break;
                
            // Other actions use createOptions keyed by the tapped post's identifier. For unmapped
            // actions the code passed is null.
            default:
                mListener.onSelectPicture(tag.news,
                                          tag.post.identifier,
                                          tag.post.targetFile,
                                          getCODE(tag.action),
                                          createOptions(tag.action, "2", tag.post.identifier));
                break;
            }
        }
    }
    
    /**
     * Shows the toggle only for follow and join actions, and only when mAdapterType is 0 and
     * followStateOnRoad is false. The notification goes into the tag for
     * FollowButtonClickListener, and the checked state mirrors user.follow. Every other case hides
     * the toggle and removes its listener, so a recycled row cannot fire a follow meant for an
     * earlier item. Returns the same button.
     */
    private ToggleButton createFolowButton(ToggleButton target,
            ApiResponseSnsNotificationsNotificationDto notification) {
        ToggleButton retView = target;

        switch (notification.action) {
        case ACTION_FOLLOW:
        case ACTION_JOIN_FACEBOOK:
        case ACTION_JOIN_TWITTER:
        case ACTION_JOIN_ADDRESS:
            if (mAdapterType == 0
                    && notification.user.followStateOnRoad == false) {
                retView.setVisibility(View.VISIBLE);
                retView.setTag(notification);
                // The checked state is set before the listener is attached. setChecked on a
                // recycled button therefore does not trigger a click callback.
                retView.setChecked(notification.user.follow);
                retView.setOnClickListener(mFollowButtonListener);
            } else {
                retView.setVisibility(View.GONE);
                retView.setOnClickListener(null);
            }
            break;

        // 以下フォローボタン非表示
        case ACTION_LIKE_COMMENT:
        case ACTION_LIKE_PHOTO:
        case ACTION_COMMENT_PHOTO:
        case ACTION_ADD_POPULAR:
        case ACTION_GET_FILTER:
        case SnsNewsAdapter.ACTION_CELEBRITY_INCENTIVE:
        case ACTION_COMMENT_MENTION:
        case ACTION_POST_MENTION:
        default:
            retView.setVisibility(View.GONE);
            retView.setOnClickListener(null);
            break;
        }
        return retView;
    }

    /** フォローボタンクリックリスナ */
    private View.OnClickListener mFollowButtonListener = new FollowButtonClickListener(
            this);

    /**
     * ニュースのフォローボタンクリックリスナ
     */
    private static class FollowButtonClickListener implements
            View.OnClickListener {

        /**
         * The listener is static and reaches the adapter through this field. It uses it to read
         * mOnClickFollowButtonListener and to build the code and options.
         */
        SnsNewsAdapter adapter;
        
        public FollowButtonClickListener(SnsNewsAdapter adapter) {
            this.adapter = adapter;
        }
        
        @Override
        public void onClick(View v) {
            // Nothing happens when no follow listener was given. A ToggleButton has already
            // flipped when onClick runs, so isChecked is the state the user asked for.
            if (adapter.mOnClickFollowButtonListener != null) {

                ToggleButton button = (ToggleButton) v;

                final ApiResponseSnsNotificationsNotificationDto notification = (ApiResponseSnsNotificationsNotificationDto) v
                                                                                                                            .getTag();
                jp.co.solnevan.mtl.cameran.android.constants.k code = adapter.getCODE(notification.action);
                LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> options = adapter.createOptions(
                        notification.action,
                        "2",
                        notification.user.identifier);

                // The assignment writes the new state into notification.user.follow before
                // reporting it. A later rebind of the row then shows that state without reloading.
                adapter.mOnClickFollowButtonListener.onFollowSelect(notification,
                        (notification.user.follow = button.isChecked()),
                        notification.user.identifier,
                        code,
                        options);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // ニュースの文字列
    // ////////////////////////////////////////////////////////////////////////////////////

    /**
     * リンクをクリックした時の処理のクラス
     */
    private static class TargetUserClickListener extends ClickableSpan {

        /**
         * mView is the news text view. Its tag is read when tapped rather than when the span is
         * built, so it reflects the row's latest binding.
         */
        SnsNewsAdapter adapter;
        
        private ApiResponseSnsNotificationsNotificationDto mNewsData;

        private View mView;

        public TargetUserClickListener(SnsNewsAdapter adapter,
                ApiResponseSnsNotificationsNotificationDto nData, View view) {
            this.adapter = adapter;
            mNewsData = nData;
            mView = view;
        }

        @Override
        public void onClick(View widget) {
            // Fires only when a target user with an identifier exists and the view's tag is a
            // UserIdWithLog. It then reports that tag's news and userId with type 2.
            if (adapter.mListener != null && mNewsData != null
                    && mNewsData.targetUser != null
                    && mNewsData.targetUser.identifier != null) {
                Object tag = mView.getTag();
                if (tag != null && tag instanceof SnsNewsAdapter$UserIdWithLog) {
                    SnsNewsAdapter$UserIdWithLog log = (SnsNewsAdapter$UserIdWithLog) tag;
                    adapter.mListener.onSelectUser(log.news, log.userId, 2);
                }
            }
        }
    }

    /**
     * リンクをクリックした時の処理のクラス(ユーザーIDの処理用)
     */
    private static class UserNameClickListener extends ClickableSpan {

        /**
         * Held for the null check in onClick. The reported data comes from the view's tag instead.
         */
        SnsNewsAdapter adapter;
        
        private ApiResponseSnsNotificationsNotificationDto mNewsData;

        private View mView;

        public UserNameClickListener(SnsNewsAdapter adapter,
                ApiResponseSnsNotificationsNotificationDto nData, View view) {
            this.adapter = adapter;
            mNewsData = nData;
            mView = view;

        }

        @Override
        public void onClick(View widget) {

            // A notification with a user is required. The tap is reported with the tag's news and
            // userId and type 0.
            if (adapter.mListener != null && mNewsData != null
                    && mNewsData.user != null) {

                Object tag = mView.getTag();
                if (tag != null && tag instanceof SnsNewsAdapter$UserIdWithLog) {
                    SnsNewsAdapter$UserIdWithLog log = (SnsNewsAdapter$UserIdWithLog) tag;
                    adapter.mListener.onSelectUser(log.news, log.userId, 0);
                }
            }
        }
    }

    /**
     * リンクをクリックした時の処理のクラス(他のユーザーの処理用)
     */
    private static class OtherUsersClickListener extends ClickableSpan {

        SnsNewsAdapter adapter;
        
        private ApiResponseSnsNotificationsNotificationDto mNewsData;

        private View mView;

        /**
         * Fixed when the span is created: the notification's action and either a post identifier
         * or a comment identifier, chosen in getNewsString.
         */
        private int mAction;

        private String mIdentifier;
        
        public OtherUsersClickListener(SnsNewsAdapter adapter,
                ApiResponseSnsNotificationsNotificationDto nData, View view, int action, String id) {
            this.adapter = adapter;
            mNewsData = nData;
            mView = view;
            mAction = action;
            mIdentifier = id;
        }

        @Override
        public void onClick(View widget) {

            // Reports the tag's notification together with the action and identifier captured at
            // construction, not values from the tag.
            if (adapter.mListener != null && mNewsData != null) {

                Object tag = mView.getTag();
                if (tag != null && tag instanceof SnsNewsAdapter$UserIdWithLog) {
                    adapter.mListener.onSelectOtherUser(
                            ((SnsNewsAdapter$UserIdWithLog) tag).news, mAction, mIdentifier);
                }
            }
        }
    }

    /**
     * 有名人インセンティブクリックリスナ
     */
    private static class CelebrityIncentiveClickListener extends ClickableSpan {

        SnsNewsAdapter adapter;
        
        private SnsNewsCelebrityIncentiveDto mDto;

        private View mView;
        
        private int mAction;

        public CelebrityIncentiveClickListener(SnsNewsAdapter adapter,
                SnsNewsCelebrityIncentiveDto dto, View view, int action) {
            this.adapter = adapter;
            mDto = dto;
            mView = view;
            mAction = action;
        }

        @Override
        public void onClick(View widget) {

            // Passes mDto.linkUrl to onCelebrityIncentive, but only when the text view's tag is a
            // UserIdWithLog.
            if (adapter.mListener != null && mDto != null) {
                Object tag = mView.getTag();
                if (tag != null && tag instanceof SnsNewsAdapter$UserIdWithLog) {
                    adapter.mListener.onCelebrityIncentive(mDto.linkUrl);
                }
            }
        }
    }

    /**
     * Picks a template by action, fills it with formatted names and counts, and attaches
     * ClickableSpans over the names found in the result. An action not handled, such as
     * ACTION_LIKE_PHOTO, leaves the result null. Cases that look up the display name throw
     * CoreException when news.user is null. After the switch, LinkMovementMethod is set on the
     * view; that is what routes taps to the spans.
     */
    private SpannableString getNewsString(
            ApiResponseSnsNotificationsNotificationDto news, TextView view)
            throws calvizo.core.exception.CoreException {
        SpannableString retStr = null;

        // 文字列の設定
        switch (news.action) {

        // The link is placed by searching for the raw displayName inside the formatted sentence.
        // When the user is the viewer, getDisplayName substitutes a fixed string, so the name may
        // be absent and no span is set.
        case ACTION_JOIN_ADDRESS: {
            String userName = getMainUserString(news.user, CAMERAN_USER_NAME);
            String resStr = String.format(
                    mContext.getString(2131493251),
                    userName);
            retStr = new SpannableString(resStr);

            String userDisplayName = getUserDisplayName(news);
            Pattern p = getPattenEscape(userDisplayName);
            Matcher m = p.matcher(resStr);
            if (m.find()) {
                retStr.setSpan(new UserNameClickListener(this, news, view),
                        m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
        }

        // The first placeholder gets the name built from twName and the second the regular name.
        // The link marks the first occurrence of displayName in the whole sentence.
        case ACTION_JOIN_TWITTER: {
            String userDispName = getMainUserString(news.user, TW_USER_NAME);
            String user = getMainUserString(news.user, CAMERAN_USER_NAME);
            String resStr = String.format(
                    mContext.getString(2131493008),
                    userDispName, user);
            retStr = new SpannableString(resStr);

            String userDisplayName = getUserDisplayName(news);
            Pattern p = getPattenEscape(userDisplayName);
            Matcher m = p.matcher(resStr);
            if (m.find()) {
                retStr.setSpan(new UserNameClickListener(this, news, view),
                        m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
        }
        // Same as the twName case above, using fbName for the first placeholder.
        case ACTION_JOIN_FACEBOOK: {
            String userDispName = getMainUserString(news.user, FB_USER_NAME);
            String user = getMainUserString(news.user, CAMERAN_USER_NAME);
            String resStr = String.format(
                    mContext.getString(2131493007),
                    userDispName, user);
            retStr = new SpannableString(resStr);

            String userDisplayName = getUserDisplayName(news);
            Pattern p = getPattenEscape(userDisplayName);
            Matcher m = p.matcher(resStr);
            if (m.find()) {
                retStr.setSpan(new UserNameClickListener(this, news, view),
                        m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
        }

        // Adapter type 0 always uses the one-name template. Otherwise that template is used when
        // the target is the viewer, which includes both ids being null, and a two-name template
        // otherwise.
        case ACTION_FOLLOW: {
            String userName = getMainUserString(news.user, CAMERAN_USER_NAME);
            String resStr = null;
            if (mAdapterType == 0) {
                resStr = String.format(
                        mContext.getString(2131492997),
                        userName);
            } else {
                if (isEqualsUserId(news)) {
                    resStr = String.format(mContext
                            .getString(2131492997),
                            userName);
                } else {
                    String target = getTargetUserString(news.targetUser);
                    resStr = String.format(mContext
                            .getString(2131492964),
                            userName, target);

                }
            }
            retStr = new SpannableString(resStr);
            // dispData is the text still to search and searchStartPos its offset in resStr. Later
            // names are therefore searched only after the user name, and their offsets are shifted
            // back. Example: if the user name ends at 6 and the target name is found at 10 in the
            // rest, its span starts at 16.
            String dispData = new String(resStr);
            int searchStartPos = 0;

            // ①ユーザ名のリンク処理
            String userDisplayName = getUserDisplayName(news);
            Pattern p = getPattenEscape(userDisplayName);
            Matcher m = p.matcher(dispData);
            if (m.find()) {
                retStr.setSpan(new UserNameClickListener(this, news, view),
                        m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                searchStartPos = searchStartPos + m.end(1);
                dispData = dispData.substring(m.end(1), dispData.length());
            }

            // ②対象ユーザー名のリンク処理
            if (mAdapterType == 1 && news.targetUser != null) {
                p = getPattenEscape(news.targetUser.displayName);
                m = p.matcher(dispData);
                if (m.find()) {
                    retStr.setSpan(new TargetUserClickListener(this,
                            news, view),
                            searchStartPos + m.start(1),
                            searchStartPos + m.end(1),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            break;
        }
        // The template takes no arguments, so a link appears only if the resource text itself
        // contains the user's displayName. A null displayName skips the search.
        case ACTION_ADD_POPULAR: {
            String resStr = String.format(mContext
                    .getString(2131493011));
            retStr = new SpannableString(resStr);
            if (getUserDisplayName(news) != null) {
                Pattern p = getPattenEscape(getUserDisplayName(news));
                Matcher m = p.matcher(resStr);
                if (m.find()) {
                    retStr.setSpan(new UserNameClickListener(this, news, view),
                            m.start(1), m.end(1),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            break;
        }
        // Comment and post mentions share one template and link only the user name.
        case ACTION_COMMENT_MENTION:
        case ACTION_POST_MENTION: {

            String userName = getMainUserString(news.user, CAMERAN_USER_NAME);
            String resStr = String.format(
                    mContext.getString(2131493012),
                    userName);
            retStr = new SpannableString(resStr);

            if (getUserDisplayName(news) != null) {
                Pattern p = getPattenEscape(getUserDisplayName(news));
                Matcher m = p.matcher(resStr);
                if (m.find()) {
                    retStr.setSpan(new UserNameClickListener(this, news, view),
                            m.start(1), m.end(1),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            break;
        }

        // The sentence is built only when incentive and incentiveType are present. Types 0 and 1
        // pick a recipient word, and any other type uses an empty one. The identifier goes through
        // Integer.valueOf to getFilterGetAction, which gives null for unknown ids. No span is
        // added, and a missing incentive leaves the result null.
        case ACTION_GET_FILTER: {

            if ((news.incentive != null) && (news.incentive.incentiveType != null)) {
                String giveTo = null;

                switch(news.incentive.incentiveType) {
                case 0:
                    giveTo = mContext.getString(2131492978);
                    break;
                    
                case 1:
                    giveTo = mContext.getString(2131492979);
                    break;

                default:
                    giveTo = "";
                    break;
                }

                String resStr = String.format(mContext
                        .getString(2131493009),
                        getFilterGetAction(Integer.valueOf(news.incentive.identifier)),
                        giveTo,
                        news.incentive.displayName);
                retStr = new SpannableString(resStr);
            }
            break;
        }
        // The description is shown as sent, and linkString marks the clickable part. Both must be
        // non-null, since SpannableString and getPattenEscape need text.
        case ACTION_CELEBRITY_INCENTIVE: {

            // 表示文言
            String resStr = news.celebrityIncentive.description;
            retStr = new SpannableString(resStr);

            // リンク部分の検出
            Pattern p = getPattenEscape(news.celebrityIncentive.linkString);
            Matcher m = p.matcher(resStr);
            if (m.find()) {
                retStr.setSpan(new CelebrityIncentiveClickListener(this,
                        news.celebrityIncentive, view, news.action),
                        m.start(1), m.end(1),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            break;
        }

        // For type 0 or a self target, the template depends only on otherUsersCount: 0, 1 or more,
        // with the count as an argument. For another user's post, a single post picks by
        // otherUsersCount and names the target, and more than one post uses the post count
        // instead. Example: others 3 and posts 1 gives userName, 3 and the target name. Posts 2
        // gives userName and 2. Others 0 and posts 0 gives an empty string.
        case ACTION_PICTURE_LIKE_MERGE: { // 写真へのイイネ（まとめ）

            String userName;
            String resStr = null;

            // 投稿者のキャメラン名を取得
            userName = getMainUserString(news.user, CAMERAN_USER_NAME);

            if (this.mAdapterType == 0) {
                if (news.otherUsersCount == 0) {
                    resStr = String.format(
                            mContext.getString(2131492998),
                            userName);

                } else if (news.otherUsersCount == 1) {
                    resStr = String.format(
                            mContext.getString(2131492999),
                            userName);

                } else {
                    resStr = String.format(
                            mContext.getString(2131493000),
                            userName, news.otherUsersCount);

                }

            } else {
                if (isEqualsUserId(news)) {
                    // 対象ユーザーが自分の場合
                    if (news.otherUsersCount == 0) {
                        resStr = String.format(
                                mContext.getString(2131492998),
                                userName);

                    } else if (news.otherUsersCount == 1) {
                        resStr = String.format(
                                mContext.getString(2131492999),
                                userName);

                    } else {
                        resStr = String.format(
                                mContext.getString(2131493000),
                                userName, news.otherUsersCount);

                    }

                } else {
                    // 対象ユーザーが他人の場合
                    String targetUserName = getTargetUserString(news.targetUser);

                    if (news.otherUsersCount == 0 && news.postsCount == 1) {
                        resStr = String.format(
                                mContext.getString(2131492965),
                                userName,
                                targetUserName);

                    } else if (news.otherUsersCount == 1 && news.postsCount == 1) {
                        resStr = String.format(
                                mContext.getString(2131492966),
                                userName,
                                targetUserName);

                    } else if (news.otherUsersCount > 1 && news.postsCount == 1) {
                        resStr = String.format(
                                mContext.getString(2131492967),
                                userName,
                                news.otherUsersCount,
                                targetUserName);

                    } else if (news.postsCount > 1) {
                        resStr = String.format(
                                mContext.getString(2131492968),
                                userName,
                                news.postsCount);

                    } else {
                        resStr = "";
                    }

                }

            }

            retStr = new SpannableString(resStr);
            String dispData = new String(resStr);
            int searchStartPos = 0;
            Pattern pattren;
            Matcher matcher;

            // ①ユーザ名のリンク処理
            String userDisplayName = getUserDisplayName(news);
            pattren = getPattenEscape(userDisplayName);
            matcher = pattren.matcher(dispData);
            if (matcher.find()) {
                retStr.setSpan(new UserNameClickListener(this, news, view),
                        matcher.start(1), matcher.end(1),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                searchStartPos = searchStartPos + matcher.end(1);
                dispData = dispData.substring(matcher.end(1), dispData.length());
            }

            // ②他のユーザー数のリンク処理
            if (news.otherUsersCount > 0) {
                String othersStr = (news.otherUsersCount == 1) ? mContext
                        .getString(2131492962) : mContext
                        .getString(2131492963, news.otherUsersCount);
                pattren = getPattenEscape(othersStr);
                matcher = pattren.matcher(dispData);
                if (matcher.find()) {
                    retStr.setSpan(new OtherUsersClickListener(this, news, view,
                            news.action, news.targetPosts.get(0).identifier),
                            searchStartPos + matcher.start(1),
                            searchStartPos + matcher.end(1),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    searchStartPos = searchStartPos + matcher.end(1);
                    dispData = dispData.substring(matcher.end(1),
                            dispData.length());
                }
            }

            // ③対象ユーザー名のリンク処理
            if (mAdapterType == 1 && news.targetUser != null) {
                pattren = getPattenEscape(news.targetUser.displayName);
                matcher = pattren.matcher(dispData);
                if (matcher.find()) {
                    retStr.setSpan(new TargetUserClickListener(this,
                                    news, view),
                                   searchStartPos + matcher.start(1),
                                   searchStartPos + matcher.end(1),
                                   Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            
            break;
        }
            
        // Same structure as the picture-like case, but each count branch picks a comment or
        // comment-like template by action. postsCount is not consulted.
        case ACTION_COMMENT_MERGE:
        case ACTION_COMMENT_LIKE_MERGE: { // コメント／コメントへのイイネ（まとめ）

            String userName;
            String resStr = null;

            // 投稿者のキャメラン名を取得
            userName = getMainUserString(news.user, CAMERAN_USER_NAME);

            if (this.mAdapterType == 0) {
                if (news.otherUsersCount == 0) {
                    if (news.action == ACTION_COMMENT_MERGE) {
                        resStr = String.format(mContext
                                .getString(2131493001), userName);
                    } else {
                        resStr = String.format(mContext
                                .getString(2131493004), userName);
                    }

                } else if (news.otherUsersCount == 1) {
                    if (news.action == ACTION_COMMENT_MERGE) {
                        resStr = String.format(mContext
                                .getString(2131493002), userName);
                    } else {
                        resStr = String.format(mContext
                                .getString(2131493005), userName);
                    }

                } else {
                    if (news.action == ACTION_COMMENT_MERGE) {
                        resStr = String.format(
                                mContext.getString(2131493003),
                                userName, news.otherUsersCount);
                    } else {
                        resStr = String.format(
                                mContext.getString(2131493006),
                                userName, news.otherUsersCount);
                    }

                }

            } else {
                if (isEqualsUserId(news)) {
                    // 対象ユーザーが自分の場合
                    if (news.otherUsersCount == 0) {
                        if (news.action == ACTION_COMMENT_MERGE) {
                            resStr = String.format(mContext
                                    .getString(2131493001), userName);
                        } else {
                            resStr = String.format(mContext
                                    .getString(2131493004), userName);
                        }

                    } else if (news.otherUsersCount == 1) {
                        if (news.action == ACTION_COMMENT_MERGE) {
                            resStr = String.format(mContext
                                    .getString(2131493002), userName);
                        } else {
                            resStr = String.format(mContext
                                    .getString(2131493005), userName);
                        }

                    } else {
                        if (news.action == ACTION_COMMENT_MERGE) {
                            resStr = String.format(mContext
                                    .getString(2131493003), userName,
                                    news.otherUsersCount);
                        } else {
                            resStr = String.format(mContext
                                    .getString(2131493006), userName,
                                    news.otherUsersCount);
                        }

                    }

                } else {
                    // 対象ユーザーが他人の場合
                    String targetUserName = getTargetUserString(news.targetUser);

                    if (news.otherUsersCount == 0) {
                        if (news.action == ACTION_COMMENT_MERGE) {
                            resStr = String.format(
                                    mContext.getString(2131492969),
                                    userName,
                                    targetUserName);
                        } else {
                            resStr = String.format(
                                    mContext.getString(2131492972),
                                    userName,
                                    targetUserName);
                        }

                    } else if (news.otherUsersCount == 1) {
                        if (news.action == ACTION_COMMENT_MERGE) {
                            resStr = String.format(
                                    mContext.getString(2131492970),
                                    userName,
                                    targetUserName);
                        } else {
                            resStr = String.format(
                                    mContext.getString(2131492973),
                                    userName,
                                    targetUserName);
                        }

                    } else {
                        if (news.action == ACTION_COMMENT_MERGE) {
                            resStr = String.format(
                                    mContext.getString(2131492971),
                                    userName,
                                    news.otherUsersCount,
                                    targetUserName);
                        } else {
                            resStr = String.format(
                                    mContext.getString(2131492974),
                                    userName,
                                    news.otherUsersCount,
                                    targetUserName);
                        }

                    }

                }

            }

            // Spans are added in the fixed order user name, others phrase, target name. Each
            // search starts where the previous match ended.
            retStr = new SpannableString(resStr);
            String dispData = new String(resStr);
            int searchStartPos = 0; // Searchの開始位置
            Pattern pattren;
            Matcher matcher;

            // ①ユーザ名のリンク処理
            String userDisplayName = getUserDisplayName(news);
            pattren = getPattenEscape(userDisplayName);
            matcher = pattren.matcher(dispData);
            if (matcher.find()) {

                retStr.setSpan(new UserNameClickListener(this, news, view),
                        matcher.start(1), matcher.end(1),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                searchStartPos = searchStartPos + matcher.end(1);
                dispData = dispData.substring(matcher.end(1), dispData.length());
            }

            // ②他のユーザー数のリンク処理
            if (news.otherUsersCount > 0) {

                String resStr2;

                if (news.otherUsersCount == 1) {
                    resStr2 = mContext.getString(2131492962);

                } else {
                    resStr2 = mContext.getString(2131492963,
                            news.otherUsersCount);
                }

                pattren = getPattenEscape(resStr2);
                matcher = pattren.matcher(dispData);
                if (matcher.find()) {
                    // Comment merges pass the first post's identifier, and comment-like merges
                    // pass that post's commentIdentifier.
                    retStr.setSpan(new OtherUsersClickListener(this, news,
                            view, news.action,
                            news.action == ACTION_COMMENT_MERGE ? news.targetPosts.get(0).identifier
                                    : news.targetPosts.get(0).commentIdentifier),
                            searchStartPos + matcher.start(1),
                            searchStartPos + matcher.end(1),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    searchStartPos = searchStartPos + matcher.end(1);
                    dispData = dispData.substring(matcher.end(1),
                            dispData.length());
                }

            }

            // ③対象ユーザー名のリンク処理
            if (mAdapterType == 1 && news.targetUser != null) {
                pattren = getPattenEscape(news.targetUser.displayName);
                matcher = pattren.matcher(dispData);
                if (matcher.find()) {
                    retStr.setSpan(new TargetUserClickListener(this,
                            news, view),
                            searchStartPos + matcher.start(1),
                            searchStartPos + matcher.end(1),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            break;
        }
        }

        // リンク用のOnClickリスナー設定
        view.setMovementMethod(LinkMovementMethod.getInstance());

        return retStr;
    }

    /**
     * 正規表現の特殊文字をエスケープし、名前全体をグループ1とするパターンを返す
     */
    private Pattern getPattenEscape(String name) {
        // Backslashes are doubled first, so the backslashes added next are not escaped again. Each
        // listed metacharacter then gets a backslash, and the whole name is wrapped as group 1,
        // which is why callers use start(1) and end(1). Example: "a.b" becomes "(a\.b)". name must
        // be non-null.
        String replaceName = name.replace("\\", "\\\\");
        String[] escapeChar = new String[] {
                "*", "+", ".", "?", "{", "}", "(", ")", "[", "]", "^", "$",
                "-", "|", "/" };
        for (String ec : escapeChar) {
            replaceName = replaceName.replace(ec, "\\" + ec);
        }

        // Characters outside the list are kept literal by the regex engine only because they have
        // no special meaning there.
        return Pattern.compile("(" + replaceName + ")");
    }

    /**
     * Returns user.displayName, which may be null. It throws CoreException when news or its user
     * is null, which aborts the whole row bind.
     */
    private String getUserDisplayName(
            ApiResponseSnsNotificationsNotificationDto news)
            throws calvizo.core.exception.CoreException {
        if (news != null && news.user != null) {
            return news.user.displayName;
        }
        throw new calvizo.core.exception.CoreException("user is null");
    }

    /**
     * All three modes use the same outer template; only the name field chosen by getDisplayName
     * differs. Returns null for a null user or an unknown mode.
     */
    private String getMainUserString(SnsNewsUserDto user, int n) {
        String resStr = null;

        if (user != null) {
            if (n == CAMERAN_USER_NAME) {
                String dispName = getDisplayName(user, CAMERAN_USER_NAME);
                resStr = String.format(
                        mContext.getString(2131493267), dispName);

            } else if (n == FB_USER_NAME) {
                String dispName = getDisplayName(user, FB_USER_NAME);
                resStr = String.format(
                        mContext.getString(2131493267), dispName);

            } else if (n == TW_USER_NAME) {
                String dispName = getDisplayName(user, TW_USER_NAME);
                resStr = String.format(
                        mContext.getString(2131493267), dispName);

            }
        }
        return resStr;
    }

    /**
     * A null target gives null. Otherwise the target's name goes through the same outer template
     * as getMainUserString.
     */
    private String getTargetUserString(SnsNewsTargetUserDto targetUser) {
        if (targetUser == null) {
            return null;
        } else {
            return String.format(
                    mContext.getString(2131493267),
                    getDisplayName(targetUser));
        }
    }

    /**
     * True when the target's identifier equals the signup id. It is also true when both are null,
     * so with no signup id a missing target counts as the viewer.
     */
    private boolean isEqualsUserId(
            ApiResponseSnsNotificationsNotificationDto news) {
        String resId = null;
        if (news != null && news.targetUser != null) {
            resId = news.targetUser.identifier;
        }

        return (userId == null) ? (resId == null) : userId.equals(resId);
    }
    
    /**
     * A non-empty signup id equal to the user's identifier selects a fixed self string, whatever
     * the mode. Otherwise the chosen name field is wrapped in the inner template. An unknown mode
     * returns null.
     */
    private String getDisplayName(SnsNewsUserDto user, int mode) {
        
        String ret = null;
        
        if ((user != null) && !calvizo.core.http.StringUtils.isEmpty(userId) && (userId.equals(user.identifier))) {
            // 自分の場合
            ret = mContext.getString(2131493271);
        } else {
            switch (mode) {
            case CAMERAN_USER_NAME:
                ret = String.format(mContext.getString(2131493266),
                        user.displayName);
                break;
                
            case FB_USER_NAME:
                ret = String.format(mContext.getString(2131493266),
                        user.fbName);
                break;
                
            case TW_USER_NAME:
                ret = String.format(mContext.getString(2131493266),
                        user.twName);
                break;
            }
        }
        return ret;
    }
    
    /**
     * Returns an empty string when the user is null or there is no signup id, so callers always
     * format a non-null value.
     */
    private String getDisplayName(SnsNewsTargetUserDto user) {
        
        String ret = "";
        
        if ((user != null) && !calvizo.core.http.StringUtils.isEmpty(userId)) {
            if (userId.equals(user.identifier)) {
                // 自分の場合
                ret = mContext.getString(2131493271);
            } else {
                ret = String.format(mContext.getString(2131493266),
                        user.displayName);
            }
        }
        return ret;
    }
    
    /**
     * フィルター取得アクションの文言
     *
     * @param filterAction フィルター取得アクションID
     * @return 文言（該当なしの場合はnull）
     */
    private String getFilterGetAction(Integer filterAction) {

        // The switch unboxes the Integer. Ids 1 to 9 each pick a resource string, and any other id
        // returns null.
        String res = null;

        switch(filterAction) {
        case ACTION_FILTER_INSENTIVE_LIKE:
            res = mContext.getString(2131493264);
            break;

        case ACTION_FILTER_INSENTIVE_SHARE:
            res = mContext.getString(2131493265);
            break;

        case ACTION_FILTER_INSENTIVE_CREATE_ACCOUNT:
            res = mContext.getString(2131493258);
            break;

        case ACTION_FILTER_INVITE_FACEBOOK:
            res = mContext.getString(2131493261);
            break;

        case ACTION_FILTER_INVITE_TWITTER:
            res = mContext.getString(2131493263);
            break;

        case ACTION_FILTER_INVITE_ADDRESS:
            res = mContext.getString(2131493260);
            break;

        case ACTION_FILTER_INVITE_FRIEND:
            res = mContext.getString(2131493262);
            break;

        case ACTION_FILTER_INVITE_FOLLOW:
            res = mContext.getString(2131493259);
            break;

        case ACTION_FILTER_INVITE_COMMENT:
            res = mContext.getString(2131493257);
            break;
        }

        return res;
    }
}

/*
 * Feeds a ListView that shows one post followed by its comments. Row 0 renders the post from the
 * timeline DTO given at construction. An optional row 1 shows either a "load more" prompt or a
 * spinner, depending on mShowLoadCell. Every later row renders one comment DTO from the backing
 * array. getCount and getItemViewType share the same row arithmetic, and getViewExec uses that
 * type to pick a view holder, then fills it through setPictureView, setMoreLoadView or
 * setCommentView. Clicks from almost every view go to the one listener passed in, with a DTO or
 * user stored in view tags so it can tell what was tapped.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.ProjectConfig;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.SnsAccountUtil;
import jp.co.solnevan.mtl.cameran.android.util.TimeUtil;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView.OnClickLinkListener;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;
import jp.co.solnevan.mtl.cameran.common.android.exception.ImageDecodeException;
import jp.co.solnevan.mtl.cameran.common.android.util.IOUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.NumberFormatUtil;

import calvizo.core.view.WebImageView;

/**
 * コメント一覧のアダプター
 *
 */
@SuppressLint("InflateParams")
public class SnsCommentAdapter extends SnsCommonArrayAdapter {
    /** ビュータイプ */
    public class ItemViewType {
        /** 写真表示ビュー */
        public static final int PICTURE = 0;
        /** ロード用セル */
        public static final int LOAD_CELL = 1;
        /** コメント表示ビュー */
        public static final int COMMENT = 2;
    }

    /** ロード用セル 通常 */
    public static final int TYPE_MORE_LOAD = 0;
    /** ロード用セル ロード中 */
    public static final int TYPE_LOADING = 1;
    /** ロード用セル > 表示なし */
    public static final int TYPE_HIDE = 2;

    /** コンテキスト */
    Context mContext;
    /** レイアウトインフレータ */
    private LayoutInflater mInflate = null;

    /**
     * Index in the post's photo URL list of the image loaded first; the full-size URL is searched
     * for from the other end of the list.
     */
    private static final int INDEX_LOW_RESOLUTION_IMAGE = 0;
    /** 画像URLとして扱う最小文字数 */
    private static final int MIN_URL_LENGTH = 5;
    /** ロード用セル Type */
    private int mShowLoadCell = TYPE_MORE_LOAD;

    /**
     * Post shown in row 0. setPictureView reads it and also writes a default myLike into it, and
     * updateAccountInfo changes its user's follow flag.
     */
    private ApiResponseSnsTimelinesPostsDto mTimeLineDto;
    /**
     * Receives clicks from views in all three cell kinds; the tags on those views carry the DTO or
     * user the click refers to.
     */
    private View.OnClickListener mListener;
    /**
     * Handles taps on links inside both the post text and the comment text.
     */
    private OnClickLinkListener mLinkClickListener;

    /** リストビューの幅 */
    private int mListViewWidth = 0;
    /** タイムラインの写真ビューの幅 */
    private int mTimelinesPhotoWidth = 0;
    /** タイムラインのレイアウトのサイドのマージン ListView style="@style/ListViewStyle" */
    private int mTimelinesLayoutMargin;
    /** フォロー状態初期状態 false[ON] / true[OFF]*/
    private boolean mFollowFirstState;
    /** 自分のユーザIdf */
    private String mMyUesrId;
    /**
     * @param context
     * @param textViewResourceId
     * @param isPostCommentCell
     * @param timeLineDto
     * @param myuserid
     * @param clickListener
     * @param linkClickListener
     */
    public SnsCommentAdapter(Context context,
            int textViewResourceId,
            boolean isPostCommentCell,
            ApiResponseSnsTimelinesPostsDto timeLineDto,
            String myuserid,
            View.OnClickListener clickListener,
            AutoLinkTextView.OnClickLinkListener linkClickListener) {
        // The footer is never built for this adapter (false). isPostCommentCell is passed as the
        // pull-to-refresh flag, which SnsCommonArrayAdapter.onScroll uses to discount one footer.
        super(context, textViewResourceId, clickListener,false,isPostCommentCell);
        mContext = context;
        mInflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTimeLineDto = timeLineDto;
        mListener = clickListener;
        mLinkClickListener = linkClickListener;
        // Used as the side margin on each side of the post photo in setListViewWidth.
        mTimelinesLayoutMargin = context.getResources().getDimensionPixelSize(R.dimen.list_view_style_divider_height);
        // Starts true, which keeps the follow toggle hidden in setPictureView until
        // setFollowFirstState(false) is called.
        mFollowFirstState = true;
        mMyUesrId = myuserid;
    }

    /*
     * 消去処理
     * @see android.widget.ArrayAdapter#clear()
     */
    @Override
    public void clear() {
        // 投稿内容 dto からメンションの dto を 破棄する
        for(int i=0;i<super.getCount();i++) {
            // Indexes the backing list directly here, not row positions, so the post row and the
            // load cell are not involved.
            Object obj = getItem(i);
            if(obj instanceof ApiResponseSnsCommentsCommentDto) {
                ApiResponseSnsCommentsCommentDto cmtdto = (ApiResponseSnsCommentsCommentDto)obj;
                if(cmtdto.commentMentionUsers!=null) {
                    cmtdto.commentMentionUsers.clear();
                    cmtdto.commentMentionUsers = null;
                }
            }
        }
        // Recycling the cached own icon after clearing means the next comment by the logged-in
        // user reloads it from disk in setCommentView.
        super.clear();
        if(myIcon!=null) {
            myIcon.recycle();
            myIcon = null;
        }
    }

    /*
     * アダプタ持つ要素数取得処理の拡張（投稿内容セルとロード用セル分を加算）
     * @see android.widget.ArrayAdapter#getCount()
     */
    @Override
    public int getCount() {
        // コメントリストの長さ
        int ret = super.getCount();
        // 投稿内容を表示するためセルを +1
        ret += 1;

        // Example: 5 comments with the load cell shown gives 5 + 1 + 1 = 7 rows; with TYPE_HIDE it
        // gives 6.
        if(mShowLoadCell != TYPE_HIDE) {
            ret++;//LoadCell数の調整
        }
        return ret;
    }

    /**
    * 呼び出しビュータイプ
     */
    @Override
    public int getItemViewType(int position) {
        int ret;
        // Row 0 is always the post. Row 1 is the load cell only while it is not hidden; otherwise
        // row 1 is already the first comment.
        if(position == 0){
            ret = ItemViewType.PICTURE;
        }
        else if(mShowLoadCell != TYPE_HIDE && position == 1) {
            ret = ItemViewType.LOAD_CELL;
        }
        else{
            ret = ItemViewType.COMMENT;
        }
        return ret;
    }

    /*
    * リストセルの表示ビュー取得処理の拡張
    */
    @Override
    protected View getViewExec(int position, View convertView, ViewGroup parent) {
        Object holder;
        View ret=convertView;
        // ListView only hands back a recycled view of the same view type, so the holder stored
        // under R.id.holder matches the row kind.
        if(ret==null){
            if(getItemViewType(position) == ItemViewType.PICTURE) {
                ret = mInflate.inflate(R.layout.sns_tl_timeline_cell, null);
                holder = createTimeLineViewHolder(ret);
            }
            else if(getItemViewType(position) == ItemViewType.LOAD_CELL) {
                ret = mInflate.inflate(R.layout.sns_cmnt_more_cell, null);
                holder = createMoreLoadViewHolder(ret);
            }
            else {
                ret = mInflate.inflate(R.layout.sns_cmnt_comment_cell, null);
                holder = createCommentViewHolder(ret);
            }
            ret.setTag(R.id.holder, holder);
        }
        else{
            holder= ret.getTag(R.id.holder);
        }

        if(holder!=null){
            if(holder instanceof TimeLineViewHolder) {
                setPictureView((TimeLineViewHolder)holder);
            }
            else if(holder instanceof CommentViewHolder){
                // Removes the post row and, when shown, the load cell. With the load cell visible,
                // row 2 becomes comment index 0; with it hidden, row 1 does.
                int pos = mShowLoadCell != jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsCommentAdapter.TYPE_HIDE ? position-2:position-1;
                setCommentView((CommentViewHolder)holder,pos);
            }
            else if(holder instanceof MoreLoadViewHolder) {
                setMoreLoadView((MoreLoadViewHolder)holder);
            }
        }
        return ret;
    }

    /**
     * ビュータイプのカウント
     */
    @Override
    public int getViewTypeCount() {
        // Must cover the three ItemViewType values 0 to 2, since ListView keeps one recycle pool
        // per type.
        return 3;
    }

    /*
     * 選択許可判定処理
     * @see android.widget.BaseAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // ロードセルのみ選択許可
        return (getItemViewType(position) == ItemViewType.LOAD_CELL);
    }

    /**
     * リストビューの幅設定
     * @param value
     */
    public void setListViewWidth(int value){
        // Only a change of width triggers a redraw. Example: width 1080 with a 16 px margin gives
        // a photo width of 1080 - 32 = 1048.
        if(value!=mListViewWidth){
            mListViewWidth=value;
            mTimelinesPhotoWidth = mListViewWidth - (mTimelinesLayoutMargin * 2);
            notifyDataSetChanged();
        }
    }

    /**
     * リストビューの幅取得
     * @return リストビューの幅
     */
    public int getListViewWidth(){
        return mListViewWidth;
    }
    /**
     * コメントセルの設定処理
     * @param holder
     * @param position
     */
    private void setCommentView(CommentViewHolder holder, int position) {
        // Comments are drawn in reverse of the backing list. With 5 comments, comment index 0 maps
        // to list item 4, so the last stored item appears right under the post. A negative index
        // skips filling entirely.
        int listPos = super.getCount() - position - 1;
        if(0<=listPos) {
            ApiResponseSnsCommentsCommentDto dto = (ApiResponseSnsCommentsCommentDto)getItem(listPos);
            holder.root.setTag(R.id.dto,dto);
            holder.root.setOnClickListener(mListener);
            // ユーザーアイコン
            UserInfoManager instance = UserInfoManager.getInstance(mContext);
            // The owner check applies only once the user is registered for SNS, and compares the
            // logged-in signup id with the comment author's identifier.
            if(instance.isRegistSns() && instance.getSignupId().equals(dto.user.identifier)){
                //ログインユーザーがこのコメントの所有者
                if(myIcon == null) {
                    //myIconがnullの時には保存済みのアイコン画像から取得
                    final String path = SnsAccountUtil.getIconImagePath();
                    // The bitmap is read once and cached in myIcon for every later comment by the
                    // same user. A read or decode failure leaves it null, so the next such comment
                    // tries again.
                    if(path!=null){
                        try {
                            myIcon = IOUtil.readBitmap(path);
                        } catch (calvizo.core.exception.CoreException e) {
                            myIcon = null;
                        } catch (ImageDecodeException e) {
                            myIcon = null;
                        }
                    }
                }
                if(myIcon!=null) {
                    holder.userIcon.getImageView().setImageBitmap(myIcon);
                }
                else {
                    //myIconが取得できなかった場合はユーザーに設定されているURLの画像を取得
                    holder.userIcon.setUri(dto.user.iconFile);
                    holder.userIcon.show();
                }
                holder.userIcon.setVisibility(LinearLayout.VISIBLE);
            }
            else {
                //ログインユーザが所有者じゃない場合はユーザーに設定されているURLの画像を取得して表示
                holder.userIcon.setUri(dto.user.iconFile);
                holder.userIcon.setVisibility(LinearLayout.VISIBLE);
                holder.userIcon.show();
            }
            // Icon and name carry the author object, while root, time and comment carry the
            // comment DTO under R.id.dto, so the shared listener receives different data depending
            // on the view tapped.
            holder.userIcon.setTag(dto.user);
            holder.userIcon.setOnClickListener(mListener);
            // ユーザー名
            holder.userName.setText(dto.user.displayName);
            holder.userName.setTag(dto.user);
            holder.userName.setOnClickListener(mListener);
            // 日付
            String temp = TimeUtil.getCommentTimeText(mContext, dto.created);
            holder.time.setText(temp);
            // タグを持たせてクリックリスナー設定
            holder.time.setTag(R.id.dto,dto);
            holder.time.setOnClickListener(mListener);
            // Mention users are passed with the text so AutoLinkTextView can link them; clear()
            // later empties these lists.
            holder.comment.setLinkText(dto.comment,dto.commentMentionUsers);
            // 画像押下判定の為、クリックリスナーを設定
            holder.comment.setTag(R.id.dto,dto);
            holder.comment.setOnClickListener(mListener);
            // Only an exact USER_LIKE_ON value counts as liked; null or any other value shows the
            // off icon and grey text.
            if(ProjectConfig.USER_LIKE_ON.equals(dto.myLike)) {
                holder.likeButton.setImageResource(R.drawable.common_icon_sns_like_on);
                holder.likeText.setTextColor(mContext.getResources().getColor(R.color.col_45baf2));
            }
            else{
                holder.likeButton.setImageResource(R.drawable.common_icon_sns_like_off);
                holder.likeText.setTextColor(mContext.getResources().getColor(R.color.col_898e95));
            }
            holder.likeButton.setTag(dto);
            holder.likeText.setTag(dto);
            // With zero likes the count row is hidden and its tags are left as they were.
            // Otherwise the comment identifier is tagged on the count views for the listener.
            if(dto.likeCount == 0) {
                holder.likeLayout.setVisibility(LinearLayout.GONE);
                holder.likeCount.setVisibility(TextView.GONE);
            }
            else{
                holder.likeLayout.setVisibility(LinearLayout.VISIBLE);
                holder.likeCount.setVisibility(TextView.VISIBLE);
                holder.likeCount.setText(String.valueOf(dto.likeCount));
                holder.likeLayout.setTag(dto.identifier);
                holder.likeCount.setTag(dto.identifier);
                holder.likeLayout.setOnClickListener(mListener);
                holder.likeCount.setOnClickListener(mListener);
            }
        }
    }
    /**
     * ロード設定.
     * @param holder
     */
    private void setMoreLoadView(MoreLoadViewHolder holder) {
        // Any state other than TYPE_LOADING shows the "more" prompt. TYPE_HIDE does not reach
        // here, because the row is not counted then.
        if(mShowLoadCell==TYPE_LOADING) {
            holder.moreView.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        }
        else{
            holder.moreView.setVisibility(View.VISIBLE);
            holder.loadingView.setVisibility(View.GONE);
        }
    }
    /**
     * 投稿内容表示設定.
     * @param holder
     */
    private void setPictureView(TimeLineViewHolder holder) {
        // Reads the post given at construction, not an item of the backing list, so row 0 does not
        // depend on which comments are loaded.
        ApiResponseSnsTimelinesPostsDto dto = mTimeLineDto;
        // ユーザーアイコン
        holder.userIcon.setUri(dto.user.iconFile);
        holder.userIcon.setVisibility(LinearLayout.VISIBLE);
        holder.userIcon.show();
        // ユーザー名
        holder.userName.setText(dto.user.displayName);
        // 投稿時間の設定
        String temp = TimeUtil.getPostTimeText(this.mContext, dto.created);
        holder.postTime.setText(temp);
        // 投稿ユーザー名のタグにユーザーを設定
        holder.userLink.setTag(dto.user);
        // ユーザーアイコンのタグにユーザーを設定
        holder.userIconView.setTag(dto.user);
        // 投稿タイトル
        holder.text.setLinkText(dto.text,dto.userPositions);
        // 投稿ベースサイズ
        int imageHeight = mTimelinesPhotoWidth;

        if (dto.postWidth != null && dto.postHeight != null
                && dto.postWidth != 0 && dto.postHeight != 0) {
            // Keeps the post's aspect ratio at the photo width. For a 1200 x 800 post at width
            // 1048: 1048 * 800 / 1200 = 698 after truncation. A missing or zero size falls back to
            // a square.
            imageHeight = (int) ((float) mTimelinesPhotoWidth * ((float) dto.postHeight / (float) dto.postWidth));
        }

        // The photo frame is resized on every bind, so a reused row 0 view picks up a changed list
        // width.
        holder.photoLayout.setLayoutParams(new LinearLayout.LayoutParams(mTimelinesPhotoWidth, imageHeight));
        // 画像ツイートの場合の設定
        if (dto.photos != null) {	// 画像URLリストのnullチェック

            String originalSizeImagePath = null;
            // Scanning from the end picks the last entry longer than MIN_URL_LENGTH as the
            // full-size URL; null and shorter entries are passed over.
            for(int i =dto.photos.size()-1;i>=0;i--) {
                if (dto.photos.get(i) != null && dto.photos.get(i).length() > MIN_URL_LENGTH) {
                    originalSizeImagePath = new String(dto.photos.get(i));
                    break;
                }
            }

            // 写真のタグに最大サイズ画像Urlを設定
            holder.photo.setTag(R.id.photo_url, originalSizeImagePath);
            holder.photo.setOnClickListener(mListener);
            // 画像の表示サイズ(LARGE,MEDIUM)を設定
            String lowResolutionImagePath = dto.photos.isEmpty() ? null : dto.photos.get(INDEX_LOW_RESOLUTION_IMAGE);
            // Skips reloading when this low-resolution URL is already recorded as having its large
            // image loaded, so redraws of the same post do not restart the load. Otherwise both
            // loaded markers are reset before the new load.
            if (lowResolutionImagePath != null
                    && lowResolutionImagePath.length() > MIN_URL_LENGTH
                    && !lowResolutionImagePath.equals(holder.photo.getTag(R.id.large_image_already_loaded))) {
                holder.photo.setTag(R.id.medium_image_already_loaded, null);
                holder.photo.setTag(R.id.large_image_already_loaded, null);

                // A second, larger image is only arranged through PhotoLoadListener when it is a
                // different URL. Otherwise the listener is cleared, so one set for an earlier bind
                // cannot fire.
                if (originalSizeImagePath != null
                        && originalSizeImagePath.length() > MIN_URL_LENGTH
                        && !originalSizeImagePath.equals(lowResolutionImagePath)) {
                    holder.photo.setOnLoadListener(new PhotoLoadListener(
                            this,
                            holder,
                            originalSizeImagePath,
                            lowResolutionImagePath));
                } else {
                    holder.photo.setOnLoadListener(null);
                }

                holder.photo.setUri(lowResolutionImagePath);
                holder.photo.show();
            }

        }

        // View数設定
        holder.viewCount.setText(NumberFormatUtil.format(dto.viewCount));
        // いいね状態のTagを設定
        holder.likeButton.setTag(dto);

        // いいね
        if(dto.myLike == null) {
            // Writes the default back into the post DTO, so later checks and click handlers see
            // OFF instead of null.
            dto.myLike = ProjectConfig.USER_LIKE_OFF;
        }
        // The button drawable and the text colour below switch together on the same like state.
        int resId = dto.myLike.equals(ProjectConfig.USER_LIKE_ON) ? R.drawable.sns_tl_like_button_on : R.drawable.sns_tl_like_button_off;

        holder.likeButton.setBackgroundResource(resId);
        int colorResId = dto.myLike.equals(ProjectConfig.USER_LIKE_ON) ? R.drawable.selector_color_45baf2_ffffff : R.drawable.selector_color_898e95_ffffff;
        XmlResourceParser xrp=null;
        // The text colour is a state list parsed from an XML resource. The parser is closed in
        // finally, and a parse failure keeps the previous colour.
        try {
            xrp = mContext.getResources().getXml(colorResId);
            ColorStateList csl = ColorStateList.createFromXml(mContext.getResources(), xrp);
            holder.likeButton.setTextColor(csl);
        } catch (Exception e) {
        }
        finally {
            IOUtil.close(xrp);
        }
        // likeCount may be null. Both null and zero hide the like rows and clear the tag, so the
        // listener gets no DTO from the count.
        if (dto.likeCount != null && dto.likeCount > 0) {
            // いいね数レイアウト
            holder.likeLayout.setVisibility(LinearLayout.VISIBLE);
            // ↑のビューを包み込んでるレイアウト
            holder.likeLayoutSub.setVisibility(LinearLayout.VISIBLE);

            // liked総数
            holder.likeCount.setText(mContext.getString(R.string.sns_comment_timeline_visible_likes_format, dto.likeCount));
            holder.likeCount.setTag(dto);
        } else {
            holder.likeLayout.setVisibility(LinearLayout.GONE);
            // ↑のビューを包み込んでるレイアウト
            holder.likeLayoutSub.setVisibility(LinearLayout.GONE);
            holder.likeCount.setTag(null);
        }
        // コメント
        holder.commentCount.setText(dto.commentsCount.toString());
        holder.commentCount.setTag(dto);

        /* 自分の投稿の場合は表示しない */
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.followLayout.getLayoutParams();
        // The toggle shows only after setFollowFirstState(false), and only for posts by someone
        // other than mMyUesrId. Otherwise it is hidden and the row is fixed at 40 dp instead of
        // wrapping its content.
        if (!mFollowFirstState
                && !(this.mTimeLineDto.user.identifier).equals(mMyUesrId)) {
            holder.followToggle.setVisibility(View.VISIBLE);
            holder.followToggle.setChecked(ProjectConfig.USER_LIKE_ON.equals(dto.user.follow));
            holder.followToggle.setTag(dto.user);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            holder.followToggle.setVisibility(View.GONE);
            layoutParams.height = calvizo.core.http.DisplayUtils.dpToPx(mContext, 40);
        }

        holder.followLayout.setLayoutParams(layoutParams);
    }
    /**
     * ロードセルのビューホルダー 生成
     * @param rootView
     * @return 生成したビューホルダー
     */
    private MoreLoadViewHolder createMoreLoadViewHolder(View rootView) {
        MoreLoadViewHolder ret = new MoreLoadViewHolder();
        ret.moreView = rootView.findViewById(R.id.more_load);
        ret.loadingView = rootView.findViewById(R.id.more_load_loading);
        return ret;
    }

    /**
     * コメントセルのビューホルダー 生成
     * @param rootView
     * @return 生成したビューホルダー
     */
    private CommentViewHolder createCommentViewHolder(View rootView) {
        CommentViewHolder ret = new CommentViewHolder();
        ret.userIcon = (RoundWebImageView)rootView.findViewById(R.id.comment_user_icon);
        ret.userIcon.setDefaultImageId(R.drawable.common_icon_def_user);

        ret.userName = (TextView)rootView.findViewById(R.id.comment_user_name);
        ret.time = (TextView)rootView.findViewById(R.id.comment_time);
        ret.comment = (AutoLinkTextView)rootView.findViewById(R.id.comment_comment);
        // Comment text is tagged 2 while the post text is tagged 0, so the two can be told apart
        // by tag.
        ret.comment.setTag(2);
        ret.comment.setOnClickLinkListener(mLinkClickListener);

        ret.likeButton = (ImageButton)rootView.findViewById(R.id.comment_like);
        // Listeners are attached once when the holder is built; setCommentView only updates the
        // tags they read.
        ret.likeButton.setOnClickListener(this.mListener);
        ret.likeText = (TextView)rootView.findViewById(R.id.comment_text_like);
        ret.likeText.setOnClickListener(this.mListener);
        ret.likeLayout = rootView.findViewById(R.id.comment_like_count_layout);
        ret.likeCount = (TextView)rootView.findViewById(R.id.comment_likeCount);
        ret.root = (RelativeLayout)rootView.findViewById(R.id.comment_cell_rl_root);
        // いいね数のフォント設定
        setFuturaFont(ret.likeCount);

        return ret;

    }
    /**
     * Cached bitmap of the logged-in user's own icon, shared by all comment rows. It is set lazily
     * in setCommentView and recycled in clear().
     */
    private Bitmap myIcon;

    /**
     * 投稿内容表示用ビューのビューホルダを生成.
     * @param rootView
     * @return 生成したビューホルダー
     */
    private TimeLineViewHolder createTimeLineViewHolder(View rootView) {
        TimeLineViewHolder ret = new TimeLineViewHolder();

        // ユーザーアイコン
        ret.userIcon = (RoundWebImageView)rootView.findViewById(R.id.icon);
        ret.userIcon.setDefaultImageId(R.drawable.common_icon_def_user);

        // ユーザー名
        ret.userName = (TextView)rootView.findViewById(R.id.user_name);
        ret.userIconView = (ImageView)rootView.findViewById(R.id.user_icon);
        ret.userIconView.setOnClickListener(mListener);

        // 投稿写真
        ret.photoLayout = (FrameLayout)rootView.findViewById(R.id.photo_layout);
        ret.text = (AutoLinkTextView)rootView.findViewById(R.id.text);
        // Post text is tagged 0, in contrast to the 2 set on comment text.
        ret.text.setTag(0);
        ret.text.setOnClickLinkListener(mLinkClickListener);
        ret.photo = (WebImageView)rootView.findViewById(R.id.photo);

        // いいね!＆コメントボタン
        ret.likeButton = (TextView)rootView.findViewById(R.id.like);
        ret.likeButton.setOnClickListener(mListener);
        ret.commentButton = (TextView)rootView.findViewById(R.id.comment);
        ret.commentButton.setOnClickListener(mListener);

        // いいね数を表示するレイアウト
        ret.likeLayout = rootView.findViewById(R.id.like_count_layout);
        ret.likeLayoutSub = rootView.findViewById(R.id.like_count_layout_sub);
        ret.likeCount = (TextView)rootView.findViewById(R.id.like_count);
        ret.likeCount.setOnClickListener(mListener);
        ret.commentCount = (TextView)rootView.findViewById(R.id.comment_comment_count);

        // View数・ユーザーリンク
        ret.viewCount = (TextView)rootView.findViewById(R.id.view_count);
        ret.userLink = (TextView)rootView.findViewById(R.id.user_link);
        ret.userLink.setOnClickListener(mListener);

        ret.postTime = (TextView)rootView.findViewById(R.id.post_time);

        // フォローボタン
        ret.followToggle = (ToggleButton)rootView.findViewById(R.id.follow_toggle);
        ret.followToggle.setOnClickListener(mListener);
        ret.followLayout = rootView.findViewById(R.id.follow_layout);

        // コメントボタンと透明セルを非表示
        rootView.findViewById(R.id.transparent2).setVisibility(View.GONE);
        rootView.findViewById(R.id.transparent3).setVisibility(View.GONE);

        // The shared Futura typeface is applied once per holder, not on each bind.
        setFuturaFont(ret.viewCount);
        setFuturaFont(ret.postTime);
        return ret;
    }

    /**
     * ロード用セルの状態設定
     * @param state
     */
    public void setLoadCellState(int state) {
        // Only stores the state. getCount and getItemViewType read it at the next redraw, so
        // callers notify the list themselves to add or remove the load cell.
        mShowLoadCell = state;
    }

    /**
     * アカウント情報更新
     *
     * @param loginUserAccount
     */
    public void updateAccountInfo(ApiResponseSnsAccountsAccountDto loginUserAccount) {
        // Only the post author's follow flag is copied; the redraw lets setPictureView update the
        // toggle from it.
        if (mTimeLineDto != null && mTimeLineDto.user != null) {
            // フォロー状態のみ変更
            mTimeLineDto.user.follow = loginUserAccount.follow;
        }
        notifyDataSetChanged();
    }

    /**
     * フォロー状態初期状態
     * @param state
     */
    public void setFollowFirstState(boolean state) {
        // Takes effect on screen only at the next redraw of row 0.
        mFollowFirstState = state;
    }
}

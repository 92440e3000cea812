/*
 * Turns a list of official-user entries into list rows, with an extra header row at position 0
 * that holds a swipeable, self-rotating image carousel. The constructor reads cached header JSON
 * into mOfficialHeaderInfo and sets up the image loader after parsing. getViewExec inflates either
 * the header or a user row; the header path builds the flipper through initHeaderView and starts
 * mSwitchRunnable. Both touch flicks and the runnable call showHeaderNext/showHeaderPrev, and they
 * share mAnimeFlg and mLastAnime so an automatic switch waits for the running animation to end and
 * for a quiet gap. onDestroy stops the runnable and releases loaded bitmaps, and clearData empties
 * nested post lists before clearing the items.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.constants.ApiConstants;
import jp.co.solnevan.mtl.cameran.android.dto.OfficialHeaderImageDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.JsonCacheManager;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import calvizo.core.exception.R2SystemException;

/**
 * <p>
 * 公式タブのタイムライン用Adapter
 * </p>
 */
public class SnsOfficialPostAdapter extends SnsCommonArrayAdapter implements View.OnTouchListener {

    public static final String TAG = SnsOfficialPostAdapter.class.getSimpleName();

    /** フリックの感度 単位:dp */
    private static final int FLICK_SIZE_DP = 20;

    /**
     * View type ids returned by getItemViewType; HEADER is also compared against the position,
     * which is what pins the header to row 0.
     */
    private class ItemViewType {
        public static final int HEADER = 0;
        public static final int OFFICIAL = 1;
    }

    /**
     * EVENT_DELAY is the polling tick of mSwitchRunnable, not the switch period; EVENT_FIRST_DELAY
     * is both the delay before the first tick and the minimum gap since the last animation ended.
     */
    private final int EVENT_DELAY = 1000;
    private final int EVENT_FIRST_DELAY = 3000;
    private final int HEADER_IMAGE_SWITCH_TIME = 3000;
    /**
     * Aspect ratio of the bundled default header; for a window 1080 px wide the height is
     * 1080*172/640 = 290 after integer division.
     */
    private final int ORIGINAL_IMAGE_WIDTH = 640;
    private final int ORIGINAL_IMAGE_HEIGHT = 172;

    private LayoutInflater mInflate = null;

    private Context mContext;

    private View.OnClickListener mListener;

    /** ヘッダー画像の読み込みに利用するイメージローダー */
    private ImageLoader imageLoader;

    /** ヘッダーイメージに関する情報.JSONから抽出したものを格納 */
    private OfficialHeaderImageDto mOfficialHeaderInfo;

    /** ヘッダーイメージのフリック操作に利用する判定用Size */
    private float mFlickSize;

    /** タッチ開始時のX座標 */
    private float mDownPointX;

    /**
     * Set once a drag has triggered a switch, so one gesture changes at most one image;
     * ACTION_DOWN resets it.
     */
    private boolean mFlicked;

    /** 画像切り替えアニメーション中か否かの判定 */
    private boolean mAnimeFlg;

    /**
     * Flipper of the most recently inflated header row, shared by the touch handler, the runnable
     * and the image-load callbacks.
     */
    private ViewFlipper mViewFlipper;

    /**
     * Loaded in initHeaderView; only the two in-animations get mAnimeListener, so mAnimeFlg
     * follows the incoming image's animation.
     */
    private Animation inFromRightAnimation;
    private Animation outToLeftAnimation;
    private Animation inFromLeftAnimation;
    private Animation outToRightAnimation;

    /** 自分のID */
    private String mMyId;

    /**
     * Created on the constructing thread; mSwitchRunnable is posted to it and removed from it in
     * onDestroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Number of header loads that have failed so far; each failure removes one flipper child, so
     * later tag indexes are shifted down by this count.
     */
    private int loadFailCnt = 0;

    /**
     * Time in ms at which the last in-animation ended; it starts at 0, so the first tick passes
     * the gap check.
     */
    private long mLastAnime;

    public SnsOfficialPostAdapter(Context context, int textViewResourceId, boolean isOnDemandFetch,
            View.OnClickListener listener) throws R2SystemException {

        // The base class receives the listener and flags; the header row is added on top of its
        // items by this class.
        super(context, textViewResourceId, listener, true, isOnDemandFetch);

        mInflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mListener = listener;
        mMyId = UserInfoManager.getInstance(context).getSignupId();
        // Flick threshold converted to pixels; at density 2.0 a drag must cover 40 px.
        mFlickSize = CameranApp.dipToPxFloat(mContext, FLICK_SIZE_DP);

        // When no cached JSON exists, mOfficialHeaderInfo stays null and initHeaderView shows the
        // bundled default image instead of downloading.
        String headerJsonStr =
                JsonCacheManager.loadCacheJsonData(context, 8);

        if (headerJsonStr != null) {

            try {
                mOfficialHeaderInfo =
                        new Gson().fromJson(headerJsonStr, OfficialHeaderImageDto.class);
                // Reached only after fromJson returns, so a JsonSyntaxException leaves imageLoader
                // unset; initHeaderView uses it only when mOfficialHeaderInfo is non-null.
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
            } catch (JsonSyntaxException e) {
                mOfficialHeaderInfo = null;
            }
        }

    }

    @Override
    public int getCount() {
        // One extra row for the header, so data item i appears at list position i + 1.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == ItemViewType.HEADER) {
            return ItemViewType.HEADER;
        }

        return ItemViewType.OFFICIAL;
    }

    @Override
    protected View getViewExec(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        Object holder = null;

        // A new row stores its holder under R.id.official_cell_type, which the recycled branch
        // below reads back.
        if (view == null) {

            if (getItemViewType(position) == ItemViewType.HEADER) {
                view = mInflate.inflate(R.layout.sns_official_header_row, null);
                ViewHeaderHolder headerHolder = new ViewHeaderHolder();
                // Reassigns mViewFlipper and the four animations each time a header view is
                // inflated.
                initHeaderView(view);
                headerHolder.flipper =
                        (ViewFlipper)view.findViewById(R.id.official_header_viewflipper);
                view.setTag(R.id.official_cell_type, headerHolder);
                holder = headerHolder;
                // The first automatic switch comes 3 s later; from then on the runnable reposts
                // itself every second until onDestroy removes it.
                mHandler.postDelayed(mSwitchRunnable, EVENT_FIRST_DELAY);
            } else {

                view = mInflate.inflate(R.layout.sns_official_row_for_first, null);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.iconView =
                        (RoundWebImageView)view.findViewById(R.id.user_status_icon_imageview);
                viewHolder.userNameView =
                        (TextView)view.findViewById(R.id.sns_official_row_username_textview);
                viewHolder.userProfileView =
                        (TextView)view.findViewById(R.id.sns_official_row_profile_textview);
                viewHolder.followStateView =
                        (ToggleButton)view.findViewById(R.id.user_status_follow_state_view);
                viewHolder.followStateView.setOnClickListener(mListener);
                viewHolder.baseLayout =
                        (RelativeLayout)view.findViewById(R.id.sns_official_base_layout);
                view.setTag(R.id.official_cell_type, viewHolder);
                holder = viewHolder;
            }

        } else {
            holder = view.getTag(R.id.official_cell_type);
        }

        if (holder != null) {

            if (holder instanceof ViewHolder) {
                // Subtracts the header row: list position 3 maps to data item 2.
                setOfficialUserView((ViewHolder)holder, position - 1);

            } else if (holder instanceof ViewHeaderHolder) {
                Logger.d("ViewHeaderHolder", "ViewHeaderHolder");
                ViewHeaderHolder viewHolder = (ViewHeaderHolder)holder;
                // A recycled header only has its flipper made visible; its images are not rebuilt.
                viewHolder.flipper.setVisibility(View.VISIBLE);

            }

        }

        return view;
    }

    /**
     * Raising the flag at start blocks flicks and automatic switches until the incoming animation
     * ends.
     */
    private Animation.AnimationListener mAnimeListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            mAnimeFlg = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            mAnimeFlg = false;
            // This timestamp feeds the 3 s gap check in mSwitchRunnable, so a manual flick also
            // postpones the next automatic switch.
            mLastAnime = System.currentTimeMillis();
        }
    };

    /**
     * ヘッダーイメージの初期化を行う
     * 
     * @param headerRootView
     */
    private void initHeaderView(View headerRootView) {

        inFromRightAnimation =
                AnimationUtils
                        .loadAnimation(mContext, R.anim.view_flipper_right_in);
        inFromLeftAnimation =
                AnimationUtils
                        .loadAnimation(mContext, R.anim.view_flipper_left_in);
        outToRightAnimation =
                AnimationUtils.loadAnimation(mContext,
                        R.anim.view_flipper_right_out);
        outToLeftAnimation =
                AnimationUtils.loadAnimation(mContext,
                        R.anim.view_flipper_left_out);

        inFromRightAnimation.setAnimationListener(mAnimeListener);
        inFromLeftAnimation.setAnimationListener(mAnimeListener);

        mViewFlipper =
                (ViewFlipper)headerRootView.findViewById(R.id.official_header_viewflipper);
        mViewFlipper.setOnTouchListener(this);

        if (mOfficialHeaderInfo != null) {
            int w = CameranApp.WINDOW_WIDTH;
            // Height follows the aspect ratio in the header JSON, so size.width must be nonzero;
            // at a width of 1080 and a size of 640x320 it gives 540.
            int h = (CameranApp.WINDOW_WIDTH * mOfficialHeaderInfo.size.height)
                    / mOfficialHeaderInfo.size.width;
            // A failed load shows the bundled header drawable, and downloaded images are cached on
            // disk.
            DisplayImageOptions options =
                    new DisplayImageOptions.Builder()
                            .showImageOnFail(R.drawable.img_official_head).resetViewBeforeLoading(true)
                            .cacheOnDisk(true)
                            .build();
            // Keeps every created ImageView so onDestroy can detach their bitmaps.
            mImageViewList = new ArrayList<ImageView>();

            int cnt = 0;
            // For each URL a ProgressBar goes into the flipper as a placeholder, at the same index
            // as the ImageView's tag; the ImageView itself joins only when its load completes.
            for (String url : mOfficialHeaderInfo.pictures) {
                ImageView iv = new ImageView(mContext);
                ProgressBar pb = new ProgressBar(mContext);
                mImageViewList.add(iv);

                iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));

                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // The tag is the picture's index in the JSON list, and both load callbacks use it
                // as the flipper index.
                iv.setTag(cnt++);
                mViewFlipper.addView(pb);

                imageLoader.displayImage(url, iv, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        if (view != null) {
                            // Earlier failures removed children before this one, hence the shift;
                            // with three pictures where 0 fails first, a later failure of 2
                            // removes index 2 - 1 = 1.
                            int pos = (Integer)view.getTag();

                            try {
                                mViewFlipper.removeViewAt(pos - loadFailCnt);
                            } catch (NullPointerException e) {
                                Logger.exception(e);
                            }

                            loadFailCnt++;

                            // すべてダウンロードに失敗したらデフォルトのヘッダーイメージを表示する。
                            if (mViewFlipper.getChildCount() == 0) {
                                // When every download failed, the flipper is empty, so the default
                                // image is added, sized with the 640x172 ratio.
                                int w = CameranApp.WINDOW_WIDTH;
                                int h = (CameranApp.WINDOW_WIDTH * ORIGINAL_IMAGE_HEIGHT)
                                        / ORIGINAL_IMAGE_WIDTH;

                                ImageView iv = new ImageView(mContext);
                                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                                iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                                iv.setImageResource(R.drawable.img_official_head);
                                mViewFlipper.addView(iv);
                            }
                        }

                        // Only maps the failure type to a log message; it does not affect the
                        // flipper.
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            default:
                                message = "Unknown error";
                                break;
                        }

                        Logger.d("SnsOfficialPostAdapter", message);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Same shift as in onLoadingFailed; if picture 0 failed earlier, picture 1
                        // completes at index 0.
                        int pos = (Integer)view.getTag() - loadFailCnt;

                        try {
                            // The tag index is shifted by loadFailCnt, as in onLoadingFailed. The
                            // ProgressBar at that index is replaced by the loaded ImageView.
                            mViewFlipper.removeViewAt(pos);
                        } catch (NullPointerException e) {
                            Logger.exception(e);
                        }

                        // Inserts at the placeholder's old index while it is still in range,
                        // otherwise appends, which keeps the images in JSON order.
                        if (mViewFlipper.getChildCount() > pos) {
                            mViewFlipper.addView(view, pos);
                        } else {
                            mViewFlipper.addView(view);
                        }
                        // Re-selecting the displayed index makes the flipper show the new image in
                        // place of the removed placeholder.
                        if (mViewFlipper.getDisplayedChild() == pos) {
                            mViewFlipper.setDisplayedChild(pos);
                        }

                        // Created lazily on the first success; onDestroy recycles every bitmap
                        // added here.
                        if (mBitmapList == null) {
                            mBitmapList = new ArrayList<Bitmap>();
                        }
                        mBitmapList.add(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }

        } else {

            // Without header info a single bundled image is shown at the 640x172 ratio, and
            // showHeaderNext/Prev do nothing.
            int w = CameranApp.WINDOW_WIDTH;
            int h = (CameranApp.WINDOW_WIDTH * ORIGINAL_IMAGE_HEIGHT) / ORIGINAL_IMAGE_WIDTH;

            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new ViewGroup.LayoutParams(w, h));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(R.drawable.img_official_head);
            mViewFlipper.addView(iv);
        }
    }

    private List<ImageView> mImageViewList;
    private List<Bitmap> mBitmapList;

    /**
     * 公式ユーザー用Viewを設定する
     * 
     * @param holder
     * @param position
     */
    private void setOfficialUserView(ViewHolder holder, int position) {

        // The position has already had the header subtracted, so it indexes the base class's items
        // directly.
        ApiResponseSnsOfficialPostsPostDto post =
                (ApiResponseSnsOfficialPostsPostDto)getItem(position);

        // The post and its index travel with the toggle so mListener can tell which row's follow
        // button was pressed.
        holder.followStateView.setTag(R.id.official_user_data, post);
        holder.followStateView.setTag(R.id.list_number, position);

        // Clicking the row body hands mListener the user object through this tag.
        holder.baseLayout.setTag(R.id.official_user_data, post.user);
        holder.baseLayout.setOnClickListener(mListener);

        // アイコン画像キャッシュ設定
        holder.iconView.setTag(post.user);
        holder.iconView.setUri(post.user.iconFile);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.iconView.show();

        // ユーザ名のセット
        holder.userNameView.setText(post.user.displayName);
        holder.userNameView.setTag(post.user);
        // プロフ文のセット
        holder.userProfileView.setText(post.user.description);

        // ログインユーザと投稿ユーザが同じだったら、followStateはセットしない
        if (post.user.identifier.equals(mMyId)) {
            // INVISIBLE rather than GONE keeps the row layout the same width as for other users.
            holder.followStateView.setVisibility(View.INVISIBLE);
        } else {

            holder.followStateView.setVisibility(View.VISIBLE);
            // ユーザごとの取得
            boolean isFollow = ApiConstants.Value.STATE_TRUE.equals(post.user.follow);

            if (isFollow) {
                holder.followStateView.setChecked(true);
            } else {
                holder.followStateView.setChecked(false);
            }
        }
    }

    /**
     * 次のヘッダー画像を表示する
     */
    public void showHeaderNext() {
        // Skipped when there is no header info, when exactly one picture is listed, or before any
        // header row has been inflated.
        if (mOfficialHeaderInfo != null && mOfficialHeaderInfo.pictures.size() != 1) {
            if (mViewFlipper != null) {
                mViewFlipper.setInAnimation(inFromRightAnimation);
                mViewFlipper.setOutAnimation(outToLeftAnimation);
                // showNext wraps from the last child back to the first.
                mViewFlipper.showNext();
            }
        }
    }

    /**
     * 一つ前のヘッダー画像を表示する
     */
    public void showHeaderPrev() {
        if (mOfficialHeaderInfo != null && mOfficialHeaderInfo.pictures.size() != 1) {
            if (mViewFlipper != null) {
                mViewFlipper.setInAnimation(inFromLeftAnimation);
                mViewFlipper.setOutAnimation(outToRightAnimation);
                mViewFlipper.showPrevious();
            }
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only DOWN and MOVE are handled; DOWN records the start point and MOVE decides the flick
        // direction.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {

                // A leftward drag, where the start x is greater than the current x, shows the next
                // image and a rightward drag the previous; nothing happens while an animation is
                // running.
                float diff = Math.abs(mDownPointX - event.getX());
                if (diff >= mFlickSize && mFlicked == false && mAnimeFlg == false) {

                    if (mDownPointX > event.getX()) {
                        showHeaderNext();
                    } else if (mDownPointX < event.getX()) {
                        showHeaderPrev();
                    }

                    // Blocks further switches until the next ACTION_DOWN, even if the finger keeps
                    // moving.
                    mFlicked = true;

                }

            }
                break;

            case MotionEvent.ACTION_DOWN: {
                mDownPointX = event.getX();
                mFlicked = false;
            }
                break;

            default:
                break;
        }

        // Consumes every event, so the flipper receives the whole gesture, including MOVE events.
        return true;
    }

    static class ViewHolder {
        private RoundWebImageView iconView;
        private TextView userNameView;
        private TextView userProfileView;
        private RelativeLayout baseLayout;
        private ToggleButton followStateView;
    }

    static class ViewHeaderHolder {
        private ViewFlipper flipper;
    }

    /**
     * Must be called when the owner goes away; it stops the repeating switch, then detaches
     * bitmaps from the views before recycling them so no view draws a recycled bitmap.
     */
    public void onDestroy() {

        if (mHandler != null) {
            mHandler.removeCallbacks(mSwitchRunnable);
        }

        if (mImageViewList != null) {
            for (ImageView iv : mImageViewList) {
                iv.setImageBitmap(null);
            }
        }
        if (mBitmapList != null) {
            for (Bitmap bm : mBitmapList) {
                bm.recycle();
            }
        }
    }

    /*
     * 保持しているデータをクリアする
     */
    public void clearData() {
        // Uses the base class's count, which excludes the header row, so i runs over data items
        // only.
        for (int i = 0; i < super.getCount(); i++) {
            ApiResponseSnsOfficialPostsPostDto data =
                    (ApiResponseSnsOfficialPostsPostDto)getItem(i);

            if (data.posts != null) {
                for (ApiResponseSnsTimelinesPostsDto postdata : data.posts) {
                    if (postdata.mentionUsers != null) {
                        postdata.mentionUsers.clear();
                        postdata.mentionUsers = null;
                    }
                    if (postdata.photos != null) {
                        postdata.photos.clear();
                        postdata.photos = null;
                    }
                    if (postdata.userPositions != null) {
                        postdata.userPositions.clear();
                        postdata.userPositions = null;
                    }
                }
                data.posts.clear();
                data.posts = null;
            }
        }

        // Items are cleared after their nested lists have been emptied and dropped.
        clear();
    }

    /**
     * Polls once per second and switches only when no animation is running and at least 3 s have
     * passed since the last one ended; if an animation ends at 10.0 s, the ticks at 11 and 12 skip
     * and the first tick at or after 13 switches.
     */
    private Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // 前回切り替えた時間から３秒以上経過したらスイッチする。
            if (!mAnimeFlg && ((System.currentTimeMillis() - mLastAnime) >= EVENT_FIRST_DELAY)) {
                showHeaderNext();
            }
            // Reposts unconditionally, so the loop continues until onDestroy removes the callback.
            mHandler.postDelayed(mSwitchRunnable, EVENT_DELAY);
        }
    };

}

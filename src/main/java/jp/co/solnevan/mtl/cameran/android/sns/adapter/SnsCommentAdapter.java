/*
 * Shows one timeline post and its comments in a ListView. Position 0 is the post row, position 1
 * is an optional load-more row, and the remaining rows are comments taken from the underlying
 * items in reverse order. displayMode sets the layout: mode 2 drops the load-more row, mode 1
 * shows its spinner, and any other value shows its text. inflateView inflates one of three layouts
 * by view type, caches a holder under the comment_cell_type tag, then dispatches to a bind method
 * by holder class. Tappable widgets report to the single click listener, with the related post,
 * user or comment placed in their tags.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lb.auto_fit_textview.AutoResizeTextView;

import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentsCommentDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.util.DateUtil;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkListener;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.NumberFormatter;

/**
 * SNS 画面、タイムライン、一覧（コメントこみ）
 *
 */
@SuppressLint("InflateParams")
public class SnsCommentAdapter extends FooterLoadAdapter {

	private Context context;
	// 1: 読み込み中表示、2: 「もっと見る」行なし
	private int displayMode = 0;
	private LayoutInflater inflater = null;
	private int headerCount = 0;

	/**
	 * The one post bound into row 0 whatever the list contents; when null, the post widgets are
	 * hidden.
	 */
	private ApiResponseSnsTimelinesPostsDto post;
	private DisplayImageOptions iconOptions;
	private DisplayImageOptions postImageOptions;
	private Bitmap headerBitmap;

	private View.OnClickListener clickListener;
	private AutoLinkListener linkClickListener;

	public SnsCommentAdapter(Context context, int rowViewResourceId, boolean hasExtraFooter, ApiResponseSnsTimelinesPostsDto post,
			View.OnClickListener listener, AutoLinkListener linkClickListener) {
		// hasFooter is false, so the base class inflates no footer and its progress and refresh
		// views stay null; the in-list load-more row is built here instead.
		super(context, rowViewResourceId, listener, false, hasExtraFooter);

		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.post = post;
		this.clickListener = listener;
		this.linkClickListener = linkClickListener;

		// Post photos use plain options and icons use rounded ones; both are built once and shared
		// by every row.
		this.postImageOptions = ImageDisplayHelper.createOptions(false);
		this.iconOptions = ImageDisplayHelper.createRoundedOptions();
	}

	@Override
	protected View inflateView(int position, View convertView, ViewGroup parent) {
		Object holder = null;
		// A new view is built only when the list has none to recycle; because getItemViewType
		// separates the three layouts, a recycled view always matches the type at this position.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
	            // ヘッダー
	            convertView = inflater.inflate(R.layout.sns_timelines_posts_row, null);

	            holder = createPostHolder(convertView);
			} else if (getItemViewType(position) == 1) {
	            // もっと見る行
	            convertView = inflater.inflate(R.layout.sns_comment_load_row, null);

	            holder = createLoadHolder(convertView);
			} else {
				// コメント
	            convertView = inflater.inflate(R.layout.sns_comment_row, null);

	            holder = createCommentHolder(convertView);
			}

            // Stored under a resource-id key, so plain setTag calls elsewhere on the root view do
            // not overwrite the holder.
            convertView.setTag(R.id.comment_cell_type, holder);
		} else {
			holder = convertView.getTag(R.id.comment_cell_type);
		}

        if (holder != null) {
        	if (holder instanceof CommentPostViewHolder) {
        		bindPostRow((CommentPostViewHolder) holder);
        	} else if (holder instanceof CommentViewHolder) {
        		// Comments start after the post row and, except in mode 2, the load-more row.
        		// Example: in mode 0, list position 5 becomes comment index 3, which
        		// bindCommentRow then mirrors.
        		int offset = (displayMode != 2) ? 2 : 1;
        		bindCommentRow((CommentViewHolder) holder, position - offset);
        	} else if (holder instanceof LoadRowViewHolder) {
        		bindLoadRow((LoadRowViewHolder) holder);
        	}
        }

		return convertView;
	}

	/**
	 * 表示モード切替
	 */
	public void setDisplayMode(int displayMode) {
		// Only stores the mode; the new row layout appears the next time the list asks for its
		// count and views, because nothing is notified here.
		this.displayMode = displayMode;
	}

	/**
	 * Equal values are ignored; a different value triggers notifyDataSetChanged so the list
	 * redraws.
	 */
	public void setHeaderCount(int headerCount) {
		if (headerCount != this.headerCount) {
			this.headerCount = headerCount;
			notifyDataSetChanged();
		}
	}

	/**
	 * Also reached through reset() in the base class, which then zeroes lastLoadedCount. The loop
	 * uses super.getCount, because this class's getCount adds the post and load rows, which would
	 * push past the real items.
	 */
	@Override
	public void clear() {
		// コメントのメンションユーザーをクリア
		for (int i = 0; i < super.getCount(); i++) {
			Object obj = getItem(i);
			if (obj instanceof ApiResponseSnsCommentsCommentDto) {
				ApiResponseSnsCommentsCommentDto comment = (ApiResponseSnsCommentsCommentDto) obj;
				if (comment.commentMentionUsers != null) {
					comment.commentMentionUsers.clear();
					comment.commentMentionUsers = null;
				}
			}
		}

		super.clear();

		// Nulling after recycle means a second clear does not recycle the same bitmap twice.
		if (headerBitmap != null) {
			headerBitmap.recycle();
			headerBitmap = null;
		}
	}

	@Override
	public int getCount() {
		// Adds the post row plus, except in mode 2, the load-more row. Example: 5 comments give 7
		// rows in mode 0 or 1 and 6 in mode 2; with no comments, the post row still shows.
		return (displayMode != 2) ? super.getCount() + 2 : super.getCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for position 0, 1 for position 1 when the mode is not 2, and 2 for everything
		// else. Example: in mode 2, position 1 is a comment of type 2.
		if (position == 0) {
			return 0;
		} else if (displayMode == 2 || position != 1) {
			return 2;
		}

		return 1;
	}

	@Override
	public int getViewTypeCount() {
		// Must count all three values returned by getItemViewType, or recycling could hand back a
		// view of the wrong layout.
		return 3;
	}

	/**
	 * Post and comment rows are therefore not selectable as list items; their widgets take taps
	 * through clickListener instead.
	 */
	@Override
	public boolean isEnabled(int position) {
		// もっと見るだけ
		return getItemViewType(position) == 1;
	}

	/**
	 * Finds every widget once and attaches the listeners that never change. The comment text gets
	 * the plain tag 2 while the post text gets 0; the keyed comment_data tag added later in
	 * bindCommentRow leaves this plain tag in place.
	 */
	private CommentViewHolder createCommentHolder(View itemView) {
		CommentViewHolder holder = new CommentViewHolder();
        holder.iconView = (ImageView) itemView.findViewById(R.id.sns_comment_row_icon_imageview);
        holder.nameView = (TextView) itemView.findViewById(R.id.sns_comment_row_name_textview);
        holder.timeView = (TextView) itemView.findViewById(R.id.sns_comment_row_time_textview);
        holder.commentView = (AutoLinkTextView) itemView.findViewById(R.id.sns_comment_row_comment_textview);
        holder.commentView.setTag(Integer.valueOf(2));
        holder.commentView.setOnClickLinkListener(linkClickListener);
        holder.likeButton = (ImageButton) itemView.findViewById(R.id.sns_comment_like_btn);
        holder.likeButton.setOnClickListener(clickListener);
        holder.likeLabel = (TextView) itemView.findViewById(R.id.sns_comment_like_txt);
        holder.likeLabel.setOnClickListener(clickListener);

        holder.likeCountIcon = itemView.findViewById(R.id.sns_comment_like_count_imageview);
        holder.likeCountView = (TextView) itemView.findViewById(R.id.sns_comment_likecount_txt);
        holder.baseLayout = (RelativeLayout) itemView.findViewById(R.id.sns_comment_base_layout);

        // フォント適用
        applyTypeface(holder.likeCountView);

        return holder;
	}

	private CommentPostViewHolder createPostHolder(View itemView) {
		// Most listeners are attached here once; the photo view's listener is set later in
		// bindPostRow, and only when the post has a photo.
		CommentPostViewHolder holder = new CommentPostViewHolder();
        holder.headerIcon = (ImageView) itemView.findViewById(R.id.sns_timelines_posts_row_header_icon_imageview);
        holder.headerIcon.setOnClickListener(clickListener);
        holder.headerName = (TextView) itemView.findViewById(R.id.sns_timelines_posts_row_header_displayname_textview);
        holder.headerName.setOnClickListener(clickListener);
        holder.otherButton = (ImageView) itemView.findViewById(R.id.sns_timelines_posts_row_other_imageview);
        holder.otherButton.setOnClickListener(clickListener);
        holder.postTextView = (AutoLinkTextView) itemView.findViewById(R.id.sns_timelines_posts_row_text_textview);
        holder.postTextView.setTag(Integer.valueOf(0));
        holder.postTextView.setOnClickLinkListener(linkClickListener);
        holder.photoFrame = (FrameLayout) itemView.findViewById(R.id.sns_timelines_posts_row_photo_frameLayout);
        holder.photoView = (ImageView) itemView.findViewById(R.id.sns_timelines_posts_row_photo_imageview);
        holder.likeTextView = (TextView) itemView.findViewById(R.id.sns_timelines_posts_row_like_textview);
        holder.likeTextView.setOnClickListener(clickListener);
        holder.commentsCountView = (AutoResizeTextView) itemView.findViewById(R.id.sns_timelines_posts_row_comments_textview);
        holder.commentsCountView.setOnClickListener(clickListener);
        holder.likeCountView = (TextView) itemView.findViewById(R.id.sns_timelines_posts_row_like_count_textview);
        holder.likeCountView.setOnClickListener(clickListener);
        holder.viewCountView = (TextView) itemView.findViewById(R.id.sns_timelines_posts_row_view_textview_count);
        holder.timestampView = (TextView) itemView.findViewById(R.id.sns_timelines_posts_row_header_timestamp_textview);

        // 線はなし
        itemView.findViewById(R.id.sns_timelines_posts_row_divider).setVisibility(View.GONE);

        // フォント適用
        applyTypeface((TextView) itemView.findViewById(R.id.sns_timelines_posts_row_view_textview_tail));
        applyTypeface(holder.viewCountView);
        applyTypeface(holder.timestampView);

        return holder;
	}

	private void bindPostRow(CommentPostViewHolder holder) {
        if (post == null) {
            hidePostViews(holder);
        } else {
        	// The local copy shadows the field, so the rest of the block reads one post reference.
        	ApiResponseSnsTimelinesPostsDto post = this.post;
        	ImageLoader.getInstance().displayImage(post.user.iconFile, holder.headerIcon, iconOptions);
            holder.headerName.setText(post.user.displayName);
            holder.timestampView.setText(DateUtil.formatRelativeTime(context, post.created));
            holder.headerIcon.setTag(post.user);
            holder.headerName.setTag(post.user);

            // 本文
            if (TextUtils.isEmpty(post.text)) {
                holder.postTextView.setVisibility(View.GONE);
            } else {
                holder.postTextView.setVisibility(View.VISIBLE);
                holder.postTextView.setAutoLinkText(post.text, post.userPositions);
            }

            // Reads the first photo when the list has one; otherwise the photo is skipped below.
            String smallUrl = (post.photos != null && !post.photos.isEmpty()) ? post.photos.get(0) : null;

            // The frame is always sized, even without a photo: full screen width, and a height of
            // width times the ratio. Example: width 1080 and ratio 1.25 give 1350, and the int
            // cast drops any fraction.
            double aspectRatio = ImageDisplayHelper.getAspectRatio(post);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
            		(CameranBaseApplication.screenWidth, (int) (aspectRatio * CameranBaseApplication.screenWidth));
            holder.photoFrame.setLayoutParams(params);

            // 写真
            if (smallUrl != null) {
            	// The URL from getLastPhotoUrl is stored under the detail_url key for the click
            	// listener, and is also passed to displayWithFallback together with the first
            	// photo URL.
            	String middleUrl = ImageDisplayHelper.getLastPhotoUrl(post);

		        holder.photoView.setTag(R.id.detail_url, middleUrl);
		        holder.photoView.setOnClickListener(clickListener);

                ImageDisplayHelper.displayWithFallback(
                		smallUrl, null, middleUrl,
                		postImageOptions, holder.photoView);
            }

            // viewCount is unboxed without a null check, unlike likeCount and commentsCount below,
            // so it must be set on the post.
            holder.viewCountView.setText(NumberFormatter.formatNumber(post.viewCount.intValue()));

            holder.likeTextView.setTag(post);

            // A missing flag is written back into the post itself, so the equals calls below and
            // any later bind see flagFalse.
            if (post.myLike == null) {
                post.myLike = SnsConstants.flagFalse;
            }

            int buttonId = (post.myLike.equals(SnsConstants.flagTrue)) ? R.drawable.selector_sns_btn_like_on: R.drawable.selector_sns_btn_like;
            holder.likeTextView.setBackgroundResource(buttonId);

            // The text color comes from a color selector XML parsed into a ColorStateList; any
            // error is swallowed, leaving the previous color, and the parser is closed in finally
            // either way.
            buttonId = (post.myLike.equals(SnsConstants.flagTrue)) ? R.drawable.selector_sns_btn_like_on_text_color: R.drawable.selector_sns_btn_like_text_color;
            XmlResourceParser parser = null;
            try{
                parser = context.getResources().getXml(buttonId);
                ColorStateList stateList = ColorStateList.createFromXml(context.getResources(), parser);
                holder.likeTextView.setTextColor(stateList);
            }catch (Exception e){

            }finally {
            	IoUtil.closeParser(parser);
            }

            // With null or zero likes, the count is made INVISIBLE, which keeps its space in the
            // layout, and its tag is cleared.
            if (post.likeCount != null && post.likeCount.intValue() > 0) {
                holder.likeCountView.setVisibility(View.VISIBLE);
                holder.likeCountView.setText(context.getString(R.string.label_sns_timelines_like_message, post.likeCount));
                holder.likeCountView.setTag(post);
            } else {
                holder.likeCountView.setVisibility(View.INVISIBLE);
                holder.likeCountView.setTag(null);
            }

            holder.commentsCountView.setTag(post.user);

            // Null and zero both print as 0; for example, commentsCount 3 gives "3 " followed by
            // the comment label.
            if (post.commentsCount != null && post.commentsCount.intValue() > 0) {
                holder.commentsCountView.setText(post.commentsCount + " " + context.getString(R.string.label_sns_timelines_comment));
            } else {
                holder.commentsCountView.setText("0 " + context.getString(R.string.label_sns_timelines_comment));
            }

            holder.commentsCountView.setSingleLine();

            holder.otherButton.setTag(post.user);
    	}
	}

	/**
	 * 投稿の表示を非表示
	 */
	private void hidePostViews(CommentPostViewHolder holder) {
		holder.headerIcon.setVisibility(View.GONE);
        holder.headerName.setVisibility(View.GONE);
        holder.timestampView.setVisibility(View.GONE);
        holder.postTextView.setVisibility(View.GONE);
        holder.photoFrame.setVisibility(View.GONE);
        holder.viewCountView.setVisibility(View.GONE);
        holder.likeTextView.setVisibility(View.GONE);
        holder.likeCountView.setVisibility(View.GONE);
        holder.commentsCountView.setVisibility(View.GONE);
        holder.otherButton.setVisibility(View.GONE);
	}

	/**
	 * Receives the comment index after the header rows and mirrors it so the last item shows
	 * first. Example: with 4 items, index 0 reads item 3 and index 3 reads item 0.
	 */
	private void bindCommentRow(CommentViewHolder holder, int position) {
        // コメントは逆順に表示
        int adjustPosition = super.getCount() - position - 1;
        // An index past the item count makes adjustPosition negative, and the row is then not
        // bound at all.
        if (adjustPosition >= 0) {
            ApiResponseSnsCommentsCommentDto comment = (ApiResponseSnsCommentsCommentDto) getItem(adjustPosition);
            if (comment == null) {
                holder.baseLayout.setVisibility(View.GONE);
            } else {
            	// The comment goes under the comment_data key on the base layout, time and text
            	// views, so the listener can read it whichever is tapped; the icon and name carry
            	// the user instead.
            	holder.baseLayout.setTag(R.id.comment_data, comment);
                holder.baseLayout.setOnClickListener(clickListener);
            	ImageLoader.getInstance().displayImage(comment.user.iconFile, holder.iconView, iconOptions);
                holder.iconView.setTag(comment.user);
                holder.iconView.setOnClickListener(clickListener);
                holder.nameView.setText(comment.user.displayName);
            	holder.nameView.setTag(comment.user);
            	holder.nameView.setOnClickListener(clickListener);
                holder.timeView.setText(DateUtil.formatDisplayDate(context, comment.created));
                holder.timeView.setTag(R.id.comment_data, comment);
                holder.timeView.setOnClickListener(clickListener);
                holder.commentView.setAutoLinkText(comment.comment, comment.commentMentionUsers);
            	holder.commentView.setTag(R.id.comment_data, comment);
            	holder.commentView.setOnClickListener(clickListener);

                // equals is called on the constant, so a null myLike counts as not liked.
                if (SnsConstants.flagTrue.equals(comment.myLike)) {
                    holder.likeButton.setImageResource(R.drawable.btn_like03);
                	holder.likeLabel.setTextColor(context.getResources().getColor(R.color.sns_like_on));
                } else {
                    holder.likeButton.setImageResource(R.drawable.btn_like04);
                	holder.likeLabel.setTextColor(context.getResources().getColor(R.color.sns_lightgray));
                }

                holder.likeButton.setTag(comment);
                holder.likeLabel.setTag(comment);

                // With zero likes, the icon and the number are hidden; otherwise both show and
                // carry the comment identifier rather than the whole comment.
                if(comment.likeCount == 0) {
                    holder.likeCountIcon.setVisibility(View.GONE);
                    holder.likeCountView.setVisibility(View.GONE);
                } else {
                    holder.likeCountIcon.setVisibility(View.VISIBLE);
                    holder.likeCountView.setVisibility(View.VISIBLE);
                    holder.likeCountView.setText(String.valueOf(comment.likeCount));
                    holder.likeCountIcon.setTag(comment.identifier);
                    holder.likeCountView.setTag(comment.identifier);
                    holder.likeCountIcon.setOnClickListener(clickListener);
                    holder.likeCountView.setOnClickListener(clickListener);
                }
            }
        }
	}

	/**
	 * もっと見る/読み込み中
	 */
	private void bindLoadRow(LoadRowViewHolder holder) {
	    // Mode 1 shows the spinner; every other mode shows the text.
	    if (displayMode == 1) {
	    	holder.textView.setVisibility(View.GONE);
	    	holder.progressView.setVisibility(View.VISIBLE);
	    } else {
	    	holder.textView.setVisibility(View.VISIBLE);
	    	holder.progressView.setVisibility(View.GONE);
	    }
	}

	private LoadRowViewHolder createLoadHolder(View itemView) {
		LoadRowViewHolder holder = new LoadRowViewHolder();
        holder.textView = itemView.findViewById(R.id.sns_comment_load_row_textview);
        holder.progressView = itemView.findViewById(R.id.sns_comment_loading_progress);

        return holder;
	}

	public int getHeaderCount() {
		return headerCount;
	}
}

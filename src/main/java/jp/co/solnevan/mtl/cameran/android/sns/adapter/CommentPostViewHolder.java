/*
 * Caches the post row's widgets so SnsCommentAdapter looks them up once in createPostHolder and
 * rebinds them on each reuse of the row.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.auto_fit_textview.AutoResizeTextView;

import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;

/**
 * 記事のビュー保持
 *
 */
class CommentPostViewHolder {
    ImageView headerIcon;
    TextView headerName;
    TextView timestampView;
    ImageView otherButton;
    AutoLinkTextView postTextView;
    FrameLayout photoFrame;
    ImageView photoView;
    TextView likeTextView;
    AutoResizeTextView commentsCountView;
    TextView likeCountView;
    TextView viewCountView;
}

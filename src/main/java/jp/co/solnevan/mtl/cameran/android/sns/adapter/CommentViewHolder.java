/*
 * Caches one comment row's widgets; SnsCommentAdapter fills it in createCommentHolder and keeps it
 * as a keyed view tag for recycled rows.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;

class CommentViewHolder {
    ImageView iconView;
    TextView nameView;
    TextView timeView;
    AutoLinkTextView commentView;
    ImageButton likeButton;
    TextView likeLabel;
    View likeCountIcon;
    TextView likeCountView;
    RelativeLayout baseLayout;
}

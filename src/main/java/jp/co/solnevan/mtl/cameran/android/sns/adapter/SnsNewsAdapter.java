/*
 * Builds the rows of a news notification list: each row shows an avatar, a message with marked-up
 * names, a relative time, zero to eight post thumbnails and, in some cases, a follow toggle.
 * inflateView binds one row. It calls buildNotificationText, which picks a string template from
 * the notification's action code and from viewerMode. It then finds the actor, the "others" phrase
 * and the target names in the formatted text with buildLinkPattern, and attaches spans at those
 * offsets. currentUserId is read once at construction and shared by the naming helpers, which swap
 * in the "you" label for the signed-in user. Thumbnail taps come back to onClick, which builds log
 * parameters and forwards them, with a code from toActionCode, to the NotificationActionListener.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsTargetUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.SnsNewsUserDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.FollowButtonHandler;
import jp.co.solnevan.mtl.cameran.android.util.DateUtil;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;

/**
 * The adapter is its own click listener for thumbnails only; avatars use the listener passed in,
 * and follow toggles use followClickListener.
 */
public class SnsNewsAdapter extends FooterLoadAdapter implements View.OnClickListener {

	private final int viewTypeA;
	private Context context;
	/**
	 * Receives thumbnail taps from onClick; when it is null those taps are ignored.
	 */
	NotificationActionListener callback;
	private DisplayImageOptions imageOptions;
	/**
	 * Read once in the constructor, so a later change of signed-in user is not seen by an existing
	 * adapter. Null or empty disables the "you" label in the naming helpers.
	 */
	private String currentUserId;
	FollowButtonHandler host;
	/**
	 * One instance is set on all eight grid images, so every thumbnail gets the same square size
	 * and margins.
	 */
	private LinearLayout.LayoutParams imageLayoutParams;
	private final int viewTypeB;
	private final int viewTypeC;
	/**
	 * Mode 0 always uses the viewer's own templates and shows follow toggles. In mode 1, a
	 * notification whose target is another user uses the follow_news templates, which name the
	 * target, and only mode 1 adds target spans.
	 */
	private int viewerMode;
	/**
	 * The same listener handed to the base class; it is set on avatar icons whose action carries a
	 * user.
	 */
	private View.OnClickListener avatarClickListener;

	private LayoutInflater inflater;

	private View.OnClickListener followClickListener = new FollowClickListener(this);

	public SnsNewsAdapter(Context context, int resourceLayout, boolean isLoopData, int viewMode, View.OnClickListener onClick, NotificationActionListener callback, FollowButtonHandler host) {
		super(context, resourceLayout, onClick, false, isLoopData);
		this.viewTypeA = 0;
		this.viewTypeB = 1;
		this.viewTypeC = 2;
		this.inflater = null;
		this.context = context;
		this.viewerMode = viewMode;
		// The literal is the system service name for the layout inflater, so this is the usual
		// LayoutInflater for the context.
		this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
		this.callback = callback;
		this.avatarClickListener = onClick;
		this.currentUserId = UserInfoManager.getInstance(context).getUniqueId();
		this.host = host;
		int horizontal = DisplayUtils.dpToPx(context, 8);
		int gap = DisplayUtils.dpToPx(context, 1);
		// Fits four squares per grid row: two horizontal paddings and eight one-gap margins (left
		// and right of four images) come off the screen width. For example, with width 1080,
		// horizontal 24 and gap 3, (1080 - 48 - 24) / 4 = 252 px; the integer division drops any
		// remainder.
		int i = (CameranApp.screenWidth - horizontal * 2 - gap * 8) / 4;
		this.imageLayoutParams = new LinearLayout.LayoutParams(i, i);
		this.imageLayoutParams.setMargins(gap, gap, gap, gap);
		// The rounded options are used only for the avatar; thumbnails load with the loader's
		// defaults.
		this.imageOptions = ImageDisplayHelper.createRoundedOptions();
	}

	/**
	 * Maps a notification action to the code passed to onDetailedAction. Actions 10 and 11 share
	 * 5730. Action 14 falls out of the switch to the final return of 2350, and any other value,
	 * including 6 and 9, logs a warning and yields 0.
	 */
	int toActionCode(int action)
	  {
	    switch (action)
	    {
	    default:
	      Logger.warn("Unknown action:" + action);
	      return 0;
	    case 0:
	      return 2360;
	    case 4:
	      return 2370;
	    case 5:
	      return 2380;
	    case 7:
	      return 2390;
	    case 8:
	      return 2400;
	    case 10:
	    case 11:
	      return 5730;
	    case 12:
	      return 2330;
	    case 13:
	      return 2340;
	    case 14:
	    }
	    return 2350;
	  }

	/**
	 * Returns null for actions without a case, and for action 6 when the incentive or its type is
	 * missing. It throws CoreException through getActorName when the actor is absent, which aborts
	 * the row bind. All spans use flag 33 (SPAN_EXCLUSIVE_EXCLUSIVE), so text typed at their edges
	 * is not absorbed.
	 */
	private SpannableString buildNotificationText(ApiResponseSnsNotificationsNotificationDto notification, TextView textview) throws CoreException {
		int index = 0;
		SpannableString result = null;
		String dest;
		switch (notification.action.intValue()) {
		case 0:
		    // Type 0 formats the actor's display name, or the "you" label when the actor is the
		    // signed-in user.
		    String actorName = this.formatUserLabel(notification.user, 0);
		    if (this.viewerMode == 0) {
		    	dest = this.context.getString(R.string.label_news_v3_text00);
		    	dest = String.format(dest, new Object[] { actorName });
		    } else if (this.isTargetSelf(notification)) {
				dest = this.context.getString(R.string.label_news_v3_text00);
				dest = String.format(dest, new Object[] { actorName });
			} else {
				String targetName = this.getTargetUserLabel(notification.targetUser);
				dest = this.context.getString(R.string.label_follow_news_v3_text00);
				dest = String.format(dest, new Object[] { actorName, targetName });
			}
			result = new SpannableString(dest);
			// ActorName
			Pattern pattern = this.buildLinkPattern(this.getActorName(notification));
			Matcher matcher = pattern.matcher(dest);
			if (matcher.find()) {
				result.setSpan(new UserSpan(this, notification, textview), matcher.start(1), matcher.end(1), 33);
				// index keeps the position where the remaining text starts in the full message. A
				// target match at 3..6 in the remainder, after an actor ending at 7, becomes
				// 10..13 in result.
				index += matcher.end(1);
				// Searching for the target only after the actor means that a target name equal to
				// or contained in the actor's name links the second occurrence, not the actor
				// again.
				dest = dest.substring(matcher.end(1), dest.length());
			}
			if ((this.viewerMode == 1) && (notification.targetUser != null)) {
				// Target
				pattern = this.buildLinkPattern(notification.targetUser.displayName);
				matcher = pattern.matcher(dest);
				if (matcher.find()) {
					result.setSpan(new TargetSpan(this, notification, textview), index + matcher.start(1), index + matcher.end(1), 33);
				}
			}
			break;
		case 4:
			// Type 1 formats the Facebook name and type 2 the Twitter name; the display-name label
			// fills the second slot.
			String facebookLabel = this.formatUserLabel(notification.user, 1);
			String actorName4 = this.formatUserLabel(notification.user, 0);
			String text4 = this.context.getString(R.string.label_news_v3_text04);
			text4 = String.format(text4, new Object[] { facebookLabel, actorName4 });
			result = new SpannableString(text4);
			Pattern pattern4 = this.buildLinkPattern(this.getActorName(notification));
			Matcher m4 = pattern4.matcher(text4);
			if (m4.find()) {
				result.setSpan(new UserSpan(this, notification, textview), m4.start(1), m4.end(1), 33);
			}
			break;
		case 5:
			String twitterLabel = this.formatUserLabel(notification.user, 2);
			String actorName5 = this.formatUserLabel(notification.user, 0);
			String text5 = this.context.getString(R.string.label_news_v3_text05);
			text5 = String.format(text5, new Object[] { twitterLabel, actorName5 });
			result = new SpannableString(text5);
			Pattern pattern5 = this.buildLinkPattern(this.getActorName(notification));
			Matcher m5 = pattern5.matcher(text5);
			if (m5.find()) {
				result.setSpan(new UserSpan(this, notification, textview), m5.start(1), m5.end(1), 33);
			}
			break;
		case 6:
			// Unknown incentive types leave typeLabel empty, and identifiers outside 1 to 9 give a
			// null label from getIncentiveLabel. This message gets no spans.
			if ((notification.incentive != null) && (notification.incentive.incentiveType != null)) {
				String typeLabel = "";
				switch (notification.incentive.incentiveType.intValue())
				{
				case 0:
					typeLabel = this.context.getString(R.string.label_incentive_type_filter);
					break;
				case 1:
					typeLabel = this.context.getString(R.string.label_incentive_type_wallpaper);
					break;
				}
				String incentiveLabel = this.getIncentiveLabel(Integer.valueOf(notification.incentive.identifier));
				String text6 = this.context.getString(R.string.label_news_v3_text06);
				text6 = String.format(text6, new Object[] { incentiveLabel, typeLabel });
				result = new SpannableString(text6);
			}
			break;
		case 8:
			String text8 = this.context.getString(R.string.label_news_v3_text08);
			// Formatting with no arguments still resolves escapes such as %% in the resource text.
			text8 = String.format(text8);
			result = new SpannableString(text8);
			// Unlike actions 0, 4, 5 and 7, this branch and the one for 10 and 11 skip the span
			// when the display name is null, so buildLinkPattern is never handed null.
			if (this.getActorName(notification) != null) {
				Pattern pattern8 = this.buildLinkPattern(this.getActorName(notification));
				Matcher m8 = pattern8.matcher(text8);
				if (m8.find()) {
					result.setSpan(new UserSpan(this, notification, textview), m8.start(1), m8.end(1), 33);
				}
			}
			break;
		case 9:
			// celebrityIncentive
			dest = notification.celebrityIncentive.description;
			result = new SpannableString(dest);
			break;
		case 7:
			String actorName7 = this.formatUserLabel(notification.user, 0);
			String text7 = this.context.getString(R.string.label_sns_news_action_invite_address);
			text7 = String.format(text7, new Object[] { actorName7 });
			result = new SpannableString(text7);
			Pattern pattern7 = this.buildLinkPattern(this.getActorName(notification));
			Matcher m7 = pattern7.matcher(text7);
			if (m7.find()) {
				result.setSpan(new UserSpan(this, notification, textview), m7.start(1), m7.end(1), 33);
			}
			break;
		case 10:
		case 11:
		    String actorName10 = this.formatUserLabel(notification.user, 0);
			String text10 = this.context.getString(R.string.label_news_v3_text10);
			text10 = String.format(text10, new Object[] { actorName10 });
			result = new SpannableString(text10);
			if (this.getActorName(notification) != null) {
				Pattern pattern10 = this.buildLinkPattern(this.getActorName(notification));
				Matcher m10 = pattern10.matcher(text10);
				if (m10.find()) {
					result.setSpan(new UserSpan(this, notification, textview), m10.start(1), m10.end(1), 33);
				}
			}
			break;
		case 12:
		    String actorName12 = this.formatUserLabel(notification.user, 0);
			if (this.viewerMode == 0) {
				// The count picks the template: 0 for the actor alone, 1 for "and one other", and
				// more than 1 passes the count as the second argument.
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_news_v3_text01_0);
					dest = String.format(dest, new Object[] { actorName12 });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_news_v3_text01_1);
					dest = String.format(dest, new Object[] { actorName12 });
				} else {
					dest = this.context.getString(R.string.label_news_v3_text01_2);
					dest = String.format(dest, new Object[] {actorName12, notification.otherUsersCount});
				}
			} else if (this.isTargetSelf(notification)) {
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_news_v3_text01_0);
					dest = String.format(dest, new Object[] { actorName12 });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_news_v3_text01_1);
					dest = String.format(dest, new Object[] { actorName12 });
				} else {
					dest = this.context.getString(R.string.label_news_v3_text01_2);
					dest = String.format(dest, new Object[] {actorName12, notification.otherUsersCount});
				}
			} else {
				String targetName = this.getTargetUserLabel(notification.targetUser);
				// The follow-view wording also depends on postsCount. For example, otherUsersCount
				// 3 with postsCount 1 picks text01_2 with (actor, 3, target). Any postsCount above
				// 1 picks text01_3 with the post count and no target name. A postsCount of 0 or
				// below gives an empty message.
				if((notification.otherUsersCount == 0) && (notification.postsCount == 1)){
					dest = this.context.getString(R.string.label_follow_news_v3_text01_0);
					dest = String.format(dest, new Object[] { actorName12, targetName });
				} else if((notification.otherUsersCount == 1) && (notification.postsCount == 1)){
					dest = this.context.getString(R.string.label_follow_news_v3_text01_1);
					dest = String.format(dest, new Object[] { actorName12, targetName });
				} else if((notification.otherUsersCount > 1) && (notification.postsCount == 1)){
					dest = this.context.getString(R.string.label_follow_news_v3_text01_2);
					dest = String.format(dest, new Object[] {actorName12, notification.otherUsersCount, targetName });
				} else if(notification.postsCount > 1) {
					dest = this.context.getString(R.string.label_follow_news_v3_text01_3);
					dest = String.format(dest, new Object[] {actorName12, notification.postsCount });
				} else {
					dest = "";
				}
			}
			result = new SpannableString(dest);
			Pattern pattern12 = this.buildLinkPattern(this.getActorName(notification));
			Matcher m12 = pattern12.matcher(dest);
			// position of the remaining text within the full message
			int offset = 0;
			if (m12.find()) {
				result.setSpan(new UserSpan(this, notification, textview), m12.start(1), m12.end(1), 33);
				offset += m12.end(1);
				dest = dest.substring(m12.end(1), dest.length());
			}
			// The "others" phrase is rebuilt from the same resources with the count and matched
			// literally; if the message lacks that exact phrase, for example with the text01_3
			// wording, no span is added. ActionSpan reads the first target post, so targetPosts
			// must not be empty here.
			if(notification.otherUsersCount > 0){
				Pattern pa12;
				if(notification.otherUsersCount == 1){
					pa12 = this.buildLinkPattern(this.context.getString(R.string.label_follow_news_v3_one_other));
				}else {
					pa12 = this.buildLinkPattern(this.context.getString(R.string.label_follow_news_v3_some_other, new Object[] { notification.otherUsersCount }));
				}
				Matcher m12a = pa12.matcher(dest);
				if (m12a.find()) {
					result.setSpan(new ActionSpan(this, notification, textview, notification.action, notification.targetPosts.get(0).identifier), offset + m12a.start(1), offset + m12a.end(1), 33);
					offset += m12a.end(1);
					dest = dest.substring(m12a.end(1), dest.length());
				}
			}
			// The target is searched only in what follows the actor and the "others" phrase, so an
			// identical name earlier in the sentence is not linked twice.
			if ((this.viewerMode == 1) && (notification.targetUser != null)) {
				// Target
				Pattern targetPattern12 = this.buildLinkPattern(notification.targetUser.displayName);
				Matcher m12target = targetPattern12.matcher(dest);
				if (m12target.find()) {
					result.setSpan(new TargetSpan(this, notification, textview), offset + m12target.start(1), offset + m12target.end(1), 33);
				}
			}
			break;
		case 13:
		    String actorName13 = this.formatUserLabel(notification.user, 0);
			// The same three-way choice as action 12, with the text02 templates; the follow view
			// here ignores postsCount.
			if (this.viewerMode == 0) {
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_news_v3_text02_0);
					dest = String.format(dest, new Object[] { actorName13 });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_news_v3_text02_1);
					dest = String.format(dest, new Object[] { actorName13 });
				} else {
					dest = this.context.getString(R.string.label_news_v3_text02_2);
					dest = String.format(dest, new Object[] {actorName13, notification.otherUsersCount});
				}
			} else if (this.isTargetSelf(notification)) {
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_news_v3_text02_0);
					dest = String.format(dest, new Object[] { actorName13 });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_news_v3_text02_1);
					dest = String.format(dest, new Object[] { actorName13 });
				} else {
					dest = this.context.getString(R.string.label_news_v3_text02_2);
					dest = String.format(dest, new Object[] {actorName13, notification.otherUsersCount});
				}
			} else {
				String targetName = this.getTargetUserLabel(notification.targetUser);
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_follow_news_v3_text02_0);
					dest = String.format(dest, new Object[] { actorName13, targetName });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_follow_news_v3_text02_1);
					dest = String.format(dest, new Object[] { actorName13, targetName });
				} else {
					dest = this.context.getString(R.string.label_follow_news_v3_text02_2);
					dest = String.format(dest, new Object[] {actorName13, notification.otherUsersCount, targetName });
				}
			}
			result = new SpannableString(dest);
			Pattern pattern13 = this.buildLinkPattern(this.getActorName(notification));
			Matcher m13 = pattern13.matcher(dest);
			// offset13 tracks where the trimmed dest begins within result, as offset does for
			// action 12.
			int offset13 = 0;
			if (m13.find()) {
				result.setSpan(new UserSpan(this, notification, textview), m13.start(1), m13.end(1), 33);
				offset13 += m13.end(1);
				dest = dest.substring(m13.end(1), dest.length());
			}
			if(notification.otherUsersCount > 0){
				Pattern pa13;
				if(notification.otherUsersCount == 1){
					pa13 = this.buildLinkPattern(this.context.getString(R.string.label_follow_news_v3_one_other));
				}else {
					pa13 = this.buildLinkPattern(this.context.getString(R.string.label_follow_news_v3_some_other, new Object[] { notification.otherUsersCount }));
				}
				Matcher m13a = pa13.matcher(dest);
				if (m13a.find()) {
					// Action 13 hands ActionSpan the first target post's identifier, like action
					// 12.
					result.setSpan(new ActionSpan(this, notification, textview, notification.action, notification.targetPosts.get(0).identifier), offset13 + m13a.start(1), offset13 + m13a.end(1), 33);
					offset13 += m13a.end(1);
					dest = dest.substring(m13a.end(1), dest.length());
				}
			}
			if ((this.viewerMode == 1) && (notification.targetUser != null)) {
				// Target
				Pattern targetPattern13 = this.buildLinkPattern(notification.targetUser.displayName);
				Matcher m13target = targetPattern13.matcher(dest);
				if (m13target.find()) {
					result.setSpan(new TargetSpan(this, notification, textview), offset13 + m13target.start(1), offset13 + m13target.end(1), 33);
				}
			}
			break;
		case 14:
		    String actorName14 = this.formatUserLabel(notification.user, 0);
			// The same structure as action 13, with the text03 templates.
			if (this.viewerMode == 0) {
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_news_v3_text03_0);
					dest = String.format(dest, new Object[] { actorName14 });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_news_v3_text03_1);
					dest = String.format(dest, new Object[] { actorName14 });
				} else {
					dest = this.context.getString(R.string.label_news_v3_text03_2);
					dest = String.format(dest, new Object[] {actorName14, notification.otherUsersCount});
				}
			} else if (this.isTargetSelf(notification)) {
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_news_v3_text03_0);
					dest = String.format(dest, new Object[] { actorName14 });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_news_v3_text03_1);
					dest = String.format(dest, new Object[] { actorName14 });
				} else {
					dest = this.context.getString(R.string.label_news_v3_text03_2);
					dest = String.format(dest, new Object[] {actorName14, notification.otherUsersCount});
				}
			} else {
				String targetName = this.getTargetUserLabel(notification.targetUser);
				if(notification.otherUsersCount == 0){
					dest = this.context.getString(R.string.label_follow_news_v3_text03_0);
					dest = String.format(dest, new Object[] { actorName14, targetName });
				} else if (notification.otherUsersCount == 1) {
					dest = this.context.getString(R.string.label_follow_news_v3_text03_1);
					dest = String.format(dest, new Object[] { actorName14, targetName });
				} else {
					dest = this.context.getString(R.string.label_follow_news_v3_text03_2);
					dest = String.format(dest, new Object[] {actorName14, notification.otherUsersCount, targetName });
				}
			}

			result = new SpannableString(dest);
			Pattern pattern14 = this.buildLinkPattern(this.getActorName(notification));
			Matcher m14 = pattern14.matcher(dest);
			int offset14 = 0;
			if (m14.find()) {
				result.setSpan(new UserSpan(this, notification, textview), m14.start(1), m14.end(1), 33);
				offset14 += m14.end(1);
				dest = dest.substring(m14.end(1), dest.length());
			}
			if(notification.otherUsersCount > 0){
				Pattern pa14;
				if(notification.otherUsersCount == 1){
					pa14 = this.buildLinkPattern(this.context.getString(R.string.label_follow_news_v3_one_other));
				}else {
					pa14 = this.buildLinkPattern(this.context.getString(R.string.label_follow_news_v3_some_other, new Object[] { notification.otherUsersCount }));
				}
				Matcher m14a = pa14.matcher(dest);
				if (m14a.find()) {
					// Unlike actions 12 and 13, this span gets the first target post's comment
					// identifier instead of its post identifier.
					result.setSpan(new ActionSpan(this, notification, textview, notification.action, notification.targetPosts.get(0).commentIdentifier), offset14 + m14a.start(1), offset14 + m14a.end(1), 33);
					offset14 += m14a.end(1);
					dest = dest.substring(m14a.end(1), dest.length());
				}
			}
			if ((this.viewerMode == 1) && (notification.targetUser != null)) {
				// Target
				Pattern targetPattern14 = this.buildLinkPattern(notification.targetUser.displayName);
				Matcher m14target = targetPattern14.matcher(dest);
				if (m14target.find()) {
					result.setSpan(new TargetSpan(this, notification, textview), offset14 + m14target.start(1), offset14 + m14target.end(1), 33);
				}
			}
			break;
		default:
			break;
		}

		// LinkMovementMethod is what routes taps in the text to clickable spans. It is set on
		// every bind, even when result is null.
		textview.setMovementMethod(LinkMovementMethod.getInstance());

		return result;
	}

	/**
	 * Binds one thumbnail from the post at index. A null notification marks an unused slot: it is
	 * made INVISIBLE, so the grid keeps its spacing, and its tag and listener are cleared so a
	 * recycled view cannot report a stale post.
	 */
	private ImageView bindIconImage(ImageView imageview, ApiResponseSnsNotificationsNotificationDto notification, int index) {
		if (notification == null) {
			imageview.setVisibility(View.INVISIBLE);
			imageview.setTag(null);
			imageview.setOnClickListener(null);
		} else {
			imageview.setVisibility(View.VISIBLE);
			NotificationEntry tag = new NotificationEntry(this, notification, notification.targetPosts.get(index), notification.action);
			// position holds the action code, not a list position; onClick switches on it and
			// passes it to toActionCode and buildTapParams.
			tag.position = notification.action;
			ImageLoader.getInstance().displayImage(notification.targetPosts.get(index).targetFile, imageview);
			imageview.setTag(tag);
			imageview.setOnClickListener(this);
		}
		return imageview;
	}

	/**
	 * Shown only for actions 0, 4, 5 and 7, in mode 0, and when followStateOnRoad is false. When
	 * that condition fails, the break is skipped and the case falls through to default, which
	 * hides the toggle. The notification is stored as the tag for followClickListener.
	 */
	private ToggleButton bindFollowButton(ToggleButton button, ApiResponseSnsNotificationsNotificationDto notification) {
		switch (notification.action.intValue()) {
		case 0:
		case 4:
		case 5:
		case 7:
			if ((this.viewerMode == 0) && !notification.user.followStateOnRoad) {
				button.setVisibility(View.VISIBLE);
				button.setTag(notification);
				button.setChecked(notification.user.follow);
				button.setOnClickListener(this.followClickListener);
				break;
			}
		default:
			button.setVisibility(View.GONE);
			button.setOnClickListener(null);
			break;
		}
		return button;
	}

	/**
	 * Maps identifiers 1 to 9 to incentive labels; any other identifier returns null.
	 */
	private String getIncentiveLabel(Integer identifier) {
		String label = null;
		switch (identifier.intValue()) {
		case 1:
			label = this.context.getString(R.string.label_sns_news_incentive_like);
			break;
		case 2:
			label = this.context.getString(R.string.label_sns_news_incentive_share);
			break;
		case 3:
			label = this.context.getString(R.string.label_sns_news_incentive_create_account);
			break;
		case 4:
			label = this.context.getString(R.string.label_sns_news_incentive_invite_facebook);
			break;
		case 5:
			label = this.context.getString(R.string.label_sns_news_incentive_invite_twitter);
			break;
		case 6:
			label = this.context.getString(R.string.label_sns_news_incentive_invite_address);
			break;
		case 7:
			label = this.context.getString(R.string.label_sns_news_incentive_invite_friend);
			break;
		case 8:
			label = this.context.getString(R.string.label_sns_news_incentive_follow);
			break;
		case 9:
			label = this.context.getString(R.string.label_sns_news_incentive_comment);
			break;
		}
		return label;
	}

	/**
	 * Returns null with no target. Otherwise it wraps the target's name, or the "you" label, in
	 * the targetuser_1 template, so an empty current id yields that template around an empty
	 * string.
	 */
	private String getTargetUserLabel(SnsNewsTargetUserDto targetUser) {
		String v = null;
		if (targetUser == null) {
			v = null;
		} else {
			v = this.getTargetUserName(targetUser);
			v = String.format(this.context.getString(R.string.label_sns_news_targetuser_1), new Object[] { v });
		}
		return v;
	}

	/**
	 * Type 0 uses the display name, 1 the Facebook name and 2 the Twitter name. A null user or any
	 * other type returns null, which String.format renders as the text "null" in callers.
	 */
	private String formatUserLabel(SnsNewsUserDto userDto, int type) {
	    String label = null;
	    if (userDto != null) {
	    	if (type == 0) {
	    		label = getUserNameOrYou(userDto, 0);
	    		label = String.format(this.context.getString(R.string.label_sns_news_targetuser_1), new Object[] { label });
	    	} else if (type == 1) {
	    		label = getUserNameOrYou(userDto, 1);
	    		label = String.format(this.context.getString(R.string.label_sns_news_targetuser_1), new Object[] { label });
	    	} else if (type == 2) {
				label = getUserNameOrYou(userDto, 2);
				label = String.format(this.context.getString(R.string.label_sns_news_targetuser_1), new Object[] { label });
			}
	    }
	    return label;
	  }

	/**
	 * Chooses log keys per action: per-action keys for 0, 4, 5 and 7, reply keys for 10 and 11,
	 * and generic tap_type and photo_id keys for everything else. LinkedHashMap keeps the tap type
	 * ahead of the identifier when the map is iterated.
	 */
	LinkedHashMap<LogParam, String> buildTapParams(int position, String tapType, String identifier) {
		LinkedHashMap<LogParam,String> params = new LinkedHashMap<LogParam,String>();
		switch (position) {
		case 0:
			params.put(LogParam.news_o4_tap_type, tapType);
			params.put(LogParam.news_o4_user_id, identifier);
			break;
		case 4:
			params.put(LogParam.news_o5_tap_type, tapType);
			params.put(LogParam.news_o5_user_id, identifier);
			break;
		case 5:
			params.put(LogParam.news_o6_tap_type, tapType);
			params.put(LogParam.news_o6_user_id, identifier);
			break;
		case 7:
			params.put(LogParam.news_o7_tap_type, tapType);
			params.put(LogParam.news_o7_user_id, identifier);
			break;
		case 10:
		case 11:
			params.put(LogParam.news_tap_type, tapType);
			params.put(LogParam.news_reply_user_id, identifier);
			break;
		default:
			params.put(LogParam.tap_type, tapType);
			params.put(LogParam.photo_id, identifier);
			break;
		}
		return params;
	}

	// Escapes regex metacharacters in the name and wraps it in a capture group
	private Pattern buildLinkPattern(String name) {
	    // Backslashes are doubled first, so the backslashes added by the loop are not doubled
	    // again. For example, "a.b" becomes "a\.b" and compiles to "(a\.b)". Group 1 is then the
	    // whole literal name, which callers read with start(1) and end(1).
	    String[] specialChars = new String[15];
	    String escaped = name.replace("\\", "\\\\");
	    specialChars[0] = "*";
	    specialChars[1] = "+";
	    specialChars[2] = ".";
	    specialChars[3] = "?";
	    specialChars[4] = "{";
	    specialChars[5] = "}";
	    specialChars[6] = "(";
	    specialChars[7] = ")";
	    specialChars[8] = "[";
	    specialChars[9] = "]";
	    specialChars[10] = "^";
	    specialChars[11] = "$";
	    specialChars[12] = "-";
	    specialChars[13] = "|";
	    specialChars[14] = "/";
	    String[] chars = specialChars;
	    int i = specialChars.length;
	    for (int i2 = 0; i2 < i; i2++) {
	      String special = chars[i2];
	      escaped = escaped.replace(special, "\\" + special);
	    }
	    Pattern pattern = Pattern.compile("(" + escaped + ")");
	    return pattern;
	  }

	/**
	 * When both ids are null, for example no signed-in id and no target user, this returns true
	 * and the plain self templates are used.
	 */
	private boolean isTargetSelf(ApiResponseSnsNotificationsNotificationDto notification) {
		String targetUserId = null;
		if ((notification != null) && (notification.targetUser != null)) {
			targetUserId = notification.targetUser.identifier;
		}
	     return currentUserId == null ? targetUserId == null :
	    	 currentUserId.equals(targetUserId);
	}

	/**
	 * Reaching an action that needs an actor without a user raises CoreException, which propagates
	 * out of buildNotificationText and inflateView.
	 */
	private String getActorName(ApiResponseSnsNotificationsNotificationDto notification) throws CoreException {
		String label = null;
		if (notification == null || notification.user == null) {
			throw new CoreException("user is null");
		} else {
			label = notification.user.displayName;
		}
		return label;
	}

	/**
	 * Returns an empty string when there is no target or no current id. It returns the "you" label
	 * when the ids match, and otherwise the display name in the label_sns_news_mr template.
	 */
	private String getTargetUserName(SnsNewsTargetUserDto targetUser) {
		String v = "";
		if (targetUser == null || TextUtils.isEmpty(currentUserId)) {
			v = "";
		} else if(currentUserId.equals(targetUser.identifier)) {
			v = this.context.getString(R.string.label_sns_news_you);
		} else {
			v = this.context.getString(R.string.label_sns_news_mr);
			v = String.format(v, new Object[] { targetUser.displayName });
		}
		return v;
	}

    /**
     * The "you" label wins over every name type whenever the user is the signed-in user. Types
     * other than 0, 1 and 2, or a null user, return null.
     */
    private String getUserNameOrYou(SnsNewsUserDto userDto, int type){
        String name = null;
        if(userDto != null){
            if(!StringUtils.isEmpty(currentUserId) && currentUserId.equals(userDto.identifier)){
                name = this.context.getString(R.string.label_sns_news_you);
            }else {
                if(type == 0){
                    name = this.context.getString(R.string.label_sns_news_mr);
                    name = String.format(name, new Object[] { userDto.displayName });
                } else if(type == 2){
                    name = this.context.getString(R.string.label_sns_news_mr);
                    name = String.format(name, new Object[] { userDto.twName });
                } else if(type == 1){
                    name = this.context.getString(R.string.label_sns_news_mr);
                    name = String.format(name, new Object[] { userDto.fbName });
                }
            }
        }
        return name;
    }

	/**
	 * Row binding uses a view holder stored in the row's tag, so findViewById runs only when a row
	 * is first inflated. The row is inflated with no parent, which is why the lint warning is
	 * suppressed.
	 */
	@Override
	@SuppressLint("InflateParams")
	protected View inflateView(int index, View convertView, ViewGroup parent) throws CoreException {
		View view = null;
		NotificationViewHolder holder = null;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.sns_news_row, null);

			holder = new NotificationViewHolder();
			holder.iconImageView = (ImageView)view.findViewById(R.id.sns_news_row_icon_imageview);
			holder.messageTextView = (TextView)view.findViewById(R.id.sns_news_row_textview);
			holder.timeTextView = (TextView)view.findViewById(R.id.sns_news_row_time_textview);
			applyTypeface(holder.timeTextView);
			holder.followButton = (ToggleButton)view.findViewById(R.id.user_status_follow_state_view);

			holder.singleImageView = (ImageView)view.findViewById(R.id.sns_news_row_single_imageview);
			holder.firstRowContainer = view.findViewById(R.id.sns_news_row_container1);
			holder.multiImageViews[0] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview1);
			holder.multiImageViews[1] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview2);
			holder.multiImageViews[2] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview3);
			holder.multiImageViews[3] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview4);

			holder.secondRowContainer = view.findViewById(R.id.sns_news_row_container2);
			holder.multiImageViews[4] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview5);
			holder.multiImageViews[5] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview6);
			holder.multiImageViews[6] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview7);
			holder.multiImageViews[7] = (ImageView)view.findViewById(R.id.sns_news_row_multi_imageview8);

			view.setTag(holder);

		} else {
			view = convertView;
			holder = (NotificationViewHolder)view.getTag();
		}

		// Reached only when a recycled view carries no tag; it is returned unbound.
		if (holder == null) {
			view = convertView;
		} else {
			ApiResponseSnsNotificationsNotificationDto notification = (ApiResponseSnsNotificationsNotificationDto)this.getItem(index);
			SpannableString result = this.buildNotificationText(notification, holder.messageTextView);
			String relativeTime = DateUtil.formatRelativeTime(this.context, notification.created);
			holder.messageTextView.setText(result);
			holder.timeTextView.setText(relativeTime);

			String avatarUrl = null;
			// Tag and listener are cleared first because rows are recycled; only actions with a
			// user set them again below.
			holder.iconImageView.setTag(null);
			holder.iconImageView.setOnClickListener(null);
			// Actions with a user load the avatar from user.targetFile and get a tap tag with "1"
			// and the user id twice. Action 6 uses the incentive image and action 9 the celebrity
			// icon, neither clickable. Other actions leave avatarUrl null and hide the icon.
			switch (notification.action.intValue()) {
			case 12:
			case 0:
			case 4:
			case 5:
			case 7:
			case 8:
				avatarUrl = notification.user.targetFile;
				holder.iconImageView.setTag(new NotificationMessage(this,  notification, notification.action.intValue(), "1", notification.user.identifier, notification.user.identifier));
				holder.iconImageView.setOnClickListener(this.avatarClickListener);
				break;
			case 10:
			case 11:
				avatarUrl = notification.user.targetFile;
				holder.iconImageView.setTag(new NotificationMessage(this,  notification, notification.action.intValue(), "1", notification.user.identifier, notification.user.identifier));
				holder.iconImageView.setOnClickListener(this.avatarClickListener);
				break;
			case 13:
			case 14:
				avatarUrl = notification.user.targetFile;
				holder.iconImageView.setTag(new NotificationMessage(this,  notification, notification.action.intValue(), "1", notification.user.identifier, notification.user.identifier));
				holder.iconImageView.setOnClickListener(this.avatarClickListener);
				break;
			case 6:
				avatarUrl = notification.incentive != null ? notification.incentive.targetFile : null;
				break;
			case 9:
				avatarUrl = notification.celebrityIncentive.iconFile;
				break;
			default:
				break;
			}

			if (avatarUrl == null) {
				holder.iconImageView.setTag(null);
				holder.iconImageView.setVisibility(View.GONE);
			} else {
				holder.iconImageView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(avatarUrl, holder.iconImageView, this.imageOptions);
			}

			// Exactly one post shows the single large image. The loop below still binds grid slot
			// 0 in that case, but its row container stays GONE.
			if (notification.targetPosts.size() == 1) {
				this.bindIconImage(holder.singleImageView, notification, 0);
			} else {
				holder.singleImageView.setVisibility(View.GONE);
			}

			// Two to four posts show the first grid row, and five or more also show the second.
			// For example, six posts bind slots 0 to 5 and leave 6 and 7 INVISIBLE. Posts beyond
			// the eighth have no view.
			holder.firstRowContainer.setVisibility(notification.targetPosts.size() > 1 ? View.VISIBLE : View.GONE);
			holder.secondRowContainer.setVisibility(notification.targetPosts.size() > 4 ? View.VISIBLE : View.GONE);

			for (int i = 0; i < holder.multiImageViews.length; i++) {
				this.bindIconImage(holder.multiImageViews[i], i < notification.targetPosts.size() ? notification : null, i);
				if (this.imageLayoutParams != null){
					holder.multiImageViews[i].setLayoutParams(imageLayoutParams);
				}
			}
			// Assigned back although the same button is returned.
			holder.followButton = this.bindFollowButton(holder.followButton, notification);
		}
		return view;
	}

	/**
	 * Only thumbnails register this listener, so the tag is the NotificationEntry set in
	 * bindIconImage. Actions 10 and 11 log reply keys, with the first post's id and, when present,
	 * its comment id, while detail still receives the tapped post. Every other action uses
	 * buildTapParams with tap type "2".
	 */
	@Override
	public void onClick(View v) {
		NotificationEntry entry = (NotificationEntry)v.getTag();

		if (this.callback != null) {
			LinkedHashMap<LogParam, String> params = null;
			switch (entry.position) {
			case 10:
			case 11:
				params = new LinkedHashMap<LogParam, String>();
				params.put(LogParam.news_tap_type, "2");
				params.put(LogParam.news_reply_user_id, entry.notification.user.identifier);
				params.put(LogParam.news_reply_photo_id, entry.notification.targetPosts.get(0).identifier);
				if (!TextUtils.isEmpty(entry.notification.targetPosts.get(0).commentIdentifier)) {
					params.put(LogParam.news_reply_com_id, entry.notification.targetPosts.get(0).commentIdentifier);
				}
				this.callback.onDetailedAction(entry.notification, entry.targetPost.identifier, entry.targetPost.targetFile, toActionCode(entry.position), params);
				break;
			default:
				params = buildTapParams(entry.position, "2", entry.targetPost.identifier);
				this.callback.onDetailedAction(entry.notification, entry.targetPost.identifier, entry.targetPost.targetFile, toActionCode(entry.position), params);
				break;
			}
		}
	}
}

/*
 * A clickable text span in a notification row. When tapped, it sets the TextView's text again and
 * passes the notification, its list position and a stored identifier string to the adapter's
 * callback through onTypedAction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;

class ActionSpan extends ClickableSpan {

    final SnsNewsAdapter owner;

    ApiResponseSnsNotificationsNotificationDto notification;

    TextView textView;

    int position;

    String identifier;

    public ActionSpan(SnsNewsAdapter owner, ApiResponseSnsNotificationsNotificationDto uri, TextView view, int position, String hashtag) {
        super();
        this.owner = owner;
        notification = uri;
        textView = view;
        this.position = position;
        identifier = hashtag;
    }

    @Override
    public void onClick(View v) {
        // The cast needs the TextView to hold spannable text; otherwise the tap throws
        // ClassCastException.
        Spannable s = (Spannable) textView.getText();
        s.setSpan(new BackgroundColorSpan(0xa6a6a6), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);
        // With no callback set, the tap only sets the text again.
        if (owner.callback != null) {
            owner.callback.onTypedAction(notification, position, identifier);
        }
    }
}

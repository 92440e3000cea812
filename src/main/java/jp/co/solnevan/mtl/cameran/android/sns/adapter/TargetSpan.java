/*
 * A clickable text span that reports a tap on a notification's target user to the adapter's
 * callback through onIdentifierAction. It passes targetUser.identifier and the code 4.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;

class TargetSpan extends ClickableSpan {

    final SnsNewsAdapter owner;

    ApiResponseSnsNotificationsNotificationDto notification;

    TextView textView;

    public TargetSpan(SnsNewsAdapter owner, ApiResponseSnsNotificationsNotificationDto uri, TextView view) {
        super();
        this.owner = owner;
        notification = uri;
        textView = view;
    }

    @Override
    public void onClick(View v) {
        // The TextView must hold spannable text for this cast to succeed.
        Spannable s = (Spannable) textView.getText();
        s.setSpan(new BackgroundColorSpan(0xa6a6a6), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);
        // With no callback set the tap does nothing more; when a callback is set,
        // notification.targetUser must be non-null.
        if (owner.callback != null) {
            owner.callback.onIdentifierAction(notification, notification.targetUser.identifier, 4);
        }
    }
}

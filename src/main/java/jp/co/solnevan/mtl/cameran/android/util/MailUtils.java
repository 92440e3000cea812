/*
 * Builds mail intents, including a feedback mail whose body carries app and device details, and
 * offers small address helpers. The feedback path appends the app version, device name and OS
 * version, then, when a context is present, device ID, UUID, server user ID and push registration
 * ID. It hands the text to createMailIntent, which wraps address, subject and body in an
 * ACTION_SENDTO intent.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DeviceInfo;

public class MailUtils {

    /**
     * Returns an intent for feedback mails of this app.
     *
     * @return mail intent
     */
    public static Intent createFeedbackIntent(Context context) {
        return createFeedbackIntentWithBody(context, null);
    }

    public static Intent createFeedbackIntentWithBody(Context context, String body) {

        StringBuilder mailBody = null;
        if (body == null) {
            // The details always follow three newlines placed after any supplied body, so with
            // body "hi" the text begins "hi\n\n\n".
            mailBody = new StringBuilder("\n\n\n");
        } else {
            mailBody = new StringBuilder(body);
            mailBody.append("\n\n\n");
        }

        // ■アプリケーションバージョン
        mailBody.append(CameranApp.appVersion).append("/");

        // ■端末情報
        mailBody.append(DeviceInfo.getDeviceName()).append("/");
        mailBody.append(DeviceInfo.getOsVersion()).append("/");

        // Without a context, only version, device name and OS version are written, each followed
        // by "/". Each ID below is skipped when empty, and a failing UUID or user ID lookup is
        // ignored.
        if (context != null) {

            // ■デバイスID（ FormattedDeviceId ）
            String formattedDeviceId = IconManager.getFormattedDeviceId(context);
            if (!TextUtils.isEmpty(formattedDeviceId)) {
                mailBody.append(formattedDeviceId).append("/");
            }

            UserInfoManager userInfoMagr = UserInfoManager.getInstance(context);

            // ■UUID
            try {
                String uuid = userInfoMagr.getOrCreateUuid();
                if (!TextUtils.isEmpty(uuid)) {
                    mailBody.append(uuid).append("/");
                }
            } catch (Exception e) {
                // UUIDが取得できない場合は飛ばす。
            }

            // ■サーバーから発行されるユーザID
            try {
                String userId = userInfoMagr.getUniqueId();
                if (!TextUtils.isEmpty(userId)) {
                    mailBody.append(userId).append("/");
                }
            } catch (Exception e) {
            }

            // ■ GCM用のレジストレーションID
            final String registrationId = GcmRegistrationHelper.getRegistrationId(context);
            if (!TextUtils.isEmpty(registrationId)) {
                // The registration ID is the only field with no trailing slash, so the body ends
                // in "/" whenever it is missing.
                mailBody.append(registrationId);
            }

        }

        return createMailIntent("info@mail.example", null, mailBody.toString());
    }

    /**
     * Creates a mail intent.
     *
     * @param address
     * @param subject
     * @param body
     * @return
     */
    public static Intent createMailIntent(String address, String subject, String body) {
        Intent mailIntent = new Intent();
        mailIntent.setAction(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a mailto URI addresses apps that handle mailto. A null subject is
        // still put as an extra.
        Uri data = Uri.fromParts("mailto", address, null);
        mailIntent.setData(data);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        return mailIntent;
    }

    /**
     * 全角アットマークを半角アットマークに変換する
     * @param email
     * @return
     */
    public static String normalizeAtSign(String email) {
        // The pattern contains no regex metacharacters, so replaceAll here acts as a plain replace
        // of every full-width at sign.
        return email == null ? null : email.replaceAll("＠", "@");
    }

    public static boolean isValidEmail(String email) {
        return
                email != null
                && email.matches("\\b[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b")
                && !email.matches(".*@\\..*");
    }

}

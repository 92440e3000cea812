/*
 * Builds and launches an ACTION_SENDTO mail Intent, choosing whether recipients, subject and body
 * go into Intent extras, into the mailto: URI, or both. The mode is read once from the
 * r2mail.properties asset, keyed by the lowercased device name with a "default" fallback, and
 * cached in a static field that every R2Mail reads. create must therefore run before send. Callers
 * chain R2Mail setters and then call send, which assembles the URI and extras and starts the
 * activity, through a chooser unless that was turned off.
 */
package calvizo.core.util;

import calvizo.core.http.StringUtils;
import calvizo.core.http.IoUtils;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * メール送信のユーティリティクラスです。
 * <p>
 * 端末ごとに r2mail.properties の設定に応じて、送信内容を Intent の Extra、送信先 URI のどちらに渡すかを切り替えます。
 */
@TargetApi(4)
public class MailUtil {

    /**
     * These are the integer values the properties file holds: 0 enables both the URI and the
     * extras, 1 only the extras, 2 only the URI.
     */
    private static final int MAILER_EXTRA_AND_URI = 0;
    private static final int MAILER_EXTRA = 1;
    private static final int MAILER_URI = 2;
    /**
     * -1 means not yet resolved; the first create call resolves it and later calls reuse it. It is
     * checked and set without a lock, so concurrent first calls may each read the asset.
     */
    private static volatile int sMailerType = -1;

    protected MailUtil() {}

    public static R2Mail create(Activity activity) {
        if (sMailerType == -1) {
            // The property key is the device codename in lowercase, so a device reporting "Foo" is
            // looked up as "foo".
            String model = android.os.Build.DEVICE.toLowerCase(Locale.getDefault());
            InputStream is = null;
            try {
                is = activity.getResources().getAssets().open("r2mail.properties");
                ResourceBundle bundle = new PropertyResourceBundle(is);
                String type = null;
                try {
                    // getString throws when the key is absent; swallowing that leaves type null so
                    // that the "default" key is tried next.
                    type = bundle.getString(model);
                } catch (Exception e) {}
                if (StringUtils.isBlank(type)) {
                    try {
                        type = bundle.getString("default");
                    } catch (Exception e) {}
                }
                // If neither key gives a non-blank value, mode 0 is used, which puts content in
                // both places.
                if (StringUtils.isBlank(type)) {
                    sMailerType = MAILER_EXTRA_AND_URI;
                } else {
                    // A non-numeric value makes parseInt throw, which the generic catch below logs
                    // before falling back to mode 0.
                    sMailerType = Integer.parseInt(type);
                }
            } catch (java.io.FileNotFoundException e) {
                // A missing asset file is an expected case and falls back without logging.
                sMailerType = MAILER_EXTRA_AND_URI;
            } catch (Exception e) {
                Log.w("r2core", e);
                if (sMailerType == -1)
                    sMailerType = MAILER_EXTRA_AND_URI;
            } finally {
                IoUtils.closeQuietly(is);
            }
            Log.i("r2core", "Mailer Type: " + sMailerType + ", Device: " + model);
        }
        return new R2Mail(activity);
    }

    /**
     * Fluent builder in which each setter returns this. The recipient lists are created on first
     * add, so a null list means no recipient of that kind was given.
     */
    public static class R2Mail {
        Activity mActivity;
        String mSubject;
        String mBody;
        String mChooserTitle;
        boolean useChooser = true;
        String mMimeType;
        ArrayList<String> mToList;
        ArrayList<String> mCcList;
        ArrayList<String> mBccList;

        public R2Mail(Activity activity) {
            mActivity = activity;
        }

        public R2Mail body(String body) {
            mBody = body;
            return this;
        }

        public R2Mail type(String type) {
            mMimeType = type;
            return this;
        }

        public R2Mail chooser(boolean use) {
            useChooser = use;
            return this;
        }

        public R2Mail chooserTitle(String title) {
            mChooserTitle = title;
            return this;
        }

        public R2Mail subject(String subject) {
            mSubject = subject;
            return this;
        }

        public R2Mail to(String to) {
            if (mToList == null)
                mToList = new ArrayList<String>();
            // Duplicates are kept, and addresses stay in call order.
            mToList.add(to);
            return this;
        }

        public R2Mail cc(String cc) {
            if (mCcList == null)
                mCcList = new ArrayList<String>();
            mCcList.add(cc);
            return this;
        }

        public R2Mail bcc(String bcc) {
            if (mBccList == null)
                mBccList = new ArrayList<String>();
            mBccList.add(bcc);
            return this;
        }

        /**
         * The extras and the URI are filled independently from the two flags. In mode 0, with to
         * "a@x" and subject "Hi there", the URI becomes "mailto:a@x?subject=Hi%20there" and
         * EXTRA_SUBJECT is set, but EXTRA_EMAIL is not.
         */
        public void send() {
            Intent intent = new Intent(Intent.ACTION_SENDTO);

            StringBuilder uriBuf = new StringBuilder(100);
            uriBuf.append("mailto:");

            boolean toUri = isAppendContentsToUri();
            boolean toExtra = isAppendContentsToExtra();

            if (mToList != null) {
                // Recipients go into extras only when the URI is not used, whereas subject and
                // body go into both when both flags are on.
                if (!toUri && toExtra)
                    intent.putExtra(Intent.EXTRA_EMAIL, mToList.toArray(new String[mToList.size()]));
                if (toUri) {
                    int size = mToList.size();
                    for (int i = 0; i < size; i++) {
                        if (i != 0)
                            uriBuf.append(',');
                        uriBuf.append(mToList.get(i));
                    }
                }
            }

            if (mMimeType != null)
                intent.setType(mMimeType);

            // Records whether a query parameter has already been written, so that later parameters
            // use '&' instead of '?'.
            boolean withParam = false;

            if (mSubject != null) {
                if (toExtra)
                    intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
                if (toUri) {
                    // The first parameter takes '?' and later ones '&'; values are appended
                    // URL-encoded.
                    uriBuf.append(withParam ? '&' : '?');
                    withParam = true;
                    uriBuf.append("subject=").append(Uri.encode(mSubject));
                }
            }

            if (mBody != null) {
                if (toExtra)
                    intent.putExtra(Intent.EXTRA_TEXT, mBody);
                if (toUri) {
                    uriBuf.append(withParam ? '&' : '?');
                    withParam = true;
                    uriBuf.append("body=").append(Uri.encode(mBody));
                }
            }

            if (mCcList != null) {
                if (!toUri && toExtra)
                    intent.putExtra(Intent.EXTRA_CC, mCcList.toArray(new String[mCcList.size()]));
                if (toUri) {
                    int size = mCcList.size();
                    for (int i = 0; i < size; i++) {
                        // Addresses are appended as given, without URL encoding, and joined by
                        // commas. The separator and "cc=" are written only before the first entry,
                        // so cc "b" and "c" after a subject give "&cc=b,c".
                        if (i != 0) {
                            uriBuf.append(',');
                        } else {
                            uriBuf.append(withParam ? '&' : '?');
                            withParam = true;
                            uriBuf.append("cc=");
                        }
                        uriBuf.append(mCcList.get(i));
                    }
                }
            }

            if (mBccList != null) {
                if (!toUri && toExtra)
                    intent.putExtra(Intent.EXTRA_BCC, mBccList.toArray(new String[mBccList.size()]));
                if (toUri) {
                    int size = mBccList.size();
                    for (int i = 0; i < size; i++) {
                        if (i != 0) {
                            uriBuf.append(',');
                        } else {
                            uriBuf.append(withParam ? '&' : '?');
                            withParam = true;
                            uriBuf.append("bcc=");
                        }
                        uriBuf.append(mBccList.get(i));
                    }
                }
            }

            intent.setData(Uri.parse(uriBuf.toString()));

            // A null chooser title is passed through unchanged.
            mActivity.startActivity(useChooser ? Intent.createChooser(intent, mChooserTitle) : intent);
        }

        private boolean isAppendContentsToUri() {
            // True for mode 0 or 2; any other stored value disables URI content.
            return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_URI;
        }

        private boolean isAppendContentsToExtra() {
            return sMailerType == MAILER_EXTRA_AND_URI || sMailerType == MAILER_EXTRA;
        }

    }

}

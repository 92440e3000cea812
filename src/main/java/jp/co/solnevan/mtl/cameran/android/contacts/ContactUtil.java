/*
 * Reads the device contacts provider into lookup maps and phone number lists, and hashes or
 * reformats phone numbers. Each static query method runs one content-resolver query, walks the
 * cursor, closes it, and returns null instead of an empty map when there are no rows. Most maps
 * are keyed by contact lookup key and keep the first row seen per key; getPhoneItemsByHash is
 * keyed by the SHA-256 of the digits-only number instead. The instance methods use the context
 * given to the constructor: getPhoneNumbers runs one phone query per contact, and
 * getPhoneNumbersCsv hashes that list into one comma-joined string.
 */
package jp.co.solnevan.mtl.cameran.android.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.ContactPhoneItemDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;

import calvizo.core.exception.CoreException;
import calvizo.core.http.DigestUtils;

public class ContactUtil {

    private final static String TAG = ContactUtil.class.getSimpleName();

    /**
     * Read only by the instance methods; the static methods take their own context argument.
     */
    private Context context;

    public ContactUtil(final Context context) {
        this.context = context;
    }

    /**
     * 文字列をSHA-256でハッシュする
     *
     * @param in 変換対象文字列
     * @return 変換後文字列
     */
    public static String toSha256(String in) {
        // Stays null when DigestUtils throws CoreException, so callers get null after the error is
        // logged.
        String ret = null;
        try {
            ret = DigestUtils.digest(in, "SHA-256");
        } catch (CoreException ce) {
            Logger.error(TAG, ce.getMessage());
        }
        return ret;
    }

    /**
     * 指定地域の電話番号をE164フォーマットで取得する
     *
     * @param phoneNumber 取得する電話番号
     * @param locale      地域
     * @return E164フォーマットの電話番号
     */
    public static String formatE164(String phoneNumber, Locale locale) {
        // Null when either argument is null or parsing fails. The locale's country code is the
        // default region for numbers without a leading plus; for example "03-1234-5678" with
        // Locale.JAPAN parses as Japanese and formats as "+81312345678".
        String ret = null;
        if (phoneNumber != null && locale != null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                ret = phoneUtil.format(phoneUtil.parse(phoneNumber, locale.getCountry()), PhoneNumberFormat.E164);
            } catch (NumberParseException e) {
                Logger.error(TAG, "formatOutOfCountryCallingNumber displayCountry:%s country:%s %s"
                        , locale.getDisplayCountry(), locale.getCountry(), e.getMessage());
            }
        }
        return ret;
    }

    /**
     * ルックアップキーをキーとした表示名のHashMapを取得する
     *
     * @param context コンテキスト
     * @return ルックアップキーをキーとした表示名のHashMap
     */
    public static HashMap<String, String> getLookupDisplayNames(final Context context) {
        HashMap<String, String> map = null;
        String[] projection = {ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};
        // Ordered by contact _ID; the column indexes 0 and 1 below follow the projection order.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, ContactsContract.Data._ID);
        if (cursor.moveToFirst()) {
            map = new HashMap<String, String>(cursor.getCount());
            do {
                // put overwrites, so if a lookup key appeared twice the later display name would
                // win.
                map.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }

    /**
     * ハッシュをキーとした連絡先の電話番号情報のHashMapを取得する
     *
     * @param context コンテキスト
     * @return 正規化した電話番号のSHA-256ハッシュをキーとした電話番号情報のHashMap
     */
    public static HashMap<String, ContactPhoneItemDto> getPhoneItemsByHash(final Context context) {
        HashMap<String, ContactPhoneItemDto> map = null;
        // The projection order fixes the indexes 0, 1 and 2 read below.
        String[] projection = {CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.LOOKUP_KEY
                , CommonDataKinds.Phone.TYPE};
        Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI
                , projection, null, null, null);
        if (cursor.moveToFirst()) {
            map = new HashMap<String, ContactPhoneItemDto>(cursor.getCount());
            do {
                ContactPhoneItemDto dto = new ContactPhoneItemDto();
                dto.number = cursor.getString(0);
                dto.lookupKey = cursor.getString(1);
                dto.type = cursor.getInt(2);

                // Rows with no number are skipped and never reach the map.
                if (dto.number != null) {
                    // Digits only, then hashed, so "090-1234-5678" and "09012345678" give the same
                    // key, while "+81 90-1234-5678" becomes "819012345678" and gives a different
                    // one.
                    String normalizePhoneNumber = normalizePhoneNumber(dto.number);
                    try {
                        normalizePhoneNumber = DigestUtils.digest(normalizePhoneNumber, "SHA-256");
                    } catch (CoreException e) {
                        e.printStackTrace();
                    }
                    // The first row for a given hash wins, so a number shared by two contacts maps
                    // to whichever row the provider returned first.
                    if (map.get(normalizePhoneNumber) == null) {
                        map.put(normalizePhoneNumber, dto);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }

    /**
     * ハイフンを除いた番号が0始まりの10〜11桁か判定する
     *
     * @param number 電話番号
     * @return 形式が正しければtrue
     */
    public static boolean isValidPhoneNumber(String number) {
        if (StringUtil.isEmpty(number)) {
            return false;
        }
        // Only hyphens are removed, so spaces, parentheses or a leading plus still fail the match
        // below.
        String tmp = number.replaceAll("-", "");
        // A 0 followed by 9 or 10 digits, i.e. 10 or 11 digits in all: "090-1234-5678" becomes
        // "09012345678" and passes, "12345" fails.
        return tmp.matches("^0\\d{9,10}$");
    }

    /**
     * Null stays null; otherwise every non-digit character is dropped, so a string of only symbols
     * becomes empty.
     */
    private static String normalizePhoneNumber(String number) {
        return (number != null) ? PhoneNumberUtil.normalizeDigitsOnly(number) : number;
    }

    /**
     * ルックアップキーをキーとした電話番号のHashMapを取得する
     * 1件目の電話番号のみ取得
     *
     * @param context コンテキスト
     * @return ルックアップキーをキーとした電話番号のHashMap
     */
    public static HashMap<String, String> getPhoneNumberMap(final Context context) {
        HashMap<String, String> map = null;
        String[] projection = {CommonDataKinds.Phone.LOOKUP_KEY, CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE};
        Cursor cursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);

        // 全ての携帯番号を毎回検索する
        if (cursor.moveToFirst()) {
            map = new HashMap<String, String>(cursor.getCount());
            do {
                // Keeps the first number per lookup key in the provider's default order; because
                // the check is for null, a stored null number can still be replaced by a later row
                // with the same key.
                if (map.get(cursor.getString(0)) == null) {
                    String lookupKey = cursor.getString(0);
                    String phoneNumber = cursor.getString(1);
                    map.put(lookupKey, phoneNumber);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }

    /**
     * ルックアップキーをキーとしたメールアドレスのHashMapを取得する
     * 1件目のメールアドレスのみ取得
     *
     * @param context コンテキスト
     * @return ルックアップキーをキーとしたメールアドレスのHashMap
     */
    public static HashMap<String, String> getEmailMap(final Context context) {
        HashMap<String, String> map = null;
        String[] projection = {CommonDataKinds.Email.LOOKUP_KEY, CommonDataKinds.Email.DATA, CommonDataKinds.Email.TYPE};
        Cursor cursor = context.getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);
        if (cursor.moveToFirst()) {
            map = new HashMap<String, String>(cursor.getCount());
            do {
                // Same first-row-wins rule as the phone map, here for the email address column.
                if (map.get(cursor.getString(0)) == null) {
                    map.put(cursor.getString(0), cursor.getString(1));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return map;
    }

    /**
     * 電話帳内の電話番号を取得する
     *
     * @return 電話番号
     */
    public List<String> getPhoneNumbers() {

        // Fetches every contact; the phone numbers are looked up per contact below, so N contacts
        // cost N+1 queries.
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null);
        int num = cursor.getCount();
        List<String> phoneList = new ArrayList<String>(num / 2);
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String lookupKey = cursor.getString(1);
                String name = cursor.getString(2);
                Logger.debug(TAG, "searching... id=%d key=%s name=%s", id, lookupKey, name);

                // Phone rows in the Data table for this contact only, filtered by the phone MIME
                // type and ordered by row id.
                Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                        new String[]{CommonDataKinds.Phone.NUMBER},
                        "mimetype=? AND " + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                        new String[]{CommonDataKinds.Phone.CONTENT_ITEM_TYPE, String.valueOf(id)},
                        ContactsContract.CommonDataKinds.Phone._ID);

                int count = 0;
                if (c.moveToFirst()) {
                    do {
                        String number = normalizePhoneNumber(c.getString(0));

                        // Empty or null numbers are logged as a warning and skipped, but count
                        // still advances so the logged index matches the row position.
                        if (StringUtil.isNotEmpty(number)) {
                            phoneList.add(number);
                            Logger.debug(TAG, "get name=%s number[%d]=%s", name, count, number);

                            count++;
                        } else {
                            Logger.warn(TAG, "get name=%s number[%d]=%s", name, count, number);

                            count++;
                        }

                    } while (c.moveToNext());
                }
                c.close();

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Null, not an empty list, when no contact has a usable number.
        return phoneList.size() == 0 ? null : phoneList;
    }

    /**
     * 電話番号(SHA-256) / CSV で取得
     */
    public String getPhoneNumbersCsv() {
        List<String> numbers = getPhoneNumbers();
        StringBuffer ret = new StringBuffer();
        if (numbers != null && numbers.size() >= 1) {
            // The first hash goes in without a separator and each later one is prefixed with a
            // comma, so three numbers give "h1,h2,h3".
            ret.append(toSha256(numbers.get(0)));

            for (int i = 1; i < numbers.size(); i++) {
                ret.append(",").append(toSha256(numbers.get(i)));
            }
        } else {
            // Null when getPhoneNumbers found nothing.
            return null;
        }
        return ret.toString();
    }

}

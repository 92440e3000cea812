/*
 * Reads the device's contacts provider through a ContentResolver and turns its phone numbers,
 * e-mail addresses and display names into lists, comma-joined SHA-256 hashes, or maps keyed by
 * contact lookup key or by the hash of a digits-only number. The instance methods use the context
 * given to the constructor, while the static ones take a context per call. Each query's cursor is
 * walked from first to last row and closed before returning, and every map or list comes back null
 * rather than empty when nothing is found. Static helpers validate, hash, normalize and
 * E.164-format single numbers.
 */
package jp.co.solnevan.mtl.cameran.android.manager.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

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

/**
 * <StringUtil>
 * Contact-Manager
 * </p>
 * 
 */
public class ContactManager {
	private static final String TAG = ContactManager.class.getSimpleName();
	
	/**
	 * Source of the ContentResolver for the instance methods; it is not null-checked, so a null
	 * context fails at the first query.
	 */
	private Context context;
	
	public ContactManager(Context context) {
		this.context = context;
	}
	
	// ----------------------------------------------------
	// Public Methods
	//-----------------------------------------------------
	
	/**
	 * 全ての電話番号を取得する
	 */
	public List<String> getAllPhoneNumbers() {
		ContentResolver resolver = context.getContentResolver();
		// Lists every contact; each row's id then drives a separate phone query below, so this
		// costs one extra query per contact.
		Cursor cur = resolver
				.query(Contacts.CONTENT_URI,
						new String[] { Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME },
						null,
						null,
						null);
		
		// Half the contact count is only a sizing hint; the list grows past it as needed.
		List<String> list = new ArrayList<String>(cur.getCount()/2);

		if (cur.moveToFirst()) {
			do {
				// データを取得する
				long nId = cur.getLong(0);
				String lookup = cur.getString(1);
				String name = cur.getString(2);
				Logger.debug(TAG, "searching... id=%d key=%s name=%s", nId, lookup, name);;

				// 電話番号を取得する
				ContentResolver resolver2 = context.getContentResolver();
				// Limits Data rows to phone-number rows of this contact id, ordered by row id.
				Cursor cur2 = resolver2.query(
						Data.CONTENT_URI,
						new String[] { Phone.NUMBER },
						CommonDataKinds.Phone.MIMETYPE + "=? AND "
								+ CommonDataKinds.Phone.CONTACT_ID + "=?",
						new String[] {
								CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
								String.valueOf(nId) }, Data._ID);
				// 取得した電話番号を表示する
				int pIdx = 0;
				if (cur2.moveToFirst()) {
					do {
						// Keeps digits only, e.g. "+81 90-1234-5678" becomes "819012345678".
						String phone = sanitizePhoneNumber(cur2.getString(0));
						// A number with no digits left is logged and skipped, but pIdx still
						// advances so the logged index matches the cursor position.
						if(StringUtil.isNotEmpty(phone)) {
							list.add(phone);
							Logger.debug(TAG, "get name=%s number[%d]=%s", name, pIdx, phone);
							
							++pIdx;
						} else {
							Logger.warn(TAG, "get name=%s number[%d]=%s", name, pIdx, phone);
							++pIdx;
						}
					} while (cur2.moveToNext());
				}
				// コンテンツのクローズ
				cur2.close();
			} while (cur.moveToNext());
		}
		// コンテンツのクローズ
		cur.close();
		
		// Callers get null, not an empty list, when no contact has a usable number.
		return (list.size() == 0) ? null : list;
	}
	
	/**
	 * Hashes each number in list order and joins them with commas, e.g. two numbers give "h1,h2";
	 * duplicates are kept and the result is null when there are no numbers.
	 */
	public String getAllPhoneNumbers2Encrypt() {
		List<String> phoneNumbers = getAllPhoneNumbers();
		StringBuffer buffer = new StringBuffer();
		String encryptNumbers = null;
		if(phoneNumbers!=null && phoneNumbers.size()>=1) {
			buffer.append(getSHA256Hash(phoneNumbers.get(0)));
			for(int i=1; i<phoneNumbers.size(); i++){
				buffer.append(",").append(getSHA256Hash(phoneNumbers.get(i)));
			}
			encryptNumbers = buffer.toString();
		}
		return encryptNumbers;
	}

	// ----------------------------------------------------
	// Static Methods
	//-----------------------------------------------------
	
	/**
	 * 全ての電話番号取得(hash化付き)
	 * @param context
	 */
	public static HashMap<String, ContactPhoneItemDto> getPhoneNumberMap(Context context) {
		HashMap<String, ContactPhoneItemDto> mapPhone =  null;

		// 全ての電話番号を取得する
		ContentResolver resolver = context.getContentResolver();
		// One query over all phone rows, with lookup key and type, instead of one query per
		// contact.
		Cursor cur = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.LOOKUP_KEY, Phone.TYPE }, null, null, null);
		
		// フィンガープリント用の電話番号と携帯番号を取得
		if (cur.moveToFirst()) {
			// The map exists only when there is at least one row, so an empty phone table returns
			// null.
			mapPhone = new HashMap<String, ContactPhoneItemDto>(cur.getCount());
			do {
				ContactPhoneItemDto dto = new ContactPhoneItemDto();
				dto.number = cur.getString(0);
				dto.lookupKey = cur.getString(1);
				dto.type = cur.getInt(2);
				
				if (dto.number != null) {
					String fingerPrint = sanitizePhoneNumber(dto.number);
					try {
						fingerPrint = DigestUtils.digest(fingerPrint, "SHA-256");	// SHA-256
					} catch (CoreException e) {
						e.printStackTrace();
					}
					
					// The first row wins for a given fingerprint, so "090-1234-5678" and
					// "09012345678" on two contacts keep only the first one returned.
					if (mapPhone.get(fingerPrint) == null) {
						mapPhone.put(fingerPrint, dto);
					}
				}
				
			} while (cur.moveToNext());
		}
		
		// コンテンツのクローズ
		cur.close();
		
		return mapPhone;
	}
	
	/**
	 * 全ての表示名が登録された連絡先データを取得
	 * @param context
	 */
	public static HashMap<String, String> getDisplayNameMap(Context context) {
		HashMap<String, String> mapDisp = null;
		
		// 全ての表示名データが登録された連絡先のLOOKUP_KEYと表示名の組を取得する
		ContentResolver resolver = context.getContentResolver();
		// Ordered by contact id; put overwrites, so a repeated lookup key keeps the last display
		// name.
		Cursor cur = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME }, null, null, Contacts._ID);
		
		// LOOKUP_KEYと表示名の組を取得
		if (cur.moveToFirst()) {
			mapDisp = new HashMap<String, String>(cur.getCount());
			do {
				String key = cur.getString(0);
				String display = cur.getString(1);
				
				mapDisp.put(key, display); 
					
			} while (cur.moveToNext());
		}
		
		// コンテンツのクローズ
		cur.close();
		
		return mapDisp;
	}

	/**
	 * 全ての電話番号が登録された連絡先データを取得
	 * @param context
	 */
	public static HashMap<String, String> getNumberLookupKeyMap(Context context) {
		HashMap<String, String> mapLookUp = null;
		
		// 全ての電話番号が登録された連絡先のLOOKUP_KEYと番号の組を取得する
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(Phone.CONTENT_URI, new String[] { Phone.LOOKUP_KEY, Phone.NUMBER, Phone.TYPE }, null, null, null);
		
		// LOOKUP_KEYと番号の組を取得
		if (cur.moveToFirst()) {
			mapLookUp = new HashMap<String, String>(cur.getCount());
			do {
				String key = cur.getString(0);
				String number = cur.getString(1);
				
				// Keeps the first number per lookup key; because a stored null also reads as
				// absent, a null first number is replaced by a later one.
				if (mapLookUp.get(key) == null) {
					mapLookUp.put(key, number);
				}
				
			} while (cur.moveToNext());
		}
		
		// コンテンツのクローズ
		cur.close();
		
		return mapLookUp;
	}

	/**
	 * 全てのメールアドレスが登録された連絡先データを取得
	 * @param context
	 */
	public static HashMap<String, String> getMailAddressMap(Context context) {
		HashMap<String, String> mapMail = null;
		
		// 全てのメールアドレスが登録された連絡先のLOOKUP_KEYとアドレスの組を取得する
		ContentResolver resolver = context.getContentResolver();
		Cursor cur = resolver.query(Email.CONTENT_URI, new String[] { Email.LOOKUP_KEY, Email.ADDRESS, Email.TYPE }, null, null, null);
		
		// LOOKUP_KEYとメールアドレスの組を取得
		
		if (cur.moveToFirst()) {
			mapMail = new HashMap<String, String>(cur.getCount());
			do {
				String key = cur.getString(0);
				String address = cur.getString(1);
				
				// Same first-wins rule per lookup key as the number map, applied to addresses.
				if (mapMail.get(key) == null) {
					mapMail.put(key, address);
				}
				
			} while (cur.moveToNext());
		}
		
		// コンテンツのクローズ
		cur.close();
		
		return mapMail;
	}
	
	// ----------------------------------------------------
	// Static Methods
	//-----------------------------------------------------

	public static boolean isValidPhoneNumber(String number)
	{
		if (StringUtil.isEmpty(number)) {
			return false;
		}
		
		// Only hyphens are removed: "090-1234-5678" becomes "09012345678" (0 plus ten digits) and
		// passes, while "090 1234 5678" or "+819012345678" fail the pattern.
		number = number.replaceAll("-", "");
		
		// 0始まりの10〜11桁の番号のみ有効
		return number.matches("^0\\d{9,10}$");
	}
	
	/**
	 * 共通のハッシュ(SHA-256)を生成する
	 * @param value
	 */
	public static String getSHA256Hash(String value) {
		String fingerPrint = null;
		try {
			// On a digest failure the error is logged and null is returned instead of throwing.
			fingerPrint = DigestUtils.digest(value, "SHA-256");	// SHA-256
		} catch (CoreException e) {
			Logger.error(TAG, e.getMessage());
		}
		
		return fingerPrint;
	}

	/**
	 * 電話番号を正規化する
	 * @param src
	 */
	private static String sanitizePhoneNumber(String src) {
		String dst = src;
		
		if (dst != null) {
			// Null input passes through unchanged; otherwise every non-digit, including '+', is
			// dropped.
			dst =	PhoneNumberUtil.normalizeDigitsOnly(src);
		}
		
		return dst;
	}
	
	public static String formatOutOfCountryCallingNumber(String phoneNumber, Locale locale) {
		String formatPhoneNumber = null;
		
		// Either argument null returns null before the library is touched.
		if(phoneNumber==null || locale==null)
			return null;
		
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			// The locale's country is the default region for numbers without '+', e.g.
			// "090-1234-5678" with JP gives "+819012345678".
			formatPhoneNumber = phoneUtil.format(phoneUtil.parse(phoneNumber, locale.getCountry()), PhoneNumberFormat.E164);
		} catch (NumberParseException e) {
			// A parse failure is logged with the locale and leaves the result null.
			Logger.error(TAG, "formatOutOfCountryCallingNumber displayCountry:%s country:%s %s", locale.getDisplayCountry(), locale.getCountry(), e.getMessage());
		}
		
		return formatPhoneNumber;
	}

}

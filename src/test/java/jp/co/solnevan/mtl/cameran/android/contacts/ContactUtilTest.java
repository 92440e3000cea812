/*
 * Checks ContactUtil in two steps: first the validity check and E.164 formatting on plain strings,
 * then the lookups that read the address book through the contacts provider. The second test
 * installs FakeContactsProvider before adding rows or calling any lookup, so every query the util
 * makes is answered from the three contacts added there.
 */
package jp.co.solnevan.mtl.cameran.android.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.dto.ContactPhoneItemDto;

/** Phone numbers of the address book: checked, put in E.164, hashed for the friend search. */
@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {

    @Test
    public void phoneNumbersAreCheckedAndFormatted() {
        // The expected results accept a national number with or without hyphens and reject a
        // leading plus, spaces, a seven-digit number, an empty string and null.
        assertTrue(ContactUtil.isValidPhoneNumber("090-1234-5678"));
        assertTrue(ContactUtil.isValidPhoneNumber("0312345678"));
        assertFalse(ContactUtil.isValidPhoneNumber("+81-90-1234-5678"));
        assertFalse(ContactUtil.isValidPhoneNumber("090 1234 5678"));
        assertFalse(ContactUtil.isValidPhoneNumber("0901234"));
        assertFalse(ContactUtil.isValidPhoneNumber(""));
        assertFalse(ContactUtil.isValidPhoneNumber(null));

        // The locale supplies the region when the number carries none: under Locale.JAPAN
        // "090-1234-5678" drops its leading 0 and gains +81.
        assertEquals("+819012345678", ContactUtil.formatE164("090-1234-5678", Locale.JAPAN));
        assertEquals("+12025550123", ContactUtil.formatE164("(202) 555-0123", Locale.US));
        // An explicit country code wins over the locale, so +81 is kept even under Locale.US.
        assertEquals("+819012345678", ContactUtil.formatE164("+81 90 1234 5678", Locale.US));
        // Text without a usable number and null both give null rather than throwing.
        assertNull(ContactUtil.formatE164("call me", Locale.JAPAN));
        assertNull(ContactUtil.formatE164(null, Locale.JAPAN));
    }

    @Test
    public void addressBookNumbersAreHashedOnTheirDigits() {
        Context context = RuntimeEnvironment.getApplication();
        // install clears rows left by earlier tests and registers the provider, so it must come
        // before add.
        FakeContactsProvider.install();
        FakeContactsProvider.add("k1", "Taro", "090-1111-2222", "taro@example.com");
        // Jiro has the same digits as Taro, written with brackets and spaces, so both rows hash to
        // one key.
        FakeContactsProvider.add("k2", "Jiro", "(090) 1111 2222", null);
        FakeContactsProvider.add("k3", "Hana", "080-3333-4444", null);

        // Keys are toSha256 of the digits alone, e.g. "090-1111-2222" becomes "09011112222" before
        // hashing.
        HashMap<String, ContactPhoneItemDto> byHash = ContactUtil.getPhoneItemsByHash(context);
        // two contacts with one number: the first row is kept
        assertEquals(2, byHash.size());
        ContactPhoneItemDto taro = byHash.get(ContactUtil.toSha256("09011112222"));
        assertEquals("k1", taro.lookupKey);
        // The stored number keeps its original punctuation even though the key uses bare digits.
        assertEquals("090-1111-2222", taro.number);
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, taro.type);
        assertEquals("k3", byHash.get(ContactUtil.toSha256("08033334444")).lookupKey);

        assertEquals("Hana", ContactUtil.getLookupDisplayNames(context).get("k3"));
        assertEquals("(090) 1111 2222", ContactUtil.getPhoneNumberMap(context).get("k2"));
        assertEquals("taro@example.com", ContactUtil.getEmailMap(context).get("k1"));
        // Jiro was added without mail, so the email query returns no row for k2.
        assertNull(ContactUtil.getEmailMap(context).get("k2"));
        // 64 characters is a SHA-256 digest written as hex, two characters per byte.
        assertEquals(64, ContactUtil.toSha256("09011112222").length());
    }
}

/*
 * Serves an in-memory contact list to queries under the contacts authority, building each cursor
 * from the caller's projection. Queries on the phone or data URIs are filtered by contact id when
 * selection args are given, queries on the email URI skip contacts without mail, and any other URI
 * returns every contact. install must run before add because it empties the list.
 */
package jp.co.solnevan.mtl.cameran.android.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The address book for tests: contacts with one phone number and a mail address, under com.android.contacts. */
public class FakeContactsProvider extends ContentProvider {

    /**
     * Static, so rows outlive the provider instances Robolectric creates and stay shared between
     * tests until install clears them.
     */
    private static final List<Map<String, Object>> contacts = new ArrayList<>();

    public static void install() {
        contacts.clear();
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    public static void add(String lookupKey, String name, String number, String mail) {
        Map<String, Object> c = new HashMap<>();
        // Ids are 1-based in add order: the first contact added gets 1.
        c.put(ContactsContract.Contacts._ID, (long) contacts.size() + 1);
        c.put(ContactsContract.Contacts.LOOKUP_KEY, lookupKey);
        c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        c.put(Phone.NUMBER, number);
        c.put(Phone.TYPE, Phone.TYPE_MOBILE);
        // "mail" is a private key that no projection asks for; query maps it onto Email.DATA.
        c.put("mail", mail);
        contacts.add(c);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String path = uri.toString();
        for (Map<String, Object> c : contacts) {
            // Email.CONTENT_URI sits under Data.CONTENT_URI, so an email query also counts as
            // phone here and is filtered by id too when args are given.
            boolean phone = path.startsWith(Phone.CONTENT_URI.toString()) || path.startsWith(ContactsContract.Data.CONTENT_URI.toString());
            // When any args are given, at least two are needed; only args[1] is compared with the
            // id as a string, e.g. "3" keeps only the third contact added.
            if (phone && args != null && !String.valueOf(c.get(ContactsContract.Contacts._ID)).equals(args[1])) {
                continue;
            }
            boolean email = path.startsWith(Email.CONTENT_URI.toString());
            if (email && c.get("mail") == null) {
                continue;
            }
            // A projected column the contact does not hold is filled with null.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // phone number and mail address are both data1
                row[i] = email && Email.DATA.equals(projection[i]) ? c.get("mail") : c.get(projection[i]);
            }
            cursor.addRow(row);
        }
        // With no contacts, the cursor is empty but still has the projection's columns.
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

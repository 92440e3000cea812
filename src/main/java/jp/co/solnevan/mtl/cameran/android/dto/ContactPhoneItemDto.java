package jp.co.solnevan.mtl.cameran.android.dto;

/**
 * One phone number of the device's contacts: the number as stored, the contact's lookup key and
 * the phone type (ContactsContract.CommonDataKinds.Phone.TYPE).
 */
public class ContactPhoneItemDto {

    public String number;
    public String lookupKey;
    /**
     * Holds a Phone.TYPE constant, so compare it with those constants, not bare integers.
     */
    public int type;
}

package jp.co.solnevan.mtl.cameran.android.dto;

/**
 * A phone number of the device's contacts: the number, its type (home, mobile, ...) and the
 * contact's lookup key.
 */
public class ContactPhoneItemDto {

    public String number;
    public String lookupKey;
    public int type;

    public ContactPhoneItemDto() {
    }
}

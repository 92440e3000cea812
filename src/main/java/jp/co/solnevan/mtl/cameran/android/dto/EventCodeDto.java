/*
 * Plain holder for an event code in integer and string form plus two send flags. The single
 * constructor fills all four, and they stay public mutable fields.
 */
package jp.co.solnevan.mtl.cameran.android.dto;

public class EventCodeDto {
    public EventCodeDto(int eventCodeInteger, String eventCode, boolean isSendLeanplum, boolean isSendTagScreen) {
        this.mEventCodeInteger = eventCodeInteger;
        this.mEventCode = eventCode;
        this.mSendLeanplum = isSendLeanplum;
        this.mSendTagScreen = isSendTagScreen;
    }

    /** イベントコード */
    public int mEventCodeInteger;
    public String mEventCode;
    public boolean mSendLeanplum;
    public boolean mSendTagScreen;
}

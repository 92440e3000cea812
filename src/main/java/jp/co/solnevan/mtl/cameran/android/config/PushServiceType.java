package jp.co.solnevan.mtl.cameran.android.config;

public enum PushServiceType {
    /** Google Cloud Messaging */
    GCM
}

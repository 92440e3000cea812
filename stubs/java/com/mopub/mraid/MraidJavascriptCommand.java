// Stand-in for the MoPub SDK (ad service): the MRAID commands an ad's JavaScript sends.
package com.mopub.mraid;

public enum MraidJavascriptCommand {
    CLOSE("close"), EXPAND("expand"), USE_CUSTOM_CLOSE("usecustomclose"), OPEN("open"), RESIZE("resize"),
    SET_ORIENTATION_PROPERTIES("setOrientationProperties"), PLAY_VIDEO("playVideo"), STORE_PICTURE("storePicture"),
    CREATE_CALENDAR_EVENT("createCalendarEvent"), UNSPECIFIED("");

    private final String javascriptString;

    MraidJavascriptCommand(String javascriptString) {
        this.javascriptString = javascriptString;
    }

    String toJavascriptString() {
        return javascriptString;
    }
}

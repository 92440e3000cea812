package jp.co.solnevan.mtl.cameran.android.manager.api;

import org.json.JSONObject;

import jp.co.solnevan.mtl.cameran.android.dto.WallpaperDto;

/**
 * Reads the items that the app keeps as JSON on the device.
 */
public class ApiParser {

    private ApiParser() {
    }

    /**
     * A wallpaper of the kept wallpaper list (the JSON of a {@link WallpaperDto}).
     */
    public static WallpaperDto parceWallpaper(JSONObject json) {
        WallpaperDto dto = new WallpaperDto();
        // A missing key leaves name null rather than an empty string; the other strings work the
        // same way.
        dto.name = json.optString("name", null);
        // A missing or non-numeric newFlg becomes 0.
        dto.newFlg = json.optInt("newFlg");
        dto.imageUrl = json.optString("imageUrl", null);
        dto.imageUrlSmall = json.optString("imageUrlSmall", null);
        return dto;
    }
}

package jp.co.solnevan.mtl.cameran.android.dto;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;

/**
 * A wallpaper of the wallpaper list: its name, whether it is new, and the (encrypted) URLs of the
 * image and of its thumbnail.
 */
public class WallpaperDto {

    public static final int NEW_WALLPAPER = 1;
    public static final int OLD_WALLPAPER = 0;

    public String name;
    /**
     * Only NEW_WALLPAPER (1) and OLD_WALLPAPER (0) are defined; any other value matches neither.
     */
    public int newFlg;
    public String imageUrl;
    public String imageUrlSmall;

    public WallpaperDto() {
    }

    /**
     * The image's URL, decrypted when decrypt is true.
     */
    public String getImageUrl(boolean decrypt) throws CoreException {
        // With decrypt false the stored, still encrypted field comes back; a failed decryption
        // surfaces as CoreException.
        return decrypt ? CipherUtils.decrypt(imageUrl, true) : imageUrl;
    }

    /**
     * The thumbnail's URL, decrypted when decrypt is true.
     */
    public String getImageUrlSmall(boolean decrypt) throws CoreException {
        return decrypt ? CipherUtils.decrypt(imageUrlSmall, true) : imageUrlSmall;
    }
}

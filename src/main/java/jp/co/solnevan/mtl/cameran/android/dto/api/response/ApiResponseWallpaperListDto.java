package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.dto.WallpaperDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * Reply of the wallpaper API: the wallpapers to offer.
 */
public class ApiResponseWallpaperListDto extends ApiResponseDto {

    /**
     * Null until assigned, since the constructor creates no empty list, so check it before
     * iterating.
     */
    public ArrayList<WallpaperDto> wallpaperList;

    public ApiResponseWallpaperListDto() {
    }
}

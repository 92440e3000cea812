package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * RIDDメルマガ配信設定取得APIの Response DTO
 * 
 */
public class ApiResponseRIDDMailMagazineStatusDto extends ApiResponseDto {

    /**
     * 配信フラグ<br>
     * 0：配信希望なし<br>
     * 1：配信希望あり
     */
    public String cameranMmKbn;

}

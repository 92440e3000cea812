/*
 * Receives the filter download-list result: either the parsed list or a bare failure signal.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;

public interface FilterInfoListener {

    /** ダウンロードリストを取得して成功した時に呼ばれる */
    public void onFilterInfo(ApiResponseFilterDLDto dto);
    public void onFilterError();
}

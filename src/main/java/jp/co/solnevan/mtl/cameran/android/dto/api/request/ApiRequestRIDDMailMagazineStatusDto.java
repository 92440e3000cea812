/*
 * Plain request holder carrying only the cameranMmKbn value for a mail magazine status request.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.request;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;

public class ApiRequestRIDDMailMagazineStatusDto extends ApiRequestDto {
	public String cameranMmKbn;
}

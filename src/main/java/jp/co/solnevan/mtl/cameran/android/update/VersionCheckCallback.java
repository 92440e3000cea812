/*
 * Receives the parsed application JSON together with the check type it was requested for; res can
 * be null when neither a fetched nor a stored response exists.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;

public interface VersionCheckCallback {

	public void onVersionChecked(UpdateCheckType checkType, ApiResponseApplicationJsonDto res);
}

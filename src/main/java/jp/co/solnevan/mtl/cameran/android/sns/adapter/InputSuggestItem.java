/*
 * Pairs a list position with its input-suggestion item in two public fields set by the
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInputSuggestDto;

public class InputSuggestItem {
	public int position;
	public ApiResponseInputSuggestDto item;

	public InputSuggestItem(int position, ApiResponseInputSuggestDto dto) {
		this.position = position;
		this.item = dto;
	}
}

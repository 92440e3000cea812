/*
 * Holds a filter response's filter list, resolutions and version, and inserts new filters while
 * renumbering sortNo and dispNo so the numbers follow list positions. getFilterFilterDto returns
 * the first filter whose keyStr matches, or null; the key must be non-null.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.List;

import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

public class ApiResponseFilterDto extends ApiResponseDto {
	public List<ApiResponseFilterFilterDto> filters;
	public List<ApiResponseFilterResolutionDto> resolutions;
	public int version;

	public void addFilter(ApiResponseFilterFilterDto dto) {
		// 特殊フィルタ対応
		if ("mystic".equals(dto.keyStr)) {
			// ミスティックの場合は、常に末尾かつ番号
			boolean isNormalSupported = false;
			// Walking back from the end, every filter up to and including the last "original" is
			// shifted by one; mystic then goes right after that filter's predecessor, or before a
			// shown "gokusaix3" predecessor, taking its numbers. Example: [a0, gokusaix3 1,
			// original2, b3] becomes [a0, mystic1, gokusaix3 2, original3, b4]. With no
			// predecessor to "original", only the shift happens.
			for (int i = filters.size() - 1; i >= 0; i--) {
				ApiResponseFilterFilterDto temp = filters.get(i);
				if (!isNormalSupported) {
					if (temp.isNormal()) {
						isNormalSupported = true;
					}
				} else {
					if (temp.show && "gokusaix3".equals(temp.keyStr)) {
						// ゴクサイx3 の場合
						dto.sortNo = temp.sortNo;
						dto.dispNo = temp.dispNo;
						filters.add(i, dto);
						// 後続フィルタは+1づつずらす
						temp.sortNo++;
						temp.dispNo++;
						break;
					}
					dto.sortNo = temp.sortNo + 1;
					dto.dispNo = temp.dispNo + 1;
					filters.add(i + 1, dto);
					break;
				}
				temp.sortNo++;
				temp.dispNo++;
			}
		} else {
			if (dto.addLeft) {
				// すべてを右に+1ずらす
				for (int i = 0; i < filters.size(); i++) {
					ApiResponseFilterFilterDto temp = filters.get(i);
					temp.sortNo++;
					temp.dispNo++;
				}
				// sortNoを0にして
				dto.sortNo = 0;
				dto.dispNo = 0;
				filters.add(0, dto);
			} else {
				// 最後のIndexからとってきて+1
				ApiResponseFilterFilterDto temp = filters.get(filters.size() - 1);
				dto.sortNo = temp.sortNo + 1;
				dto.dispNo = temp.dispNo + 1;
				filters.add(dto);
			}
		}
	}

	public ApiResponseFilterFilterDto getFilterFilterDto(String keyStr) {
		ApiResponseFilterFilterDto dto = null;
		for (int i = 0; i < this.filters.size(); i++) {
			ApiResponseFilterFilterDto temp = this.filters.get(i);
			if (keyStr.equals(temp.keyStr)) {
				dto = temp;
				break;
			}
		}
		return dto;
	}
}

/*
 * Holds a filter download response (count, resolutions, filters) and edits the filters list in
 * place. Insertion computes a position from each filter's newPosition and keeps sortKey values in
 * step by shifting later entries. The removal and sorting passes walk the list backward. They drop
 * "Romance" entries and entries whose key is missing from the user's show-filter list, and they
 * move filters into caller-supplied lists according to alreadyCalcShowNo. The updateFilterInfo
 * overloads copy sort and show state from FilterSortDto entries matched by keyStr. Every method
 * except hasFilterInfo and updateFilterInfo reads filters without a null check.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import android.content.Context;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.StringUtils;

public class ApiResponseFilterDLDto extends ApiResponseDto {

	/** フィルター数 */
	public int count;

	/** Resolution情報 */
	public List<ApiResponseFilterDLResolutionDto> resolutions;

	/** 各フィルター情報 */
	public List<ApiResponseFilterDLFilterDto> filters;

	public ApiResponseFilterDLDto() {
		super();
	}

	/**
	 * The reading order is superclass, count, resolutions, filters, the same order writeToParcel
	 * uses.
	 */
	public ApiResponseFilterDLDto(Parcel in) {
		super(in);
		count = in.readInt();
		resolutions = in.createTypedArrayList(ApiResponseFilterDLResolutionDto.CREATOR);
		filters = in.createTypedArrayList(ApiResponseFilterDLFilterDto.CREATOR);
	}

	/** フィルターを挿入する場所を取得します。 */
	private int getInsertPosition(ApiResponseFilterDLFilterDto newFilterInfo) {
		int insertPosition = 0;
		switch (newFilterInfo.newPosition) {
		case 1: // 末尾に追加
			insertPosition = filters.size();
			break;
		case 2: // 通常の並びに追加
			insertPosition = getNormalFilterIndex();
			break;
		case 3: // 通常の通常第１の後に追加
			insertPosition = getNormalFilterIndex() + 1;
			break;
		case 4: // 指定の位置へ追加
			insertPosition = newFilterInfo.sortKey;

			// ハナビ対応
			if ("hanabi".equals(newFilterInfo.keyStr)) {
				int size = filters.size();
				for (int i = 0; i < size; i++) {
					if ("hanabi1".equals(filters.get(i).keyStr)) {
						insertPosition = i;
						break;
					}
				}
			}
			break;
		}

		return insertPosition;
	}
	
	/** shoFilterKeysで指定されているフィルターかチェックします。 */
	private boolean hasShowFilterGrant(Context context, String keyStr) {
		UserInfoManager mUserKeeper = UserInfoManager.getInstance(context);
		String shoFilterKeys = mUserKeeper.getShowFilterKeystrs();
		boolean isContain = true;
		if (!StringUtils.isEmpty(shoFilterKeys) && !"/".equals(shoFilterKeys)
				&& shoFilterKeys.indexOf(String.format("/%s/", keyStr)) < 0) {
			// 対象のフィルターが含まれていなかった場合は非表示
			isContain = false;
		}

		return isContain;
	}

	/**
	 * 指定した値からインスタンスを生成します。
	 */
	public static ApiResponseFilterDLDto newInstance(int incentiveIdentifier, String disp, String keyStr, int newFlg,
			int newPosition, int sortKey, int type, int downloadType) {
		// The result has a single-entry filters list. Its count and resolutions are left unset.
		ApiResponseFilterDLDto dto = new ApiResponseFilterDLDto();

		ApiResponseFilterDLFilterDto info = new ApiResponseFilterDLFilterDto();
		info.incentiveIdentifier = incentiveIdentifier;
		info.disp = disp;
		info.keyStr = keyStr;
		info.newFlg = newFlg;
		info.newPosition = newPosition;
		info.sortKey = sortKey;
		info.type = type;
		info.downloadType = downloadType;

		dto.filters = new ArrayList<ApiResponseFilterDLFilterDto>();
		dto.filters.add(info);

		return dto;
	}

	/**
	 * 通常フィルターのリスト指数を取得します。
	 */
	public int getNormalFilterIndex() {
		int size = filters.size();
		int index = 0;
		for (int i = 0; i < size; i++) {
			if (filters.get(i).type == 1) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * 指定したキーを持つフィルターが含まれているかを取得します。
	 */
	public boolean hasFilterInfo(String keyStr) {
		if (filters == null || filters.isEmpty() || keyStr == null) {
			return false;
		}

		for (ApiResponseFilterDLFilterDto elem : filters) {
			if (keyStr.equals(elem.keyStr)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * フィルターを追加します。
	 */
	public void insertFilter(ApiResponseFilterDLFilterDto newFilterInfo) {
		// -1 tells the two-argument overload to derive the position from newPosition.
		insertFilter(newFilterInfo, -1);
	}

	/**
	 * フィルターを追加します。
	 */
	public void insertFilter(ApiResponseFilterDLFilterDto newFilterInfo,
			int position) {

		// Any value other than -1 is used as given. Values at or past the end fall to the append
		// branch.
		if (position == -1) {
			position = getInsertPosition(newFilterInfo);
		}

		// list is empty: add as the first filter
		if (filters.size() == 0) {
			newFilterInfo.sortKey = 0;
			filters.add(newFilterInfo);

			// position is beyond the last filter: append
		} else if (position >= filters.size()) {
			// The new filter's sortKey continues from the last entry: if the last key is 7, the
			// new one gets 8.
			newFilterInfo.sortKey = filters.get(filters.size() - 1).sortKey + 1;
			filters.add(newFilterInfo);

			// position is within the range: insert and shift the following sort keys
		} else {
			// The new entry takes the key of the entry it displaces, and every later key goes up
			// by one. For keys [0,1,2], inserting at 1 gives [0,1(new),2,3].
			newFilterInfo.sortKey = filters.get(position).sortKey;

			filters.add(position, newFilterInfo);
			int size = filters.size();
			for (int i = position + 1; i < size; i++) {
				filters.get(i).sortKey += 1;
			}
		}

	}

	/**
	 * 必要のないフィルターを取り除きます。（完全に）
	 */
	public void removeFilters(Context context, boolean isCalculated, boolean isRemoveShowNoCalc) {
		ApiResponseFilterDLFilterDto filterInfo;
		boolean removeFilter = false;
		// Walking backward keeps the remaining indices valid after a removal.
		for (int i = filters.size() - 1; i >= 0; i--) {
			filterInfo = filters.get(i);
			removeFilter = false;
			if ("Romance".equals(filterInfo.disp)) {
				removeFilter = true;
				
			} else {
				boolean hasShowFilterGrant = hasShowFilterGrant(context, filterInfo.keyStr);
				if (!hasShowFilterGrant) {
					Logger.d("ApiResponseFilterDLDto", "hasShowGrant=%s %s(%s)", hasShowFilterGrant
							, filterInfo.disp, filterInfo.keyStr);
					removeFilter = true;
				} else {
					// When both flags are true, every granted filter is removed, because
					// alreadyCalcShowNo is either true or false.
					if (isCalculated && filterInfo.alreadyCalcShowNo()) {
						removeFilter = true;
					}

					if (isRemoveShowNoCalc && !filterInfo.alreadyCalcShowNo()) {
						removeFilter = true;
					} 
				}
			} 
			if(removeFilter) {
				filters.remove(filterInfo);
			}

		}
	}
	
	/**
	 * フィルターを修復します。
	 */
	public void repairFilter() {
		// ネオンがあってアンニュイが無い場合は、ネオンを複製してアンニュイを追加します。
		int size = filters.size();
		ApiResponseFilterDLFilterDto neon = null;
		// Any "ennui" entry ends the method at once. Otherwise neon ends up holding the last
		// "neon1" entry.
		for (int i = 0; i < size; i++) {
			if ("neon1".equals(filters.get(i).keyStr)) {
				neon = filters.get(i);
			}

			if ("ennui".equals(filters.get(i).keyStr)) {
				return;
			}
		}

		if (neon != null) {
			// The clone's sortKey is used as the list position. The clone is inserted at that
			// index, or appended when the key is at or past the list size.
			ApiResponseFilterDLFilterDto addFilter = neon.clone();
			addFilter.keyStr = "ennui";
			addFilter.disp = "Ennui";
			addFilter.type = 2;
			insertFilter(
					addFilter,
					addFilter.sortKey);
		}

	}

	/**
	 * フィルター情報を整理します。
	 */
	public void sortingFilters(Context context, List<ApiResponseFilterDLFilterDto> bestToneCaches) {
		ApiResponseFilterDLFilterDto filter;
		int size = filters.size();
		// The backward walk removes entries safely. "Romance" and ungranted filters are dropped,
		// and filters without a computed showNo move into bestToneCaches when that list is given.
		for (int i = size - 1; i >= 0; i--) {
			filter = filters.get(i);
			if ("Romance".equals(filter.disp)) {
				filters.remove(filter);

			} else if (!hasShowFilterGrant(context, filter.keyStr)) {
				Logger.d("ApiResponseFilterDLDto", "hasShowGrant=false %s(%s)", filter.disp, filter.keyStr);
				filters.remove(filter);

			} else if (bestToneCaches != null && !filter.alreadyCalcShowNo()) {
				// 取り出しつつ削除をするので
				// for文のインデックスは添え字から降順
				bestToneCaches.add(filter);
				filters.remove(filter);
			}
		}
	}

	/**
	 * フィルター情報を整理します。
	 */
	public void sortingFilters(Context context, List<ApiResponseFilterDLFilterDto> bestToneCaches
			, List<ApiResponseFilterDLFilterDto> bestTone) {
		ApiResponseFilterDLFilterDto filter;
		int size = filters.size();
		for (int i = size - 1; i >= 0; i--) {
			filter = filters.get(i);
			if ("Romance".equals(filter.disp)) {
				filters.remove(filter);

			} else {
				boolean hasShowFilterGrant = hasShowFilterGrant(context, filter.keyStr);
				if (!hasShowFilterGrant) {
					Logger.d("ApiResponseFilterDLDto", "hasShowGrant=%s %s(%s)", hasShowFilterGrant
							, filter.disp, filter.keyStr);
					filters.remove(filter);

				} else {

					// The two conditions exclude each other, so a granted filter goes to at most
					// one list: uncomputed ones to bestTone, computed ones to bestToneCaches.
					if (bestTone != null && !filter.alreadyCalcShowNo()) {
						// 取り出しつつ削除をするので
						// for文のインデックスは添え字から降順
						bestTone.add(filter);
						filters.remove(filter);
					}
					
					if(bestToneCaches != null && filter.alreadyCalcShowNo()) {
						bestToneCaches.add(filter);
						filters.remove(filter);
					}
				}
			}
		}
	}
	
	
	/**
	 * フィルター情報表示状態を更新します。
	 */
	public void updateFilterInfo(List<FilterSortDto> sortingfilters) {

		if (sortingfilters == null || sortingfilters.isEmpty() || filters == null || filters.isEmpty()) {
			return;
		}

		// For each sorting entry, only the first filter whose keyStr matches gets sortNo as both
		// sortKey and showNo, plus switchOn as show. Entries with no match are skipped. Each
		// filter's keyStr must be non-null.
		for (FilterSortDto sorting : sortingfilters) {
			for (ApiResponseFilterDLFilterDto filter : filters) {
				if (filter.keyStr.equals(sorting.keyStr)) {
					filter.sortKey = sorting.sortNo;
					filter.showNo = sorting.sortNo;
					filter.show = sorting.switchOn;
					break;
				}
			}
		}
	}


	/**
	 * フィルター情報表示状態を更新します。
	 */
	public void updateFilterInfo(FilterSortDto sortingfilter) {

		if (sortingfilter == null || filters == null || filters.size() == 0) {
			return;
		}

		// Applies the same matching as the list overload, for a single entry.
		for (int i = 0; i < filters.size(); i++) {
			ApiResponseFilterDLFilterDto filter = filters.get(i);
			if (filter.keyStr.equals(sortingfilter.keyStr)) {
				filter.sortKey = sortingfilter.sortNo;
				filter.showNo = sortingfilter.sortNo;
				filter.show = sortingfilter.switchOn;
				break;
			}
		}

	}
	
	public void updateFilterInfoUrlEncrypt(Context context) {
		// Each filter's URL is replaced by the value from getFilterUrlNoDecrypt. The context
		// parameter is not read.
		for(ApiResponseFilterDLFilterDto filter : filters) {
			filter.setFilterUrl(filter.getFilterUrlNoDecrypt());
		}
		
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(count);
		out.writeTypedList(resolutions);
		out.writeTypedList(filters);
	}

}

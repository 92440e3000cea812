/*
 * One filter entry of a filter response, holding its recipes, thumbnails, an encrypted file URL
 * and the sortNo and dispNo that ApiResponseFilterDto maintains. It turns directoryName and the
 * file names in recipes and thumbnails into paths under StorageUtil.getFiltersDir(), returned as
 * lists or as a map's key set. getFileName decrypts fileURL with CipherUtils.decryptLegacy.
 * checkAllShader asks RecipeFilter whether each recipe step type is supported, and updateRecipe
 * refreshes content from another entry while keeping this entry's position numbers.
 */
package jp.co.solnevan.mtl.cameran.android.dto.api.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.filter.RecipeFilter;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class ApiResponseFilterFilterDto extends ApiResponseDto {
	public boolean addLeft;
	public String directoryName;
	public int download;
	public String dlAppId;
	public String dlAppName;
	public String dlAppImageUrl;
	public String dlAppSendUrl;
	public String dlAppLang;
	public int dlAppApiLevel;
	public int fileSize;
	public String fileMd5;
	public String fileURL;
	public int identifier;
	public boolean incentiveFlg;
	public int incentiveIdentifier;
	public String keyStr;
	public String name;
	public boolean newMark;
	public boolean show = true;
	public int sortNo;
	public int dispNo;
	// レシピ
	public List<ApiResponseFilterRecipeDto> recipes;

	public String staticFilter;
	public ApiResponseFilterThumbnailDto thumbnails;
	public int version;

	public String shopUserIdentifier;

	/**
	 * ApiResponseFilterDto.addFilter anchors the "mystic" filter relative to the last filter this
	 * returns true for.
	 */
	public boolean isNormal() {
		return "original".equals(keyStr);
	}

	public String getFileName() {
		// Returns null when fileURL is empty or fails to decrypt; otherwise the last "/" segment.
		String temp = getFileURLDecrypt();
		if (StringUtils.isEmpty(temp)) {
			return temp;
		}
		String array[] = temp.split("/");
		temp = array[array.length - 1];
		return temp;
	}

	public String getFileSizeString() {
		// Files under 100,000 bytes show "0.1"; larger ones show decimal megabytes rounded up to
		// one place: 1,234,567 bytes gives 12.34567 tenths, ceil 13, which prints as "1.3".
		if (fileSize < 100000) {
			return "0.1";
		}
		return String.valueOf(Math.ceil((double) fileSize / (double) (1000 * 1000) * 10.0) / 10.0);
	}

	public String getFileURLDecrypt() {
		String fileURLDecrypt = null;
		if (!StringUtils.isEmpty(fileURL)) {
			try {
				// A failure is logged and yields null, the same result as an empty URL.
				fileURLDecrypt = CipherUtils.decryptLegacy(fileURL);
			} catch (CoreException e) {
				Logger.printException(e);
			}
		}
		return fileURLDecrypt;
	}

	/**
	 * このフィルタにおけるフィルタのファイルパスを返す
	 *
	 * @return リソースファイルのリスト
	 */
	public ArrayList<String> getFilterTexturePath() {
		// Returns null, not an empty list, when recipes is null. Each step adds its imageName
		// path, then its thumbnailImageName path, under "<directoryName>/11/face" or "11/normal",
		// and duplicates are kept.
		ArrayList<String> textures = new ArrayList<String>();

		if (recipes == null) {
			return null;
		}

		for (int i = 0; i < recipes.size(); i++) {
			ApiResponseFilterRecipeDto recipeDto = recipes.get(i);

			String filterResourceDirPath = directoryName + "/" + (recipeDto.face ? "11/face" : "11/normal");

			if (recipeDto.recipe == null) {
				continue;
			}

			for (int j = 0; j < recipeDto.recipe.size(); j++) {
				ApiResponseFilterRecipeDetailDto recipeDetailDto = recipeDto.recipe.get(j);
				if (recipeDetailDto.params == null || recipeDetailDto.params.isEmpty()) {
					continue;
				}

				String key = "imageName";
				String imageName = recipeDetailDto.params.get(key);
				if (StringUtils.isNotEmpty(imageName)) {
					textures.add(getFullPath(filterResourceDirPath, imageName));
				}

				key = "thumbnailImageName";
				String thumbnailImageName = recipeDetailDto.params.get(key);
				if (StringUtils.isNotEmpty(thumbnailImageName)) {
					textures.add(getFullPath(filterResourceDirPath, thumbnailImageName));
				}
			}
		}

		return textures;
	}

	/**
	 * フィルタ枚数を返す
	 */
	public int getRecipeCount() {
		// "xross" always reports 3, whatever its recipes hold.
		if ("xross".equals(keyStr)) {
			return 3;
		}
		return recipes == null || recipes.isEmpty() ? 0 : recipes.size();
	}

	public HashMap<String, String> getResourcePath() {
		// Keys are absolute paths and every value is null, so the map acts as a set and repeated
		// file names collapse. Unlike getFilterTexturePath, only each step's imageName is read,
		// and null groups are skipped as well.
		HashMap<String, String> urls = new HashMap<String, String>();
		String filtersDir = StorageUtil.getFiltersDir();

		if (recipes != null && !recipes.isEmpty()) {
			String textureDirPath = filtersDir + "/" + directoryName + "/11/normal/";
			String faceTextureDirPath = filtersDir + "/" + directoryName + "/11/face/";

			for (int i = 0; i < recipes.size(); i++) {
				ApiResponseFilterRecipeDto recipeDto = recipes.get(i);
				if (recipeDto == null || recipeDto.recipe == null || recipeDto.recipe.isEmpty()) {
					continue;
				}
				for (int j = 0; j < recipeDto.recipe.size(); j++) {
					ApiResponseFilterRecipeDetailDto recipeDetailDto = recipeDto.recipe.get(j);
					String imageFileName = recipeDetailDto.getImageFilename();
					if (StringUtils.isNotEmpty(imageFileName)) {
						urls.put(recipeDto.face ? faceTextureDirPath + imageFileName : textureDirPath + imageFileName, null);
					}
				}
			}
		}

		if (thumbnails != null && thumbnails.fileNames != null && !thumbnails.fileNames.isEmpty()) {
			String thumbDirPath = filtersDir + "/" + directoryName + "/thumb/";

			for (int i = 0; i < thumbnails.fileNames.size(); i++) {
				String thumbFile = thumbnails.fileNames.get(i);
				if (StringUtils.isNotEmpty(thumbFile)) {
					urls.put(thumbDirPath + thumbFile, null);
				}
			}
		}

		return urls;
	}

	public String getSortThumbTexturePath(int sortNo) {
		String path = null;

		if (thumbnails == null) {
		} else if (thumbnails.fileNames == null || thumbnails.fileNames.isEmpty()) {
		} else {
			String filterResourceDirPath = directoryName + "/thumb";
			// The second thumbnail is used only when sortNo is 1 and at least two exist: sortNo 1
			// with three names picks index 1, while sortNo 2 picks index 0.
			int index = sortNo == 1 && thumbnails.fileNames.size() >= 2 ? 1 : 0;

			String fileName = thumbnails.fileNames.get(index);
			if (StringUtils.isNotEmpty(fileName)) {
				path = getFullPath(filterResourceDirPath, fileName);
			}
		}

		return path;
	}

	/**
	 * このフィルタにおけるサムネイルファイルのパスを返す
	 *
	 * @return リソースファイルのリスト
	 */
	public ArrayList<String> getThumbTexturePath() {
		// Stays null, not empty, when there are no thumbnail names; empty names are skipped.
		ArrayList<String> textures = null;

		if (thumbnails == null) {
		} else if (thumbnails.fileNames == null || thumbnails.fileNames.isEmpty()) {
		} else {
			textures = new ArrayList<String>();
			String filterResourceDirPath = directoryName + "/thumb";

			for (int i = 0; i < thumbnails.fileNames.size(); i++) {
				String fileName = thumbnails.fileNames.get(i);
				if (StringUtils.isNotEmpty(fileName)) {
					textures.add(getFullPath(filterResourceDirPath, fileName));
				}
			}
		}

		return textures;
	}

	public boolean isStaticFilter() {
		return StringUtils.isNotEmpty(staticFilter);
	}

	public boolean checkAllShader() {
		// No recipes counts as fully supported; the check stops and logs at the first step type
		// RecipeFilter.isSupportedFilter rejects.
		if (this.recipes == null) {
			return true;
		}

		for (ApiResponseFilterRecipeDto temp : this.recipes) {
			if (temp.recipe == null) {
				continue;
			}

			for (ApiResponseFilterRecipeDetailDto data : temp.recipe) {
				if (!RecipeFilter.isSupportedFilter(data.type)) {
					Logger.warn(this.getClass().getSimpleName(), "filter=%s type=%s is not implement", this.name, data.type);
					return false;
				}
			}
		}
		return true;
	}

	private String getFullPath(String directory, String fileName) {
		return String.format("%s/%s/%s", StorageUtil.getFiltersDir(), directory, fileName);
	}

	/**
	 * Debug logging only: one line per texture path and then per thumbnail path, with no state
	 * change.
	 */
	public void showTexturePaths() {
		ArrayList<String> paths = getFilterTexturePath();
		if (paths != null && !paths.isEmpty()) {
			for (int i = 0; i < paths.size(); i++) {
				Logger.debug("Filter", "debugFilter\t%s\t%s\t%s\t", this.keyStr, paths.get(i), this.name);
			}
		}
		paths = getThumbTexturePath();
		if (paths != null && !paths.isEmpty()) {
			for (int i = 0; i < paths.size(); i++) {
				Logger.debug("Filter", "debugFilter\t%s\t%s\t%s\t", this.keyStr, paths.get(i), this.name);
			}
		}
	}

	public void updateRecipe(ApiResponseFilterFilterDto dto) {
		// recipes and thumbnails are shared by reference with dto. sortNo, dispNo,
		// shopUserIdentifier and inherited fields are not copied, so this entry keeps its place in
		// the list.
		this.addLeft = dto.addLeft;
		this.directoryName = dto.directoryName;
		this.download = dto.download;
		this.dlAppId = dto.dlAppId;
		this.dlAppName = dto.dlAppName;
		this.dlAppImageUrl = dto.dlAppImageUrl;
		this.dlAppSendUrl = dto.dlAppSendUrl;
		this.dlAppLang = dto.dlAppLang;
		this.dlAppApiLevel = dto.dlAppApiLevel;
		this.fileSize = dto.fileSize;
		this.fileMd5 = dto.fileMd5;
		this.fileURL = dto.fileURL;
		this.identifier = dto.identifier;
		this.incentiveFlg = dto.incentiveFlg;
		this.incentiveIdentifier = dto.incentiveIdentifier;
		this.keyStr = dto.keyStr;
		this.name = dto.name;
		this.newMark = dto.newMark;
		this.recipes = dto.recipes;
		this.staticFilter = dto.staticFilter;
		this.thumbnails = dto.thumbnails;
		this.version = dto.version;
		this.show = dto.show;
	}
}

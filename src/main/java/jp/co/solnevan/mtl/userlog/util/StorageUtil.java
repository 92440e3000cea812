/*
 * Static helpers for log files: directory paths built from StoragePaths and Const, and UTF-8 text
 * or binary reads and writes through FileUtils. Each read or write turns the library's
 * WrappedException into R2SystemException, so callers catch one checked type.
 */
package jp.co.solnevan.mtl.userlog.util;

import java.io.File;

import jp.co.solnevan.mtl.userlog.constants.Const;
import jp.co.solnevan.mtl.userlog.storage.StoragePaths;

import calvizo.core.exception.R2SystemException;
import calvizo.core.exception.WrappedException;
import calvizo.core.http.FileUtils;

/**
 * ログライブラリのファイル入出力.
 */
public class StorageUtil {

	/**
	 * 外部ストレージ上のログ用ディレクトリ(末尾に"/").
	 */
	public static String getDirBase() {
		return StoragePaths.getAppDirectory();
	}

	/**
	 * app_to_apps用ディレクトリ(末尾に"/").
	 */
	public static String getDirApp2apps() {
		// The subdirectory path is the base path plus Const.DIR_APP_TO_APPS and a closing slash,
		// so a file name can be appended directly.
		return getDirBase() + Const.DIR_APP_TO_APPS + "/";
	}

	public static String readTextFile(String filepath) throws R2SystemException {
		try {
			return FileUtils.readString(new File(filepath), Const.CHARSET_UTF8);
		} catch (WrappedException e) {
			throw new R2SystemException(e);
		}
	}

	public static void saveTextFile(String filepath, String data) throws R2SystemException {
		try {
			FileUtils.writeString(data, Const.CHARSET_UTF8, new File(filepath));
		} catch (WrappedException e) {
			throw new R2SystemException(e);
		}
	}

	public static byte[] readBinaryFile(String filepath) throws R2SystemException {
		try {
			return FileUtils.readBytes(new File(filepath));
		} catch (WrappedException e) {
			throw new R2SystemException(e);
		}
	}

	public static void saveBinaryFile(String filepath, byte[] data) throws R2SystemException {
		try {
			FileUtils.writeBytes(data, new File(filepath));
		} catch (WrappedException e) {
			throw new R2SystemException(e);
		}
	}

	public static boolean deleteFile(String filepath) {
		File file = new File(filepath);
		// Returns false without throwing both when the file is missing and when deletion fails;
		// exists() is checked first, so only a real deletion yields true.
		return file.exists() && file.delete();
	}
}

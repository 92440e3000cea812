/*
 * Adds zip extraction, MD5 checks, directory creation and file moves to the shared FileUtils base.
 * unzipFile opens the archive and checks each entry against the destination's canonical path. It
 * creates directory entries with ensureDirectory, copies file entries through extractEntry, and
 * collects only the files that copied successfully. verifyFileMd5 opens a file and passes the
 * stream to verifyMd5, which hashes it with Md5Hasher and compares hex strings.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Md5Hasher;

public class FileUtils extends calvizo.core.http.FileUtils {

	/**
	 * Zipファイルを解凍する。
	 * 
	 * @param sDestinationDirPath 吐き出し先ディレクトリ
	 * @param sZipFilePath Zipファイルパス
	 * @return 解凍したファイルを返す
	 */
	public static List<File> unzipFile(final String sDestinationDirPath, final String sZipFilePath) {
		// 引数チェック
		if (TextUtils.isEmpty(sDestinationDirPath) || TextUtils.isEmpty(sZipFilePath)) {
			return null;
		}

		List<File> unzippedFileList = null;
		ZipFile zipFile = null;

		try {
			// The archive path is resolved relative to the destination directory: for "/data/out"
			// and "a.zip", the file opened is "/data/out/a.zip".
			String zipFilePath = sDestinationDirPath + "/" + sZipFilePath;

			// 解凍
			zipFile = new ZipFile(zipFilePath);
			unzippedFileList = new ArrayList<File>();
			final Enumeration<? extends ZipEntry> enumZipEntry = zipFile.entries();

			// 出力先ディレクトリの外を指すエントリは解凍しない
			final String destinationDirCanonicalPath = new File(sDestinationDirPath).getCanonicalPath() + File.separator;

			// zipから取り出した１要素
			ZipEntry zipEntry;
			while (enumZipEntry.hasMoreElements()) {
				zipEntry = enumZipEntry.nextElement();
				final File destinationfile = new File(sDestinationDirPath, zipEntry.getName());

				// The trailing separator limits the prefix test to paths inside the directory. An
				// entry like "../x" resolves outside and is skipped, and a sibling such as
				// "/data/outX" does not pass as "/data/out/".
				if (!destinationfile.getCanonicalPath().startsWith(destinationDirCanonicalPath)) {
					continue;
				}

				if (zipEntry.isDirectory()) {
					// 出力先がディレクトリの場合、作成
					ensureDirectory(destinationfile);

				} else {
					boolean success = extractEntry(zipFile, destinationfile, zipEntry);
					// A failed entry is logged inside extractEntry and left out of the list, and
					// the loop continues with the next entry.
					if (success) {
						// 解凍ファイル格納
						unzippedFileList.add(destinationfile);
					}
				}
			}

		} catch (IOException e) {
			// An IOException while opening or walking the archive discards the partial list, so
			// callers get null for both bad arguments and a failed archive. Files already written
			// stay on disk.
			unzippedFileList = null;
			Logger.logException(e);
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
			} catch (IOException e2) {
				// nop.
			}
		}

		return unzippedFileList;
	}

	/**
	 * Returns true if the directory already exists or mkdirs creates it. Returns false for null,
	 * and false when mkdirs fails, for example when a plain file already occupies the path.
	 */
	public static boolean ensureDirectory(File file) {
		if (file == null) {
			return false;
		}

		// 存在チェック
		if(file.exists() && file.isDirectory()) {
			return true;
		}

		// 作成
		return file.mkdirs();
	}

	/**
	 * 在り処を指定してMD5ハッシュ値を比較する。
	 *
	 * @param targetFilePath　チェックファイルの場所
	 * @param  checkSum　比較用ハッシュ値
	 * @return 一致の場合true / ハッシュ生成時に例外が発生 or 不一致の場合false
	 */
	public static boolean verifyFileMd5(String targetFilePath, String checkSum) {
		InputStream is = null;
		boolean result = false;

		try {
			is = new FileInputStream(targetFilePath);
			result = verifyMd5(is, checkSum);
		} catch (Exception e) {
			Logger.logException(e);
			result = false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e2) {
				// nop.
			}
		}

		return result;
	}
	/**
	 * Zipファイル内のファイルを解凍する。
	 * @param zipFile 処理するZipFileオブジェクト
	 * @param outputFile 解凍先ファイルオブジェクト
	 * @param zipEntry Zipファイル内の１要素
	 * @return 成功時trueを返す
	 */
	private static boolean extractEntry(ZipFile zipFile, File outputFile, ZipEntry zipEntry) {
		boolean result = false;
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		try {
			inputStream = zipFile.getInputStream(zipEntry);
			bufferedInputStream = new BufferedInputStream(inputStream);

			// The parent is ensured for every file entry because an archive may list a file
			// before, or without, its directories.
			if(!ensureDirectory(outputFile.getParentFile()))
			{
				Logger.logMessage("mkdir fault...[" + outputFile.getParentFile() + "]");
				throw new IOException();
			}
			// 解凍データ書き込み先
			bufferedOutputStream = new BufferedOutputStream(
									new FileOutputStream(outputFile));

			int available;
			byte[] buffer = new byte[8192];
			// Copies in 8192-byte chunks until read returns -1. result becomes true only after the
			// final flush succeeds.
			while((available = bufferedInputStream.read(buffer)) != -1)
			{
				bufferedOutputStream.write(buffer, 0, available);
			}
			bufferedOutputStream.flush();
			result = true;

		} catch (Exception e) {

			Logger.logException(e);

		} finally {

			IoUtil.closeQuietly(bufferedOutputStream);
			IoUtil.closeQuietly(bufferedInputStream);
			IoUtil.closeQuietly(inputStream);

		}

		return result;
	}

	/**
	 * InputStreamのMD5ハッシュ値を比較する。
	 *
	 * @param is
	 * @param checksum
	 *
	 * @return 一致の場合true / ハッシュ生成時に例外が発生 or 不一致の場合false
	 */
	public static boolean verifyMd5(InputStream is, String checksum) {
		String checksum2 = null;
		try {
			checksum2 = new Md5Hasher("MD5").hexDigest(is);
		} catch (NoSuchAlgorithmException e) {
			Logger.logException(e);
			return false;
		}
		// A null expected checksum or a null digest counts as a mismatch, and the comparison is
		// exact, case-sensitive string equality.
		if (checksum == null || checksum2 == null || !checksum.equals(checksum2)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * ファイルの移動を行う
	 * @param targetPath 移動元ファイルパス
	 * @param destinationPath 移動先ファイルパス
	 * @return 成功時trueを返す
	 */
	public static boolean moveFile(String targetPath, String destinationPath) {
		File target = new File(targetPath);
		if(target == null || !target.exists()) {
			return false;
		}

		File destination = new File(destinationPath);

		// The boolean from renameTo is returned as is, with no copy-and-delete fallback when
		// renaming fails.
		return target.renameTo(destination);
	}
}

/*
 * Provides static helpers that read, write and delete files, with paths built under the external
 * storage root plus a type directory. Binary writes append to a file, creating it first through
 * saveTextFile. Text writes encode UTF-8, and both writers call sync so the data reaches storage
 * before they return. Readers return the whole byte content, the last line, or all lines joined by
 * BR. Failures are rethrown as R2SystemException, logged first everywhere except readBinaryFile,
 * and every stream is closed quietly in finally.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;

import calvizo.core.exception.R2SystemException;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * ストレージアクセス用ユーティリティ
 * 
 *
 */
public class StorageUtil {

  /**
   * Protected, so the class is only instantiated by subclasses or same-package code; every helper
   * is static.
   */
  protected StorageUtil() {
  }

  /**
   * 改行文字
   */
  public static final String BR = System.getProperty("line.separator");

  /**
   * アプリケーションのパスを取得します。
   * 
   * @param type ディレクトリのタイプ (e.g., DIRECTORY_MUSIC or DIRECTORY_PICTURES)
   * @param filename ファイル名
   * @return
   */
  public static String createAppFilepath( String type , String filename ) {
    // Joins the base directory and filename with a slash; with root R, type "Pictures" and
    // filename "a.jpg" the result is R + "/Pictures/a.jpg".
    return getBaseDir(type) + "/" + filename;
  }

  /**
   * バイナリ書き込み
   * 
   * @param filepath
   * @param data
   * @throws R2SystemException
   */
  public static void saveBinaryFile( String filepath , byte[] data ) throws R2SystemException {
    FileOutputStream fos = null;
    BufferedOutputStream bos = null;
    try {
      File file = new File( filepath );
      // For a new path, writing an empty string without append creates the parent directory (one
      // level) and an empty file before the append below.
      if ( !file.exists() ) {
        saveTextFile(filepath, "", false);
      }
      // Append mode keeps any existing content, so calling this twice with the same 10 bytes
      // leaves a 20-byte file.
      fos = new FileOutputStream( filepath , true );
      bos = new BufferedOutputStream( fos );
      bos.write( data );
      bos.flush();
      // Forces the written bytes to the storage device; a SyncFailedException is an IOException
      // and is handled by the catch below.
      fos.getFD().sync();
	  } catch ( FileNotFoundException e ) {
	    Logger.exception( e );
	    throw new R2SystemException( "FileNotFoundException" );
	  } catch ( IOException e ) {
	    Logger.exception( e );
	    throw new R2SystemException( "IOException" );
    } finally {
      IoUtil.closeQuietly2( bos );
      IoUtil.closeQuietly2( fos );
    }
  }

  /**
   * バイナリ読み込み
   * 
   * @param filepath
   * @return
   * @throws R2SystemException
   */
  public static byte[] readBinaryFile( String filepath ) throws R2SystemException {
    FileInputStream fis = null;
    BufferedInputStream bis = null;
    ByteArrayOutputStream baos = null;
    try {
      int count;
      // Reads in chunks of up to 128 bytes and collects them in memory; a 300-byte file typically
      // arrives as 128, 128 and 44.
      byte buff[] = new byte[ 128 ];
      fis = new FileInputStream( filepath );
	    bis = new BufferedInputStream( fis );
	    baos = new ByteArrayOutputStream();
	    while ( ( count = bis.read( buff ) ) != -1 ) {
	      baos.write( buff, 0, count );
	    }
	    baos.flush();
	    return baos.toByteArray();
	  } catch ( FileNotFoundException e ) {
	    throw new R2SystemException( "FileNotFoundException" );
    } catch ( IOException e ) {
      throw new R2SystemException( "IOException" );
    } finally {
      IoUtil.closeQuietly2( baos );
      IoUtil.closeQuietly2( bis );
      IoUtil.closeQuietly2( fis );
    }
  }

  /**
   * ファイルの保存場所の取得
   * 
   * @param type ディレクトリのタイプ (e.g., DIRECTORY_MUSIC or DIRECTORY_PICTURES)
   * @return ディレクトリ
   */
  private static String getBaseDir( String type ) {
    StringBuffer sb = new StringBuffer();
    // The result has no trailing slash, which is why createAppFilepath adds one before the
    // filename.
    sb.append( Environment.getExternalStorageDirectory().getPath() ).append( "/" );
    sb.append( type );
    return sb.toString();
  }

  /**
   * テキスト書き込み
   * 
   * @param filepath
   * @param data
   * @throws R2SystemException
   */
  public static void saveTextFile( String filepath , String data ) throws R2SystemException {
    // This overload appends by default, so repeated calls accumulate text in the file.
    saveTextFile(filepath, data, true);
  }

  /**
   * テキスト書き込み
   * 
   * @param filepath
   * @param data
   * @throws R2SystemException
   */
  public static void saveTextFile( String filepath , String data , boolean isAppend) throws R2SystemException {
    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    BufferedWriter bw = null;
    try {
      File file = new File( filepath );
      // mkdir creates only the last missing level. If a higher directory is also absent, opening
      // the stream fails with an IOException, which becomes an R2SystemException.
      if ( !file.getParentFile().exists() ) {
        file.getParentFile().mkdir();
      }
      fos = new FileOutputStream( file , isAppend );
      osw = new OutputStreamWriter( fos , "UTF-8" );
      bw = new BufferedWriter( osw );
      bw.write( data );
      bw.flush();
      fos.getFD().sync();
    } catch ( SyncFailedException e ) {
      Logger.exception( e );
      throw new R2SystemException( e.getMessage() );
    } catch ( IOException e ) {
      Logger.exception( e );
      throw new R2SystemException( e.getMessage() );
    } finally {
      IoUtil.closeQuietly2( bw );
      IoUtil.closeQuietly2( osw );
      IoUtil.closeQuietly2( fos );
    }
  }

  /**
   * テキスト読み込み
   * 1行分のみ取得
   * 
   * @param filepath
   * @return
   * @throws R2SystemException
   */
  public static String readTextFile( String filepath ) throws R2SystemException {
    BufferedReader br = null;
    try {
      // 読み込み結果
      String readString = null;
      // ファイルの生成
      File file = new File( filepath );
      // A missing file yields null rather than an exception.
      if ( !file.exists() ) {
        return null;
      }
      // ファイルから読み込み
      br = new BufferedReader( new FileReader( filepath ) );
      // Each pass overwrites readString, so the last line is returned: a file "a\nb" gives "b",
      // and an empty file gives null.
      while ( br.ready() ) {
        readString = br.readLine();
      }
      return readString;
    } catch ( FileNotFoundException e ) {
      Logger.exception( e );
      throw new R2SystemException( "FileNotFoundException" );
    } catch ( IOException e ) {
      Logger.exception( e );
      throw new R2SystemException( "IOException" );
    } finally {
      IoUtil.closeQuietly2( br );
    }
  }

  /**
   * テキスト読み込み
   * 複数行読み込み
   * 
   * @param filepath
   * @return
   * @throws R2SystemException
   */
  public static String readTextFileMultiline( String filepath ) throws R2SystemException {
    BufferedReader br = null;
    try {
      // 読み込み結果
      String readString = "";
      // ファイルの生成
      File file = new File( filepath );
      if ( !file.exists() ) {
        // A missing file gives null, but an existing empty file gives "", because readString
        // starts empty.
        return null;
      }
      // ファイルから読み込み
      br = new BufferedReader( new FileReader( filepath ) );
      boolean flgRead = false;
      while ( br.ready() ) {
        // The separator goes before every line except the first, so "a\r\nb\n" becomes "a" + BR +
        // "b", normalizing line endings to BR with no trailing separator.
        if ( flgRead ) {
          readString += BR;
        }
        readString += br.readLine();
        flgRead = true;
      }
      return readString;
    } catch ( FileNotFoundException e ) {
      Logger.exception( e );
      throw new R2SystemException( "FileNotFoundException" );
    } catch ( IOException e ) {
      Logger.exception( e );
      throw new R2SystemException( "IOException" );
    } finally {
      IoUtil.closeQuietly2( br );
    }
  }
  
  /**
   * ファイルの削除
   * 
   * @param filepath
   * @return
   */
  public static boolean deleteFile( String filepath ) {
    File file = new File( filepath );
    // An already absent file counts as a successful delete.
    if ( !file.exists() ) {
      return true;
    }
    return file.delete();
  }

  /**
   * ファイルの削除
   * 
   * @param type ディレクトリのタイプ (e.g., DIRECTORY_MUSIC or DIRECTORY_PICTURES)
   * @return ディレクトリの削除結果
   */
  public static boolean rmdir( String type ) {
    // Targets the whole type directory under the external storage root, for example R +
    // "/Pictures".
    File f = new File(getBaseDir(type));
    return rmdir(f);
  }

  /**
   * ファイルの削除
   * 
   * @param dir
   * @return
   */
  private static boolean rmdir( File dir ) {
    // Returns false for a missing path or a plain file.
    if (!dir.isDirectory()) {
      return false;
    }
    
    // Recurses into subdirectories and ignores each delete result, so true can be returned even if
    // some entries remain.
    for ( File file : dir.listFiles() ) {
        if ( file.isDirectory() ) {
            rmdir( file );
        } else {
            file.delete();
        }
    }

    // Deleting the directory succeeds only if every entry inside was removed.
    dir.delete();
    
    return true;
  }
}

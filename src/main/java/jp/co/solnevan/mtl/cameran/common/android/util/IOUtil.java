/*
 * Extends the base IoUtils with null-tolerant close helpers for Android and HTTP resource types,
 * plus two helpers that decode an image file into a Bitmap. Each getBitmap opens a
 * FileInputStream, decodes it and translates failures into the project's exception types. It then
 * closes the stream in finally through the Closeable overload.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.solnevan.mtl.cameran.common.android.exception.CameranFatalException;

import org.apache.http.client.HttpClient;

import calvizo.core.exception.R2SystemException;

/**
 * IOユーティリティ
 */
public class IOUtil extends calvizo.core.http.IoUtils {
	
	/**
	 * ParcelFileDescriptorを例外を投げずにcloseする
	 * 
	 * @param parcel 対象
	 */
	public static void closeQuietly(ParcelFileDescriptor parcel) {
		if (parcel != null){
			try {
				// An IOException on close is swallowed, so the caller gets no signal that closing
				// failed.
				parcel.close();
			} catch (IOException e) {}
		}
	}
	
	/**
	 * HttpURLConnectionを切断する
	 * 
	 * @param conn 対象
	 */
	public static void closeQuietly(HttpURLConnection conn) {
		if(conn != null) {
			conn.disconnect();
		}
	}
	
	/**
	 * HttpClientのコネクションマネージャーを終了する
	 * 
	 * @param client 対象
	 */
	public static void closeQuietly(HttpClient client) {
		// Both a null client and a client whose connection manager is null are skipped.
		if(client!=null && client.getConnectionManager() != null) {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * XmlResourceParserをcloseする
	 * 
	 * @param parser 対象
	 */
	public static void closeQuietly(XmlResourceParser parser) {
		if (parser != null) {
			parser.close();
		}
	}
	
	/**
	 * Cursorをcloseする
	 * 
	 * @param cursor 対象
	 */
	public static void closeQuietly(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * AssetManagerをcloseする
	 * 
	 * @param asset 対象
	 */
	public static void closeQuietly(AssetManager asset) {
		if (asset != null) {
			asset.close();
		}
	}
	
	/**
	 * Closeableを例外を投げずにcloseする
	 * 
	 * @param closeable 対象
	 */
	public static void closeQuietly(Closeable closeable) {
		try{
			// Delegates to the base class and also logs an IllegalStateException instead of
			// letting it propagate. Other exceptions are not caught here.
			calvizo.core.http.IoUtils.closeQuietly(closeable);
		} catch(IllegalStateException e) {
			Logger.exception(e);
		}
	}
	
	/**
     * 画像を取得する
     * 
     * @param path パス
     * @return Bitmap
     * @throws R2SystemException
     * @throws CameranFatalException 
     */
	public static Bitmap getBitmap(final String path) throws R2SystemException, CameranFatalException {
        Bitmap ret = null;
        FileInputStream fis = null;
		
		try {
            fis = new FileInputStream(path);
            // If the file's data cannot be decoded the result can be null, and that null is
            // returned as is.
            ret = BitmapFactory.decodeStream(fis);
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding is logged and then becomes
            // CameranFatalException.
            Logger.exception(e);
            throw new CameranFatalException(e);
        } catch (FileNotFoundException e) {
            Logger.exception(e);
            throw new R2SystemException(e.getMessage());
        } finally {
        	// fis has the static type FileInputStream, so this picks the Closeable overload. It
        	// runs on every path, including when the constructor threw and fis is still null.
        	closeQuietly(fis);
        }
        
        return ret;
	}
	
	/**
     * 画像を取得する
     * 
     * @param file ファイルオブジェクト
     * @return Bitmap
     * @throws CameranFatalException 
     * @throws R2SystemException
     */
	public static Bitmap getBitmap(final File file) throws CameranFatalException, R2SystemException {
		Bitmap ret = null;
		FileInputStream fis = null;
		
        try {
            fis = new FileInputStream(file);
            // Unlike the path overload, memory exhaustion is handled inside
            // BitmapUtilCameran.decodeStream, which turns it into WrappedException rather than
            // CameranFatalException.
            ret = BitmapUtilCameran.decodeStream(fis);
        } catch (FileNotFoundException e) {
            Logger.exception(e);
            throw new R2SystemException(e.getMessage());
        } finally {
        	closeQuietly(fis);
        }
        
        return ret;
	}
}

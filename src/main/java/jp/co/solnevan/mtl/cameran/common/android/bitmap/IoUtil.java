/*
 * Extends IoUtils with helpers that read a Bitmap from a File or a path and that close parsers,
 * cursors, file descriptors, streams, HTTP connections and HTTP clients, most of them checking for
 * null first. Short aliases such as loadBitmap, close and closeClient only delegate to the named
 * methods.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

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

import org.apache.http.client.HttpClient;

import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import calvizo.core.exception.CoreException;
import calvizo.core.http.IoUtils;

/**
 * ファイルの入出力に関連する機能を提供するヘルパークラス.
 */
public class IoUtil extends IoUtils {

    // 独自メソッド
    /**
     * ファイルからBitmapを取得.
     *
     * @param file 画像
     * @return 読み込んだBitmap
     * @throws WrappedException WrappedException
     * @throws CoreException 例外
     */
    public static Bitmap loadBitmapFile(File file) throws WrappedException, CoreException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // Decoding is left to BitmapUtils.decodeStream; unlike loadBitmapPath, this method
            // does not catch OutOfMemoryError itself.
            return BitmapUtils.decodeStream(fileInputStream);

        } catch (FileNotFoundException e) {
            Logger.logException(e);
            throw new CoreException(e.getMessage());
        } finally {
            // The finally runs after decoding, before the value is returned; when opening the file
            // failed, the stream is still null here.
            closeQuietly2(fileInputStream);
        }
    }

    /**
     * ファイルからBitmapを取得.
     *
     * @param path 画像パス
     * @return 読み込んだBitmap
     * @throws WrappedException WrappedException
     * @throws CoreException 例外
     */
    public static Bitmap loadBitmapPath(String path) throws WrappedException, CoreException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            // BitmapFactory.decodeStream returns null instead of throwing when the data cannot be
            // decoded.
            return BitmapFactory.decodeStream(fileInputStream);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            throw new WrappedException(e);
        } catch (FileNotFoundException e) {
            Logger.logException(e);
            throw new CoreException(e.getMessage());
        } finally {
            closeQuietly2(fileInputStream);
        }
    }

    /**
     * Parserをクローズする.
     *
     * @param parser XmlResourceParser
     */
    public static void closeParser(XmlResourceParser parser) {
        if (parser != null) {
            parser.close();
        }
    }

    /**
     * Cursorをクローズする.
     *
     * @param cursor Cursor
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * FileDescriptorをクローズする.
     *
     * @param fd fd
     */
    public static void closeDescriptor(ParcelFileDescriptor fd) {
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
                // この場合は無視
            }
        }
    }

    /**
     * ストリームをクローズする.
     *
     * @param stream Closeable
     */
    public static void closeQuietly2(Closeable stream) {
        try {
            // Only an IllegalStateException thrown out of closeQuietly is caught here, and it is
            // logged.
            closeQuietly(stream);
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
    }

    /**
     * 通信をクローズする.
     *
     * @param conn http connection
     */
    public static void disconnect(HttpURLConnection conn) {
        // close
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Clientをクローズする.
     *
     * @param httpClient HttpClient
     */
    public static void shutdownClient(HttpClient httpClient) {
        // The manager's shutdown closes the client's connections; a null client or a client
        // without a manager is skipped.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * ファイルからBitmapを取得.
     *
     * @param file 画像
     * @return 読み込んだBitmap
     * @throws WrappedException WrappedException
     * @throws CoreException 例外
     */
    public static Bitmap loadBitmap(File file) throws WrappedException, CoreException {
        // Same as loadBitmapFile, with the same exceptions.
        return loadBitmapFile(file);
    }

    /**
     * ファイルからBitmapを取得.
     *
     * @param path 画像パス
     * @return 読み込んだBitmap
     * @throws WrappedException WrappedException
     * @throws CoreException 例外
     */
    public static Bitmap loadBitmap(String path) throws WrappedException, CoreException {
        return loadBitmapPath(path);
    }

    /**
     * Goes through closeQuietly2, so an IllegalStateException is logged rather than thrown.
     */
    public static void close(Closeable stream) {
        closeQuietly2(stream);
    }

    public static void close(Cursor cursor) {
        closeCursor(cursor);
    }

    public static void close(ParcelFileDescriptor fd) {
        closeDescriptor(fd);
    }

    public static void closeClient(HttpClient httpClient) {
        shutdownClient(httpClient);
    }
}

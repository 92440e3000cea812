/*
 * Static helpers that write UTF-8 text or raw bytes to a file, read a file back as bytes, full
 * text or its last line, and delete a single file or a whole directory tree under external
 * storage. Most read and write methods are synchronized on the class, so those calls run one at a
 * time. The Quietly variants wrap them and swallow every exception. appendBytes calls writeText
 * first to create a missing file, and each write flushes and syncs the file descriptor before the
 * streams are closed.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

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

import calvizo.core.exception.CoreException;

/**
 * ファイル読み書き等、Android端末内でファイルを扱う際のユーティリティクラスです。
 * 
 * 
 */
public class FileUtil {
    /**
     * Platform line separator; readText puts it between the lines it joins.
     */
    public static final String lineSeparator = System
            .getProperty("line.separator");

    /**
     * Protected, so code outside the package can subclass FileUtil but cannot create one directly.
     */
    protected FileUtil() {
    }

    /**
     * Builds the path by putting the external storage directory in front, so "logs" becomes
     * "<external dir>/logs".
     */
    private static String externalPath(String path) {
        return Environment.getExternalStorageDirectory().getPath() + "/" + path;
    }
    
    /**
     * Example: base "app" and sub "a.txt" give "<external dir>/app/a.txt".
     */
    public static String externalSubPath(String base, String sub) {
        String out = externalPath(base) + "/" + sub;
        return out;
    }

    /**
     * Opens the file in append or truncate mode according to append and encodes the text as UTF-8.
     */
    public static synchronized void writeText(String fileName, String text,
            boolean append) throws CoreException {
        File file = new File(fileName);
        // mkdir creates only the immediate parent directory, and its result is not checked.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdir();
        }

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;

        try {
            fos = new FileOutputStream(file, append);
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);
            bw.write(text);

            // The flush pushes buffered characters to the stream, and the sync then forces them to
            // the device before the method returns.
            bw.flush();
            fos.getFD().sync();
        } catch (SyncFailedException e) {
            Logger.logException(e);
            throw new CoreException(e.getMessage());
        } catch (IOException e) {
            Logger.logException(e);
            throw new CoreException(e.getMessage());
        } finally {
            // Closed from the outermost wrapper inward.
            IoUtil.closeQuietly2(bw);
            IoUtil.closeQuietly2(osw);
            IoUtil.closeQuietly2(fos);
        }
    }

    public static synchronized void appendBytes(String fileName, byte[] bytes)
            throws CoreException {
        File file = new File(fileName);
        // A missing file is first created with empty text through writeText. That also creates its
        // parent directory, and the nested call works because synchronized locks are reentrant.
        if (!file.exists()) {
            writeText(fileName, "", false);
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            // The second argument is true, so the bytes go after any existing content.
            fos = new FileOutputStream(fileName, true);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);

            bos.flush();
            fos.getFD().sync();
        } catch (FileNotFoundException e) {
            Logger.logException(e);
            // The CoreException carries only the exception type's name; the details go to the log.
            throw new CoreException("FileNotFoundException");
        } catch (IOException e) {
            Logger.logException(e);
            throw new CoreException("IOException");
        } finally {
            IoUtil.closeQuietly2(bos);
            IoUtil.closeQuietly2(fos);
        }
    }

    /**
     * ディレクトリを再帰的に削除する
     * 
     * @param file 削除対象のディレクトリ
     * @return true：削除成功、false：削除失敗
     */
    private static boolean deleteRecursive(File file) {
        // ret becomes true whenever file is a directory, whatever the delete calls return. It
        // stays false for a plain file or a missing path.
        boolean ret = false;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            for (File f : children) {
                if (f.isDirectory()) {
                    // Subdirectories are emptied first, because File.delete cannot remove a
                    // directory that still has entries.
                    deleteRecursive(f);
                } else {
                    f.delete();
                }
            }
            // Deleted last, once its children have been removed.
            file.delete();
            ret = true;
        }
        return ret;
    }

    public static synchronized void appendText(String fileName, String text)
            throws CoreException {
        // Same as writeText with append set to true.
        writeText(fileName, text, true);
    }

    public static void writeTextQuietly(String fileName, String text,
            boolean append) {
        // Any exception, runtime ones included, is swallowed, so the caller gets no sign of
        // failure.
        try {
            writeText(fileName, text, append);
        } catch (Exception e) {
        }
    }

    public static void appendBytesQuietly(String fileName, byte[] bytes) {
        try {
            // As in writeTextQuietly, a failure is silent.
            appendBytes(fileName, bytes);
        } catch (Exception e) {
        }
    }

    /**
     * ファイルを指定してbyte配列として読み出します。
     * 
     * @param fileName ファイル名
     * @return byte[] ファイル内容のbyte配列
     */
    public static synchronized byte[] readBytes(String fileName)
            throws CoreException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        byte[] readBytes = null;

        try {
            fis = new FileInputStream(fileName);
            bis = new BufferedInputStream(fis);
            baos = new ByteArrayOutputStream();

            // Reads in 128-byte chunks; a 300-byte file reads 128, 128 and 44 bytes, then -1 ends
            // the loop.
            byte[] buffer = new byte[128];
            int readBytesCount = 0;
            while (-1 != (readBytesCount = bis.read(buffer))) {
                baos.write(buffer, 0, readBytesCount);
            }

            baos.flush();
            readBytes = baos.toByteArray();
        } catch (FileNotFoundException e) {
            // Unlike the other methods, no logging happens here before the rethrow.
            throw new CoreException("FileNotFoundException");
        } catch (IOException e) {
            throw new CoreException("IOException");
        } finally {
            IoUtil.closeQuietly2(baos);
            IoUtil.closeQuietly2(bis);
            IoUtil.closeQuietly2(fis);
        }

        return readBytes;
    }

    /**
     * Returns null on any failure, while an existing empty file gives an empty array, so the two
     * cases can be told apart.
     */
    public static byte[] readBytesQuietly(String fileName) {
        byte[] ret = null;
        try {
            ret = readBytes(fileName);
        } catch (Exception e) {
        }
        return ret;
    }

    public static synchronized String readLastLine(String fileName)
            throws CoreException {
        // Stays null when the file does not exist or when the loop body never runs.
        String lastLine = null;

        BufferedReader br = null;
        File file = new File(fileName);

        if (file.exists()) {
            try {
                br = new BufferedReader(new FileReader(fileName));
                // 最終行だけ読む
                while (br.ready()) {
                    // Each readLine overwrites the previous line, so only the last one read is
                    // kept.
                    lastLine = br.readLine();
                }
            } catch (FileNotFoundException e) {
                Logger.logException(e);
                throw new CoreException("FileNotFoundException");
            } catch (IOException e) {
                Logger.logException(e);
                throw new CoreException("IOException");
            } finally {
                IoUtil.closeQuietly2(br);
            }
        }

        return lastLine;
    }

    /**
     * Read text file.
     * 
     * @param fileName file path
     * @return text file content
     * @throws CoreException 
     */
    public static synchronized String readText(String fileName)
            throws CoreException {
        // null means the file is missing; an existing file starts from "".
        String text = null;
        BufferedReader br = null;
        File file = new File(fileName);

        if (file.exists()) {
            try {
                br = new BufferedReader(new FileReader(fileName));
                boolean readFirstLine = false;
                text = "";
                while (br.ready()) {
                    // The separator goes only between lines: lines "a" and "b" give "a" +
                    // separator + "b", with no trailing separator.
                    if (readFirstLine) {
                        text += lineSeparator;
                    }
                    text += br.readLine();

                    readFirstLine = true;
                }
            } catch (FileNotFoundException e) {
                Logger.logException(e);
                throw new CoreException("FileNotFoundException");
            } catch (IOException e) {
                Logger.logException(e);
                throw new CoreException("IOException");
            } finally {
                IoUtil.closeQuietly2(br);
            }
        }

        return text;
    }

    /**
     * ファイルを削除します
     * ファイルが存在しない場合も true を返します
     * 
     * @param path ファイルパス
     * @return true：削除成功、失敗
     */
    public static boolean deleteFile(String path) {
        boolean ret = false;

        File delFile = new File(path);

        // A missing file counts as a successful delete.
        if (!delFile.exists()) {
            ret = true;
        } else {
            ret = delFile.delete();
        }

        return ret;
    }

    /**
     * 外部ストレージの指定ディレクトリ配下をすべて削除します
     * 
     * @param disFilePath 削除するディレクトリパス
     * @return true：削除成功、false：削除失敗
     */
    public static boolean deleteExternalDir(String disFilePath) {
        // ファイルを削除
        File delFile = new File(externalPath(disFilePath));
        // The path is resolved under external storage. The result is false when that path is not a
        // directory.
        boolean result = deleteRecursive(delFile);
        return result;
    }
}

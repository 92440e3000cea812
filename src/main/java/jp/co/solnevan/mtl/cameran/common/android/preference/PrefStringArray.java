/*
 * Keeps a fixed-length string array in memory and stores it twice under key: as one line-separated
 * string in SharedPreferences and as a text file, with each line encrypted by persist. Reads and
 * writes load lazily: load reads both stores, copies file data to prefs or prefs data to a missing
 * file, and decrypts the lines into values. setValue and setValues change the array and then
 * persist it to both stores, while resetCache clears memory, the encryption key and the file.
 */
package jp.co.solnevan.mtl.cameran.common.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.FileUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.AppInitializer;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class PrefStringArray {

    private SharedPreferences prefs;
    /**
     * Serves both as the file path and as the preference key under which the array is stored.
     */
    protected final String key;
    /** 保持データ(本クラスに持つ) */
    private String[] values;
    /** 保存データを読み込み済みか */
    private boolean loaded;

    protected Context context;

    /**
     * length fixes the array size; indices given to getValue and setValues must lie within it.
     */
    public PrefStringArray(Context context, String externalPrefix, String name, int length) {
        this.context = context;
        this.key = FileUtil.externalSubPath(externalPrefix, name);
        prefs = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
        values = new String[length];
    }

    /**
     * 文字列とデータの結合処理
     * 
     * @param encrypt
     *            true:暗号化あり。 false：なし。
     */
    private String concatFsString(Context context, String[] datas, boolean encrypt) throws CoreException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < datas.length; i++) {
            // Null entries are replaced with "" in the caller's array itself, so persisting also
            // normalizes values.
            if (datas[i] == null) {
                datas[i] = "";
            }
            if (i > 0) {
                sb.append(FileUtil.lineSeparator);
            }
            // 暗号化有効設定時
            sb.append(encrypt ? AppInitializer.encrypt(context, datas[i]) : datas[i]);
        }

        return sb.toString();
    }

    /**
     * prefsへの設定
     */
    private void saveToPrefs(Context context, String value, String[] datas) {
        try {
            // With encrypt false, the lines passed in are already stored strings and are copied
            // unchanged; any failure is dropped silently.
            String finalStr = concatFsString(context, datas, false);
            prefs.edit().putString(value, finalStr).apply();
        } catch (Exception e) {
        }
    }

    /**
     * 暗号化してPrefsとファイルに保存
     */
    private void persist(Context context, String[] datas) throws CoreException {
        // Both stores receive the same encrypted string; encryption errors propagate to setValue
        // and setValues.
        String finalStr = concatFsString(context, datas, true);
        prefs.edit().putString(key, finalStr).apply();
        FileUtil.writeTextQuietly(key, finalStr, false);
    }

    /**
     * 設定された文字列データの読み込み
     */
    private String[] readValues(String value) {
        String[] result = null;
        try {
            String str = FileUtil.readText(value);
            if (!StringUtils.isEmpty(str)) {
                // String.split drops trailing empty strings, so the result can be shorter than
                // values; load treats missing positions as null.
                result = str.split(FileUtil.lineSeparator);
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        return result;
    }

    private void writeValuesFile(Context context, String value, String[] datas) {
        try {
            String str = concatFsString(context, datas, false);
            FileUtil.writeTextQuietly(value, str, false);
        } catch (Exception e) {
        }
    }

    /**
     * Prefsからの読み込み
     */
    private String[] loadFromPrefs(Context context) {
        String prefStr = prefs.getString(key, null);
        String[] result = null;
        if (!StringUtils.isEmpty(prefStr)) {
            result = prefStr.split(FileUtil.lineSeparator);
        }
        return result;
    }

    /**
     * indexでの値の取り出し
     */
    public String getValue(int index) {
        String v = null;
        // An empty or null slot triggers a full reload from storage, and whatever load leaves
        // there, possibly null, is returned.
        if (StringUtils.isNotEmpty(values[index])) {
            v = values[index];
        } else {
            load(context, key);
            v = values[index];
        }

        return v;
    }

    public void clearValues() {
        for (int i = 0; i < values.length; i++) {
            values[i] = null;
        }
    }

    /**
     * 特定indexで値の設定
     */
    public void setValue(int index, String value) throws CoreException {
        // Negative indices are ignored silently; an index at or above length throws
        // ArrayIndexOutOfBoundsException.
        if (index < 0) {
            return;
        }
        if (!loaded) {
            load(context, key);
        }
        // Null and "-1" are both stored as "".
        if (value == null || "-1".equals(value)) {
            value = "";
        }

        // Writes to storage only when the value changes, so repeating the same value costs no I/O.
        if (!value.equals(this.values[index])) {
            this.values[index] = value;
            persist(context, values);
        }
    }

    /**
     * 全データの読み込み
     */
    public void load(Context context, String value) {
        loaded = true;
        boolean f3 = true;
        boolean f4 = false;

        String[] datas4 = readValues(value);
        String[] datas3 = loadFromPrefs(context);

        boolean e4 = datas4 != null;
        boolean e3 = datas3 != null;

        String[] finalDatas = null;
        // The file wins whenever it has data: it is written back to prefs and used; prefs data is
        // used and copied out only when the file has none.
        if (e4 && e3) {
            if (datas4.equals(datas3)) {
                // いずれのデータも同じなので、そのまま読み込む
                finalDatas = datas4;
            } else {
                // ファイルの情報をPrefsに書き戻し
                saveToPrefs(context, value, datas4);
                finalDatas = datas4;
            }
        } else if (e4 && !e3) {
            // Prefsにデータがない
            saveToPrefs(context, value, datas4);
            finalDatas = datas4;
        } else if (!e4 && e3) {
            // ファイルがそもそもない
            if (datas3 != null)
                f4 = true;
            writeValuesFile(context, value, datas3);
            finalDatas = datas3;
        } else if (!e4 && !e3) {
            // いずれのデータもそもそもない
            datas4 = readValues(value);
            // Second read of the file; if it is still empty, nothing is decoded and values keep
            // their current contents.
            if (datas4 == null)
                f3 = false;
            if (f3) {
                // ファイルを読み直してPrefsに書き出し
                saveToPrefs(context, value, datas4);
                finalDatas = datas4;
            }
        }

        // f4 is set only in the prefs-only branch and f3 is cleared only when both reads come back
        // empty, so decoding runs exactly when finalDatas was set.
        if (f3 || f4) {
            try {
                for (int i = 0; i < values.length; i++) {
                    // Positions past the stored lines become null, so a shorter saved array still
                    // fills values.
                    if (i < finalDatas.length && finalDatas[i] != null) {
                        // 以下の項目は第4引数 false でデコードする
                        switch (i) {
                        case 3:
                        case 4:
                        case 9:
                        case 13:
                        case 18:
                        case 19:
                            values[i] = AppInitializer.decrypt(this.context, finalDatas[i], true, false);
                            break;
                        default:
                            values[i] = AppInitializer.decrypt(this.context, finalDatas[i], true, true);
                            break;
                        }
                    } else {
                        values[i] = null;
                    }
                }
            } catch (Exception e) {
                // デコードに失敗した場合は保存データを破棄する
                AppInitializer.ensureKey(this.context);
                // Any decryption error discards the file and the in-memory array after ensureKey,
                // so later reads start from empty data.
                FileUtil.deleteFile(key);
                clearValues();
            }
        }
    }

    /**
     * すべての一括入力
     */
    public void setValues(SparseArray<String> values) throws CoreException {
        if (values == null || values.size() == 0) {
            return;
        }
        if (!loaded) {
            load(context, this.key);
        }
        // SparseArray keys are used directly as indices; null values become "" and all changes are
        // persisted with one write.
        for (int i = 0; i < values.size(); i++) {
            int key = values.keyAt(i);
            String value = values.valueAt(i);
            this.values[key] = value == null ? "" : value;
        }

        persist(context, this.values);
    }

    /**
     * 保有内容をリセットする。
     */
    public boolean resetCache(Context context) {
        clearValues();
        // If clearKey fails, returns false and keeps the file; otherwise returns whether the file
        // was deleted.
        if (!AppInitializer.clearKey(context)) {
            return false;
        }

        return FileUtil.deleteFile(key);
    }

}

package calvizo.core.util;

import android.annotation.TargetApi;

import java.util.Collection;

/**
 * Collectionのユーティリティー
 */
@TargetApi(android.os.Build.VERSION_CODES.DONUT)
public class CollectionUtil {
    /**
     * インスタンス構築
     */
    private CollectionUtil() {
        super();
    }

    /**
     * Collectionの最後のインデックスを取得する
     *
     * @param collection Collectionのインスタンス
     * @return 0起算でのcollectionの最後のインデックス
     */
    public static int getLastIndex(Collection<?> collection) {
        // Null, empty and one-element collections all return 0. For example, size 3 gives 2.
        return isEmpty(collection) ? 0 : collection.size() - 1;
    }

    /**
     * Collectionが未設定 または要素が0個のときはtrueを返す
     *
     * @param collection Collectionのインスタンス
     * @return Collectionが未設定 または要素が0個のとき
     */
    public static boolean isEmpty(Collection<?> collection) {
        // Null is treated the same as an empty collection.
        return collection == null || collection.isEmpty();
    }
}

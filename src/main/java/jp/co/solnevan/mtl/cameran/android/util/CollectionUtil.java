/*
 * Null-tolerant helpers for list indexing and emptiness checks.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import java.util.Collection;
import java.util.List;

public class CollectionUtil {

	/**
	 * リストのnullチェック付き、リストの中身も範囲外の場合はnullを返す。
	 */
	public static <E> E getOrNull(List<E> list, int index) {
		// E.g. a list of size 3 with index 3 gives null and index 2 gives the last element; a null
		// stored in the list is returned as null too.
		if (isEmpty(list) || index < 0 || (list.size() - 1) < index){
			return null;
		} else {
			return list.get(index);
		}
	}

	/**
	 * コレクションがnullまたは空かどうかを判定する。
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.size() == 0;
	}
}

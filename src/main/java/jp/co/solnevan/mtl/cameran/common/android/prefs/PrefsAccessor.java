/*
 * Base for the field stores: it maps slot reads and writes onto the one AppPrefs instance and adds
 * a long encoding in which -1 means no value.
 */
package jp.co.solnevan.mtl.cameran.common.android.prefs;

import android.content.Context;
import android.util.SparseArray;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class PrefsAccessor {

	/**
	 * Static and set only by the constructor, so every subclass shares one AppPrefs, and a
	 * subclass instance must exist before any read or write.
	 */
	private static AppPrefs store;

	protected PrefsAccessor(Context context) {
		store = AppPrefs.loadFromPrefs(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////
	// util section
	// ///////////////////////////////////////////////////////////////////////////////////////////////

	protected String readValue(int key) {
		return store.getValue(key);
	}

	/**
	 * -1 is written as null, and readLong turns that back into -1.
	 */
	protected void writeLong(int key, long value) throws CoreException {
		String val = null;
		if (value != -1L) {
			val = Long.toString(value);
		}
		store.setValue(key, val);
	}

	protected void writeValue(int key, String value) throws CoreException {
		store.setValue(key, value);
	}

	protected void writeAll(SparseArray<String> values) throws CoreException {
		store.setValues(values);
	}

	/**
	 * Empty or non-numeric text yields -1: "abc" gives -1 and "42" gives 42.
	 */
	protected long readLong(int key) {
		long val = -1;
		String s = readValue(key);
		if (!StringUtils.isEmpty(s)) {
			try {
				val = Long.parseLong(s);
			} catch (NumberFormatException ex) {
				// 無視
			}
		}
		return val;
	}

}

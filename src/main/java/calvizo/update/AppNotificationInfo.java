/*
 * Holds one notification entry parsed from the update server's response, with extra name/value
 * data kept in a private map.
 */
package calvizo.update;

import java.util.Date;
import java.util.HashMap;

/**
 * アプリケーション通知情報
 *
 */
public class AppNotificationInfo {
	
	public int number; // 通知番号
	
	public Date termFrom; // 通知期間

	public Date termTo; // 通知期間
	
	public String versionFrom; // バージョン
	
	public String versionTo; // バージョン
	
	public String locale;

	private final HashMap<String, String> propertyMap = new HashMap<String, String>();
	
	/**
	 * Package-private, so only calvizo.update code fills the map; a repeated name overwrites the
	 * earlier value.
	 */
	void putProperty(String key, String value) {
		propertyMap.put(key, value);
	}

	@Override
	public String toString() {
		return "AppNotificationInfo [termTo=" + termTo + ", termFrom=" + termFrom + ", versionTo=" + versionTo
				+ ", versionFrom=" + versionFrom + ", number=" + number + ", propertyMap=" + propertyMap + ", locale="
				+ locale + "]";
	}
	
}

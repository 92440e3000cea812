/*
 * Receives the lists from one finished update check, called on the main thread by ResultDeliverer.
 */
package calvizo.update;

import java.util.List;

public interface UpdateCallback {
	
	/**
	 * アプリ更新結果コールバック
	 * 
	 * @param versionInfoList
	 * @param notificationInfoList
	 */
	void onResult(List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> notificationInfoList);
	
}

/*
 * Runs on the main thread after a check and passes the owning task's lists to its callback; a null
 * callback is skipped.
 */
package calvizo.update;

import java.util.List;

/**
 * 結果返却
 * 
 *
 */
class ResultDeliverer implements Runnable {
	
	final VersionCheckTask owner;
	
	final List versionInfoList;
	
	final List notificationInfoList;

	ResultDeliverer(VersionCheckTask owner, List versionInfoList, List notificationInfoList) {
		this.owner = owner;
		this.versionInfoList = versionInfoList;
		this.notificationInfoList = notificationInfoList;
	}

	@Override
	public void run() {
		try {
			if (owner.callback != null) {
				owner.callback.onResult(versionInfoList, notificationInfoList);
			}
		} catch (Exception e) {
			// A failing callback clears the throttle, so the next checkForUpdates call runs at
			// once.
			AppUpdateChecker.lastCheckTime = 0L;
		}
		
	}
}

/*
 * Application subclass whose initSettings hook sets the storage directory name.
 */
package jp.co.solnevan.mtl.cameran.android;

import jp.co.solnevan.mtl.cameran.common.android.config.StorageConfig;

public class CameranApp extends CameranBaseApplication {
	@Override
	public void initSettings() {
		StorageConfig.setDirectoryName(".cameransns");
	}

}

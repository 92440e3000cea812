/*
 * Shared keys and defaults: the manifest meta-data key for the server URL, the fallback server
 * URL, and SharedPreferences names.
 */
package calvizo.sds;

public class R2SDSConstants {

	public static final String META_SDS_SERVER_URL_KEY = "R2_SDS_SERVER_URL";
	public static final String DEFAULT_SERVER_URL = 
										"https://dev.api-host.example/sds-api";
	/**
	 *  SharedPreferences file name
	 */
	public static final String PREFS_NAME_SDS = "sds";
	
	/**
	 * Application termination time
	 */
	public static final String PREF_KEY_SDS_TERMINATION_TIME = 
											"sds_termination_time";
	
	protected R2SDSConstants() {}
	
}

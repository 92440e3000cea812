/*
 * Holds one newer version entry from the server's response: its message, version string, update
 * code and optional locale.
 */
package calvizo.update;

public class AppVersionInfo {
	
	public String message;

	public String version;
	
	public String versionUpCd;
	
	public String locale;

	@Override
	public String toString() {
		return "AppVersionInfo [message=" + message + ", version=" + version + ", versionUpCd=" + versionUpCd
				+ ", locale=" + locale + "]";
	}

}

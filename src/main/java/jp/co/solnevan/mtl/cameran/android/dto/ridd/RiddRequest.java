/*
 * Plain holder for a labelled request. create sets only label and leaves value null and count,
 * limit and status at 0.
 */
package jp.co.solnevan.mtl.cameran.android.dto.ridd;

public class RiddRequest {
	public String label;
	public String value;
	public int count;
	public int limit;
	public int status;

	public static RiddRequest create(String label) {
		RiddRequest request = new RiddRequest();
		request.label = label;
		return request;
	}
}

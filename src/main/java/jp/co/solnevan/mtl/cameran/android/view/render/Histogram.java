/*
 * Holds a bitmap's size, its copied pixels and 256-bin red, green, blue and luma counts, which
 * GlTextureHelper.computeHistogram fills.
 */
package jp.co.solnevan.mtl.cameran.android.view.render;

public class Histogram {
	public int width = 0;
	public int height = 0;
	public int[] pixels;
	public int[] redCounts;
	public int[] greenCounts;
	public int[] blueCounts;
	public int[] lumaCounts;
	public Histogram(){
		redCounts = new int[256];
		greenCounts = new int[256];
		blueCounts = new int[256];
		lumaCounts = new int[256];
	}
}

/*
 * Holds the animation-type codes that nextFragment switches on, plus the activity the instance was
 * built for.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

public class CommonFragmentActivity$Anim {
	

	final CommonFragmentActivity activity; 
	
	public static final int RIGHT_LEFT = 1;
	public static final int RIGHT_FADE = 2; 
	public static final int BOTTOM = 3; 
	
	public CommonFragmentActivity$Anim(CommonFragmentActivity activity) {
		this.activity = activity; 
	}
}

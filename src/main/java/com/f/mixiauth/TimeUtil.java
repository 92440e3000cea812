/*
 * Gives the whole seconds from target to standard, truncated, so 90500 ms apart gives 90 and the
 * result is negative when target is later.
 */
package com.f.mixiauth;

import java.util.Date;

public class TimeUtil {
	
	public static long elapsedSeconds(Date standard, Date target) {
		return (standard.getTime() - target.getTime()) / 1000;
	}
}

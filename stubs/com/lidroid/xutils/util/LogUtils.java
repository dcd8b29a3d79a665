// Stand-in for xUtils 2's LogUtils, written for this project: only the two settings the app writes.
package com.lidroid.xutils.util;

public class LogUtils {
	public static String customTagPrefix = "";
	public static boolean allowI = true;
}

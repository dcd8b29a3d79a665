// Stand-in for Umeng feedback's Log, written for this project (feedback is not rebuilt): only the switch the app sets.
package com.umeng.fb.util;

public class Log {
	public static boolean LOG = false;
}

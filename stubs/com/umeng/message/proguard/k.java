// Stand-in for a class of the Umeng push SDK, written for this project (push is not rebuilt): only
// the exception the alias calls declare.
package com.umeng.message.proguard;

public class k {

	public static class e extends Exception {
	}
}

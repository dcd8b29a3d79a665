/*
 * Pairs an integer type code with a bitmap that starts null.
 */
package com.evlevan.shoutibao.model;

import android.graphics.Bitmap;

public class Camera {
 
	public int TypeCode = 1;
	public Bitmap Data=null;
}

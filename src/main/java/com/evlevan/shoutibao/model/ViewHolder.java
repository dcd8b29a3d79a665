/*
 * Keeps references to one ImageView and one TextView, both initially null.
 */
package com.evlevan.shoutibao.model;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView iv_node;
	public TextView tv_title;

}

/*
 * Holds no, text and an isanswer flag; only no and isanswer carry @Expose.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TestItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public String no = "";
	public String text = "";
	@Expose
	public boolean isanswer = false;
}

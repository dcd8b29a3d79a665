/*
 * Holds a count, a page number and an empty list of papers. The page number defaults to -1, unlike
 * count, which starts at 0.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PaperList implements Serializable{
	private static final long serialVersionUID = 1L;
	@Expose
	public int count =0;
	@Expose
	public int page = -1;
	@Expose
	public List<Paper> list = new ArrayList<>();
}

/*
 * One paper entry with id, title and year, all Gson-exposed and zero or empty by default.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Paper implements Serializable{
	private static final long serialVersionUID = 1L;
	@Expose
	public int ID =0;
	@Expose
	public String title = "";
	@Expose
	public int paperYear = 0;
	


}

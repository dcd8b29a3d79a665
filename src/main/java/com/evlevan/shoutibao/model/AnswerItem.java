/*
 * Holds one answer record as public fields that default to zero or empty strings. Each field
 * carries @Expose, so a Gson instance set to honor only exposed fields still reads and writes all
 * of them.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AnswerItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public int id=0;
	@Expose
	public String uid = "";
	@Expose
	public String username = "";
	@Expose
	public String content = "";
	@Expose
	public int ask_id = 0;
	@Expose
	public int ask_coin = 0;
	@Expose
	public int grade_id = 0;
	@Expose
	public int subject_id = 0;
	@Expose
	public String avatar="";
	@Expose
	public String add_time = "";
	@Expose
	public int reply_count = 0;
	@Expose
	public int status = 0;
	
}

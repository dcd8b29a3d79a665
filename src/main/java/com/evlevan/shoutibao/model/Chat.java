/*
 * Holds one chat message as public fields. Each field is marked @Expose, so Gson includes it even
 * when set to skip unmarked fields. Being Serializable, an instance can be put into an Android
 * Intent or Bundle.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Chat implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public int id = 0;
	@Expose
	public int ask_id = 0;
	@Expose
	public int uid = 0;
	@Expose
	public String username = "";
	@Expose
	public String avatar = "";
	@Expose
	public String content = "";
	@Expose
	public int sex = 0;
	@Expose
	public String pic_url = "";
	/**
	 * 回复id
	 */
	@Expose
	public int reply_id = 0;
	@Expose
	public String add_time = "";
	@Expose
	public int add_coin = 0;
	@Expose
	public int type = 0;
	@Expose
	public int reply_type = 0;
}

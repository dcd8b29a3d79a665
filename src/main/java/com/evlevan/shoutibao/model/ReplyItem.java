/*
 * One reply with author details and integer flags for adoption, thanks and invitation, all
 * Gson-exposed. level starts as the text Lv1, while the other fields start at zero or empty.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReplyItem implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	public int id=0;
	@Expose
	public int ask_id = 0;
	/**
	 * uid is a String here, unlike the int uid in Ask and Chat.
	 */
	@Expose
	public String uid = "";
	@Expose
	public String username = "";
	@Expose
	public String content = "";
	@Expose
	public String avatar="";
	@Expose
	public String add_time = "";
	//是否采纳
	@Expose
	public int is_adopt = 0;
	@Expose
	public int is_invite_adopt = 0;
	//是否感谢
	@Expose
	public int is_thank = 0;
	@Expose
	public int is_invite_thank = 0;
	//是不是受邀回答
	@Expose
	public int is_invite = 0;
	@Expose
	public int invite_status = 0;
	@Expose
	public int sex = 0;
	@Expose
	public int askcount = 0;
	@Expose
	public String level = "Lv1";
}

/*
 * Serializable user profile whose uid is a String defaulting to "0". Both sex and gradeID default
 * to 1 rather than 0.
 */
package com.evlevan.shoutibao.model;

import java.io.Serializable;

public class User implements Serializable{
	private static final long serialVersionUID = 1L;
	public String username = "";
	public String nickname = "";
	public String mobile = "";
	public String avatar = "";
	public String levelName = "";
	public int sex = 1;
	public int gradeID = 1;
	public int mobileBindStatus = 0;
	public int wealth = 0;
	public int inviteCodeStatus = 0;
	public String uid="0";
}

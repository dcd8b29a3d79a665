/*
 * Data holder for the WeChat user reply. The string fields start as empty strings and sex starts
 * at 0 until parsed JSON supplies them.
 */
package com.evlevan.shoutibao.model;

/**
 * 微信userinfo接口的返回
 */
public class WXUserInfo {
	private String openid = "";
	private String nickname = "";
	private String headimgurl = "";
	private int sex;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public int getSex() {
		return sex;
	}
}

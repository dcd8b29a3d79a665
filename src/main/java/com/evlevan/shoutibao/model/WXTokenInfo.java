/*
 * Data holder for a token reply. Fields missing from parsed JSON keep their empty-string initial
 * values.
 */
package com.evlevan.shoutibao.model;

/**
 * 微信access_token接口的返回
 */
public class WXTokenInfo {
	private String access_token = "";
	private String openid = "";

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}

/*
 * Pairs a code, defaulting to 0, with a non-null User payload.
 */
package com.evlevan.shoutibao.model;

public class UserInfo {
	public int code=0;
	public User data = new User();
}

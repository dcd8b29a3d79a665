/*
 * Pairs a status code, defaulting to 200, with an Ask payload that starts non-null.
 */
package com.evlevan.shoutibao.model;

public class AskResp{
	public int code = 200;
	public Ask data = new Ask();
}

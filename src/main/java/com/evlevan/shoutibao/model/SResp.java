/*
 * Status code defaulting to 500 plus a non-null PaperList payload.
 */
package com.evlevan.shoutibao.model;

public class SResp {
	public int code = 500;
	public PaperList data = new PaperList();
}

/*
 * Status code defaulting to 500 plus a non-null TestPaper payload.
 */
package com.evlevan.shoutibao.model;

public class TPResp {
	public int code = 500;
	public TestPaper data = new TestPaper();
}

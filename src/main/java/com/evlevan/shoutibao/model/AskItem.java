/*
 * Holds an id, content text and ask_id, defaulting to zero or empty.
 */
package com.evlevan.shoutibao.model;

public class AskItem {
	/**
	 * {"id":"1","content":"加个标题","ask_id":"5"}
	 */
	public int id=0;
	public String content = "";
	public int ask_id = 0;
}

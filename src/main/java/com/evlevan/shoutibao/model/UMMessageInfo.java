/*
 * Holds message fields: three booleans for sound, vibration and lights, all false by default, plus
 * text, title, action and several int flags.
 */
package com.evlevan.shoutibao.model;

public class UMMessageInfo{
	private static final long serialVersionUID = 1L;
	public int typid = 0;
	public boolean play_sound = false;
	public boolean play_vibrate = false;
	public boolean play_lights = false;
	public String text = "";
	public String title = "";
	public int after_open = 0;
	public String action = "";
	public int refreshuserinfo = 0;
	public int relogin = 0;
}

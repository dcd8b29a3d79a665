package com.evlevan.shoutibao.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyResp {
	public int code = 200;
	public Reply data = new Reply();
	public String dataString;
	
	public static ReplyResp parseReplyResp(String jsonString){
		// On a JSON error code becomes 500 and dataString may stay null; data always stays an
		// empty Reply.
		ReplyResp sr = new ReplyResp();
        try {
			JSONObject jo = new JSONObject(jsonString);
			sr.code = jo.getInt("code");
			sr.dataString = jo.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			sr.code = 500;
		}
		return sr;
	}
}

/*
 * Holds a server reply: code, which stays 500 until a reply sets it, and the reply's data as text.
 * parseServResp fills code and dataString, while Gson fills data.
 */
package com.evlevan.shoutibao.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class ServResp {
	public int code = 500;
	public String dataString;
	public String data = "";

	public static ServResp parseServResp(String jsonString) {
		ServResp servResp = new ServResp();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// If code parses but data is missing, code keeps the parsed value and dataString stays
			// null.
			servResp.code = jsonObject.getInt("code");
			servResp.dataString = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return servResp;
	}
}

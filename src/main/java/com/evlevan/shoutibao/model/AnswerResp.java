package com.evlevan.shoutibao.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerResp implements Serializable{
	private static final long serialVersionUID = -4275577961965546394L;
	public int code = 200;
	public List<AnswerItem> data = new ArrayList<>();
	public String dataString;
	
	/**
	 * 从JSON字符串构建对象，data 部分保留为原始字符串
	 * @param jsonString
	 * @return
	 */
	public static AnswerResp parseAnswerResp(String jsonString){
		// On a JSON error the stack trace is printed and code becomes 500, so callers see a
		// failure; dataString may stay null.
		AnswerResp ar = new AnswerResp();
        try {
			JSONObject jo = new JSONObject(jsonString);
			ar.code = jo.getInt("code");
			// The data list is never filled here.
			ar.dataString=jo.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			ar.code = 500;
		}
		return ar;
	}
}

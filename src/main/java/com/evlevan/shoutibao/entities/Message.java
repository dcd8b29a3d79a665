/*
 * Maps one row of the message table through xUtils column annotations: a user name, a type name, a
 * JSON text and a creation date, on top of what EntityBase holds.
 */
package com.evlevan.shoutibao.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

//提问答案信息
@Table(name = "message")
public class Message extends EntityBase {
	//提问账号
	@Column(column = "username")
	private String userName;
	//提问答案
	@Column(column = "typename")
	private String typeName;
	//提问json
	@Column(column = "json")
	private String json;
	//创建时间
	@Column(column = "crdate")
	private Date crDate;
	
	/**
	 * userName can be set but has no getter in this class.
	 */
	public void setUserName(String UserName) {
		this.userName = UserName;
	}
	
	public String getTypeName() {
		return this.typeName;
	}
	
	public void setTypeName(String TypeName) {
		this.typeName = TypeName;
	}
	
	public String getJson() {
		return this.json;
	}
	
	public void setJson(String Json) {
		this.json = Json;
	}
	
	public Date getCrDate() {
		return this.crDate;
	}
	
	public void setCrDate(Date CrDate) {
		this.crDate = CrDate;
	}
}

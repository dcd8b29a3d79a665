/*
 * Maps one row of the "askmessage" table through the xUtils @Table and @Column annotations: each
 * private field binds to the column of the same name. The getters and setters only read or write
 * those fields, so a record is a user name, a type name, a JSON string and a save date.
 */
package com.evlevan.shoutibao.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "askmessage")
public class AskMessage extends EntityBase {
	@Column(column = "username")
	private String username;// 用户名称
	@Column(column = "typename")
	private String typename;// 问题类型
	/**
	 * The payload is held as a raw string; nothing in this class parses or checks that it is valid
	 * JSON.
	 */
	@Column(column = "json")
	private String json;// json数据
	@Column(column = "crdate")
	private Date crdate;// 保存日期

	public String getUserName() {
		return username;
	}

	public void setUserName(String userName) {
		this.username = userName;
	}

	public String getTypeName() {
		return typename;
	}

	public void setTypeName(String typeName) {
		this.typename = typeName;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Date getCrDate() {
		return crdate;
	}

	public void setCrDate(Date crDate) {
		this.crdate = crDate;
	}
}

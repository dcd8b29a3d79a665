/*
 * Maps one row of the "favorite" table through xUtils annotations: a user name, an integer test
 * id, a title, a JSON string and a date. Each field binds to the column of the same name, and the
 * getters and setters only move values in and out of those fields.
 */
package com.evlevan.shoutibao.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "favorite")
public class Favorite extends EntityBase {
	@Column(column = "username")
	private String username;// 用户名称
	/**
	 * As a primitive int, this field reads 0 until setTestID is called; no null value marks it
	 * unset.
	 */
	@Column(column = "testid")
	private int testid;// 试卷Id
	@Column(column = "title")
	private String title;// 试卷名称
	@Column(column = "json")
	private String json;// 题目json数据
	@Column(column = "crdate")
	private Date crdate;// 收藏日期

	public String getUserName() {
		return username;
	}

	public void setUserName(String userName) {
		this.username = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTestID() {
		return testid;
	}
	public void setTestID(int testID) {
		this.testid = testID;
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

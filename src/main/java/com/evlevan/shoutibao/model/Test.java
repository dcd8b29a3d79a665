/*
 * Holds one test question with its option items, correct answer and the user's chosen answer.
 * selecter starts at -1 instead of 0.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 试题对象
 *
 */
public class Test implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * 编号
	 */
	@Expose
	public int ID = 0;
	/**
	 * 题目类型
	 */
	public String typeid = "";
	/**
	 * 题目的图片
	 */
	public String url = "";
	/**
	 * 题目
	 */
	public String title = "";
	/**
	 * 答案
	 */
	@Expose
	public String answer = "";
	/**
	 * 用户选择的答案
	 */
	@Expose
	public String useranswer = "";
	/**
	 * 是否选中
	 */
	@Expose
	public int selecter = -1; 
	/**
	 * 答案解析
	 */
	public String analytical = ""; 
	public List<TestItem> items = new ArrayList<>();



}

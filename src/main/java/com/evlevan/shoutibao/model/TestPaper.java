/*
 * Holds a title and a list of Test questions, with creation text, trainID, right and error counts,
 * and a finish flag. title is the only field without @Expose.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TestPaper implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 大标题列表 */
	public String title = "";
	/** 标题下的试题列表 */
	@Expose
	public List<Test> list = new ArrayList<>();

	@Expose
	public String createat = "";
	@Expose
	public int trainID = 0;
	@Expose
	public int rightNum = 0;
	@Expose
	public int errorNum = 0;

	/**
	 * 是否完成过考试
	 */
	@Expose
	public int finishStatus = 0;
}

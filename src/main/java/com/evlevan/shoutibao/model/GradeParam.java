/*
 * Serializable grade, subject and two-level practice-type values. They default to grade 1, subject
 * 0, and types 1 and 3.
 */
package com.evlevan.shoutibao.model;

import java.io.Serializable;

/**
 * 年级参数
 */
public class GradeParam implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 年级
	 */
	public int Grade = 1;
	/**
	 * 科目
	 */
	public int Subject = 0;
	/**
	 * 题类大类
	 */
	public int PracticeType = 1;
	/**
	 * 题类中类
	 */
	public int PracticeSubType = 3;
	

}

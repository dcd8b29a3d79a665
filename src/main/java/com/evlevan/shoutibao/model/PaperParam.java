/*
 * Paper query fields for year, province, type, period, grade, page and subject. All default to 0
 * and all carry @Expose for Gson.
 */
package com.evlevan.shoutibao.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PaperParam implements Serializable{
	private static final long serialVersionUID = 1L;
	@Expose
	public int quesYear = 0;
	@Expose
	public int provinceId =0;
	@Expose
	public int paperType =0;
	@Expose
	public int period = 0;
	@Expose
	public int gradeId = 0;
	@Expose
	public int page = 0;
	@Expose
	public int subjectId = 0;

	
}

/*
 * Maps one row of the practice table through xUtils annotations: user, source type, subject,
 * level, chapter, a JSON result text and counts of total and wrong questions. Every field but
 * crdate starts at "", 0 or "{}", so a new row written without setters stores those values instead
 * of null.
 */
package com.evlevan.shoutibao.entities;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

//练习题信息
@Table(name = "practice")
public class Practice extends EntityBase {
	//用户名
	@Column(column = "username")
	private String username = "";
	//试题来源（0：模拟考试，1：历史试题，2：章节联系, 3：成绩订正
	@Column(column = "typename")
	private int typename = 0;
	//科目
	@Column(column = "subjectname")
	private String subjectname = "";
	//级别
	@Column(column = "node")
	private String node = "";
	//历史，模拟：年份地区，章节联系：章节
	@Column(column = "chapter")
	private String chapter = "";
	//成绩json
	@Column(column = "json")
	private String json = "{}";
	//总题数
	@Column(column = "counts")
	private int counts = 0;
	//错题数
	@Column(column = "errcounts")
	private int errcounts = 0;
	//创建时间
	@Column(column = "crdate")
	private Date crdate;
	
	/**
	 * username and subjectname are the only fields with a setter and no getter.
	 */
	public void setUserName(String UserName) {
		this.username = UserName;
	}
	
	/**
	 * Returns the source type as an int, using the codes listed on the field.
	 */
	public int getTypeName() {
		return this.typename;
	}
	
	public void setTypeName(int TypeName) {
		this.typename = TypeName;
	}
	
	public void setSubjectName(String SubjectName) {
		this.subjectname = SubjectName;
	}
	
	public String getNode() {
		return this.node;
	}
	
	public void setNode(String Node) {
		this.node = Node;
	}
	
	public String getChapter() {
		return this.chapter;
	}
	
	public void setChapter(String Chapter) {
		this.chapter = Chapter;
	}
	
	public int getCounts() {
		return this.counts;
	}
	
	public void setCounts(int Counts) {
		this.counts = Counts;
	}
	
	public int getErrCounts() {
		return this.errcounts;
	}
	
	/**
	 * Takes any int; nothing here ties it to counts.
	 */
	public void setErrCounts(int ErrCounts) {
		this.errcounts = ErrCounts;
	}
	
	public String getJson() {
		return this.json;
	}
	
	public void setJson(String Json) {
		this.json = Json;
	}
	
	public Date getCrDate() {
		return this.crdate;
	}
	
	public void setCrDate(Date CrDate) {
		this.crdate = CrDate;
	}
}

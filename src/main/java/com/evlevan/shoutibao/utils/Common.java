/*
 * Static helpers that scale pixel sizes against a 720 by 1280 layout, convert grade, stage and
 * subject codes to Chinese labels and back, and draw random integers. The lookups are plain switch
 * tables with no shared state, so each name table and its value table must be edited together for
 * round trips to keep working.
 */
package com.evlevan.shoutibao.utils;

public class Common {
	private static String tag = "Common";
	/**
	 * Returns width as a fraction of 720; for example, 360 gives 0.5.
	 */
	public static float getWidth(int width){
		return width/720f;
	}
	public static float getHeight(int height){
		return height/1280f;
	}
	/**
	 * Codes 1 to 3 have labels, and any other code returns an empty string.
	 */
	public static String getXDName(int v) {
		String name = "";
		switch (v) {
		case 1:
			name = "小学";
			break;
		case 2:
			name = "初中";
			break;
		case 3:
			name = "高中";
			break;
		}
		return name;
	}

	/**
	 * Codes 1 to 12 give grade labels, and 13 gives the same label as getXDName(1). Any unmatched
	 * code returns an empty string.
	 */
	public static String getGradeName(int v) {
		String name = "";
		switch (v) {
		case 1:
			name = "一年级";
			break;
		case 2:
			name = "二年级";
			break;
		case 3:
			name = "三年级";
			break;
		case 4:
			name = "四年级";
			break;
		case 5:
			name = "五年级";
			break;
		case 6:
			name = "六年级";
			break;
		case 7:
			name = "初一";
			break;
		case 8:
			name = "初二";
			break;
		case 9:
			name = "初三";
			break;
		case 10:
			name = "高一";
			break;
		case 11:
			name = "高二";
			break;
		case 12:
			name = "高三";
			break;
		case 13:
			name = "小学";
			break;
		}
		return name;
	}

	/**
	 * Reverses getGradeName. An unmatched label falls back to 1, and a null label throws
	 * NullPointerException from the string switch.
	 */
	public static int getGradeVal(String v) {
		int val = 1;
		switch (v) {
		case "一年级":
			val = 1;
			break;
		case "二年级":
			val = 2;
			break;
		case "三年级":
			val = 3;
			break;
		case "四年级":
			val = 4;
			break;
		case "五年级":
			val = 5;
			break;
		case "六年级":
			val = 6;
			break;
		case "初一":
			val = 7;
			break;
		case "初二":
			val = 8;
			break;
		case "初三":
			val = 9;
			break;
		case "高一":
			val = 10;
			break;
		case "高二":
			val = 11;
			break;
		case "高三":
			val = 12;
			break;
		case "小学":
			val = 13;
			break;
		}
		return val;
	}
	

	public static String getSubjectName(int v) {
		String name = "";
		switch (v) {
		case 0:
			name = "语文";
			break;
		case 1:
			name = "数学";
			break;
		case 2:
			name = "英语";
			break;
		case 3:
			name = "物理";
			break;
		case 4:
			name = "化学";
			break;
		case 5:
			name = "历史";
			break;
		case 6:
			name = "地理";
			break;
		case 7:
			name = "生物";
			break;
		case 8:
			name = "政治";
			break;
		}
		return name;
	}

	/**
	 * Unmatched labels return 1, which is also the value of 数学, so the result alone cannot tell
	 * the two apart.
	 */
	public static int getSubjectVal(String v) {
		int val = 1;
		switch (v) {
		case "语文":
			val = 0;
			break;
		case "数学":
			val = 1;
			break;
		case "英语":
			val = 2;
			break;
		case "物理":
			val = 3;
			break;
		case "化学":
			val = 4;
			break;
		case "历史":
			val = 5;
			break;
		case "地理":
			val = 6;
			break;
		case "生物":
			val = 7;
			break;
		case "政治":
			val = 8;
			break;
		}
		return val;
	}
	
	 /**
	  * For n = 5 and setp = 1, Math.random()*5 lies in [0, 5), adding 1 gives [1, 6), and the int
	  * cast truncates this to 1 through 5.
	  */
	 public static int getRandom(int n,int setp){
	        return (int)(Math.random() * n+setp);
	    }
}

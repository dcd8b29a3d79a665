package com.evlevan.shoutibao.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，格式均为yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getNow() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}

	/**
	 * date移动days天后的时间，days为负数时向前
	 */
	public static String getBeforeDate(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(PATTERN).format(c.getTime());
	}
}

/*
 * getNow formats the current time in the device's default time zone and makes a new
 * SimpleDateFormat on each call, because that class is not thread-safe.
 */
package com.evlevan.shoutibao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具，格式均为yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getNow() {
		return new SimpleDateFormat(PATTERN).format(new Date());
	}
}

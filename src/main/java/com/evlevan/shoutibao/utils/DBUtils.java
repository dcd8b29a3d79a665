/*
 * Opens the xUtils database named by Constants.DBName for the given context.
 */
package com.evlevan.shoutibao.utils;

import android.content.Context;

import com.evlevan.shoutibao.Constants;
import com.lidroid.xutils.DbUtils;

public class DBUtils {
	public static DbUtils CreateDB(Context context){
		return DbUtils.create(context, Constants.DBName);
	}
}

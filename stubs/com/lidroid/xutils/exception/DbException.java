// Stand-in for xUtils 2's DbException, written for this project: any failure of DbUtils.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}

// Stand-in for xUtils 2's HttpException, written for this project: a failed HttpUtils request.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

// Stand-in for xUtils 2's HttpRequest, written for this project: only its nested HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}

// Stand-in for xUtils 2's RequestParams, written for this project: query-string parameters and a
// multipart/form-data body (STRICT mode; text parts in UTF-8, files as application/octet-stream).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
	private final MultipartEntityBuilder body = MultipartEntityBuilder.create()
			.setMode(HttpMultipartMode.STRICT);

	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		body.addTextBody(name, value, ContentType.create("text/plain", "UTF-8"));
	}

	public void addBodyParameter(String name, File file) {
		body.addBinaryBody(name, file, ContentType.APPLICATION_OCTET_STREAM, file.getName());
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	/**
	 * Text parameters always go into a multipart body here, while xUtils 2 sends them URL-encoded
	 * unless a file is added.
	 */
	public HttpEntity getEntity() {
		return body.build();
	}
}

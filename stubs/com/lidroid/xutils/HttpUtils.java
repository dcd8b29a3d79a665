// Stand-in for xUtils 2's HttpUtils, written for this project: a real POST with Apache HttpClient on
// a background thread; the callbacks run on the main thread, onSuccess for a status below 300.
// Only http: the SSL classes of HttpClient 4.5 clash with the old org.apache.http classes that
// Android (and Robolectric's android-all) carry, so an https address ends in onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Sends each request on its own thread with a new HttpClient that shares the configured cookie
 * store, and posts every callback to the main thread. Unlike xUtils 2, this stub ignores the
 * method argument and always sends a POST, and it reports progress with a single onLoading call
 * that gives the full length.
 */
public class HttpUtils {
	private CookieStore cookieStore = new BasicCookieStore();

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		final String uri = params.getQueryStringParams().isEmpty() ? url
				: url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.getQueryStringParams(), "UTF-8");
		final HttpEntity entity = params.getEntity();
		new Thread(() -> {
			try (CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookieStore)
					.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
					.build()) {
				HttpPost post = new HttpPost(uri);
				post.setEntity(entity);
				try (CloseableHttpResponse response = client.execute(post)) {
					final long total = entity.getContentLength();
					main.post(() -> callBack.onLoading(total, total, true));
					final int status = response.getStatusLine().getStatusCode();
					final String reason = response.getStatusLine().getReasonPhrase();
					final String result = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					main.post(() -> {
						if (status < 300) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							callBack.onFailure(new HttpException(status + " " + reason, null), reason);
						}
					});
				}
			} catch (final Exception e) {
				main.post(() -> callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage()));
			}
		}).start();
	}
}

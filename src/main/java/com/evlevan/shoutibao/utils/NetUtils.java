/*
 * Checks whether Wi-Fi or mobile data is up and makes blocking HTTP calls with Apache HttpClient.
 * Each request builds its own DefaultHttpClient and shuts it down in finally, so calls share no
 * client state. The POST helpers return a ServResp whose code is set to 200 only when the server
 * answers 200; otherwise data carries the status line or the exception text. The overload that
 * takes a Context adds the stored token as an Authorization header and a 10-second connect
 * timeout. doGet returns either the raw body or "{}".
 */
package com.evlevan.shoutibao.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evlevan.shoutibao.entities.ServResp;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetUtils {
	/**
	 * Wi-Fi is checked first, and mobile only if Wi-Fi is down. Other network types are not
	 * consulted, and a missing NetworkInfo counts as disconnected.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (con == null)
			return false;

		NetworkInfo networkInfoWifi = con
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifi = networkInfoWifi == null ? false : networkInfoWifi
				.isConnectedOrConnecting();
		if (wifi)
			return true;

		NetworkInfo networkInfoMobile = con
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return networkInfoMobile == null ? false : networkInfoMobile
				.isConnectedOrConnecting();
	}

	public static ServResp postJsonToServer(String url, String json) {
		HttpClient httpClient = null;
		ServResp resp = new ServResp();
		resp.data = "";
		LogUtils.i("NetUtils", "TAG::NetUtilsURL::" + url);
		try {
			httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Content-Type", "application/json");
			StringEntity se = new StringEntity(json, HTTP.UTF_8);
			se.setContentType("text/json");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			httpPost.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only an exact 200 counts as success. Any other status, including other 2xx codes,
			// leaves code untouched and stores the status line text in data, such as HTTP/1.1 404
			// Not Found.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resp.code = 200;
				resp.data = EntityUtils.toString(httpResponse.getEntity());
			} else {
				resp.data = httpResponse.getStatusLine().toString();
				LogUtils.e("NetUtils", "TAG::NetUtilsURL::" + url
						+ "\r\nErr::" + resp.data);
			}
		} catch (Exception e) {
			// Network and encoding failures are caught here instead of thrown, so callers must
			// check code rather than catch exceptions.
			resp.data = e.toString();
			LogUtils.e("NetUtils", "TAG::NetUtilsURL::" + url
					+ "\r\nErr::" + resp.data);
		} finally {
			if (httpClient != null) {
				// Releases the connections of this call's private client. On success the body has
				// already been read into a String before this runs.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return resp;
	}
    
	 public static ServResp postJsonToServer(String url,String json,Context context)
	    {
	        HttpClient httpClient = null;
	        ServResp resp = new ServResp() ;
	        LogUtils.e("NetUtils", "TAG::NetUtilsURL::" + url + "\r\n JSON::" + json);
	        
	        try {
	            httpClient = new DefaultHttpClient();
	            HttpPost httpPost = new HttpPost(url);
	            httpPost.addHeader("Content-Type", "application/json");
	            // The token is read from the user preferences. When it is empty, no Authorization
	            // header is added and the request goes out without it.
	            String token = ServUtils.getToken(context);
	            if (!TextUtils.isEmpty(token)){
	            	// The header value is the literal prefix _token, a space, then the stored
	            	// token.
	            	httpPost.addHeader("Authorization", "_token "+ token);
	            }
	            StringEntity se = new StringEntity(json,HTTP.UTF_8);
	            se.setContentType("text/json");
	            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
	            httpPost.setEntity(se);
	            // Limits only connection setup to 10 seconds; no socket read timeout is set on
	            // this client.
	            httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10*1000);//设置超时10S
	            HttpResponse httpResponse = httpClient.execute(httpPost);
	            StatusLine statusLine = httpResponse.getStatusLine();
	            // A null status line leaves data empty and code unset, which callers see as a
	            // failure.
	            if (statusLine == null){
	            	resp.data = "";
	            }else if (statusLine.getStatusCode() == 200) {
	                resp.code = 200;
	                resp.data = EntityUtils.toString(httpResponse.getEntity());
	                LogUtils.e("woca*************", ""+resp.data);
	            } else {
	                resp.data = statusLine.toString();
	                LogUtils.e("NetUtils", "TAG::postJsonToServer::NetUtilsURL::" + url + "\r\nJSON::" + json + "\r\nErr::" + resp.data);
	            }
	        } catch (Exception e) {
	            resp.data = e.toString();
	            LogUtils.e("NetUtils","TAG::postJsonToServer::NetUtilsURL::" + url + "\r\nJSON::" + json+ "\r\nErr::" + resp.data);
	        } finally {
	            if (httpClient != null) {
	                httpClient.getConnectionManager().shutdown();
	            }
	        }
	        return resp;
	    }
	
	/**
	 * Unlike the POST helpers, this one only prints failures and returns the default "{}", so an
	 * error looks like an empty JSON object. A 200 body is decoded as UTF-8.
	 */
	public static String doGet(String url) {
		String strResult = "{}";
		HttpClient httpClient = null;
		try {
			HttpGet httpGET = new HttpGet(url);
			httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGET);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return strResult;
	}
}

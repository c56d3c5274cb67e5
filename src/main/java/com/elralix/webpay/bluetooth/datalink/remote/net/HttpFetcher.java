/*
 * Posts to a URL and, when the reply text is a JSON object, turns it into an instance of the
 * requested class with one shared Gson. A map of parameters goes out as a UTF-8 url-encoded form,
 * a plain string as GBK text. Both paths pick one of two static clients by the body's byte length
 * and pass the reply to one shared handler. Network errors are printed and end in null.
 */
package com.elralix.webpay.bluetooth.datalink.remote.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.elralix.webpay.bluetooth.datalink.remote.bean.RegisterPOS;
import com.elralix.webpay.bluetooth.datalink.util.L;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpFetcher {
	private static final String USER_AGENT="userAgent";
	private static AndroidHttpClient client;
	private static AndroidHttpClient uecClient;
	private static ResponseHandler<String> responseHandler;
	private static Gson gson;
	static {
		client = AndroidHttpClient.newInstance(USER_AGENT);
		uecClient=AndroidHttpClient.newInstance(USER_AGENT,true);
		responseHandler = new HttpResponseHandler();
		gson = new Gson();
	}

	// Bodies of 1024 bytes or more go through the second client instance
	private static AndroidHttpClient getClient(long lenght){
		return lenght>=1024?uecClient:client;
	}
	/**
	 * Returns null when the post fails or the reply is not a JSON object; otherwise Gson fills a
	 * new instance of type from the reply.
	 */
	public static <T> T  fetcherByPost(String url, Map<String, String> params,
			Class<T> type) {
		String result = executePost(url, params);
		if (result != null && isJSON(result)) {
			return gson.fromJson(result, type);
		}
		return null;
	}
	
	public static <T> T  fetcherByPost(String url, String params,
			Class<T> type) {
		String result = executePost(url, params);
		L.d(HttpFetcher.class, url);
		// The fallback text is only for the log below; it is not JSON, so a failed post still ends
		// with null.
		if(result==null){
			result="http 访问失败";
		}
		// The registration reply carries the terminal's keys and is not logged.
		if (type != RegisterPOS.class) {
			L.d(HttpFetcher.class,result);
		}
		if (result != null && isJSON(result)) {
			return gson.fromJson(result, type);
		}
		return null;
	}

	public static String executePost(String url, String params) {
		String resultString = null;
		// A null or empty URL skips the request and yields null.
		if (url != null && url.length() != 0) {
			HttpPost httpPost = new HttpPost(url);
			 
				try {
					// The string is encoded as GBK, so the content length counts bytes: 600
					// two-byte characters give 1200 and route to the second client.
					httpPost.setEntity(new StringEntity(params,"GBK"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			
			try {
				resultString = getClient(httpPost.getEntity().getContentLength()).execute(httpPost, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}
	
	private static String executePost(String url, Map<String, String> params) {
		String resultString = null;
		if (url != null && url.length() != 0) {
			HttpPost httpPost = new HttpPost(url);
			// With a null map no entity is set, the length computed below becomes 0 and the first
			// client is used.
			if (params != null) {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Pairs follow the map's own iteration order.
				Iterator<String> iter = params.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					NameValuePair pair = new BasicNameValuePair(key,
							params.get(key));
					nameValuePairs.add(pair);
				}
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			long length = httpPost.getEntity() != null ? httpPost.getEntity().getContentLength() : 0;
			try {
				resultString = getClient(length).execute(httpPost, responseHandler);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}

	/**
	 * True only for a non-empty string that parses as a JSON object; an array such as [1,2] or
	 * plain text returns false.
	 */
	public static boolean isJSON(String src) {
		boolean flag = true;
		if (TextUtils.isEmpty(src)) {
			flag=false;
		}
		if (flag) {
			try {
				JSONObject strJson = new JSONObject(src);
			} catch (JSONException e) {
				e.printStackTrace();
				flag = false;
			}
		}
		return flag;
	}
	
	

}

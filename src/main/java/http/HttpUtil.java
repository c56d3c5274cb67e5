/*
 * Wraps one shared static HTTP client for form POST, raw-body POST, file upload and GET requests
 * that return the response body as a string. Two helpers parse JSON replies into objects with
 * Gson: they call postForm or postString, then check the text with isValidJson before mapping.
 * Most methods return null instead of throwing when the URL is empty or the request fails,
 * printing the stack trace; postFile alone lets I/O errors reach the caller.
 */
package http;

import android.text.TextUtils;

import app.ui.LogUtils;

import com.elralix.webpay.bluetooth.datalink.remote.net.AndroidHttpClient;
import com.elralix.webpay.bluetooth.datalink.remote.net.HttpResponseHandler;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private final static String userAgentKey = "userAgent";
	/**
	 * Created once when the class loads and shared by every request method.
	 */
	private static AndroidHttpClient httpClient = AndroidHttpClient.newInstance(userAgentKey);
	/**
	 * Passed to each execute call that needs the reply as text; postFile reads the entity itself
	 * instead.
	 */
	private static ResponseHandler<String> responseHandler = new HttpResponseHandler();
	private static Gson gson = new Gson();

	/**
	 * Returns null when the reply is null, empty or not a JSON object, so a JSON array reply also
	 * yields null.
	 */
	public static <T> T postFormForObject(String url, Map<String, String> param, Class<T> classOfObject) {
		String resultText = postForm(url, param);
		if (isValidJson(resultText))
			return gson.fromJson(resultText, classOfObject);
		return null;
	}

	/**
	 * Same flow as postFormForObject but with a raw body; the reply text is logged before parsing.
	 */
	public static <T> T postBodyForObject(String url, String body, Class<T> classOfObject) {
		String resultText = postString(url, body);
		if (resultText != null) {
			LogUtils.logDebug(HttpUtil.class, resultText);
		}
		if (isValidJson(resultText)) {
			return gson.fromJson(resultText, classOfObject);
		}
		return null;
	}

	public static String postString(String url, String body) {
		String responseText = null;
		if (url == null || url.length() == 0) {
			return responseText;
		}
		HttpPost httpPost = new HttpPost(url);
		try {
			// The body is encoded as GBK; if that fails, the request is still sent with no body.
			httpPost.setEntity(new StringEntity(body, "GBK"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			responseText = httpClient.execute(httpPost, responseHandler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseText;

	}

	public static String postForm(String url, Map<String, String> param) {
		String resposeText = null;
		if (url == null || url.length() == 0) {
			return resposeText;
		}
		HttpPost httpPost = new HttpPost(url);
		if (param != null) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// Each map entry becomes one form pair, URL-encoded as UTF-8 below; a null map sends
			// the POST with no body.
			for (String key : param.keySet()) {
				list.add(new BasicNameValuePair(key, param.get(key)));
			}
			try {
				// If encoding fails the entity is never set and the POST goes out empty.
				HttpEntity entity = new UrlEncodedFormEntity(list, "UTF-8");
				httpPost.setEntity(entity);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
		try {
			resposeText = httpClient.execute(httpPost, responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resposeText;
	}

	public static boolean isValidJson(String json) {
		// Null or empty text is rejected before any parsing.
		boolean result = TextUtils.isEmpty(json) ? false : true;
		if (result) {
			try {
				// Only text that parses as a JSON object passes; arrays or bare values such as
				// "[1]" or "5" make it false.
				JSONObject jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;

	}

	public static String postFile(String url, FileEntity fileEntity) throws ClientProtocolException, IOException {
		String result = null;
		if (url == null || url.length() == 0) {
			return result;
		}
		HttpPost httpPost = new HttpPost(url);
		HttpEntity httpEntity = fileEntity;
		httpPost.setEntity(httpEntity);
		// Setting the type after attaching still applies, since the request holds this same entity
		// object.
		fileEntity.setContentType("binary/octet-stream");
		// Executes without the string handler and reads the entity directly, so the body is
		// returned whatever the status code; the status is only printed.
		HttpResponse httpResponse = httpClient.execute(httpPost);
		System.out.println(httpResponse.getStatusLine().getStatusCode());
		result = EntityUtils.toString(httpResponse.getEntity());
		LogUtils.logDebug(HttpUtil.class, result);
		return result;

	}

	public static String get(String url) {
		// Passes no parameters, so the URL is requested unchanged.
		return get(url, null);
	}

	public static String get(String url, Map<String, String> param) {
		String responseText = null;
		if (url == null || url.length() == 0) {
			return responseText;
		}
		if (param != null && !param.isEmpty()) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			for (String key : param.keySet()) {
				list.add(new BasicNameValuePair(key, param.get(key)));
			}
			// Uses "&" if the URL already has a query, else "?"; e.g. "/p?a=1" with {b: "x y"}
			// becomes "/p?a=1&b=x+y".
			url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(list, "UTF-8");
		}
		HttpGet httpGet = new HttpGet(url);
		try {
			responseText = httpClient.execute(httpGet, responseHandler);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (responseText != null) {
			LogUtils.logDebug(HttpUtil.class, responseText);
		}
		return responseText;
	}
}

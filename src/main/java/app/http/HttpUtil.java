/*
 * Sends HTTP requests and turns the replies into strings or JsonBean objects, using Apache
 * HttpClient for GET and the GBK and form POSTs, and HttpURLConnection for raw-body and multipart
 * uploads. postForBean, postForJsonObject and postText all go through postGbk; its empty-string
 * result is what the bean builders treat as a network failure. Each method that sends a request
 * builds its own client or connection, except executeGet, which uses the client it is given. The
 * methods handle failure differently: some rethrow, some wrap the error in RuntimeException, and
 * some swallow it and return an empty string.
 */
package app.http;

import android.util.Log;

import cn.com.fentatra.webpayplugin.bean.AppHeadBean;
import cn.com.fentatra.webpayplugin.bean.FormFile;
import cn.com.fentatra.webpayplugin.bean.JsonBean;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil
{
	private static final String API_TAG = "API";

	
	/**The user agent setting*/
	private static final String	USER_AGENT	= "Mozilla/4.5";
	
	
	/**
	 * Do-get operation with Seeid in header
	 * 
	 * @param url
	 *            The target url
	 * @param seeid
	 *            The Seeid header value
	 * @return The got Strings
	 * @throws Exception
	 */
	protected static String getWithSeid(String url, String seeid)
			throws Exception
	{
		// No timeouts are set on these params.
		DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		
		String result = executeGet(url, seeid, httpClient);
		
		return result;
	}
	
	/**
	 * Call do-get
	 * 
	 * @param url
	 *            The target url
	 * @return The got Strings
	 * @throws Exception
	 */
	public static String get(String url) throws Exception
	{
		DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		
		// An empty seeid still sends a Seeid header, just with no value.
		String result = executeGet(url, "", httpClient);
		
		return result;
	}
	
	/**
	 * Do-get operation(GET method)
	 * 
	 * @param url
	 *            The target url
	 * @param seeid
	 *            The Seeid header value
	 * @param httpClient
	 *            The httpClient instance to be used
	 * @return The got Strings
	 * @throws Exception 
	 */
	protected static String executeGet(String url, String seeid, DefaultHttpClient httpClient)
			throws Exception
	{
		// Returns the body for any status code; the status is only logged. Failures are logged and
		// rethrown wrapped in a new Exception. abort() in finally runs in every case, after the
		// body has already been read into str on success.
		String str = "";
		HttpGet httpget = new HttpGet(url);

		Log.d(API_TAG, "do the getRequest,url=" + url);
		try
		{
			httpget.setHeader("User-Agent", USER_AGENT);
			httpget.setHeader("Seeid", seeid);
			HttpResponse response = httpClient.execute(httpget); //发送Get请求
			Log.d(API_TAG, "statuscode = "
					+ response.getStatusLine().getStatusCode());
			str = EntityUtils.toString(response.getEntity());	
			
		} catch (Exception e)
		{
			Log.e(API_TAG, String.valueOf(e.getMessage()));
			throw new Exception(e);
		} 
		finally
		{
			httpget.abort();
		}
		return str;
	}
	
	/**
	 * Reads the entity as UTF-8, sizing both the buffer and each read chunk from Content-Length,
	 * or 10000 when the length is unknown (-1). A length of 0 makes read return 0 at once, giving
	 * an empty string. On encoding or I/O errors the method logs them and returns what was read so
	 * far.
	 */
	protected static String readEntity(HttpEntity entity)
	{
		int intSize = (int)entity.getContentLength();
		
		if (intSize < 0)
		{
			intSize = 10000;
		}
		
		StringBuffer buff = new StringBuffer(intSize);
		try
		{
			InputStreamReader reader = new InputStreamReader( 
					entity.getContent(), "UTF-8");

			try
			{
				char[] tmp = new char[intSize];
				int l;
				while ((l = reader.read(tmp, 0, intSize)) > 0)
				{
					buff.append(tmp, 0, l);
				}
			}
			finally
			{
				reader.close();
			}
		} catch (UnsupportedEncodingException e)
		{
			Log.e(API_TAG, String.valueOf(e.getMessage()));
		} 
		catch (IllegalStateException e)
		{
			Log.e(API_TAG, String.valueOf(e.getMessage()));
		} 
		catch (IOException e)
		{
			Log.e(API_TAG, String.valueOf(e.getMessage()));
		}
		return buff.toString();
	}

	/**
	 * Swallows IOException so that the finally block in postMultipart can close streams that are
	 * already closed or were never opened.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}

    /**
     * 以multipart/form-data方式上传表单字段和文件
     * 
     * @param url
     * @param params
     * @param files
     * @return 响应报文
     */
    public static String postMultipart(String url, Map<String, String> params,
            FormFile[] files) 
    {
        // The body is ordered as follows: each text field as a boundary line, a
        // Content-Disposition header, a blank line, the value and CRLF; then each file part; then
        // the closing delimiter PREFIX + BOUNDARY + PREFIX. Every exception, including a non-200
        // status, reaches the caller as a RuntimeException. On success the reply is decoded as
        // UTF-8.
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        String BOUNDARY = "---------7d4a6d158c9";
        HttpURLConnection uploadConn = null;
        DataOutputStream outStream = null;
        InputStream is = null;
        try 
        {
            URL uri = new URL(url);
            uploadConn = (HttpURLConnection) uri
                    .openConnection();
            uploadConn.setDoInput(true);
            uploadConn.setDoOutput(true);
            uploadConn.setUseCaches(false);
            uploadConn.setRequestMethod("POST");
            uploadConn.setRequestProperty("Connection", "Keep-Alive");
            uploadConn.setRequestProperty("Charset", "UTF-8");
            uploadConn.setRequestProperty("Content-Type", CONTENT_TYPE
                    + "; boundary=" + BOUNDARY);
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) 
            {
                builder.append(PREFIX);
                builder.append(BOUNDARY);
                builder.append(LINE_END);
                builder.append("Content-Disposition: form-data; name=\""
                        + entry.getKey() + "\"" + LINE_END + LINE_END);
                builder.append(entry.getValue());
                builder.append(LINE_END);
            }
            outStream = new DataOutputStream(uploadConn.getOutputStream());
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            outStream.write(builder.toString().getBytes());
            for (FormFile file : files) 
            {
                StringBuilder fileSb = new StringBuilder();
                fileSb.append("Content-Disposition: form-data;name=\""
                        + file.getFormname() + "\";filename=\""
                        + file.getFilname() + "\"" + LINE_END);
                fileSb.append("Content-Type: " + file.getContentType()
                        + LINE_END + LINE_END);
                // The delimiter for each file part is a literal, not built from PREFIX and
                // BOUNDARY, so it has to be changed together with BOUNDARY.
                outStream.write(("-----------7d4a6d158c9" + LINE_END + fileSb.toString()).getBytes());
                outStream.write(file.getData(), 0, file.getData().length);
                outStream.write(LINE_END.getBytes());
            }
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            outStream.write(end_data);
            outStream.flush();
            int responseCode = uploadConn.getResponseCode();
            if (responseCode != 200) 
            {
                // The catch below rewraps this, so the caller receives a RuntimeException whose
                // cause is this one.
                throw new RuntimeException("请求url失败");
            }
            is = uploadConn.getInputStream();
            int ch;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Buffers the whole reply in memory one byte at a time before decoding it.
            while (true) 
            {
                ch = is.read();
                if (ch != -1) 
                {
                	b.write(ch);
                }
                else
                {
                	break;
                }
            }
            // The finally block closes the stream and disconnects again; closeQuietly absorbs any
            // IOException from the repeated close.
            outStream.close();
            uploadConn.disconnect();
            return b.toString("UTF-8");
        } catch (Exception e) 
        {
            throw new RuntimeException(e);
        }
        finally
        {
            closeQuietly(is);
            closeQuietly(outStream);
            if (uploadConn != null)
            {
                uploadConn.disconnect();
            }
        }
    }
    
    /**
	 * 向服务器发送GBK编码的请求并将响应报文(含AppHead)解析为JsonBean
	 * 
	 * @param url 服务器地址
	 * @param requestString 请求报文
	 * @return JsonBean
	 */
	public static JsonBean postForBean(String url, String requestString )
	{
		// There are three outcomes. An empty reply, which is how postGbk signals a failed or
		// non-200 request, gives errorcode 91. A reply that is not JSON or lacks an AppHead object
		// gives 92. Otherwise the code is 00: AppHead is parsed into its own bean and removed, so
		// the stored response holds only the remaining fields.
		String result = postGbk(url, requestString);
		
		JsonBean resultBean = new JsonBean();
		
		if(result.equals("")){
			resultBean.setErrorcode("91");
			resultBean.setMsg("网络不给力，请检查网络连接是否可用");
			// The response is set to an error object under the key "Error:" rather than being left
			// unset.
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("Error:", "网络连接超时，请检查网络连接后重试");
				resultBean.setResponse(jsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result.toString());
				AppHeadBean appHeadBean = new AppHeadBean();
				appHeadBean.Parse(jsonObject.getJSONObject("AppHead"));
				
				resultBean.setAppheadbean(appHeadBean);
				
				jsonObject.remove("AppHead");
				
				resultBean.setResponse(jsonObject);
				resultBean.setErrorcode("00");
			} catch (Exception e) {
				resultBean.setErrorcode("92");
				resultBean.setMsg("错误的响应报文格式.");
				try {
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("Error:", "网络连接超时，请检查网络连接后重试");
					resultBean.setResponse(jsonobject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}		
		}
		
		return resultBean;
	}
	
	/**
	 * Uses the same 91/92/00 codes as postForBean, but the whole parsed reply, AppHead included,
	 * becomes the response and no AppHeadBean is set.
	 */
	public static JsonBean postForJsonObject(String url, String requestString )
	{
		String result = postGbk(url, requestString);
		JsonBean resultBean = new JsonBean();
		
		if(result.equals("")){
			resultBean.setErrorcode("91");
			resultBean.setMsg("网络不给力，请检查网络连接是否可用");
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("Error:", "网络连接超时，请检查网络连接后重试");
				resultBean.setResponse(jsonobject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result.toString());
				resultBean.setResponse(jsonObject);
				resultBean.setErrorcode("00");
			} catch (Exception e) {
				resultBean.setErrorcode("92");
				resultBean.setMsg("错误的响应报文格式.");
				try {
					JSONObject jsonobject = new JSONObject();
					jsonobject.put("Error:", "网络连接超时，请检查网络连接后重试");
					resultBean.setResponse(jsonobject);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		
		return resultBean;
	}

	public static String postText(String url, String requestString){
		return postGbk(url, requestString);
	}

	/**
	 * Applies postForBean's parsing to a reply obtained elsewhere, with no network call. Unlike
	 * postForBean, the 91 and 92 cases set no response object.
	 */
	public static JsonBean parseBean(String result){
		JsonBean resultBean = new JsonBean();

		if(result.equals("")){
			resultBean.setErrorcode("91");
			resultBean.setMsg("网络不给力，请检查网络连接是否可用");

		}else{
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result.toString());
				AppHeadBean appHeadBean = new AppHeadBean();
				appHeadBean.Parse(jsonObject.getJSONObject("AppHead"));

				resultBean.setAppheadbean(appHeadBean);

				jsonObject.remove("AppHead");

				resultBean.setResponse(jsonObject);
				resultBean.setErrorcode("00");
			} catch (Exception e) {
				resultBean.setErrorcode("92");
				resultBean.setMsg("错误的响应报文格式.");
			}
		}

		return resultBean;
	}
	
	
    /**
	 * 向服务器发送请求并获取GB2312编码的响应报文
	 * 
	 * @param url 服务器地址
	 * @param requestString 请求报文(GBK编码发送)
	 * @return 响应报文, 失败时为空字符串
	 */
	public static String postGbk(String url, String requestString)
	{
		// Returns "" on any exception and on any status other than 200; a 200 reply with an empty
		// body gives the same result. The body is sent as GBK and read as GB2312, with a 20 s
		// connect timeout and a 30 s socket timeout.
		String ans = "";
		HttpResponse httpResponse;
		try
		{
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setEntity(new StringEntity(requestString, "GBK"));
			BasicHttpParams hParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hParams, 20000);
			HttpConnectionParams.setSoTimeout(hParams, 30000);
			HttpClient httpClient = new DefaultHttpClient(hParams);
			
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String strResult = EntityUtils.toString(httpResponse
						.getEntity(),"GB2312");
				ans = strResult;
			}
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
			e.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			e.toString();
		}
		return ans;
	}

    /**
	 * 向服务器发送请求并获取响应报文(form-data)
	 * 
	 * @param url 服务器地址
	 * @param requestParam 请求参数
	 * @return 响应报文, 失败时为空字符串
	 */
	public static String postForm(String url, Map<String, String> requestParam)
	{
		// Fields are URL-encoded as UTF-8, while the reply is decoded as GB2312. A null map sends
		// the POST with no body, and so does an encoding error. Failures and non-200 statuses both
		// return "", as in postGbk.
		String ans = "";
		HttpResponse httpResponse;
		try
		{
			HttpPost httpRequest = new HttpPost(url);	
			
			if (requestParam != null)
			{
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
				for (String key : requestParam.keySet()) 
				{
					params.add(new BasicNameValuePair(key, requestParam.get(key)));  
				}
				try {
					//httpRequest添加一个POST请求参数
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
			}
			
			BasicHttpParams hParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(hParams, 20000);
			HttpConnectionParams.setSoTimeout(hParams, 30000);
			HttpClient httpClient = new DefaultHttpClient(hParams);
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				String strResult = EntityUtils.toString(httpResponse
						.getEntity(),"GB2312");
				ans = strResult;
			}
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
			e.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
			e.toString();
		}
		return ans;
	}

	/**
	 * 向服务器发送请求并获取响应报文
	 *
	 * @param requestString              请求参数
	 * @param charSet          编码格式(未使用)
	 * @return 响应报文
	 * @throws IOException
	 */
	public static String postBody(String url, String requestString, String charSet) throws IOException {
		// The body is encoded with getBytes()'s default charset and the reply decoded as UTF-8;
		// only a 6 s connect timeout is set. For a non-200 status the body is not read and "" is
		// returned, although getInputStream() may throw IOException for error statuses before that
		// check.
		URL uri = new URL(url);
		HttpURLConnection uploadConn = (HttpURLConnection) uri.openConnection();
		uploadConn.setDoOutput(true);
		uploadConn.setDoInput(true);
		uploadConn.setRequestMethod("POST");
		uploadConn.setUseCaches(false);
		uploadConn.setInstanceFollowRedirects(true);
		uploadConn.setConnectTimeout(6000);
		
		uploadConn.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
		
		uploadConn.setRequestProperty("Connection", "Keep-Alive");
		uploadConn.setRequestProperty("Charset", "UTF-8");
		
		DataOutputStream writer = new DataOutputStream(uploadConn.getOutputStream());
		byte[] bytes = requestString.getBytes();
		writer.write(bytes);
		writer.flush();
		writer.close();
		
		int responseCode = uploadConn.getResponseCode();
		int ch;
		InputStream is = uploadConn.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		
		if (responseCode == 200)
		{

			while ((ch = is.read()) != -1)
			{
				b.write(ch);
			}
		}
		
		//关闭流
		is.close();
		uploadConn.disconnect();
		return b.toString("UTF-8");
    }
	
	/**
	 * 上传文件到服务器
	 * 
	 * @param urlString 上传的服务器地址
	 * @param params 上传所需的参数
	 * @param files 需要上传的文件
	 * @return 响应报文
	 * @throws IOException
	 */
	public static String uploadFiles(String urlString, Map<String, String> params, Map<String,File> files) throws IOException 
	{
	    // A random UUID boundary makes a clash with field or file content unlikely. Every file
	    // part uses the form name "file" and the map key as the filename, and the File's bytes are
	    // streamed in 1 KB chunks.
	    String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成  
	    String PREFIX = "--" , LINE_END = "\r\n";  
	    String CONTENT_TYPE = "multipart/form-data"; // 内容类型  

	    URL url = new URL(urlString);  
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	    // Only a 5 s read timeout is set; there is no connect timeout.
	    conn.setReadTimeout(5*1000); // 读取超时  
	    conn.setDoInput(true);// 允许输入  
	    conn.setDoOutput(true);// 允许输出  
	    conn.setUseCaches(false); // 不允许使用缓存  
	    conn.setRequestMethod("POST");  
	    conn.setRequestProperty("connection", "keep-alive");  
	    conn.setRequestProperty("Charsert", "UTF-8");  
	    conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);  

	    StringBuilder sb = new StringBuilder();  
	    // params must not be null, since entrySet() is called on it directly. files may be null,
	    // in which case only the fields and the closing delimiter are sent.
	    for (Map.Entry<String, String> entry : params.entrySet()) 
	    {// 构建表单字段内容  
	        sb.append(PREFIX);  
	        sb.append(BOUNDARY);  
	        sb.append(LINE_END);  
	        sb.append("Content-Disposition: form-data; name=\""+ entry.getKey() + "\"" + LINE_END);  
	        sb.append("Content-Type: text/plain; charset=" + "UTF-8" + LINE_END);  
	        sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);  
	        sb.append(LINE_END);  
	        sb.append(entry.getValue());  
	        sb.append(LINE_END);  
	    }  

	    DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());  
	    outStream.write(sb.toString().getBytes());// 发送表单字段数据  
	    
	    if(files != null)
	    {
		    for (Map.Entry<String, File> file : files.entrySet()) 
		    {
		    	String fixFileName = file.getKey();
		    	
		    	// 文件上传相关信息  
		        StringBuilder fileSb = new StringBuilder();  
		        fileSb.append("Content-Disposition: form-data; name=\"" + "file"  
		                + "\"; filename=\"" + fixFileName + "\"" + LINE_END);  
		        fileSb.append("Content-Type: " + "application/octet-stream"  
		                + "; charset=" + "UTF-8" + LINE_END);  
		        fileSb.append(LINE_END);
		        
		        // 将文件相关信息写入
			    StringBuilder fileContentSb = new StringBuilder();
			    fileContentSb.append(PREFIX);
			    fileContentSb.append(BOUNDARY);
			    fileContentSb.append(LINE_END);
			    
			    fileContentSb.append(fileSb.toString());
			    outStream.write(fileContentSb.toString().getBytes());
			    
			    // 写入文件二进制流
			    InputStream is = new FileInputStream(file.getValue());  
			    // Closes each file's stream even when a read or write fails; that failure still
			    // propagates as IOException.
			    try {
	            byte[] buffer = new byte[1024];  
	            int len = 0;  
	            while ((len = is.read(buffer)) != -1) 
	            {  
	                outStream.write(buffer, 0, len);  
	            }  
			    } finally {
		        is.close();
			    }
	
		        outStream.write(LINE_END.getBytes());  
		    } 
	    }
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes(); // 请求结束标志  
        outStream.write(end_data);  
        outStream.flush();  

        // As in postBody, a non-200 status returns "", and getInputStream() may throw first for
        // error statuses. The output stream is closed only after the reply has been read.
        int res = conn.getResponseCode();
        InputStream is = conn.getInputStream();
        int ch;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        
        if (res == 200)
        {
            while ((ch = is.read()) != -1) 
            {
            	b.write(ch);
            }
        }
        
        outStream.close();  
        is.close();
        conn.disconnect();
        return b.toString("UTF-8");
    }
}

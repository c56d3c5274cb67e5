/*
 * Reads one HTTP response into text, so callers never see the body of an error status, only the
 * exception, and see only the decoded body on success.
 */
package com.elralix.webpay.bluetooth.datalink.remote.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * 返回响应报文文本; 状态码>=300时抛出异常, 未声明字符集时按GBK解码
 */
public class HttpResponseHandler implements ResponseHandler<String> {

	public String handleResponse(HttpResponse response) throws IOException {
		StatusLine statusLine = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		if (statusLine.getStatusCode() >= 300) {
			if (entity != null) {
				// Drains the error body so the pooled connection can be reused before the
				// exception unwinds.
				entity.consumeContent();
			}
			throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		}
		// A response with no entity yields null rather than an empty string.
		return entity == null ? null : EntityUtils.toString(entity, "GBK");
	}
}

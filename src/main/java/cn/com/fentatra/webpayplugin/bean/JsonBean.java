/*
 * Carries a gateway reply: an error code, a message, a parsed JSON body and an AppHeadBean header,
 * filled through setters; only the code and the body can be read back.
 */
package cn.com.fentatra.webpayplugin.bean;

import org.json.JSONObject;

/**
 * 网关响应: errorcode "00" 正常, "91" 网络失败, "92" 报文格式错误
 */
public class JsonBean {

	private String errorcode;

	private String msg;

	private JSONObject response;

	private AppHeadBean appheadbean;

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	/**
	 * The message has no getter and can only be seen through toString.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public JSONObject getResponse() {
		return response;
	}

	public void setResponse(JSONObject response) {
		this.response = response;
	}

	public void setAppheadbean(AppHeadBean appheadbean) {
		this.appheadbean = appheadbean;
	}

	/**
	 * The header bean is left out of this text.
	 */
	@Override
	public String toString() {
		return "JsonBean [errorcode=" + errorcode + ", msg=" + msg + ", response=" + response + "]";
	}
}

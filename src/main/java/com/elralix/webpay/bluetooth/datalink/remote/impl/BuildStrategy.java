package com.elralix.webpay.bluetooth.datalink.remote.impl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问json报文的请求
 */
public  interface BuildStrategy {
	
	 /**
     * 构建json的报文头
      *
     * @param transType
     *            : 交易码
     */
	public  JSONObject buildJsonHead( String transType) throws JSONException;
	/**
     * 构建json的报文体
     */

	public JSONObject putJsonContent(HashMap<String, Object> param);
	
}

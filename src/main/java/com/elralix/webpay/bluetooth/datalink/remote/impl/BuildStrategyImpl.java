/*
 * Builds the JSON request header for a transaction from the hardware and software versions given
 * to the constructor, the current local time and a serial number taken from the clock's hour,
 * minute and second.
 */
package com.elralix.webpay.bluetooth.datalink.remote.impl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装请求报文
 *
 */
public class BuildStrategyImpl implements BuildStrategy{
	
	private String HardVer;
	private String SoftVer;
	
	
	public BuildStrategyImpl(String hardVer,String softVer){
		this.HardVer = hardVer;
		this.SoftVer = softVer;
	}
	/**
	 * 组装请求报文
	 */
	@Override
	public JSONObject putJsonContent(HashMap<String, Object> param) {
		return null;
	}
	
	/**
	 * 组装请求报文头
	 */
	@Override
	public JSONObject buildJsonHead(String transType)  throws JSONException {
		JSONObject head = new JSONObject();
		// 发生数据的时间
		head.put("DataTime",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// 硬件版本号
		head.put("HardVer",HardVer);
		// 流水号：每次交易自己产生
		head.put("SerialNo",getSeqNum());
		// 软件版本号
		head.put("SoftVer",SoftVer);
		// 交易类型
		head.put("TransType",transType);
		return head;
	}
	
	 // 获取流水号
    private synchronized String getSeqNum() {
        return String.format("%06d", getSeqNumValue());
    }
    
    // 由小时和分秒拼成的数字
    private int getSeqNumValue()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("mmss"); //其中MM为月份，必须为大写，HH是时间24小时制，hh是12小时制
        Date curDate = new Date();
        SimpleDateFormat formatter1 = new SimpleDateFormat("HH");

        int iHour = Integer.parseInt(formatter1.format(curDate));  //小时
        String dateStr = formatter.format(curDate);
        // The hour has no leading zero and is joined with mmss before parsing: at 09:05:07 this
        // gives "9"+"0507" = 90507, which %06d pads to "090507"; at 14:30:00 it gives "143000".
        int iTime = Integer.parseInt(iHour + dateStr);
        return iTime;
    }

}

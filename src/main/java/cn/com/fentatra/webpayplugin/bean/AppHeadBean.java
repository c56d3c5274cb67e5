/*
 * Keeps the common header of a JSON response and the outcome of reading it. Parse copies five
 * string fields from the JSONObject into the m_ fields and then sets errorcode to 0 and returns
 * true. On any JSONException it sets errorcode to 2, stores the invalid-packet message in error
 * and returns false. Callers should check the returned Boolean or errorcode before they rely on
 * the header fields.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHeadBean implements Serializable {
	
	public static final String ERRORMSG_IOEXCEPTION = "网络不给力，请检查网络连接是否可用";
	public static final String ERRORMSG_INVALIDPACKET = "错误的响应报文格式.";
	
	/**
	 * 统一错误提示
	 * 取值如下：
	 * 0：正常
	 * 2：数据格式错误
	 */
	protected int errorcode;
	
	/**
	 * 交易码
	 */
	protected String m_TransType;
	
	/**
	 * 序列号
	 */
	protected String m_SerialNo;
	
	/**
	 * 时间戳
	 */
	protected String m_DataTime;
	
	/**
	 * 硬件版本号
	 */
	protected String m_HardVer;
	
	/**
	 * 程序版本号
	 */
	protected String m_SoftVer;

	
	/**
	 * 错误信息
	 */
	protected String error;
	
	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public String getM_TransType() {
		return m_TransType;
	}

	public void setM_TransType(String m_TransType) {
		this.m_TransType = m_TransType;
	}

	public String getM_SerialNo() {
		return m_SerialNo;
	}

	public void setM_SerialNo(String m_SerialNo) {
		this.m_SerialNo = m_SerialNo;
	}

	public String getM_DataTime() {
		return m_DataTime;
	}

	public void setM_DataTime(String m_DataTime) {
		this.m_DataTime = m_DataTime;
	}

	public String getM_HardVer() {
		return m_HardVer;
	}

	public void setM_HardVer(String m_HardVer) {
		this.m_HardVer = m_HardVer;
	}

	public String getM_SoftVer() {
		return m_SoftVer;
	}

	public void setM_SoftVer(String m_SoftVer) {
		this.m_SoftVer = m_SoftVer;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/**
	 * 解析json头部
	 */
	public Boolean Parse(JSONObject response)
	{
		// Each getString throws JSONException when its key is missing, so reading stops at the
		// first bad key. If only SoftVer is missing, TransType, SerialNo, DataTime and HardVer
		// stay set, but errorcode still becomes 2.
		try{	
			
			//保管信息
			setM_TransType(response.getString("TransType"));
			setM_SerialNo(response.getString("SerialNo"));
			setM_DataTime(response.getString("DataTime"));
			setM_HardVer(response.getString("HardVer"));
			setM_SoftVer(response.getString("SoftVer"));
			
			this.setErrorcode(0);
			return true;
		}
		catch(JSONException e)
		{
			this.setErrorcode(2);
			this.setError(ERRORMSG_INVALIDPACKET);
			return false;
		}
	}	
}

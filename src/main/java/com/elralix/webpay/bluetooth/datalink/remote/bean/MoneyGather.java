/*
 * Holds one reply's AppHead, return code, message, order number and print text as plain fields
 * with getters and setters and no checks.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class MoneyGather
{
	private BaseResponse.AppHead AppHead;
	private String RetCode; // 返回状态
	private String RetMessage; // 返回消息
	private String OrderNo; //交易订单号
	private String PrintData; // 打印信息
	
	public BaseResponse.AppHead getAppHead()
	{
		return AppHead;
	}

	public void setAppHead(BaseResponse.AppHead appHead)
	{
		AppHead = appHead;
	}

	public String getRetCode()
	{
		return this.RetCode;
	}

	public void setRetCode(String value)
	{
		this.RetCode = value;
	}

	public String getRetMessage()
	{
		return this.RetMessage;
	}

	public void setRetMessage(String value)
	{
		this.RetMessage = value;
	}

	public String getOrderNo()
	{
		return this.OrderNo;
	}

	public void setOrderNo(String value)
	{
		this.OrderNo = value;
	}

	public String getPrintData()
	{
		return this.PrintData;
	}

	public void setPrintData(String value)
	{
		this.PrintData = value;
	}

	/**
	 * The text is labelled PayInfo rather than with the class name, and it shows AppHead through
	 * its own toString, or as null when AppHead is unset.
	 */
	@Override
	public String toString()
	{
		return "PayInfo [AppHead=" + AppHead + ", RetCode=" + RetCode + ", RetMessage=" + RetMessage + ", OrderNo="
				+ OrderNo + ", PrintData=" + PrintData + "]";
	}

}

/*
 * Stores twenty string values of a login reply on top of BindOrLoginClient, each through a plain
 * getter and setter with no checks. Only merSkin is transformed: it is stored as given and
 * Base64-encoded on every read. toString covers eighteen of the fields and leaves out merSkin,
 * merAndSkinURL and anything inherited.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.util.Base64Util;

public class LoginClient extends BindOrLoginClient
{
	/**
	 * All values are kept as strings, including the version numbers, the MD5 values,
	 * MerPreGenerate and MerPreUsed, so any numeric meaning is up to the caller.
	 */
	private String HKMerchNo; // 商户号
	private String HKClientID; // 客户端号
	private String UserName; // 用户名称
	private String WorkingKey; // 工作密钥
	private String WorkingKeyCheck; // 工作密钥校验值
	private String TermType; // 终端类型
	private String UpDebitChannel; // 借记卡通道
	private String MerchName; // 商户名字
	private String VerStatus; // 版本状态
	private String NewSoftVer; // 主程序版本
	private String NewDataVer; // 数据程序版本
	private String NewInstallMD5; // 安装程序MD5校验
	private String NewSoftMD5; // 主程序MD5校验
	private String NewDataMD5; // 数据程序MD5校验
	private String VerDownloadPath;
	private String IsMpos;
	private String MerPreGenerate; // 商户预授权单号
	private String MerPreUsed; // 商户已使用量；
	private String merSkin;// 皮肤
	private String merAndSkinURL;// 商户皮肤URL
	
	
	/**
	 * Getters return the stored value as it is; only getMerSkin differs from its field.
	 */
	public String getHKMerchNo()
	{
		return this.HKMerchNo;
	}

	/**
	 * Setters store the value as given, including null; nothing here trims or validates it.
	 */
	public void setHKMerchNo(String value)
	{
		this.HKMerchNo = value;
	}

	public String getHKClientID()
	{
		return this.HKClientID;
	}

	public void setHKClientID(String value)
	{
		this.HKClientID = value;
	}

	public String getUserName()
	{
		return this.UserName;
	}

	public void setUserName(String value)
	{
		this.UserName = value;
	}

	public String getWorkingKey()
	{
		return this.WorkingKey;
	}

	public void setWorkingKey(String value)
	{
		this.WorkingKey = value;
	}

	public String getWorkingKeyCheck()
	{
		return this.WorkingKeyCheck;
	}

	public void setWorkingKeyCheck(String value)
	{
		this.WorkingKeyCheck = value;
	}

	public String getTermType()
	{
		return this.TermType;
	}

	public void setTermType(String value)
	{
		this.TermType = value;
	}

	public String getUpDebitChannel()
	{
		return this.UpDebitChannel;
	}

	public void setUpDebitChannel(String value)
	{
		this.UpDebitChannel = value;
	}

	public String getMerchName()
	{
		return this.MerchName;
	}

	public void setMerchName(String value)
	{
		this.MerchName = value;
	}

	public String getVerStatus()
	{
		return this.VerStatus;
	}

	public void setVerStatus(String value)
	{
		this.VerStatus = value;
	}

	public String getNewSoftVer()
	{
		return this.NewSoftVer;
	}

	public void setNewSoftVer(String value)
	{
		this.NewSoftVer = value;
	}

	public String getNewDataVer()
	{
		return this.NewDataVer;
	}

	public void setNewDataVer(String value)
	{
		this.NewDataVer = value;
	}

	public String getNewInstallMD5()
	{
		return this.NewInstallMD5;
	}

	public void setNewInstallMD5(String value)
	{
		this.NewInstallMD5 = value;
	}

	public String getNewSoftMD5()
	{
		return this.NewSoftMD5;
	}

	public void setNewSoftMD5(String value)
	{
		this.NewSoftMD5 = value;
	}

	public String getNewDataMD5()
	{
		return this.NewDataMD5;
	}

	public void setNewDataMD5(String value)
	{
		this.NewDataMD5 = value;
	}

	public String getVerDownloadPath()
	{
		return this.VerDownloadPath;
	}

	public void setVerDownloadPath(String value)
	{
		this.VerDownloadPath = value;
	}

	/**
	 * IsMpos is a String, not a boolean, and whatever text was set is returned.
	 */
	public String getIsMpos()
	{
		return this.IsMpos;
	}

	public void setIsMpos(String value)
	{
		this.IsMpos = value;
	}

	public String getMerPreGenerate()
	{
		return this.MerPreGenerate;
	}

	public void setMerPreGenerate(String value)
	{
		this.MerPreGenerate = value;
	}

	public String getMerPreUsed()
	{
		return this.MerPreUsed;
	}

	public void setMerPreUsed(String value)
	{
		this.MerPreUsed = value;
	}

	/**
	 * The Base64 result is returned without changing the field, so each call encodes the stored
	 * value. Spaces are stripped from the encoding, the bytes
	 * come from the default charset, and null or empty values are returned unchanged.
	 */
	public String getMerSkin()
	{
		if (merSkin != null && !"".equals(merSkin)) {
			return Base64Util.encode(merSkin.getBytes()).replaceAll(" ", "");
		}
		return merSkin;
	}

	/**
	 * Stores the raw value. Because getMerSkin encodes on every read, a value taken from
	 * getMerSkin and passed back here comes out encoded twice on the next read.
	 */
	public void setMerSkin(String merSkin)
	{
		this.merSkin = merSkin;
	}
	
	
	/**
	 * Unlike merSkin, this value is returned exactly as stored.
	 */
	public String getMerAndSkinURL()
	{
		return merAndSkinURL;
	}

	public void setMerAndSkinURL(String merAndSkinURL)
	{
		this.merAndSkinURL = merAndSkinURL;
	}

	/**
	 * Lists eighteen fields in declaration order and leaves out merSkin and merAndSkinURL; it does
	 * not call super.toString, so inherited values are not shown.
	 */
	@Override
	public String toString()
	{
		return "LoginClient [HKMerchNo=" + HKMerchNo + ", HKClientID=" + HKClientID + ", UserName=" + UserName
				+ ", WorkingKey=" + WorkingKey + ", WorkingKeyCheck=" + WorkingKeyCheck + ", TermType=" + TermType
				+ ", UpDebitChannel=" + UpDebitChannel + ", MerchName=" + MerchName + ", VerStatus=" + VerStatus
				+ ", NewSoftVer=" + NewSoftVer + ", NewDataVer=" + NewDataVer + ", NewInstallMD5=" + NewInstallMD5
				+ ", NewSoftMD5=" + NewSoftMD5 + ", NewDataMD5=" + NewDataMD5 + ", VerDownloadPath=" + VerDownloadPath
				+ ", IsMpos=" + IsMpos + ", MerPreGenerate=" + MerPreGenerate + ", MerPreUsed=" + MerPreUsed + "]";
	}
}

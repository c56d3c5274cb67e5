/*
 * Builds the verify request as bytes. BuildMe derives each length field from the current values,
 * joins all fields into one body string, sets the header lengths from the body's byte count and
 * puts the header bytes in front. init copies the value fields from another request so that a copy
 * can be built again, with its lengths worked out anew.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

public class P_WebPosVerifyRequest extends P_WebPosHeader {
	//证书编号
	private String cacerid;
	//收银员长度
	private String cashier_len;
	//收银员
	private String cashier;
	//应用包名
	private String orgappid;
	//应用包版本长度
	private String orgappver_len;
	//应用包版本
	private String orgappver;
	//设备ID长度
	private String devid_len;
	//设备ID
	private String devid;
	//外部订单号长度
	private String order_len;
	//外部订单号
	private String order = "";
	//密文长度
	private String encryption_len;
	//密文
	private String encryptiondata;
	
	
	/**
	 * cacerid, cashier, orgappver, devid and encryptiondata need values before this call, since
	 * length() on a null throws; order starts as "" and, if left unset, is sent with the length
	 * "00".
	 */
	public byte[] BuildMe(){
		// "%02d" turns a 3-character cashier into "03" but does not cut longer counts, so 123
		// characters yield "123".
		cashier_len = String.format("%02d", cashier.length());
		orgappver_len = String.format("%02d", orgappver.length());
		devid_len = String.format("%02d", devid.length());
		order_len = String.format("%02d", order.length());
		encryption_len = String.format("%04d", encryptiondata.length());
		String content = cacerid +cashier_len +cashier +orgappid +orgappver_len +orgappver 
				+devid_len +devid +order_len +order +encryption_len +encryptiondata;
		// The total length uses the encoded byte count, which equals the character count only when
		// every character encodes to one byte.
		byte[] bin = content.getBytes();
		SetTotalLength(bin.length + GetHeaderLength() - 4);
		SetPlainTextMessageLength(null);
		String header = super.Build();
		byte[] outBytes = new byte[header.length() + bin.length];
		System.arraycopy(header.getBytes(), 0, outBytes, 0, header.length());
		System.arraycopy(bin, 0, outBytes, header.length(), bin.length);
		return outBytes;
	}
	
	public void init(P_WebPosVerifyRequest req){
		this.cacerid = req.getCacerid();
		this.cashier = req.getCashier();
		this.orgappid = req.getOrgappid();
		this.orgappver = req.getOrgappver();
		this.devid = req.getDevid();
		this.order = req.getOrder();
		this.encryptiondata = req.getEncryptiondata();
	}

	
	public void setCacerid(String cacerid) {
		this.cacerid = cacerid;
	}

	public void setCashier(String cashier){
		this.cashier = cashier;
	}
	public void setOrgappid(String orgappid) {
		this.orgappid = orgappid;
	}

	public void setOrgappver(String orgappver) {
		this.orgappver = orgappver;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getCacerid() {
		return cacerid;
	}

	public String getCashier() {
		return cashier;
	}

	public String getOrgappid() {
		return orgappid;
	}

	public String getOrgappver() {
		return orgappver;
	}

	public String getDevid() {
		return devid;
	}

	public String getOrder() {
		return order;
	}

	public String getEncryptiondata() {
		return encryptiondata;
	}

	public void setEncryptiondata(String encryptiondata) {
		this.encryptiondata = encryptiondata;
	}

}

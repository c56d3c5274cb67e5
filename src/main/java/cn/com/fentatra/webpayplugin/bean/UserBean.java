/*
 * Collects one order's buyer, consignee, delivery and fee details as flat Strings. Every field
 * name here also appears in OrderData.SingleOrderData.TransData, which has four more: OrderCnl,
 * OrderHasCanceled, IsT0 and AccountType. No code links the two classes, so copying between them
 * is done field by field in calling code. Nothing is parsed or checked, and every field starts
 * null.
 */
package cn.com.fentatra.webpayplugin.bean;

import java.io.Serializable;

/**
 * Instances serialize as they stand because every field is a String. A field of a non-serializable
 * type would make ObjectOutputStream throw NotSerializableException.
 */
public class UserBean implements Serializable{
	private
	String		OutOrderNo ;//    外部订单号   
	private	
	String		FixedPhone2;//    购买人固定电话
	private	
	String		OrderType  ;//    订单类型
	private	
	String		OrderSrc   ;//    订单来源
	private	
	String		BuyContactWay;//  收货人联系方式
	/**
	 * One String holds either a numeric code ("0") or a channel name ("ALIPAY", "WXJSZFPAY"). Any
	 * branching on it happens outside this class and must compare the exact text, for example with
	 * equals.
	 */
	private	
	String		DeliverWay;//     送货上门，自提 0    第三方支付：ALIPAY / WXJSZFPAY
	private	
	String		CardNo  ;//       面签方式： bankCardAuthorize ,   签字：Other   
	/**
	 * The default of 0 in the trailing comment is not applied here; the field is null until
	 * setServiceFee is called.
	 */
	private	
	String		ServiceFee ;//    工本费，即服务费，默认为0 
	private	
	String		DetailAddr2;//    购买人地址
	private	
	String		Email   ;//       购买人邮箱
	private	
	String		HKMerchNo;//      商户号
	private	
	String		IndentRemark;//   订单备注
	private	
	String		DeliverRemark;//  配送备注
	private	
	String		Currency ;//      币种
	private	
	String		TransTime;//      交易时间
	private	
	String		RecvManContactWay;// 收货人联系方式
    private 
    String      Telephone;//收货人固定电话
    /**
     * Kept apart from OutOrderNo: the two order numbers are separate fields, and setting one never
     * fills the other.
     */
    private 
    String      HKOrderNo;//订单号
    private 
    String      InvoiceInfo;//发票抬头

    
    public String getOutOrderNo() {
		return OutOrderNo;
	}

	public void setOutOrderNo(String outOrderNo) {
		OutOrderNo = outOrderNo;
	}

    public String getFixedPhone2() {
		return FixedPhone2;
	}

	public void setFixedPhone2(String fixedPhone2) {
		FixedPhone2 = fixedPhone2;
	}

	public String getOrderType() {
		return OrderType;
	}

	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	public String getOrderSrc() {
		return OrderSrc;
	}

	public void setOrderSrc(String orderSrc) {
		OrderSrc = orderSrc;
	}

	public String getBuyContactWay() {
		return BuyContactWay;
	}

	public void setBuyContactWay(String buyContactWay) {
		BuyContactWay = buyContactWay;
	}

	public String getDeliverWay() {
		return DeliverWay;
	}

	public void setDeliverWay(String deliverWay) {
		DeliverWay = deliverWay;
	}

	public String getCardNo() {
		return CardNo;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public String getServiceFee() {
		return ServiceFee;
	}

	public void setServiceFee(String serviceFee) {
		ServiceFee = serviceFee;
	}

	public String getDetailAddr2() {
		return DetailAddr2;
	}

	public void setDetailAddr2(String detailAddr2) {
		DetailAddr2 = detailAddr2;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getHKMerchNo() {
		return HKMerchNo;
	}

	public void setHKMerchNo(String hKMerchNo) {
		HKMerchNo = hKMerchNo;
	}

	public String getIndentRemark() {
		return IndentRemark;
	}

	public void setIndentRemark(String indentRemark) {
		IndentRemark = indentRemark;
	}

	public String getDeliverRemark() {
		return DeliverRemark;
	}

	public void setDeliverRemark(String deliverRemark) {
		DeliverRemark = deliverRemark;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getTransTime() {
		return TransTime;
	}

	public void setTransTime(String transTime) {
		TransTime = transTime;
	}

	public String getRecvManContactWay() {
		return RecvManContactWay;
	}

	public void setRecvManContactWay(String recvManContactWay) {
		RecvManContactWay = recvManContactWay;
	}

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	public String getHKOrderNo() {
		return HKOrderNo;
	}

	public void setHKOrderNo(String hKOrderNo) {
		HKOrderNo = hKOrderNo;
	}

	public String getInvoiceInfo() {
		return InvoiceInfo;
	}

	public void setInvoiceInfo(String invoiceInfo) {
		InvoiceInfo = invoiceInfo;
	}

	/**
	 * Reads a field declared further down; Java lets methods use instance fields declared anywhere
	 * in the class body.
	 */
	public String getOrderTime() {
		return OrderTime;
	}

	public void setOrderTime(String orderTime) {
		OrderTime = orderTime;
	}

	public String getHKVoidOrder() {
		return HKVoidOrder;
	}

	public void setHKVoidOrder(String hKVoidOrder) {
		HKVoidOrder = hKVoidOrder;
	}

	public String getHKInstNo() {
		return HKInstNo;
	}

	public void setHKInstNo(String hKInstNo) {
		HKInstNo = hKInstNo;
	}

	public String getE_mail() {
		return E_mail;
	}

	public void setE_mail(String e_mail) {
		E_mail = e_mail;
	}

	public String getRecvManAddr() {
		return RecvManAddr;
	}

	public void setRecvManAddr(String recvManAddr) {
		RecvManAddr = recvManAddr;
	}

	public String getBuyerName() {
		return BuyerName;
	}

	public void setBuyerName(String buyerName) {
		BuyerName = buyerName;
	}

	public String getRecvMan() {
		return RecvMan;
	}

	public void setRecvMan(String recvMan) {
		RecvMan = recvMan;
	}

	public String getOrderDate() {
		return OrderDate;
	}

	public void setOrderDate(String orderDate) {
		OrderDate = orderDate;
	}

	public String getPostCode2() {
		return PostCode2;
	}

	public void setPostCode2(String postCode2) {
		PostCode2 = postCode2;
	}

	public String getCarriage() {
		return Carriage;
	}

	public void setCarriage(String carriage) {
		Carriage = carriage;
	}

	/**
	 * Second group of fields, declared after their accessors. None has an initializer, so where
	 * they sit does not change behaviour, and a new field can go in either group.
	 */
	private 
    String      OrderTime;//订单时间
    private 
    String      HKVoidOrder;//原订单号
    private 
    String      HKInstNo;//机构号
    private 
    String      E_mail;//邮箱
    private 
    String      RecvManAddr;//详细地址
    private 
    String      BuyerName;//购买人
    private 
    String      RecvMan;
    private 
    String      OrderDate;//订单提交日期
    private 
    String      PostCode2;//购买人邮政编码
    private 
    String      Carriage;//运费
    public String getPostCode() {
		return PostCode;
	}

	public void setPostCode(String postCode) {
		PostCode = postCode;
	}

	private 
    String      PostCode;//邮政编码

}

/*
 * Holds the values of one payment as it proceeds: a TradeData record, amount and currency as
 * strings, a raw POS packet with its length kept separately as a string, a terminal sequence
 * number and an OrderCnl string. Every field starts null, and each accessor only reads or writes
 * its own field with no checks or conversions. Callers therefore choose the order in which values
 * are set and must handle null for anything not yet set.
 */
package com.elralix.webpay.bluetooth.datalink.bean;

import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;

/**
 * 支付参数，存储支付过程中的各项参数
 */
public class PayContext {
    /**
     * 海卡数据
     */
    private TradeData m_ElralixData = null;
    /**
     * 支付金额
     */
    private String m_Money = null;
    /**
     * 货币
     */
    private String m_Currency = null;
    /**
     * tsp包内容
     */
    private byte[] m_POSData = null;
    /**
     * POS消息长度
     */
    private String m_POSDataMessageLength = null;
    /**
     * POS流水号
     */
    private String pOSSeq = null;

    /**
     * 取得海卡交易数据
     * 
     * @return Hicard交易凭据
     */
    public TradeData GetElralixData() {
        return m_ElralixData;
    }

    /**
     * 海卡数据
     * 
     * @param elralixData
     *            Hicard交易凭据
     */
    public void SetElralixData(TradeData elralixData) {
        m_ElralixData = elralixData;
    }

    /**
     * 取得交易金额
     * 
     * @return 交易金额
     */
    public String GetMoney() {
        return m_Money;
    }

    /**
     * 设置交易金额
     * 
     * @param money
     *            交易金额
     */
    public void SetMoney(String money) {
        m_Money = money;
    }

    /**
     * 取得货币
     * 
     * @return 货币
     */
    public String GetCurrency() {
        return m_Currency;
    }

    /**
     * 设置货币
     * 
     * @param currency
     *            货币
     */
    public void SetCurrency(String currency) {
        m_Currency = currency;
    }

    /**
     * tsp包内容
     * 
     * @return POSTsp包内容
     */
    public byte[] GetPOSData() {
        return m_POSData;
    }

    /**
     * 设置tsp包内容
     * 
     * @param posData
     *            POSTsp包内容
     */
    public void SetPOSData(byte[] posData) {
        // Stores the caller's array itself rather than a copy, so later writes to that array are
        // seen through GetPOSData.
        m_POSData = posData;
    }

    /**
     * tsp包内容长度
     * 
     * @return POSTsp包内容数据长度
     */
    public String GetPOSDataMessageLength() {
        return m_POSDataMessageLength;
    }

    /**
     * 设置tsp包内容长度
     * 
     * @param posDataMessagelength
     *            POSTsp包内容数据长度
     */
    public void SetPOSDataMessageLength(String posDataMessagelength) {
        // This class does not check this string against the array given to SetPOSData.
        m_POSDataMessageLength = posDataMessagelength;
    }

    /**
     * 获得终端流水号
     */
    public String getpOSSeq() {
        return pOSSeq;
    }

    /**
     * 设置终端流水号
     */
    public void setpOSSeq(String pOSSeq) {
        this.pOSSeq = pOSSeq;
    }

	/**
	 * Declared after the methods but, like the other fields, stays null until setOrderCnl is
	 * called.
	 */
	private String OrderCnl;

	public String getOrderCnl() {
		return OrderCnl;
	}

	public void setOrderCnl(String orderCnl) {
		OrderCnl = orderCnl;
	}
}

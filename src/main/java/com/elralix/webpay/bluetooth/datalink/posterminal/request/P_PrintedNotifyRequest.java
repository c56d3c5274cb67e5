package com.elralix.webpay.bluetooth.datalink.posterminal.request;

/**
 * POS打印请求的通知
 */
public class P_PrintedNotifyRequest extends P_WebPosHeader {
    private String m_HKMerchNo = null;// 商户号
    private String m_OrderNo = null;// 交易流水号
    private String m_Money = null;// 交易金额
    private String m_PrintDate = null;// 打印日期
    /**
     * 打印结果，
     * 0：成功
     * 1：失败，其他小票打印未完成 
     * 2：失败，小票纸张不够
     * 3.失败：打印机错误
     * 9：失败，其他原因）
     */
    private String m_PrintResult = null;
    private byte[] m_MAC = null;

    /**
     * @return m_HKMerchNo Merchant No
     */
    public String getHKMerchNo() {
        return m_HKMerchNo;
    }

    /**
     * @param merchno
     *            Merchant No
     */
    public void setHKMerchNo(String merchno) {
        this.m_HKMerchNo = merchno;
    }

    /**
     * @return m_OrderNo order no
     */
    public String GetOrderNo() {
        return m_OrderNo;
    }

    /**
     * @return m_Money
     */
    public String GetMoney() {
        return m_Money;
    }

    /**
     * @return m_PrintDate
     */
    public String GetPrintDate() {
        return m_PrintDate;
    }

    /**
     * @return m_PrintResult
     */
    public String GetPrintResult() {
        return m_PrintResult;
    }

    /**
     * @return m_MAC
     */
    public byte[] GetMAC() {
        return m_MAC;
    }

    /**
     * @param value
     *            order no
     */
    public void SetOrderNo(String value) {
        m_OrderNo = value;
    }

    /**
     * @param value
     *            money
     */
    public void SetMoney(String value) {
        m_Money = value;
    }

    /**
     * @param value
     *            print date
     */
    public void SetPrintDate(String value) {
        m_PrintDate = value;
    }

    /**
     * print result 0：成功 1：失败，其他小票打印未完成 2：失败，小票纸张不够 3.失败：打印机错误 9：失败，其他原因）
     * 
     * @param value
     *            PrintResult
     */
    public void SetPrintResult(String value) {
        m_PrintResult = value;
    }

    /**
     * @param value
     *            mac
     */
    public void SetMAC(byte[] value) {
        m_MAC = value;
    }

    /**
     * The body is merchant no, terminal ID, order no, money, print date and result appended with
     * no separators, then eight '0' characters in the MAC position. A null field appends the text
     * "null".
     */
    @Override
    public String Build() {
        StringBuilder s_orderInfo = new StringBuilder();

        // 数据
        s_orderInfo.append(m_HKMerchNo);
        s_orderInfo.append(m_TerminalID);
        s_orderInfo.append(m_OrderNo);
        s_orderInfo.append(m_Money);
        s_orderInfo.append(m_PrintDate);
        s_orderInfo.append(m_PrintResult);
        // mac
        s_orderInfo.append("00000000");

        // 长度
        SetPlainTextMessageLength(null);
        // 整条消息长度
        SetTotalLength(s_orderInfo.length() + super.GetHeaderLength() - 4);

        // update message type
        SetMessageType("0018");
        // A null plain text length makes the header repeat the total length. The total excludes
        // its own 4-digit field, so a 60-char body gives 60 + 69 - 4 = 125. The message type has
        // to be set before super.Build(), which reads it.
        s_orderInfo.insert(0, super.Build());
        return s_orderInfo.toString();
    }
}

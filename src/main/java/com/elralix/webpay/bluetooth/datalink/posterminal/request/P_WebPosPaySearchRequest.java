package com.elralix.webpay.bluetooth.datalink.posterminal.request;

/**
 * 交易查询
 */
public class P_WebPosPaySearchRequest extends P_WebPosHeader {
    private String m_HKMerchNo = null;// 商户号
    private String m_OrderNo = null;// number of order : serial number
    private String m_Mac = null;

    /**
     * @return Merchant No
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
     * @return number of order : serial number
     */
    public String GetOrderNo() {
        return m_OrderNo;
    }

    /**
     * @param value
     *            number of order : serial number
     */
    public void SetOrderNo(String value) {
        m_OrderNo = value;
    }

    /**
     * @return mac
     */
    public String GetMAC() {
        return m_Mac;
    }

    /**
     * @param value
     *            mac
     */
    public void SetMAC(String value) {
        m_Mac = value;
    }

    @Override
    public String Build() {
        // Terminal ID comes first here, then merchant no, order no and MAC, unlike the pay
        // requests.
        StringBuilder s_se = new StringBuilder();
        // 终端号 + 商户号 + 流水号 + MAC

        s_se.append(m_TerminalID);

        s_se.append(m_HKMerchNo);
        s_se.append(m_OrderNo);
        s_se.append(m_Mac);

        SetPlainTextMessageLength(null);
        // data len + header len - 4
        SetTotalLength(s_se.length() + super.GetHeaderLength() - 4);

        // message type
        SetMessageType("0134");

        // The plain text length is null, so the header writes the total length twice. Message type
        // 0134 is set before this call because super.Build() reads it.
        String s_header = super.Build();
        // HEADER INFO
        s_se.insert(0, s_header);
        return s_se.toString();
    }
}

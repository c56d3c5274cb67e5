package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.L;

/**
 * 终端发起申请
 */
public class P_WebPosPayRequest extends P_WebPosHeader {
    private String m_HKMerchNo = null;// 商户号

    /**
     * data from pos terminal
     */
    private byte[] m_DataBuildByPOS = null;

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
     * @return data from pos terminal
     */
    public byte[] GetDataBuildByPOS() {
        return m_DataBuildByPOS;
    }

    /**
     * @param value
     *            data build by pos
     */
    public void SetDataBuildByPOS(byte[] value) {
        m_DataBuildByPOS = value;
    }

    @Override
    protected boolean ValidRequest() {
        if (m_DataBuildByPOS == null || m_DataBuildByPOS.length == 0) {
            L.d(P_WebPosPayRequest.class, "Invalid data build by pos.");
            return false;
        }

        return true;
    }

    /**
     * build the entire request with header & data
     * 
     * @return header bytes followed by merchant no, terminal id and the pos data
     */
    public byte[] BuildMe() {
        // The body is merchant no + terminal ID in default-charset bytes, followed by the POS
        // data. The plain text length is whatever the caller set, and null makes the header repeat
        // the total.
        if (!ValidRequest())
            return null;

        byte[] data, temp;
        StringBuilder s_se = new StringBuilder();

        // 商户号 + 终端号
        s_se.append(m_HKMerchNo);
        s_se.append(m_TerminalID);
        temp = s_se.toString().getBytes();

        data = new byte[temp.length + m_DataBuildByPOS.length];

        System.arraycopy(temp, 0, data, 0, temp.length);
        System.arraycopy(m_DataBuildByPOS, 0, data, temp.length,
                m_DataBuildByPOS.length);

        // For example, a 123-byte body gives 123 + 69 - 4 = 188.
        SetTotalLength(data.length + super.GetHeaderLength() - 4);

        // HEADER INFO
        String s_header = super.Build();

        temp = data;
        data = new byte[s_header.length() + temp.length];

        // The copy length is the character count, so bytes and characters line up only while the
        // header holds single-byte characters.
        System.arraycopy(s_header.getBytes(), 0, data, 0, s_header.length());
        System.arraycopy(temp, 0, data, s_header.length(), temp.length);

        return data;
    }
}

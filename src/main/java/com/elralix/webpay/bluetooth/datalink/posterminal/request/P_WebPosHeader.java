/*
 * Holds the text header shared by POS terminal request packets and converts it in both directions.
 * Parse decodes a hex string and reads fixed-width fields of 4, 4, 24, 4, 14, 3 and 16 characters
 * (69 in all), leaving bin and buff_pos for reading whatever follows. Build assembles an outgoing
 * header from the terminal ID, the current time, the sequence number, the message type and the POS
 * type and version, prefixed by the total and plaintext lengths. Subclasses set the total length,
 * usually data length plus GetHeaderLength minus 4, before calling Build.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.request;

import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * POS终端请求包的格式 1 Header | 2 Data 1. Header |TotalLen | PlainTextLen | seq number |
 * message type(4) | message_date(14) | ret_code(3) | error_message(16) | ...
 */
public class P_WebPosHeader {
    /**
     * Counts everything after its own 4-character field, hence header plus data minus 4.
     */
    private int m_TotalLength = 0;// header + data length - 4
    /**
     * When null, Build repeats the total length in this slot.
     */
    private String m_PlainTextMessageLength = null;// 这段数据解密后字节数组的长度
    private String m_SeqNumber = null;
    private String m_MessageType = null;
    private String m_MessageDate = null;// yyyyMMddHHmmss
    private String m_RetCode = null;
    private String m_ErrorMessage = null;

    protected String m_TerminalID = null;
    private String m_POSType = null;

    private String m_POSVersion = null;

    /**
     * @return header length
     */
    public int GetHeaderLength() {
        // Matches the 69 bytes Parse consumes: 4+4+24+4+14+3+16.
        return 60 + 9;
    }

    /**
     * header + data length - 4
     * 
     * @return
     */
    public int GetTotalLength() {
        return m_TotalLength;
    }

    /**
     * @return 终端消息解密之后的长度
     */
    public String GetPlainTextMessageLength() {
        return m_PlainTextMessageLength;
    }

    /**
     * @return 消息序列号
     */
    public String GetSeqNumber() {
        return m_SeqNumber;
    }

    /**
     * @return ：终端请求消息类型
     */
    public String GetMessageType() {
        return m_MessageType;
    }

    /**
     * @return: 终端消息日期 yyyyMMddHHmmss
     */
    public String GetMessageDate() {
        return m_MessageDate;
    }

    /**
     * @return return code
     */
    public String GetRetCode() {
        return m_RetCode;
    }

    /**
     * @return error message
     */
    public String GetErrorMessage() {
        return m_ErrorMessage;
    }

    public void SetTotalLength(int value) {
        m_TotalLength = value;
    }

    /**
     * total byte length while plain text -> des
     * 
     * @param value
     */
    public void SetPlainTextMessageLength(String value) {
        m_PlainTextMessageLength = value;
    }

    /**
     * @param value
     *            sequence number
     */
    public void SetSeqNumber(String value) {
        m_SeqNumber = value;
    }

    public void SetMessageType(String value) {
        m_MessageType = value;
    }

    public void SetMessageDate(String value) {
        m_MessageDate = value;
    }

    public void SetRetCode(String value) {
        m_RetCode = value;
    }

    public void SetErrorMessage(String value) {
        m_ErrorMessage = value;
    }

    /**
     * @return terminal id
     */
    public String GetTerminalID() {
        return m_TerminalID;
    }

    /**
     * @return pos type
     */
    public String GetPOSType() {
        return m_POSType;
    }

    /**
     * @return pos version
     */
    public String GetPOSVersion() {
        return m_POSVersion;
    }

    public void SetTerminalID(String value) {
        m_TerminalID = value;
    }

    public void SetPOSType(String value) {
        m_POSType = value;
    }

    public void SetPOSVersion(String value) {
        m_POSVersion = value;
    }

    /**
     * Read cursor into bin; Parse advances it field by field and never resets it, so it starts
     * from 0 only on an object's first Parse.
     */
    protected int buff_pos = 0;
    protected byte[] bin = null;

    /**
     * analyze header info
     * 
     * @param value
     * @return
     */
    public boolean Parse(String value) {
        if (value == null || value.length() == 0)
            return false;

        byte[] temp;
        boolean _ret = false;
        // The minimum-length check below runs on the decoded bytes, not on the hex text.
        bin = String2Hex.Hex2Bin(value);

        if (bin.length < GetHeaderLength())
            return false;

        try {

            // read header
            // bytes of total length
            temp = new byte[4];
            System.arraycopy(bin, buff_pos, temp, 0, temp.length);
            // Four ASCII digits, e.g. "0097" gives 97; non-digits throw NumberFormatException,
            // which the catch turns into a false result.
            m_TotalLength = Integer.parseInt(new String(temp));
            // A zero or negative total rejects the packet before any other field is read.
            if (m_TotalLength <= 0)
                return _ret;

            // bytes of decrypted length
            buff_pos += temp.length;
            temp = new byte[4];
            System.arraycopy(bin, buff_pos, temp, 0, temp.length);
            // Kept as text, unlike the total length, so it is not checked to be numeric here.
            m_PlainTextMessageLength = new String(temp);

            //data sequence
            buff_pos += temp.length;
            temp = new byte[24];
            System.arraycopy(bin, buff_pos, temp, 0, temp.length);
            m_SeqNumber = new String(temp);

            // message type
            buff_pos += temp.length;
            temp = new byte[4];
            System.arraycopy(bin, buff_pos, temp, 0, temp.length);
            m_MessageType = new String(temp);

            //message date
            buff_pos += temp.length;
            temp = new byte[14];
            System.arraycopy(bin, buff_pos, temp, 0, temp.length);
            m_MessageDate = new String(temp);

            //return code
            buff_pos += temp.length;
            temp = new byte[3];
            System.arraycopy(bin, buff_pos, temp, 0, temp.length);
            m_RetCode = new String(temp);

            //error message
            buff_pos += temp.length;
            temp = new byte[16];
            System.arraycopy(bin, buff_pos, temp, 0, temp.length);
            m_ErrorMessage = new String(temp);

            //move to next
            buff_pos += temp.length;
            _ret = true;
        } catch (Exception e) {
            // Logged and swallowed; fields read before the failure keep their new values and the
            // method returns false.
            L.d(P_WebPosHeader.class, e.toString());
        }

        return _ret;
    }

    /**
     * wether it's is valid
     * 
     * @return
     */
    protected boolean ValidRequest() {
        // Requires a non-zero total, a plaintext length of exactly four characters, and non-empty
        // sequence, type, date, return code and error message; terminal ID and POS fields are not
        // checked.
        return (m_TotalLength != 0) && (m_PlainTextMessageLength != null)
                && (m_PlainTextMessageLength.length() == 4) &&

                (m_SeqNumber != null) && (m_SeqNumber.length() != 0) &&

                (m_MessageType != null) && (m_MessageType.length() != 0) &&

                (m_MessageDate != null) && (m_MessageDate.length() != 0) &&

                (m_RetCode != null) && (m_RetCode.length() != 0) &&

                (m_ErrorMessage != null) && (m_ErrorMessage.length() != 0);
    }

    /**
     * total header length indicate the total packet length
     * 
     * @return
     */
    protected String Build() {
        StringBuilder s_header = new StringBuilder();

        // One Date feeds both timestamps, so the short and full forms agree even across a second
        // boundary.
        Date date = new Date();

        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MMddHHmmss");

        s_header.append(m_TerminalID);// terminal no.
        // MMddHHmmss gives 10 characters, e.g. 0315142530.
        s_header.append(simpleDateFormat1.format(date));
        s_header.append(m_SeqNumber);// sequence

        s_header.append(m_MessageType);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        s_header.append(simpleDateFormat.format(date));

        // The fixed parts (both lengths, both timestamps, "000", "03" and "000000") total 43
        // characters, so the header reaches GetHeaderLength's 69 only when terminal ID, sequence,
        // type, POS type and version add up to 26; a null field appends "null".
        s_header.append("000");
        s_header.append("03");
        s_header.append(m_POSType);
        s_header.append(m_POSVersion);
        s_header.append("000000");

        // Both length prefixes are inserted at index 0, so the one inserted last, the total
        // length, ends up first.
        if (m_PlainTextMessageLength != null) {
            // encrypted:the plain text length
            s_header.insert(0, m_PlainTextMessageLength);
        } else {
            // not encrypted:the request length
            s_header.insert(0, String.format("%04d", m_TotalLength));
        }

        // total bytes length
        s_header.insert(0, String.format("%04d", m_TotalLength));

        return s_header.toString();
    }
}

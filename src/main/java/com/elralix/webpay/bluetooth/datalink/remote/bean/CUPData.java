/*
 * Stores the string fields of one card transaction result, turns them into quoted key-value text
 * with Build, and fills them from JSON with Parse. Build first calls Valid, which requires eleven
 * core fields to be non-empty. The seven fields from CupHKTermNo to CUPTime are written by Build
 * and read by Parse but never validated. Both methods use key spellings identical to the field
 * names. Four more fields, CUPOrinalTerminalSerial, CUPPntylqb, CUPTransMid and CUPTransTid, are
 * reachable only through their accessors.
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class CUPData implements Serializable
{
  /**
   * Java checks this id when reading a stored instance, so keeping it at 1L lets earlier streams
   * load after compatible field changes.
   */
  private static final long serialVersionUID = 1L;

  private String CUPRetCode = null;

  private String CUPRefNo = null;

  private String CUPSettleDate = null;

  private String CUPMerchNo = null;

  private String CUPTermNo = null;

  private String CUPIssueInst = null;

  private String CUPRecvInst = null;

  private String CUPCardExpDate = null;

  private String CUPBatchNo = null;

  private String CUPTermSerial = null;

  private String CUPAmount = null;

  /**
   * Spelled with a lowercase "up", unlike its neighbours; Build writes and Parse reads the key in
   * exactly this spelling, and its getter is GetupHKTermNo.
   */
  private String CupHKTermNo = null;

  private String CUPOrderNo = null;

  private String CUPVoidOrderNo = null;

  private String CUPVoidTermSerial = null;

  private String CUPUserName = null;

  private String CUPAuth = null;

  private String CUPCardNo = null;

  private String CUPTime = null;

  /**
   * Getters for the seven later fields drop the leading C of the field name, so GetUPOrderNo
   * returns CUPOrderNo; search by field name when tracing a value.
   */
  public String GetupHKTermNo()
  {
    return CupHKTermNo;
  }

  public String GetUPOrderNo()
  {
    return CUPOrderNo;
  }

  public String GetUPVoidOrderNo()
  {
    return CUPVoidOrderNo;
  }

  public String GetUPVoidTermSerial()
  {
    return CUPVoidTermSerial;
  }

  public String GetUPUserName()
  {
    return CUPUserName;
  }

  public String GetUPAuth()
  {
    return CUPAuth;
  }

  public String GetUPCardNo()
  {
    return CUPCardNo;
  }

  public String GetUPTime()
  {
    return CUPTime;
  }

  public void SetCupHKTermNo(String value)
  {
    this.CupHKTermNo = value;
  }

  public void SetCUPOrderNo(String value)
  {
    this.CUPOrderNo = value;
  }

  public void SetCUPVoidOrderNo(String value)
  {
    this.CUPVoidOrderNo = value;
  }

  public void SetCUPVoidTermSerial(String value)
  {
    this.CUPVoidTermSerial = value;
  }

  public void SetCUPUserName(String value)
  {
    this.CUPUserName = value;
  }

  public void SetCUPAuth(String value)
  {
    this.CUPAuth = value;
  }

  public void SetCUPCardNo(String value)
  {
    this.CUPCardNo = value;
  }

  public void SetCUPTime(String value)
  {
    this.CUPTime = value;
  }

  public String GetCUPRetCode()
  {
    return CUPRetCode;
  }

  public String GetCUPRefNo()
  {
    return CUPRefNo;
  }

  public String GetCUPSettleDate()
  {
    return CUPSettleDate;
  }

  public String GetCUPMerchNo()
  {
    return CUPMerchNo;
  }

  public String GetCUPTermNo()
  {
    return CUPTermNo;
  }

  public String GetCUPIssueInst()
  {
    return CUPIssueInst;
  }

  public String GetCUPRecvInst()
  {
    return CUPRecvInst;
  }

  public String GetCUPCardExpDate()
  {
    return CUPCardExpDate;
  }

  public String GetCUPBatchNo()
  {
    return CUPBatchNo;
  }

  public String GetCUPTermSerial()
  {
    return CUPTermSerial;
  }

  public String GetCUPAmount()
  {
    return CUPAmount;
  }

  public void SetCUPRetCode(String value)
  {
    this.CUPRetCode = value;
  }

  public void SetCUPRefNo(String value)
  {
    this.CUPRefNo = value;
  }

  public void SetCUPSettleDate(String value)
  {
    this.CUPSettleDate = value;
  }

  public void SetCUPMerchNo(String value)
  {
    this.CUPMerchNo = value;
  }

  public void SetCUPTermNo(String value)
  {
    this.CUPTermNo = value;
  }

  public void SetCUPIssueInst(String value)
  {
    this.CUPIssueInst = value;
  }

  public void SetCUPRecvInst(String value)
  {
    this.CUPRecvInst = value;
  }

  public void SetCUPCardExpDate(String value)
  {
    this.CUPCardExpDate = value;
  }

  public void SetCUPBatchNo(String value)
  {
    this.CUPBatchNo = value;
  }

  public void SetCUPTermSerial(String value)
  {
    this.CUPTermSerial = value;
  }

  public void SetCUPAmount(String value)
  {
    this.CUPAmount = value;
  }

  /**
   * The field sits below its accessors and has no initializer, so it is still null until set;
   * Valid, Build and Parse never use it.
   */
  public String getCUPOrinalTerminalSerial()
  {
    return CUPOrinalTerminalSerial;
  }

  public void setCUPOrinalTerminalSerial(String cUPOrinalTerminalSerial)
  {
    CUPOrinalTerminalSerial = cUPOrinalTerminalSerial;
  }
  
  private String CUPOrinalTerminalSerial;
  
  

  public String getCUPPntylqb()
  {
    return CUPPntylqb;
  }

  public void setCUPPntylqb(String value)
  {
    CUPPntylqb = value;
  }
  
  /**
   * This field and the two after it follow the same pattern: they are set and read only through
   * their accessors and are left out of Valid, Build and Parse.
   */
  private String CUPPntylqb = null;
  
  private String CUPTransMid = null;
  
  private String CUPTransTid = null;

  public String getCUPTransMid()
  {
    return CUPTransMid;
  }

  public void setCUPTransMid(String value)
  {
    CUPTransMid = value;
  }

  public String getCUPTransTid()
  {
    return CUPTransTid;
  }

  public void setCUPTransTid(String value)
  {
    CUPTransTid = value;
  }

  /**
   * Checks the eleven core fields in order and stops at the first one that is null or has length
   * zero; a field holding only spaces still passes.
   */
  private boolean Valid()
  {
    if (CUPRetCode == null || CUPRetCode.length() == 0)
      return false;

    if (CUPRefNo == null || CUPRefNo.length() == 0)
      return false;

    if (CUPSettleDate == null || CUPSettleDate.length() == 0)
      return false;

    if (CUPMerchNo == null || CUPMerchNo.length() == 0)
      return false;

    if (CUPTermNo == null || CUPTermNo.length() == 0)
      return false;

    if (CUPIssueInst == null || CUPIssueInst.length() == 0)
      return false;

    if (CUPRecvInst == null || CUPRecvInst.length() == 0)
      return false;

    if (CUPCardExpDate == null || CUPCardExpDate.length() == 0)
      return false;

    if (CUPBatchNo == null || CUPBatchNo.length() == 0)
      return false;

    if (CUPTermSerial == null || CUPTermSerial.length() == 0)
      return false;

    if (CUPAmount == null || CUPAmount.length() == 0)
      return false;

    return true;
  }

  public String Build()
  {
    // A null return means at least one core field is missing, so callers must check it before
    // sending or concatenating the text.
    if (!Valid())
      return null;

    StringBuilder builder = new StringBuilder();
    // The text begins with the key GoodsData instead of an opening brace and ends with two closing
    // braces after CUPTime, so it is a fragment; with CUPRetCode "00" it starts as "GoodsData":
    // {"CUPRetCode": "00",.
    builder.append("\"GoodsData\": {");
    builder.append("\"CUPRetCode\": \"");
    builder.append(CUPRetCode);
    builder.append("\",");

    builder.append("\"CUPRefNo\": \"");
    builder.append(CUPRefNo);
    builder.append("\",");

    builder.append("\"CUPSettleDate\": \"");
    builder.append(CUPSettleDate);
    builder.append("\",");

    builder.append("\"CUPMerchNo\": \"");
    builder.append(CUPMerchNo);
    builder.append("\",");

    builder.append("\"CUPTermNo\": \"");
    builder.append(CUPTermNo);
    builder.append("\",");

    builder.append("\"CUPIssueInst\": \"");
    builder.append(CUPIssueInst);
    builder.append("\",");

    builder.append("\"CUPRecvInst\": \"");
    builder.append(CUPRecvInst);
    builder.append("\",");

    builder.append("\"CUPCardExpDate\": \"");
    builder.append(CUPCardExpDate);
    builder.append("\",");

    builder.append("\"CUPBatchNo\": \"");
    builder.append(CUPBatchNo);
    builder.append("\",");

    builder.append("\"CUPTermSerial\": \"");
    builder.append(CUPTermSerial);
    builder.append("\",");

    builder.append("\"CUPAmount\": \"");
    builder.append(CUPAmount);
    builder.append("\",");

    // Valid does not check the fields from here on, and StringBuilder appends a null String as the
    // four letters null, so an unset CupHKTermNo is written as "CupHKTermNo": "null".
    builder.append("\"CupHKTermNo\": \"");
    builder.append(CupHKTermNo);
    builder.append("\",");

    builder.append("\"CUPOrderNo\": \"");
    builder.append(CUPOrderNo);
    builder.append("\",");

    builder.append("\"CUPVoidOrderNo\": \"");
    builder.append(CUPVoidOrderNo);
    builder.append("\",");

    builder.append("\"CUPVoidTermSerial\": \"");
    builder.append(CUPVoidTermSerial);
    builder.append("\",");

    builder.append("\"CUPUserName\": \"");
    builder.append(CUPUserName);
    builder.append("\",");

    builder.append("\"CUPAuth\": \"");
    builder.append(CUPAuth);
    builder.append("\",");

    builder.append("\"CUPCardNo\": \"");
    builder.append(CUPCardNo);
    builder.append("\",");

    builder.append("\"CUPTime\": \"");
    builder.append(CUPTime);
    // The last value closes its quote without a trailing comma, and the two braces then end the
    // text.
    builder.append("\"}}");

    String ssString = builder.toString();

    return ssString;
  }

  /**
   * Reads the object stored under the key CUPData and copies nineteen string values into the
   * fields through their setters; it returns true only if every key was read.
   */
  public boolean Parse(JSONObject data)
  {
    boolean bSuccess = false;

    try
    {
      // If CUPData is absent or is not an object, the exception is thrown here and no field is
      // changed.
      JSONObject oJ = data.getJSONObject("CUPData");
      // org.json getString throws JSONException for a missing key, and the setters run one by one,
      // so a missing later key returns false while the earlier fields already hold their new
      // values.
      SetCUPRetCode(oJ.getString("CUPRetCode"));
      
      SetCUPRefNo(oJ.getString("CUPRefNo"));

      SetCUPSettleDate(oJ.getString("CUPSettleDate"));

      SetCUPMerchNo(oJ.getString("CUPMerchNo"));

      SetCUPTermNo(oJ.getString("CUPTermNo"));

      SetCUPIssueInst(oJ.getString("CUPIssueInst"));

      SetCUPRecvInst(oJ.getString("CUPRecvInst"));

      SetCUPCardExpDate(oJ.getString("CUPCardExpDate"));

      SetCUPTermSerial(oJ.getString("CUPTermSerial"));

      SetCUPAmount(oJ.getString("CUPAmount"));

      SetCupHKTermNo(oJ.getString("CupHKTermNo"));

      SetCUPOrderNo(oJ.getString("CUPOrderNo"));

      SetCUPVoidOrderNo(oJ.getString("CUPVoidOrderNo"));

      SetCUPVoidTermSerial(oJ.getString("CUPVoidTermSerial"));

      SetCUPUserName(oJ.getString("CUPUserName"));

      SetCUPAuth(oJ.getString("CUPAuth"));

      SetCUPCardNo(oJ.getString("CUPCardNo"));

      SetCUPTime(oJ.getString("CUPTime"));

      // CUPBatchNo is read last, after the optional fields, so if it is missing every other field
      // has already been overwritten.
      SetCUPBatchNo(oJ.getString("CUPBatchNo"));

      bSuccess = true;
    }
    catch (JSONException e)
    {

    }

    return bSuccess;
  }
}

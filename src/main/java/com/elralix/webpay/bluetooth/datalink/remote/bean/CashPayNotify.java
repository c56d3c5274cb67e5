/*
 * Holds a reply's AppHead, return code, return message and prompt message, and reports success
 * through the ResultStrategy method ok().
 */
package com.elralix.webpay.bluetooth.datalink.remote.bean;

import com.elralix.webpay.bluetooth.datalink.impl.ResultStrategy;

public class CashPayNotify implements ResultStrategy
{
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
    return RetCode;
  }

  public void setRetCode(String retCode)
  {
    RetCode = retCode;
  }

  public String getRetMessage()
  {
    return RetMessage;
  }

  public void setRetMessage(String retMessage)
  {
    RetMessage = retMessage;
  }

  public String getPromptMessage()
  {
    return PromptMessage;
  }

  public void setPromptMessage(String promptMessage)
  {
    PromptMessage = promptMessage;
  }

  private BaseResponse.AppHead AppHead;

  private String RetCode;

  private String RetMessage;
  private String PromptMessage;

  @Override
  public boolean ok()
  {
    // Succeeds only when RetCode is "00", ignoring case; a null code or any other code, such as
    // "01", yields false.
    if (this.RetCode != null && this.RetCode.compareToIgnoreCase("00") == 0)
      return true;
    return false;
  }
}

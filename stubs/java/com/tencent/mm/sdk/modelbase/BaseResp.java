/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): a response from WeChat to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}

/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): a request from WeChat to the app.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

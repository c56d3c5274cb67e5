/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): the API handle.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

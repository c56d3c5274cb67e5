/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): makes the API handle. The handle reads a
 * response that the Intent carries in plain extras (the stand-in's own keys below) and hands it
 * to onResp; an Intent without one is not handled.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXAPIFactory {

	/** int: the response's command type, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	/** int: the response's errCode. */
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	/** String: the response's errStr. */
	public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

/*
 * Receives callbacks from the WXAPI SDK: onCreate and onNewIntent pass the delivered intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp on this handler. For a pay response,
 * onResp shows a dialog with the error text and code, and its button finishes the activity through
 * PayResultDialogListener; requests and other response types are ignored.
 */
package cn.com.fentatra.webpayplugin.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import cn.com.fentatra.webpaypluginapi.R;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页面
 *
 */

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler 
{
	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.pay_result);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent, which arrives here when the
		// existing activity is reused instead of recreated.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) 
	{
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
		{			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付提示");
			builder.setMessage("支付结果:" + resp.errStr + ";支付返回码:" + String.valueOf(resp.errCode));
			builder.setPositiveButton("确定", new PayResultDialogListener(this));
			builder.show();
		}
	}
}

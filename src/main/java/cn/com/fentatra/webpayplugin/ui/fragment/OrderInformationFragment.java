/*
 * Shows one order's number, amount, merchant and time, lets the operator pick a pay method, and
 * carries out that payment. A click on the pay button checks the choice, the app's enabled flag
 * and the session token, and fetches the token with QueryAuthorityTask when it is missing.
 * startPayment then routes by the button label to a confirm dialog, a Bluetooth print flow, a
 * UppayTask, or the QR and scan flows. The QR and scan flows first make sure the matching
 * agreement is signed (QueryAgreementTask, checkAgreement, the agreement dialog,
 * SignContractTask), then either fetch a QR code or launch a scanner whose result returns through
 * onActivityResult. The tasks share the application-wide server connection and this fragment's
 * amount and orderData, and end on SuccessFragment or a follow-up confirm dialog.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.Agreement;
import cn.com.fentatra.webpayplugin.bean.JsonBean;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.bean.OrderDataSupport;
import cn.com.fentatra.webpayplugin.bean.PayAuthority;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpayplugin.ui.fragment.dialog.ExitFragmentDialog;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXCodeResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanPayResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanSearchResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBCodeResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBScanPayResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBScanSearchResponse;
import com.zxing.activity.CaptureActivity;

import app.btsettings.UserPrefs;
import callback.Callback;
import app.dialog.ConfirmDialog;
import app.http.PayRequestBuilder;
import app.payment.UppayTask;
import payway.PayWayHelper;
import app.printflow.BluetoothPrintFlow;
import app.ui.DialogUtils;
import app.ui.FragmentUtils;
import app.ui.LogUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build instances with newInstance, because onActivityCreated reads both argument keys back from
 * getArguments().
 */
public class OrderInformationFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Callback  {
	private static final String payWayKey = "KEY_PAYWAY";
	public static final String orderDataSupportKey = "KEY_ORDERDATASUPPORT";
	/**
	 * Panels holding the sub-choice group for each wallet; onCheckedChanged keeps at most one of
	 * them visible.
	 */
	private View aliPayLayout;
	private View wxPayLayout;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		aliPayLayout.setVisibility(View.GONE);
		wxPayLayout.setVisibility(View.GONE);
		if(checkedId == R.id.radio_alipay){
			aliPayLayout.setVisibility(View.VISIBLE);
		}else if(checkedId == R.id.radio_wxpay){
			wxPayLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The order goes in with putSerializable and the pay-way string with putString, under the two
	 * key constants above.
	 */
	public static  Fragment newInstance(OrderDataSupport orderData,String payway) {
		Fragment instance = new OrderInformationFragment();
		Bundle args = new Bundle();
        args.putSerializable(orderDataSupportKey, orderData);
        args.putString(payWayKey, payway);
        instance.setArguments(args);
        return instance;
	}
	
	/**
	 * Pay-way string from the arguments, handed to PayWayHelper.showPayWayButtons; it is not the
	 * label read off the checked button in onClick.
	 */
	private String payWay;
	private Button payButton;
	

	private RadioGroup payGroup ;
	private RadioGroup zfbRadioGroup;
	private TextView orderNoView;
	private TextView amountView;
	private TextView orderTimeView;
	private TextView merchantView;
	/**
	 * May be null if the arguments held none; the header fill checks this, but the payment paths
	 * read it without a check, so a payment needs a non-null order.
	 */
	OrderDataSupport orderData;

	Context context;
	private RadioGroup wxRadioGroup;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate( R.layout.fragment_orderinformation, null);
		payGroup = (RadioGroup) view.findViewById(R.id.paygroup);
		payButton = (Button) view.findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		
		orderNoView = (TextView) view.findViewById(R.id.tv_orderNo);
		merchantView = (TextView) view.findViewById(R.id.tv_merchname);
		amountView = (TextView) view.findViewById(R.id.tv_amount);
		orderTimeView = (TextView) view.findViewById(R.id.tv_orderTime);
		
		
		// The listener is registered here, before onActivityCreated performs its clicks, so that
		// auto-selection also drives the panel visibility.
		payGroup.setOnCheckedChangeListener(this);
		aliPayLayout = view.findViewById(R.id.aliPayLayout);
		wxPayLayout = view.findViewById(R.id.wxPayLayout);
		wxRadioGroup = (RadioGroup) view.findViewById(R.id.rg_wx);
		zfbRadioGroup =(RadioGroup) view.findViewById(R.id.rg_zfb);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every dialog, task and preference lookup below uses this context, so none of them can
		// run before this point.
		context = getActivity();
		UserPrefs up = new UserPrefs(context);
		// Cached here and pushed onto the shared server connection by each QR and scan-pay task
		// before its request.
		serverUrl = up.getUrl();
		orderData = (OrderDataSupport) getArguments().getSerializable(orderDataSupportKey);
		payWay = getArguments().getString(payWayKey);
		
		// This runs before the loops below, which choose among the radio children by their
		// visibility.
		PayWayHelper.showPayWayButtons(context, payWay);
		
		int childCount = payGroup.getChildCount();
		// 默认选择第一个可用的支付方式
		for (int i=0;i<childCount;i++){
			View child = payGroup.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.performClick();
				break;
			}
		}
		
		// A second pass overrides that default with the bank-card button when it is visible, so
		// bank card wins over whichever button came first; a child that is not a RadioButton
		// throws on the cast and is skipped.
		for (int i=0;i<childCount;i++){
			View child = payGroup.getChildAt(i);
			try{
				if(child.getVisibility() == View.VISIBLE){
					if (((RadioButton)child).getText().equals(PayWayHelper.bankCardLabel)) {
						child.performClick();
						break;
					}
				}
			}catch(Exception e){
				continue;
			}
			
		}
			
				
		
		if(orderData != null){
			orderNoView.setText(orderData.getHKOrderNo());
			DecimalFormat df=new DecimalFormat("###0.00");
			
			// The total price string is parsed as hundredths: "1234" gives amount 1234.0, which
			// displays as 12.34 after dividing by 100 with the ###0.00 pattern, while the requests
			// below send it with the # pattern as "1234".
			amount = Double.valueOf(orderData.getGoodsData().getTotalPrice());
			amountView.setText(df.format(amount/100));
			merchantView.setText(new UserPrefs(context).getMerchName());
			orderTimeView.setText(orderData.getTransData().getOrderDate()+" "+orderData.getTransData().getOrderTime());
		}
		
		// autoPay is a one-shot static flag. It is cleared before the click so a recreated
		// fragment does not pay again, and it is consumed even when the POS connection is down and
		// no click happens.
		if(autoPay){
			autoPay = false;
			if(WebpayPluginApplication.posConnection.isConnected()){
				payButton.performClick();
			}
			
		}
		
		
	}
	/**
	 * Static, so it is shared by every instance and must be set before the fragment reaches
	 * onActivityCreated.
	 */
	public static boolean autoPay = false;
	/**
	 * Stays 0.0 when orderData is null, so the amounts sent and shown would then read "0" and
	 * 0.00.
	 */
	Double amount = 0.0;

	@Override
	public void onClick(View v) {
		// RadioGroup returns -1 when nothing is checked, which happens when no pay-method button
		// was visible to auto-select.
		int rid = payGroup.getCheckedRadioButtonId();
		if (rid == -1) {
			Toast.makeText(context, "没有支付权限", Toast.LENGTH_SHORT).show();
			return;
		}
		// The pay way is the button's visible text, which startPayment matches against the
		// PayWayHelper labels and the two literal wallet labels.
		RadioButton button = (RadioButton) getActivity().findViewById(rid);
		String payway = button.getText().toString();
		System.out.println("支付方式---->"+payway);
		if (!WebpayPluginApplication.getInstance().enabled) {
			new ConfirmDialog(context).showMessageRes(R.string.limit);
			return;
		}
		
		// Without a token the authority task runs first and calls startPayment itself on success,
		// so this click stops here.
		String sessionToken = WebpayPluginApplication.getInstance().sessionToken;
		if (sessionToken == null) {
			new QueryAuthorityTask(payway).execute();
			return;
		}
		
		startPayment(payway);
		
	}
	
	/**
	 * Every branch except the convenience-store one first checks PayAuthority.auth with a fixed
	 * code and the session token. A label that matches no branch does nothing.
	 */
	private void startPayment(String payway) {
		
		if (PayWayHelper.cashLabel.equals(payway)) { // 现金
			if(PayAuthority.auth("9",WebpayPluginApplication.getInstance().sessionToken))
			{
				new ConfirmDialog(context).setListener(new OrderInfoDialogCallback(this)).showMessageRes(R.string.cash_pay);
			}
			else
			{
				new ConfirmDialog(context)	.showMessage("该商户没有现金支付权限");
			}
		} else if (PayWayHelper.bankCardLabel.equals(payway)) { // 银行卡
			if(PayAuthority.auth("6",WebpayPluginApplication.getInstance().sessionToken))
			{
				// The print flow gets the order number, the print data and the amount as a
				// whole-number string in hundredths, e.g. 1234.0 becomes "1234".
				PayInfo info=new PayInfo();
				info.setPrintData(orderData.getPrintData());
				info.setOrderNo(orderData.getHKOrderNo());
				DecimalFormat df=new DecimalFormat("#");
				BluetoothPrintFlow bpf=new BluetoothPrintFlow(getActivity(),info,df.format(amount));
				bpf.startPrint();
			}
			else
			{
				new ConfirmDialog(context)	.showMessage("该商户没有银行卡支付权限");
			}
		} else if (PayWayHelper.bianlidoLabel.equals(payway)) {				// 便利店
			// Builds the same PayInfo as the bank-card branch, but with no authority check and an
			// extra constructor argument of 11.
			PayInfo info=new PayInfo();
			info.setPrintData(orderData.getPrintData());
			info.setOrderNo(orderData.getHKOrderNo());
			DecimalFormat df=new DecimalFormat("#");
			BluetoothPrintFlow bpf=new BluetoothPrintFlow(getActivity(),info,df.format(amount),11);
			bpf.startPrint();
		} else if (PayWayHelper.unionPayLabel.equals(payway)) {				// 银联
			if(PayAuthority.auth("11",WebpayPluginApplication.getInstance().sessionToken))
			{
				// Arguments go in this fixed order: order number, order date, order time, raw
				// total-price string, outside order number; the total here is passed as stored,
				// not through DecimalFormat.
				new UppayTask(getActivity()).execute(new String[]{
						orderData.getHKOrderNo(),orderData.getTransData().getOrderDate(),
						orderData.getTransData().getOrderTime(),orderData.getGoodsData().getTotalPrice(),
						orderData.getTransData().getOutOrderNo()
				});
			}
			else
			{
				new ConfirmDialog(context)	.showMessage("该商户没有银联在线支付权限");
			}
		} else if ("支付宝".equals(payway)) {						// 支付宝
			if(PayAuthority.auth("17",WebpayPluginApplication.getInstance().sessionToken))
			{
				// The agreement list is cached on the application object and fetched only when
				// absent. The flag is "6" for this wallet and "4" for the other, and
				// checkAgreement and SignContractTask use it to pick the flow.
				WebpayPluginApplication application = (WebpayPluginApplication) getActivity().getApplication();
				if(application.agreement == null){
					new QueryAgreementTask("6").execute();
				}else{
					checkAgreement(application.agreement,"6");
				}
			}
			else
			{
				new ConfirmDialog(context)	.showMessage("该商户没有支付宝支付权限");
			}
		} else if ("微信".equals(payway)) {							// 微信
			if(PayAuthority.auth("16",WebpayPluginApplication.getInstance().sessionToken))
			{
				WebpayPluginApplication application = (WebpayPluginApplication) getActivity().getApplication();
				if(application.agreement == null){
					new QueryAgreementTask("4").execute();
				}else{
					checkAgreement(application.agreement,"4");
				}
			}
			else
			{
				new ConfirmDialog(context)	.showMessage("该商户没有微信支付权限");
			}
		}
	}
	
	/**
	 * Reports a cancel to the calling activity as RESULT_OK with pay_result set to "cancel", so
	 * the caller has to read the extra rather than the result code; the activity then finishes.
	 */
	final void cancelPayment() {		
		Bundle ret = new Bundle();// 放置回调接口数据
		Intent intent = new Intent();
		ret.putString("pay_result", "cancel");			
     	intent.putExtras(ret);
     	this.getActivity().setResult(Activity.RESULT_OK,intent);
     	this.getActivity().finish();
	}
	
	/**
	 * The time shown is the device clock when this runs, not the order time. paytype goes through
	 * to SuccessFragment: 200 from the wx scan tasks, 100 from the zfb scan tasks, 3 from an
	 * activity-result success.
	 */
	final void showSuccess(String amount, String order,int paytype) {
		SuccessBean b = new SuccessBean();
		b.setStr_amount(amount);
		b.setStr_order(order);
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat format2 = new SimpleDateFormat("HH:mm:ss");
		b.setStr_time(format1.format(new Date())+" "+format2.format(new Date()));
		
		Fragment fragment = SuccessFragment.newInstance(b,paytype);
		FragmentUtils.replaceFragment(getFragmentManager(), fragment,true,true);
		
		
	}
	// 显示支付是否成功对话框
	final void showPayConfirmDialog() {
		
		// The "是" answer goes to StatusQueryClickListener and "否" to CancelPayConfirmListener2;
		// the zfb scan tasks use this dialog.
		DialogUtils.showConfirm(context, "提示", "请确定用户是否支付完成?", "是", new StatusQueryClickListener(this),
				"否", new CancelPayConfirmListener2(this));
		
	}
	
	// 显示支付是否成功对话框
	final void showPayFailedDialog() {
		
		// Asks the same question as showPayConfirmDialog, but wired to OrderQueryClickListener and
		// CancelPayConfirmListener; the wx scan tasks use this one.
		DialogUtils.showConfirm(context, "提示", "请确定用户是否支付完成?", "确定", new OrderQueryClickListener(this),
				"取消", new CancelPayConfirmListener(this));
		
	}
	
	private ProgressDialog authorityProgress;
	
	private class QueryAuthorityTask extends AsyncTask<Void, Void, PayAuthority> {
		private String payWay;
		
		public QueryAuthorityTask(String payWay) {
			super();
			this.payWay = payWay;
		}



		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the operator waits until onPostExecute
			// dismisses it.
			authorityProgress = ProgressDialog.show(context, "", "支付权限获取中，请稍候 …", true,
					false);
		}

		@Override
		protected PayAuthority doInBackground(Void... params) {
			PayRequestBuilder builder = new PayRequestBuilder(context);
			PayAuthority authority = null;
			// One first call plus up to three retries, so at most four queries; the loop stops at
			// the first reply that is non-null and reports isSuccess.
			authority = builder.queryPayAuthority();
			// 重试3次
			int retry = 3;
			while (retry > 0 && !isAuthoritySuccess(authority)) {
				authority = builder.queryPayAuthority();
				retry--;
			}
			return authority;
			
		}

		@Override
		protected void onPostExecute(PayAuthority result) {
			super.onPostExecute(result);
			
			authorityProgress.dismiss();
			if (isAuthoritySuccess(result)) {
				// The pay-channel value becomes the session token that PayAuthority.auth checks in
				// startPayment, so later clicks skip this task. On failure the server message is
				// only logged, nothing is shown, and no payment starts.
				WebpayPluginApplication.getInstance().sessionToken = result.getPayCanal();
				startPayment(payWay);
			} else {
				if (result != null) {
					String errorMessage = result.getRetMessage();
					if (errorMessage != null) {
						LogUtils.logError(OrderInformationFragment.class,
								errorMessage);
					}
				}
				
			}
			
		}
		private boolean isAuthoritySuccess(PayAuthority authority) {
			return authority != null && authority.isSuccess();
		}

	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void reset() {
		// A reset is routed through ExitFragmentDialog instead of clearing the order here.
		ExitFragmentDialog.newInstance().show(getActivity().getSupportFragmentManager(),"exit");
	}
	/**
	 * These dialogs are fields so each task's onPostExecute can dismiss what its onPreExecute
	 * showed.
	 */
	AlertDialog wxSearchDialog;
	
	
	AlertDialog wxPayDialog;
	ProgressDialog wxCodeProgress;
	ProgressDialog zfbCodeProgress;
	
	AlertDialog zfbSearchDialog;
	AlertDialog zfbPayDialog;
	
	class WxCodeTask extends AsyncTask<Void, Void, WXCodeResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wxCodeProgress = ProgressDialog.show(context, "", "生成二维码中，请稍后...", true, false);
		}

		@Override
		protected void onPostExecute(WXCodeResponse result) {
			super.onPostExecute(result);
			
			if(wxCodeProgress != null){
				wxCodeProgress.dismiss();
			}
			// A null response is shown with the connection's own error text, since there is no
			// response message to show.
			if(result == null){
				DialogUtils.showAlert(context, "提示", WebpayPluginApplication.posConnection.getServerConnection().getError());
				return;
			}
			// Code "00" with result "00" opens the QR fragment; code "00" with another result
			// shows errorMsg, and any other code shows msg.
			if(result != null && "00".equals(result.getCode())){
				if("00".equals(result.getResult())){
					Fragment fragment = WexinCodeFragment.newInstance(result.getCode_QR(),orderData);
					FragmentUtils.replaceFragment(getFragmentManager(), fragment,true,true);
				}else{
					DialogUtils.showAlert(context, "提示", result.getErrorMsg());
				}
			
			}else{
				DialogUtils.showAlert(context, "提示", result.getMsg());
			}
			
		}

		@Override
		protected WXCodeResponse doInBackground(Void... params) {
			UserPrefs up = new UserPrefs(context);
			// Configures the shared server connection before the request; the search tasks skip
			// this step and reuse whatever an earlier task set.
			WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(serverUrl);
			WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(up.getHkMerchNo());
				DecimalFormat df=new DecimalFormat("#");
			// Uses the outside goods id of the first goods entry, so the order needs at least one
			// goods item; the description is the order number with a fixed prefix.
			return WebpayPluginApplication.posConnection.getServerConnection().wxCode(
					orderData.getHKOrderNo(), df.format(amount), "", ((OrderData.SingleOrderData.GoodsData.Goods) orderData.getGoodsData().getGoodsList().get(0)).getOutGoodsID(), "订单号-"+orderData.getHKOrderNo());
		}
		
	}
	class ZfbCodeTask extends AsyncTask<Void, Void, ZFBCodeResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			zfbCodeProgress = ProgressDialog.show(context, "", "生成二维码中，请稍后...", true, false);
		}

		@Override
		protected void onPostExecute(ZFBCodeResponse result) {
			super.onPostExecute(result);
			
			if(zfbCodeProgress != null){
				zfbCodeProgress.dismiss();
			}
			if(result == null){
				DialogUtils.showAlert(context, "提示", WebpayPluginApplication.posConnection.getServerConnection().getError());
				return;
			}
			// Only the result field decides success here, unlike the wx task, which also checks
			// the code; failures show the describe text.
			if(result != null && "00".equals(result.getResult())){
				Fragment fragment = ZFBCodeFragment.newInstance(result.getCode_QR(),orderData);
				FragmentUtils.replaceFragment(getFragmentManager(), fragment,true,true);
			}else{
				DialogUtils.showAlert(context, "提示", result.getDescribe());
			}
		}

		@Override
		protected ZFBCodeResponse doInBackground(Void... params) {
			UserPrefs up = new UserPrefs(context);
			WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(serverUrl);
			WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(up.getHkMerchNo());
				DecimalFormat df=new DecimalFormat("#");
				ZFBCodeResponse response = WebpayPluginApplication.posConnection.getServerConnection().zfbCode(
					orderData.getHKOrderNo(), df.format(amount), "订单号-"+orderData.getHKOrderNo());
			return response;
		}
		
	}
	/**
	 * The sub-choice picks between generating a QR code for the customer and scanning the
	 * customer's code. Request code 14 is matched in onActivityResult, and with neither option
	 * checked nothing happens.
	 */
	private void startZfbPay() {
		int id = zfbRadioGroup.getCheckedRadioButtonId();
		switch (id) {
		case R.id.rb_shouyin_zfb:
			ZfbCodeTask zfbCodeTask = new ZfbCodeTask();
			zfbCodeTask.execute();
			break;
		case R.id.rb_shuaka_zfb:
			Intent intent = new Intent(context, CaptureActivity.class);
			 this.getActivity().startActivityForResult(intent, 14);
			break;

		default:
			break;
		}
	}
	/**
	 * Same split as startZfbPay, with request code 13 for the scanner.
	 */
	private void startWxPay() {
		int id = wxRadioGroup.getCheckedRadioButtonId();
		switch (id) {
		case R.id.rb_shouyin:
			WxCodeTask wxCodeTask = new WxCodeTask();
			wxCodeTask.execute();
			break;
		case R.id.rb_shuaka:
			Intent intent = new Intent(getActivity(), CaptureActivity.class);
			 this.getActivity().startActivityForResult(intent, 13);
			break;

		default:
			break;
		}
	}
	
	Dialog agreementDialog;
	
	/**
	 * Builds the dialog without showing it; checkAgreement shows it. Flags 4, 5 and 6 get their
	 * own texts, 0 to 3 keep the default content and generic contract text, and other numbers
	 * leave both ids at 0. A non-numeric flag makes parseInt throw NumberFormatException.
	 */
	private void showAgreementDialog(String payWay){
		String contractText = "我已阅读并同意《采购易业务服务协议》";
		int titleId = 0;
		int textId = R.string.signed_weixin_content;
		switch (Integer.parseInt(payWay)) {
		case 0:
			titleId = R.string.signed_weixin_title;
			break;
		case 1:
			titleId = R.string.signed_weixin_title;
			break;
		case 2:
			titleId = R.string.signed_weixin_title;
			break;
		case 3:
			titleId = R.string.signed_weixin_title;
			break;
		case 4:
			titleId = R.string.signed_weixin_title;
			textId = R.string.signed_weixin_content;
			contractText = "我已阅读并同意《微信业务服务协议》";
			break;
		case 5:
			titleId = R.string.signed_recharge_title;
			textId = R.string.signed_recharge_content;
			contractText = "我已阅读并同意《充值功能使用协议》";
			break;
		case 6:
			titleId = R.string.signed_zfb_title;
			textId = R.string.signed_zfb_content;
			contractText = "我已阅读并同意《支付宝支付使用协议》";
			break;
		default:
			textId = 0;
			break;
		}
		agreementDialog = new Dialog(context);
		agreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_agreement, null);
		agreementDialog.setContentView(v);

		agreementDialog.setTitle(null);

		Window window = agreementDialog.getWindow();
		window.getAttributes();
		window.setGravity(Gravity.CENTER);
		TextView signedTitle = (TextView) v.findViewById(R.id.signedTitle);
		TextView signedContent = (TextView) v.findViewById(R.id.signedContent);
		signedTitle.setText(titleId);
		signedContent.setText(textId);
		RadioButton rbAgree = (RadioButton) v.findViewById(R.id.rb_agree);
		rbAgree.setText(contractText);
		Button btn_agree = (Button) v.findViewById(R.id.bt_agree);
		RadioButton rb_agree = (RadioButton) v.findViewById(R.id.rb_agree);
		// Signing is left to AgreementCheckListener, which receives the consent radio button and
		// the flag.
		btn_agree.setOnClickListener(new AgreementCheckListener(this,rb_agree,payWay));
	}
	/**
	 * Caches the agreement on the application first so later payments skip the query. Status
	 * starts at "0", so a flag missing from the contract list counts as unsigned and shows the
	 * dialog; only "1" proceeds. Example: flag "4" with status "1" goes straight to startWxPay.
	 */
	private void checkAgreement(Agreement agreement,String payWay){
		((WebpayPluginApplication) getActivity().getApplication()).agreement = agreement;
		String status = "0";
		for(Agreement.ContractData contractData : agreement.getContractData()){
			if(payWay.equals(contractData.getFlag())){
				status = contractData.getStatus();
				break;
			}
		}
		if(status.equals("1")){
			if(payWay.equals("4")){
				startWxPay();
			}else if(payWay.equals("6")){
				startZfbPay();
			}
		}else{
			showAgreementDialog(payWay);
			agreementDialog.show();
		}
	}
	private String serverUrl;
	ProgressDialog agreementProgress;
	class QueryAgreementTask extends
			AsyncTask<Void, Void, Agreement> {
		
		private String agreementPayWay;
		
		public QueryAgreementTask(String agreementPayWay) {
			super();
			this.agreementPayWay = agreementPayWay;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			agreementProgress = ProgressDialog.show(context, "",
					"获取网签状态中，请稍后...", true, false);
		}

		@Override
		protected Agreement doInBackground(Void... params) {
			PayRequestBuilder payRequestBuilder = new PayRequestBuilder(
					context);
			Agreement agreement = payRequestBuilder.queryAgreement("");
			return agreement;
		}

		@Override
		protected void onPostExecute(Agreement result) {
			onAgreementResult(result);
		}

		/**
		 * A successful reply goes on to checkAgreement with the flag given to this task; a null
		 * reply toasts a server-failure text, and an unsuccessful one toasts its own message.
		 */
		protected void onAgreementResult(Agreement agreement) {
			if (agreementProgress != null) {
				agreementProgress.dismiss();
			}
			if (agreement != null && agreement.isSuccess()) {
				checkAgreement(agreement,agreementPayWay);
				return;
			}
			String message = (agreement == null ? "服务器故障" : agreement
					.getRetMessage());
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}

	}
	
	
	private ProgressDialog signingDialog;
	class SignContractTask extends AsyncTask<String, Void, JsonBean> {
		private String contractFlag;

		public SignContractTask(String contractFlag) {
			super();
			this.contractFlag = contractFlag;
		}

		@Override
		protected JsonBean doInBackground(String... params) {
			PayRequestBuilder payRequestBuilder = new PayRequestBuilder(context);
			UserPrefs userPrefs = new UserPrefs(context);
			String hkMerchNo = userPrefs.getHkMerchNo();
			String userName = userPrefs.getUserName();
			JsonBean agreement = payRequestBuilder.updateAgreementStatus(
					hkMerchNo, userName, contractFlag);
			return agreement;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			signingDialog = ProgressDialog.show(context, "", "签约中，请稍候 …", true,
					false);
		}

		@Override
		protected void onPostExecute(JsonBean result) {
			onSignResult(result);
		}

		/**
		 * Success needs errorcode "00" and a RetCode of "00" or "02" in the response JSON. The
		 * cached contract entry for this flag is then set to "1" so the next checkAgreement skips
		 * the dialog. Flag "6" continues into the zfb flow and any other flag into the wx flow,
		 * and a missing RetCode throws JSONException, which is handled as a failure.
		 */
		protected void onSignResult(JsonBean result) {
			signingDialog.dismiss();
			if (result.getErrorcode().equals("00")) {
				JSONObject jsonObject = result.getResponse();
				try {
					if(jsonObject.getString("RetCode").equals("00") || jsonObject.getString("RetCode").equals("02")){
						Toast.makeText(context, "签约成功", Toast.LENGTH_SHORT).show();
						Agreement agreement = ((WebpayPluginApplication) getActivity().getApplication()).agreement;
						for(Agreement.ContractData contractData : agreement.getContractData()){
							if(contractFlag.equals(contractData.getFlag())){
								contractData.setStatus("1");
								break;
							}
						}
						if(contractFlag.equals("6")){
							startZfbPay();
						}else{
							startWxPay();
						}
					}else{
						Toast.makeText(context, "签约失败，请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "签约失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "签约失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class WxScanPayTask extends  AsyncTask<String, Void, WXScanPayResponse>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the wait stays on screen until the charge of the scanned code
			// returns.
			wxPayDialog = new AlertDialog.Builder(getActivity()).create();
			 wxPayDialog.setCancelable(false);
			wxPayDialog.show();
			Window window = wxPayDialog.getWindow();
			window.setContentView(R.layout.weixin_pay_dialog);
			TextView tv = (TextView) window.findViewById(R.id.pay_content);
			tv.setText("等待付款中...");
		}
		@Override
		protected void onPostExecute(WXScanPayResponse result) {
			super.onPostExecute(result);
			
			if(wxPayDialog!= null){
				wxPayDialog.dismiss();
			}
			// A null response leaves the outcome unknown, so the operator is asked whether the
			// customer paid. Code "00" with another result asks the same, while any other code
			// only shows msg.
			if(result == null){
				showPayFailedDialog();
				return;
			}
			if(result != null &&"00".equals(result.getCode())){
				if("00".equals(result.getResult())){
					DecimalFormat df=new DecimalFormat("###0.00");
					// Shown in whole units, e.g. 1234.0 becomes 12.34.
					showSuccess(df.format(amount/100), orderData.getHKOrderNo(),200);
				}else{
					showPayFailedDialog();
				}
			
			}else{
				DialogUtils.showAlert(context, "提示", result.getMsg());
			}
		}

		@Override
		protected WXScanPayResponse doInBackground(String... params) {
			UserPrefs up = new UserPrefs(context);
			WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(serverUrl);
			WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(up.getHkMerchNo());
			DecimalFormat df=new DecimalFormat("#");
			return WebpayPluginApplication.posConnection.getServerConnection().wxPay(orderData.getHKOrderNo(),df.format(amount), params[0],
					"订单号-"+orderData.getHKOrderNo());
		}
		
	}
	
	/**
	 * params[0] is the query key from whoever starts this task. Success needs code "00" and status
	 * "SUCCESS"; anything else reopens showPayFailedDialog, so the operator can query again.
	 */
	class WxScanSearchTask extends  AsyncTask<String, Void, WXScanSearchResponse>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			wxSearchDialog = new AlertDialog.Builder(getActivity()).create();
			wxSearchDialog.setCancelable(false);
			wxSearchDialog.show();
			Window window = wxSearchDialog.getWindow();
			window.setContentView(R.layout.weixin_pay_dialog);
			TextView tv = (TextView) window.findViewById(R.id.pay_content);
			tv.setText("查询交易状态中...");
		}
		@Override
		protected void onPostExecute(WXScanSearchResponse result) {
			if(wxSearchDialog!= null){
				wxSearchDialog.dismiss();
			}
			if(result == null){
				DialogUtils.showAlert(context, "提示", WebpayPluginApplication.posConnection.getServerConnection().getError());
				return;
			}
			if(result != null &&"00".equals(result.getCode()) && "SUCCESS".equals(result.getStatus())){
					DecimalFormat df=new DecimalFormat("###0.00");
					showSuccess(df.format(amount/100), orderData.getHKOrderNo(),200);
			}else{
				showPayFailedDialog();
			}
		}

		@Override
		protected WXScanSearchResponse doInBackground(String... params) {
			// No URL or merchant number is set here; the values already on the shared connection
			// are used.
			return WebpayPluginApplication.posConnection.getServerConnection().wxSearch(params[0], "");
		}
		
	}

	class ZfbScanPayTask extends  AsyncTask<String, Void, ZFBScanPayResponse>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			zfbPayDialog = new AlertDialog.Builder(getActivity()).create();
			zfbPayDialog.setCancelable(false);
			zfbPayDialog.show();
			Window window = zfbPayDialog.getWindow();
			window.setContentView(R.layout.zfb_pay_dialog);
			TextView tv = (TextView) window.findViewById(R.id.pay_content);
			tv.setText("等待付款中...");
		}
		@Override
		protected void onPostExecute(ZFBScanPayResponse result) {
			super.onPostExecute(result);
			if(zfbPayDialog!= null){
				zfbPayDialog.dismiss();
			}
			// For zfb, both a null response and a non-"00" result lead to showPayConfirmDialog
			// rather than an alert.
			if(result == null){
				showPayConfirmDialog();
				return;
			}
			if(result != null &&"00".equals(result.getResult())){
				DecimalFormat df=new DecimalFormat("###0.00");
				showSuccess(df.format(amount/100), orderData.getHKOrderNo(),100);
			}else{
				showPayConfirmDialog();
			}
		}

		@Override
		protected ZFBScanPayResponse doInBackground(String... params) {
			UserPrefs up = new UserPrefs(context);
			WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(serverUrl);
			WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(up.getHkMerchNo());
			DecimalFormat df=new DecimalFormat("#");
			return WebpayPluginApplication.posConnection.getServerConnection().zfbPay(orderData.getHKOrderNo(), df.format(amount),
					params[0]);
		}
		
	}
	
	class ZfbScanSearchTask extends  AsyncTask<String, Void, ZFBScanSearchResponse>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			zfbSearchDialog = new AlertDialog.Builder(getActivity()).create();
			zfbSearchDialog.setCancelable(false);
			zfbSearchDialog.show();
			Window window = zfbSearchDialog.getWindow();
			window.setContentView(R.layout.zfb_pay_dialog);
			TextView tv = (TextView) window.findViewById(R.id.pay_content);
			tv.setText("查询交易状态中...");
		}
		@Override
		protected void onPostExecute(ZFBScanSearchResponse result) {
			if(zfbSearchDialog!= null){
				zfbSearchDialog.dismiss();
			}
			if(result == null){
				showPayConfirmDialog();
				return;
			}
			// Only the code field decides success here, and any failure asks again through
			// showPayConfirmDialog.
			if(result != null &&"00".equals(result.getCode())){
				DecimalFormat df=new DecimalFormat("###0.00");
				showSuccess(df.format(amount/100), orderData.getHKOrderNo(),100);
			}else{
				showPayConfirmDialog();
			}
		}

		@Override
		protected ZFBScanSearchResponse doInBackground(String... params) {
			return WebpayPluginApplication.posConnection.getServerConnection().zfbSearch(params[0]);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data == null)return;
		if(requestCode == 13){
			if(data!= null){
				String wxResultCode = data.getStringExtra("result");
				WxScanPayTask wxScanPayTask = new WxScanPayTask();
				wxScanPayTask.execute(wxResultCode);
			}
			return;
		}
		if(requestCode == 14){
			if(data!= null){
				String zfbResultCode = data.getStringExtra("result");
				ZfbScanPayTask zfbScanPayTask = new ZfbScanPayTask();
				zfbScanPayTask.execute(zfbResultCode);
			}
			return;
		}
		String resultCode2=data.getExtras().getString("pay_result");
		if(resultCode2.equalsIgnoreCase("success")) {
			DecimalFormat df=new DecimalFormat("###0.00");
			showSuccess(df.format(amount/100), orderData.getHKOrderNo(),3);
		} else if(resultCode2.equalsIgnoreCase("fail")) {
		} else if(resultCode2.equalsIgnoreCase("cancel")) {	
			return;
		}
		
	}

}

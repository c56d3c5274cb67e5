/*
 * Displays a created order's number, merchant, amount and time and lets the user choose among
 * payment buttons that already sit in the layout, then starts the chosen flow. onActivityCreated
 * lets PayWayHelper.showCardPayButtons set which buttons are visible, checks a default among the
 * visible ones, attaches the listener, and fills the order fields from createOrderData and
 * verifyBean. Pressing pay either runs AuthorityLoadTask to obtain the application-wide
 * sessionToken and then startPay, or calls startPay directly. startPay branches on the checked
 * label into a cash confirmation, Bluetooth print flows or a UnionPay task. A "success" activity
 * result opens SuccessFragment, and checking the e-card option opens EcardDetailFragment.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import app.dialog.ConfirmDialog;
import app.http.PayRequestBuilder;
import app.payment.UppayTask;
import app.printflow.BluetoothPrintFlow;
import app.ui.FragmentUtils;
import app.ui.LogUtils;
import app.ui.ToastUtil;
import callback.Callback;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.CreateOrderDataResponse;
import cn.com.fentatra.webpayplugin.bean.PayAuthority;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpayplugin.ui.fragment.dialog.ExitFragmentDialog;
import cn.com.fentatra.webpaypluginapi.R;
import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import payway.PayWayHelper;

public class OrderInformationAPIFragment3 extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, Callback {

	private RadioGroup payWayGroup;
	private Button payButton;

	private TextView orderNoView;
	private TextView merchantView;
	private TextView amountView;
	private TextView orderTimeView;

	private VerifyBean verifyBean;
	private String payWay;

	Context hostContext;

	private static final String VERIFY_BEAN_KEY = "KEY_VERIFYBEAN";
	private static final String PAY_WAY_KEY = "KEY_PAYWAY";
	private static final String CREATE_ORDER_KEY = "key_createorderdata";

	/**
	 * Source of the order number, date, time and print data used for display and payment.
	 */
	CreateOrderDataResponse createOrderData;

	private ProgressDialog loadingDialog;

	/**
	 * Raw total price from verifyBean; it is divided by 100 only for the shown and success
	 * amounts.
	 */
	Double amount = Double.valueOf(0);

	public static Fragment newInstance(VerifyBean verifyBean, String payway,
			CreateOrderDataResponse createOrderData) {
		Fragment fragment = new OrderInformationAPIFragment3();
		Bundle data = new Bundle();
		data.putSerializable(VERIFY_BEAN_KEY, verifyBean);
		data.putString(PAY_WAY_KEY, payway);
		data.putSerializable(CREATE_ORDER_KEY, createOrderData);

		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_orderinformation_api,
				null);

		payWayGroup = (RadioGroup) contentView.findViewById(R.id.paygroup);
		payButton = (Button) contentView.findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);

		orderNoView = (TextView) contentView.findViewById(R.id.tv_orderNo);
		merchantView = (TextView) contentView.findViewById(R.id.tv_merchname);
		amountView = (TextView) contentView.findViewById(R.id.tv_amount);
		orderTimeView = (TextView) contentView.findViewById(R.id.tv_orderTime);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		hostContext = getActivity();

		verifyBean = (VerifyBean) getArguments().getSerializable(VERIFY_BEAN_KEY);
		payWay = getArguments().getString(PAY_WAY_KEY);
		createOrderData = (CreateOrderDataResponse) getArguments().getSerializable(
				CREATE_ORDER_KEY);

		// No buttons are added here; the scans below see whatever visibility this call leaves on
		// the layout's children.
		PayWayHelper.showCardPayButtons(hostContext, payWay);

		// The first visible child is checked as a fallback, so a hidden method is never the
		// default.
		for (int i = 0; i < payWayGroup.getChildCount(); i++) {
			if(payWayGroup.getChildAt(i).getVisibility() == View.VISIBLE){
				payWayGroup.check(payWayGroup.getChildAt(i).getId());
				break;
			}	
		}
		
		// A visible bank-card button, if there is one, replaces that fallback.
		for(int i=0;i<payWayGroup.getChildCount();i++){
			if(((RadioButton) payWayGroup.getChildAt(i)).getText().equals(PayWayHelper.bankCardLabel)){
				if(payWayGroup.getChildAt(i).getVisibility() == View.VISIBLE){
					payWayGroup.check(payWayGroup.getChildAt(i).getId());
					break;
				}
			}
		}
		// Attached after the default is set, so the initial check cannot trigger the e-card
		// redirect.
		payWayGroup.setOnCheckedChangeListener(this);
		
		if (verifyBean != null) {
			orderNoView.setText(createOrderData.getHKOrderNo());
			DecimalFormat df = new DecimalFormat("###0.00");
			amount = Double.valueOf(verifyBean.getTotalPrice());
			// For example, a total price of 250 is shown as 2.50.
			amountView.setText(df.format(amount / 100));
			merchantView.setText(new UserPrefs(hostContext).getMerchName());
			orderTimeView.setText(createOrderData.getOrderDate() + " "
					+ createOrderData.getOrderTime());
		}
	}

	/**
	 * Prefers the visible button whose text equals the bank-card label. If none matches, the
	 * first visible button stays checked.
	 */
	private void selectDefaultRadio() {
		// Loops over the children because hidden buttons must be skipped; checking a hidden first
		// child would leave an unusable method selected.
		if(payWayGroup.getChildCount()!=0){
			for (int i = 0; i < payWayGroup.getChildCount(); i++) {
				if(payWayGroup.getChildAt(i).getVisibility() == View.VISIBLE){
					payWayGroup.check(payWayGroup.getChildAt(i).getId());
					break;
				}
			}
		}
		System.out.println(payWayGroup.getChildCount());
		for(int i=0;i<payWayGroup.getChildCount();i++){
			if(((RadioButton)payWayGroup.getChildAt(i)).getText().equals(PayWayHelper.bankCardLabel)
					&& payWayGroup.getChildAt(i).getVisibility() == View.VISIBLE){
				payWayGroup.check(payWayGroup.getChildAt(i).getId());
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// -1 means nothing is checked, for example when no child was visible to select.
		if(payWayGroup.getChildCount()==0 || payWayGroup.getCheckedRadioButtonId()==-1){
			ToastUtil.show(hostContext, "没有支付权限");
		}else{
			int checkedId = payWayGroup.getCheckedRadioButtonId();
			String payway = ((RadioButton) getActivity().findViewById(checkedId)).getText().toString();
			System.out.println("支付方式---->" + payway);

			// A disabled application shows only the limit message.
			if (!WebpayPluginApplication.getInstance().enabled) {
				new ConfirmDialog(hostContext).showMessageRes(R.string.limit);
				return;
			}

			// A null token means authority has not been loaded yet, so the query runs and calls
			// startPay itself on success.
			if (WebpayPluginApplication.getInstance().sessionToken == null) {
				AuthorityLoadTask authorityLoadTask = new AuthorityLoadTask(payway);
				authorityLoadTask.execute((Void) null);
			} else {
				startPay(payway);
			}
		}

	}

	/**
	 * Unknown labels are ignored. Cash, bank card and UnionPay each need PayAuthority.auth to
	 * accept their code with the session token, or else a refusal dialog appears; the bianlido
	 * branch goes straight to printing.
	 */
	private void startPay(String payway) {
		if (PayWayHelper.cashLabel.equals(payway)) {
			if (PayAuthority.auth("9",
					WebpayPluginApplication.getInstance().sessionToken)) {
				// The dialog listener holds this fragment for the step after confirmation.
				new ConfirmDialog(hostContext)
						.setListener(new StatusQueryDialogCallback(this)).showMessageRes(
								R.string.cash_pay);
			} else {
				new ConfirmDialog(hostContext).showMessage("该商户没有现金支付权限");
			}
		} else if (PayWayHelper.bankCardLabel.equals(payway)) {
			if (PayAuthority.auth("6",
					WebpayPluginApplication.getInstance().sessionToken)) {
				PayInfo payInfo = new PayInfo();
				payInfo.setPrintData(createOrderData.getPrintData());
				payInfo.setOrderNo(createOrderData.getHKOrderNo());
				// "#" drops the decimals, so an amount of 1234.0 is sent as "1234".
				DecimalFormat format = new DecimalFormat("#");
				BluetoothPrintFlow bluetoothPrintFlow = new BluetoothPrintFlow(
						getActivity(), payInfo, format.format(amount));
				bluetoothPrintFlow.startPrint();
			} else {
				new ConfirmDialog(hostContext).showMessage("该商户没有银行卡支付权限");
			}
		} else if (PayWayHelper.bianlidoLabel.equals(payway)) {

			PayInfo payInfo = new PayInfo();
			payInfo.setPrintData(createOrderData.getPrintData());
			payInfo.setOrderNo(createOrderData.getHKOrderNo());
			DecimalFormat format = new DecimalFormat("#");
			BluetoothPrintFlow bluetoothPrintFlow = new BluetoothPrintFlow(
					getActivity(), payInfo, format.format(amount),
					11);
			bluetoothPrintFlow.startPrint();

		} else if (PayWayHelper.unionPayLabel.equals(payway)) {
			if (PayAuthority.auth("11",
					WebpayPluginApplication.getInstance().sessionToken)) {
				// The amount is not divided by 100 here, so 1234 is sent as "1234.00".
				DecimalFormat df = new DecimalFormat("###0.00");
				UppayTask uppayTask = new UppayTask(getActivity());
				uppayTask.execute(createOrderData.getHKOrderNo(), createOrderData
						.getOrderDate(), createOrderData.getOrderTime(), df
						.format(amount), new UserPrefs(hostContext).getOutOrder());
			} else {
				new ConfirmDialog(hostContext).showMessage("该商户没有银联在线支付权限");
			}
		}
	}

	// 显示成功信息
	void showSuccess(String amount, String orderNo, int type) {
		// The timestamp is the current moment as yyyy-MM-dd HH:mm:ss, and type is passed through
		// to SuccessFragment unchanged.
		SuccessBean beanInfo = new SuccessBean();
		beanInfo.setStr_amount(amount);
		beanInfo.setStr_order(orderNo);
		beanInfo.setStr_time(new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ " " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		Fragment frg = SuccessFragment.newInstance(beanInfo, type);
		FragmentUtils.replaceFragment(getActivity().getSupportFragmentManager(),
				frg, true, true);
	}

	@Override
	public boolean isAvailable() {
		// Callback hook that always reports this fragment available.
		return true;
	}

	@Override
	public void reset() {
		// Callback hook that opens the exit dialog tagged "exit".
		ExitFragmentDialog.newInstance().show(getActivity().getSupportFragmentManager(),
				"exit");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only "success", ignoring case, acts: it shows the success screen with type 3 and the
		// amount scaled as on screen. "fail" and "cancel" change nothing.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				// 支付成功
				DecimalFormat df = new DecimalFormat("###0.00");
				showSuccess(df.format(amount / 100), createOrderData.getHKOrderNo(),
						3);
			} else if (result.equalsIgnoreCase("fail")) {
				// 支付失败
			} else if (result.equalsIgnoreCase("cancel")) {
				// 取消支付
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int id = group.getCheckedRadioButtonId();
		String str = ((RadioButton) getActivity().findViewById(id)).getText()
				.toString();
		// Resets the selection before leaving, so the e-card button does not stay checked, then
		// opens the e-card details.
		if (PayWayHelper.ecardLabel.equals(str)) {
			selectDefaultRadio();
			Fragment frg = EcardDetailFragment.newInstance(verifyBean);
			FragmentUtils.replaceFragment(getFragmentManager(), frg, true, true);
		}

	}

	// 支付权限查询：
	private class AuthorityLoadTask extends AsyncTask<Void, Void, PayAuthority> {
		/**
		 * The label chosen at click time, replayed into startPay after the query.
		 */
		private String payWay;

		public AuthorityLoadTask(String payWay) {
			this.payWay = payWay;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks the user until onAuthorityResult dismisses it, since it cannot be cancelled.
			loadingDialog = ProgressDialog.show(hostContext, "", "支付权限获取中，请稍候 …",
					true, false);
		}

		@Override
		protected PayAuthority doInBackground(Void... params) {
			return queryAuthority(params);
		}

		/**
		 * Executes in the background: one query plus up to 3 retries while the result is null or
		 * unsuccessful, so at most four requests are made.
		 */
		protected PayAuthority queryAuthority(Void... params) {
			PayRequestBuilder builder = new PayRequestBuilder(hostContext);
			PayAuthority authority = builder.queryPayAuthority();
			int count = 0;
			while (count < 3
					&& !isAuthoritySuccess(authority)) {
				authority = builder.queryPayAuthority();
				count++;
			}
			return authority;
		}

		@Override
		protected void onPostExecute(PayAuthority authority) {
			onAuthorityResult(authority);
		}

		protected void onAuthorityResult(PayAuthority authority) {
			super.onPostExecute(authority);
			// Dismissed on both paths before the result is examined.
			loadingDialog.dismiss();

			// On failure, retMessage is only logged; the token stays null, so the next pay press
			// tries again.
			if (!isAuthoritySuccess(authority)) {
				if (authority != null) {
					String retMessage = authority.getRetMessage();
					if (retMessage != null) {
						LogUtils.logError(OrderInformationAPIFragment3.class, retMessage);
					}
				}
				return;
			} else {
				// Stores payCanal as the session token, then continues with the label saved at
				// click time.
				WebpayPluginApplication.getInstance().sessionToken = authority.getPayCanal();
				startPay(payWay);
			}
		}

		private boolean isAuthoritySuccess(PayAuthority authority) {
			return authority != null && authority.isSuccess();
		}
	}
}

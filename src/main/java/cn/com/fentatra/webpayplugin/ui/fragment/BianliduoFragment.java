/*
 * Shows an order parsed from a print-data string and starts its payment through a Bluetooth print
 * flow. newInstance stores the print data and the order time as argument strings.
 * onActivityCreated parses the print data into TradeData, adds payment-way radio buttons and fills
 * the views; when parsing yields null, it closes the host activity instead. onClick takes the
 * checked button's label and, while the application-wide enabled flag is set, passes it to
 * startPayment. PayAuthorityTask queries the payment authority with retries, stores the returned
 * channel as the application's session token, and then calls startPayment with the label it was
 * given.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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

import app.dialog.ConfirmDialog;
import app.http.PayRequestBuilder;
import app.printflow.BluetoothPrintFlow;
import app.ui.LogUtils;
import app.ui.ToastUtil;
import callback.Callback;
import payway.PayWayHelper;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.PayAuthority;
import cn.com.fentatra.webpayplugin.ui.fragment.dialog.ExitFragmentDialog;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;

import java.text.DecimalFormat;
import java.util.List;

public class BianliduoFragment extends Fragment implements View.OnClickListener,Callback {
	// 打印数据key值
	private final static String printDataKey = "KEY_PRINTDATA";
	//订单创建时间key值
	private final static String orderTimeKey = "KEY_ORDERTIME";
	private Button payButton;
	/**
	 * Passed to PayWayHelper as the current method; nothing in this class assigns it again.
	 */
	private String payMethod = "";
	private String printData;
	private Context context;
	private TextView orderNoView;
	private TextView merchantNameView;
	private TextView amountView;
	private TextView orderTimeView;
	/**
	 * Holds the raw trade money. It is divided by 100 for display and passed unscaled to the print
	 * flow.
	 */
	private Double amount = 0.00;
	private RadioGroup payGroup;
	private TradeData tradeData;
	private ProgressDialog progressDialog;
	private String orderTime;

	/**
	 * 对外提供的获取默认界面的方法
	 * 
	 * @param printData
	 * @param OrderTime
	 * @return 默认界面
	 */
	public static Fragment newInstance(String printData,String OrderTime) {
		// Both values travel in the arguments Bundle as strings, so they survive fragment
		// recreation.
		Fragment fragment = new BianliduoFragment();
		Bundle bundle = new Bundle();
		bundle.putString(printDataKey, printData);
		bundle.putString(orderTimeKey, OrderTime);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * 获取控件同时设置监听事件
		 */
		View view = inflater.inflate(R.layout.fragment_orderinformation, null);
		// 支付方式单选按钮组
		payGroup = (RadioGroup) view.findViewById(R.id.paygroup);
		// 支付按钮
		payButton = (Button) view.findViewById(R.id.btn_pay);
		payButton.setOnClickListener(this);
		// 商户订单号
		orderNoView = ((TextView) view.findViewById(R.id.tv_orderNo));
		// 商户名称
		merchantNameView = (TextView) view.findViewById(R.id.tv_merchname);
		// 总金额
		amountView = (TextView) view.findViewById(R.id.tv_amount);
		// 订单创建时间
		orderTimeView = (TextView) view.findViewById(R.id.tv_orderTime);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		printData = getArguments().getString(printDataKey);
		orderTime = getArguments().getString(orderTimeKey);
		System.out.println("PrintData-----"+printData);
		// This parse result decides the whole screen: a null result means no views are filled and
		// the activity finishes.
		tradeData = TradeData.parse(printData);
		
		/**
		 * 为控件赋值
		 */
		if (null != tradeData) {
			List<RadioButton> list = PayWayHelper.createPayWayButtons(context,
					payMethod);
			for (int i = 0; i < list.size(); i++) {
				RadioButton button = list.get(i);
				// Each button's id is its list index. While the group starts empty, ids then match
				// child positions, which is what lets check(i) below select by index.
				button.setId(i);
				payGroup.addView(button, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Selects the first button by default; the loop below may move the selection to the
			// first button whose label matches.
			payGroup.check(0);
			// 设置默认选择
			for (int i = 0; i < payGroup.getChildCount(); i++) {
				if (((RadioButton) payGroup.getChildAt(i)).getText().equals("")) {
					payGroup.check(i);
					break;
				}
			}
			
			if (null != tradeData) {
				orderNoView.setText(tradeData.GetOrderNo());
				DecimalFormat amountFormat = new DecimalFormat("###0.00");
				// Example: trade money of 1250 shows as "12.50".
				amount = Double.valueOf(tradeData.GetTradeMoney());
				amountView.setText(amountFormat.format(amount / 100));
				String tempString = tradeData.GetName();
				if (tradeData.GetName().contains("")) {
					tempString = tradeData.GetName().replace("", "");
				}
				merchantNameView.setText(tempString);
				orderTimeView.setText(orderTime);
			}
		}else{
			ToastUtil.showToast(context, "");
			getActivity().finish();
		}
	}

	/**
	 * The checked button is found through the activity's view tree by id, and its label picks the
	 * payment path. When the enabled flag is false, a limit message is shown instead of paying.
	 */
	@Override
	public void onClick(View v) {
		//获取选择的支付方式
		int checkId = payGroup.getCheckedRadioButtonId();
		//获取选中的单选按钮，返回对应的文字描述
		String text = ((RadioButton)getActivity().findViewById(checkId)).getText().toString();
		System.out.println(""+text);
		/**
		 * 受限时提示，否则启动支付
		 */
		if (!WebpayPluginApplication.getInstance().enabled) {
			new ConfirmDialog(context).showMessageRes(
					R.string.limit);
		} else {
			startPayment(text);
		}
	}
	
	//启动支付流程
	private void startPayment(String text){
		// Only one label value starts the print flow; any other label returns with no action.
		if ("".equals(text)) {
			// 启动打印流程
			PayInfo payInfo = new PayInfo();
			payInfo.setPrintData(printData);
			payInfo.setOrderNo(tradeData.GetOrderNo());
			// "#" drops the decimals, so 1250.0 is sent as "1250", the unscaled amount.
			DecimalFormat amountFormat = new DecimalFormat("#");
			BluetoothPrintFlow printFlow = new BluetoothPrintFlow(
					getActivity(), payInfo, amountFormat.format(amount), 11);
			printFlow.startPrint();
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void reset() {
		ExitFragmentDialog.newInstance().show(getActivity().getSupportFragmentManager(),
				"exit");
	}

	/**
	 * Checks payment authority before paying; selectedText carries the chosen label through to
	 * startPayment.
	 */
	private class PayAuthorityTask extends
			AsyncTask<Void, Void, PayAuthority> {
		private String selectedText;

		public PayAuthorityTask(String selectedText) {
			this.selectedText = selectedText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the user cannot dismiss it until handleAuthority does.
			progressDialog = ProgressDialog.show(context, "", "",
					true, false);
		}

		@Override
		protected PayAuthority doInBackground(Void... params) {
			return fetchAuthority(params);
		}

		/**
		 * Makes one initial query plus up to three retries and stops at the first success. If
		 * every call fails, that is four calls, and the last result, possibly null, is returned.
		 */
		protected PayAuthority fetchAuthority(Void... params) {
			PayRequestBuilder httpUtil = new PayRequestBuilder(context);
			int queryCount = 0;
			PayAuthority authority = httpUtil.queryPayAuthority();
			while (queryCount < 3) {
				if (isSuccessful(authority)) {
					break;
				}
				// 查询失败，再来
				authority = httpUtil.queryPayAuthority();
				queryCount++;
			}
			return authority;
		}

		@Override
		protected void onPostExecute(PayAuthority result) {
			handleAuthority(result);
		}

		/**
		 * On success, payCanal becomes the application's session token before payment starts. On
		 * failure, only the server message is logged, so the dialog closes with nothing shown to
		 * the user.
		 */
		protected void handleAuthority(PayAuthority authority) {
			super.onPostExecute(authority);
			progressDialog.dismiss();
			if (isSuccessful(authority)) {
				WebpayPluginApplication.getInstance().sessionToken = authority
						.getPayCanal();
				startPayment(selectedText);
			} else {
				if (authority != null) {
					String msg = authority.getRetMessage();
					if (msg != null) {
						LogUtils.logError(BianliduoFragment.class, msg);
					}
				}
			}
		}

		/**
		 * This null-safe test is shared by the retry loop and the result handler.
		 */
		private boolean isSuccessful(PayAuthority authority) {
			return authority != null && authority.isSuccess();
		}
	}
}

/*
 * Shows one past order's details and lets the user reverse it. The order arrives serialized in the
 * fragment arguments. onActivityCreated reads it to fill the text views and the shared amount
 * field. onClick checks the reversal conditions against the first single order before it launches
 * CreateBackoutOrderTask. That task builds a refund order over HTTP off the main thread, keeps a
 * successful response in orderResponse, and hands the response's print data to a Bluetooth print
 * flow. When a result with "pay_result" set to "success" comes back through onActivityResult, a
 * success screen replaces this fragment.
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
import android.widget.TextView;
import android.widget.Toast;

import app.btsettings.UserPrefs;
import app.http.PayRequestBuilder;
import app.printflow.BluetoothPrintFlow;
import app.ui.FragmentUtils;
import app.ui.ToastUtil;
import callback.Callback;

import cn.com.fentatra.webpayplugin.bean.CreateOrderDataResponse;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpayplugin.ui.fragment.dialog.ExitFragmentDialog;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Views and order state here are shared by the lifecycle callbacks, the click handler and the
 * inner task, so their order of use matters.
 */
public class BackoutFragment extends Fragment implements View.OnClickListener,Callback {
	// 查询订单数据key值
	private final static String orderDataKey = "KEY_ORDERDATA";
	private OrderData orderData;
	private TextView orderNoView;
	private TextView merchantNameView;
	private TextView amountView;
	private TextView orderTimeView;
	private Button backoutButton;
	private Context context;
	/**
	 * Stays 0.00 until onActivityCreated finds order data; the print flow and the success screen
	 * both read it later.
	 */
	private Double amount = 0.00;
	/**
	 * Once a request succeeds, buildResponse returns this cached response instead of asking the
	 * server again, so a second run does not create a second refund order.
	 */
	private CreateOrderDataResponse orderResponse;
	private ProgressDialog progressDialog;
	private String text;

	/**
	 * 对外提供的获取默认界面的方法
	 * 
	 * @param orderData
	 * @return 默认界面
	 */
	public static Fragment newInstance(OrderData orderData) {
		// The order travels in the arguments Bundle so it is restored when the fragment is
		// recreated.
		Fragment fragment = new BackoutFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(orderDataKey, orderData);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * 获取控件同时设置监听事件
		 */
		View view = inflater.inflate(R.layout.fragment_backout, null);
		// 确认按钮
		backoutButton = ((Button) view.findViewById(R.id.btn_backout));
		backoutButton.setOnClickListener(this);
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
		// The task, the toasts and UserPrefs all use this field, so it must be set before any
		// click can reach them.
		context = getActivity();
		orderData = (OrderData) getArguments().getSerializable(orderDataKey);
		/**
		 * 为控件赋值
		 */
		if (null != orderData) {
			// Only the first single order is used here and everywhere below; an empty list would
			// throw.
			orderNoView.setText(orderData.getSingleOrderDatas().get(0)
					.getTransData().getHKOrderNo());
			DecimalFormat amountFormat = new DecimalFormat("###0.00");
			// Example: a total price of 1250 gives amount 1250.0, and the view shows "12.50".
			amount = Double.valueOf(orderData.getSingleOrderDatas().get(0)
					.getGoodsData().getTotalPrice());
			amountView.setText(amountFormat.format(amount / 100));
			UserPrefs prefs = new UserPrefs(context);
			merchantNameView.setText(prefs.getMerchName());
			orderTimeView.setText(orderData.getSingleOrderDatas().get(0)
					.getTransData().getOrderDate()
					+ " "
					+ orderData.getSingleOrderDatas().get(0).getTransData()
							.getOrderTime());
		}
	}

	/**
	 * orderData is read with no null check, so this relies on the arguments having carried an
	 * order.
	 */
	@Override
	public void onClick(View v) {
		/**
		 * 撤销条件：未撤销、当天支付、T+0订单且卡类型符合
		 */
		boolean isAccountTypeCredit = (orderData.getSingleOrderDatas().get(0).getTransData().getAccountType().equalsIgnoreCase("") ||
				orderData.getSingleOrderDatas().get(0).getTransData().getAccountType().equalsIgnoreCase("") ||
				orderData.getSingleOrderDatas().get(0).getTransData().getAccountType().equalsIgnoreCase(""))?true:false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Only the text before the first space of the transaction time is compared with today's
		// yyyy-MM-dd date, so an order from any earlier day is refused.
		String currentDate = simpleDateFormat.format(new Date());
		//是否支持撤销
		if (!orderData.getSingleOrderDatas().get(0).getTransData().getOrderHasCanceled().equalsIgnoreCase("1")
				&&
			currentDate.equalsIgnoreCase(orderData.getSingleOrderDatas().get(0).getTransData().getTransTime().split(" ")[0])
				&&
			orderData.getSingleOrderDatas().get(0).getTransData().getIsT0().equalsIgnoreCase("1")
				&&
			isAccountTypeCredit) {
			new CreateBackoutOrderTask().execute((Void) null);
		}else{
			ToastUtil.showToast(context, "该订单不支持撤销");
			// When reversal is refused, the host activity closes right after the toast.
			getActivity().finish();
		}
	}

	/**
	 * Stamps the current date and time on a SuccessBean and swaps SuccessFragment in; TransType is
	 * forwarded unchanged, and onActivityResult passes 4.
	 */
	private void showSuccess(String amount, String TransOrder, int TransType) {
		SuccessBean successBean = new SuccessBean();
		// 设置交易总额
		successBean.setStr_amount(amount);
		// 设置订单号
		successBean.setStr_order(TransOrder);
		/**
		 * 设置交易支付时间
		 */
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(new Date());
		format = new SimpleDateFormat("");
		String time = format.format(new Date());
		successBean.setStr_time(date + " " + time);
		/**
		 * 显示成功界面
		 */
		Fragment fragment = SuccessFragment.newInstance(successBean, TransType);
		FragmentUtils.replaceFragment(getFragmentManager(), fragment, true,
				true);
	}

	/**
	 * 创建撤销订单
	 */
	public class CreateBackoutOrderTask extends
			AsyncTask<Void, Void, CreateOrderDataResponse> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LogHelper.getInstance().addLog("生成撤销订单启动");
			// Indeterminate and cancelable. Cancelling only hides the dialog, because no cancel
			// listener stops the task.
			progressDialog = ProgressDialog.show(context, "",
					"数据加载中，请稍后 …", true, true);
		}

		@Override
		protected CreateOrderDataResponse doInBackground(Void... params) {
			return buildResponse(params);
		}

		/**
		 * Runs on the background thread and sends the displayed amount text (for example "12.50"),
		 * the original order number and the outside order number.
		 */
		protected CreateOrderDataResponse buildResponse(Void... params) {
			PayRequestBuilder requestBuilder = new PayRequestBuilder(context);
			UserPrefs prefs = new UserPrefs(context);
			String shopUserNo= prefs.getUserName();
			return orderResponse != null ? orderResponse : requestBuilder
					.createRefundOrder(prefs.getReckMerch(), amountView
							.getText().toString(), prefs.getPayNoticeUrl(),
							shopUserNo, "", orderData
									.getSingleOrderDatas().get(0)
									.getTransData().getHKOrderNo(), orderData
									.getSingleOrderDatas().get(0)
									.getTransData().getOutOrderNo());
		}

		@Override
		protected void onPostExecute(CreateOrderDataResponse response) {
			handleResponse(response);
		}

		/**
		 * Runs on the main thread. A null response is treated as a network failure, "00" as
		 * success, and any other code shows the server's message.
		 */
		protected void handleResponse(CreateOrderDataResponse response) {
			LogHelper.getInstance().addLog("生成撤销订单结束");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 判断是否获取到响应值
			if (response != null) {
				// 判断返回码是否成功
				if ("00".equals(response.getRetCode())) {
					// 保存生产的订单号\打印数据
					orderResponse = response;
					// 启动打印流程
					PayInfo payInfo = new PayInfo();
					payInfo.setPrintData(response.getPrintData());
					// 订单号
					payInfo.setOrderNo(orderResponse.getHKOrderNo());
					// The new refund order number goes in OrderNo, and the original order's number
					// goes in OrderCnl.
					payInfo.setOrderCnl(orderData.getSingleOrderDatas().get(0).getTransData().getHKOrderNo());
					// "#" drops the decimals, so 1250.0 becomes "1250". The print flow gets the
					// unscaled value, not the "12.50" shown on screen.
					DecimalFormat amountFormat = new DecimalFormat("#");
					// 启动打印流程
					BluetoothPrintFlow printFlow = new BluetoothPrintFlow(
							getActivity(), payInfo, amountFormat.format(amount),
							21);
					printFlow.startPrint();
				} else {
					Toast.makeText(context, response.getRetMessage(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "网络不给力，请检查网络连接是否可用",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void reset() {
		// Instead of clearing state, reset asks for confirmation through the exit dialog tagged
		// "exit".
		ExitFragmentDialog.newInstance().show(getActivity().getSupportFragmentManager(),
				"exit");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//支付结果返回处理
		if (null != data) {
			Bundle bundle = data.getExtras(); 
			// Extras are read without a null check. "success" shows the success screen with the
			// scaled amount and the original order number. "fail", "cancel" and any other value
			// leave the screen as it is.
			String result = bundle.getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				DecimalFormat amountFormat = new DecimalFormat("###0.00");
				showSuccess(amountFormat.format(amount / 100), orderData
						.getSingleOrderDatas().get(0).getTransData()
						.getHKOrderNo(), 4);
			} else if (result.equalsIgnoreCase("fail")) {
				return;
			}else if (result.equalsIgnoreCase("cancel")) {
				return;
			}
		}
	}
}

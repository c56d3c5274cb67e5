/*
 * Entry screen of the payment plugin: it takes merchant and order details either from a launching
 * URI or from intent extras, saves them in UserPrefs, and chooses a flow from the pay authority
 * value. Background AsyncTasks query the order list, one order's status or an earlier payment
 * result, then report back by posting numbered messages to the handler or by showing a
 * SaleFragment. A map search listener sends the first resolved address along with the order
 * number. Location updates run between onResume and onPause, and back handling defers to the
 * fragment in the content frame.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.btsettings.UserPrefs;
import app.http.PayRequestBuilder;
import app.payment.BaseRequestSender;
import app.payment.IpLimitChecker;
import app.ui.FragmentUtils;
import app.ui.LogUtils;
import app.ui.ToastUtil;
import callback.Callback;
import payway.PayWayHelper;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.bean.OrderDataSupport;
import cn.com.fentatra.webpayplugin.listener.SimpleSearchListener;
import cn.com.fentatra.webpayplugin.ui.fragment.HeadFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKSearch;
import com.elralix.webpay.bluetooth.R;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MainActivity extends FragmentActivity {

	/**
	 * Shared by all tasks below: results are posted here as numbered messages, so the handler
	 * decides what each code shows.
	 */
	Handler handler = new MainHandler(this);
	Context context;
	MKSearch mapSearch;
	/**
	 * Starts true and is cleared after the first non-null address result, so the address is
	 * reported at most once per activity instance.
	 */
	boolean needAddress = true;
	private LocationListener locationListener;

	UserPrefs config;
	String orderNo;
	private String merchantNo;
	private String merchantName;
	private String userName;
	private String serverUrl;
	String orderTime; // 创建订单时间
	String payAuthority;
	String decodedData;
	OrderDataSupport orderDataSupport;
	/**
	 * Filled from config.getOrdernoFail(); an empty value sends onCreate to OrderQueryTask, any
	 * other value to PayResultTask, which passes it on to the payment connection.
	 */
	private String payStatus;

	// for order data
	protected int pageIndex = 0;
	protected String beginDate = "";
	protected String endDate = "";
	/**
	 * Passed as the status filter to the order-list query; OrderQueryTask treats the same value
	 * "4" as an order that is already paid.
	 */
	protected String orderStatus = "4";
	private String reckMerch;
	private String payNoticeUrl;

	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;
	public HeadFragment headFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		context = this;
		// 设置监听
		mapSearch = new MKSearch();
		// The map search must be initialised with the application's map manager before any address
		// result can reach AddressSearchListener.
		mapSearch.init(
				WebpayPluginApplication.getInstance().mapManager,
				new AddressSearchListener());
		locationListener = new MainLocationListener(this);

		config = new UserPrefs(this);

		loadingLayout = (RelativeLayout) findViewById(cn.com.fentatra.webpaypluginapi.R.id.rl_loading);
		contentLayout = (RelativeLayout) findViewById(cn.com.fentatra.webpaypluginapi.R.id.rl_content);
		headFragment = (HeadFragment) getSupportFragmentManager()
				.findFragmentById(cn.com.fentatra.webpaypluginapi.R.id.fm_head);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		System.out.println(uri);
		// A launching URI takes priority over extras: its data is parsed here, message 5 is posted
		// and onCreate returns, so none of the pay authority branches below run.
		if (uri != null) {
			String data = uri.toString();
			// Keeps only the text after the first '='; with no '=' indexOf is -1, so the whole
			// string is kept.
			data = data.substring(data.indexOf("=") + 1);
			try {
				data = URLDecoder.decode(data, "gbk");
				// Turns literal backslash-n pairs into real newlines, which the userName lookup
				// below relies on when it searches for a newline before the order-number label.
				data = data.replace("\\n", "\n");
				System.out.println(data);
				// The tail is split off from the right: for "body|T1|00" env is "00", orderTime is
				// "T1" and decodedData is "body". With no '|' the substring with end -1 throws and
				// is caught below.
				String env = data.substring(data.lastIndexOf("|") + 1);
				data = data.substring(0, data.lastIndexOf("|"));
				orderTime = data.substring(data.lastIndexOf("|") + 1);
				System.out.println("下单时间：" + orderTime);
				data = data.substring(0, data.lastIndexOf("|"));
				decodedData = data;
				// Takes the text between the operator-number label and the newline that starts the
				// order-number line.
				userName = data.substring(data.indexOf("操作员号:") + "操作员号:".length(),
						data.indexOf("\n订单号"));
				TradeData td = TradeData.parse(data);
				if (td == null) {
					ToastUtil.show(context, "打印数据错误");
					finish();
					return;
				}
				merchantNo = td.GetAccount();
				merchantName = td.GetName().replace("商户名称:", "");
				orderNo = td.GetOrderNo();
				// Any env other than "00" or "01" leaves serverUrl unset before it is saved.
				if ("00".equals(env)) {
					serverUrl = "http://client.payment.example:80/cgi-bin/entrans";
					LogUtils.logDebug(MainActivity.class, "生产环境");
				} else if ("01".equals(env)) {
					serverUrl = "http://203.0.113.10:3480/cgi-bin/entrans";
					LogUtils.logDebug(MainActivity.class, "测试环境");
				}
				UserPrefs up = new UserPrefs(this);
				// Stored data belongs to one merchant, so it is cleared whenever the parsed
				// merchant number differs from the saved one.
				if (!merchantNo.equals(up.getHkMerchNo()))
					WebpayPluginApplication.getInstance().clearData();
				up.setHkMerchNo(merchantNo).setMerchName(merchantName)
						.setUserName(userName).setUrl(serverUrl).save();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (StringIndexOutOfBoundsException e) {
				ToastUtil.show(context, "打印数据错误");
				finish();
				return;
			}
			handler.sendEmptyMessage(5);
			return;
		}
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			merchantNo = bundle.getString("HKMerchNo");
			LogHelper.getInstance().addLog("HKMerchNo--->" + merchantNo);
			merchantName = bundle.getString("HKMerchName");
			LogHelper.getInstance().addLog("HKMerchName--->" + merchantName);
			orderNo = bundle.getString("HKOrderNo");
			LogHelper.getInstance().addLog("HKOrderNo--->" + orderNo);
			userName = bundle.getString("UserName");
			LogHelper.getInstance().addLog("UserName--->" + userName);
			serverUrl = bundle.getString("SERVER_URL");
			LogHelper.getInstance().addLog("SERVER_URL--->" + serverUrl);
			payAuthority = bundle.getString("PayAuthority");
			LogHelper.getInstance()
					.addLog("PayAuthority--->" + payAuthority);
			// 查看环境
			if (serverUrl != null && serverUrl
					.startsWith("http://client.payment.example:80/cgi-bin/entrans")) {
				LogUtils.logDebug(MainActivity.class, "生产环境");
			} else if (serverUrl != null && serverUrl
					.startsWith("http://203.0.113.10:3480/cgi-bin/entrans")) {
				LogUtils.logDebug(MainActivity.class, "测试环境");
			}

			reckMerch = bundle.getString("ReckMerch");
			payNoticeUrl = bundle.getString("PayNoticeUrl");

		} else {
			merchantNo = "000000000000001";
			merchantName = "示例商户测试";
			orderNo = "1215111700000162";
			userName = "operator001";
			serverUrl = "http://203.0.113.10:3480/cgi-bin/entrans";
			payAuthority = "backout";

			reckMerch = merchantNo;
			payNoticeUrl = "http://baidu.com";
		}

		// 该功能不需要参数验证
		if ("balance".equalsIgnoreCase(payAuthority)) {
			handler.sendEmptyMessage(3);

		} else if ("reprint".equalsIgnoreCase(payAuthority)) {
			// Reprint needs the same five fields but skips the pay-way check and the
			// merchant-change clearing.
			if (allNotEmpty(merchantNo, merchantName, orderNo, userName,
					serverUrl)) {
				config.setHkMerchNo(merchantNo).setMerchName(merchantName)
						.setUserName(userName).setUrl(serverUrl).save();
				handler.sendEmptyMessage(4);
			} else {
				ToastUtil.show(context, "传入参数存在问题，请联系示例支付");
				finish();
			}
		} else if (!allNotEmpty(merchantNo, merchantName, orderNo, userName,
				serverUrl)
				|| !PayWayHelper
				.hasKnownPayWay(payAuthority)) {
			// 必填字段非空验证
			ToastUtil.show(context, "传入参数存在问题，请联系示例支付");
			finish();
		} else {
			// 商户号变化时清掉之前的数据
			if (!merchantNo.equals(config.getHkMerchNo()))
				WebpayPluginApplication.getInstance().clearData();
			config.setHkMerchNo(merchantNo).setMerchName(merchantName)
					.setUserName(userName).setUrl(serverUrl).save();
			// Backout also needs reckMerch and payNoticeUrl; they are saved before the order list
			// is loaded.
			if ("backout".equalsIgnoreCase(payAuthority)) {
				if (allNotEmpty(reckMerch, payNoticeUrl)) {
					config.setReckMerch(reckMerch).setPayNoticeUrl(
							payNoticeUrl).save();
					new OrderListTask().execute((Void) null); // 订单列表查询
				} else {
					ToastUtil.show(context, "传人参数存在问题，请联系示例支付");
					finish();
				}
			} else {
				payStatus = config.getOrdernoFail(); // 之前保存的交易状态
				if ("".equals(payStatus))
					new OrderQueryTask().execute((Void) null); // 查询订单状态
				else
					new PayResultTask().execute((Void) null); // 查询交易情况
			}
		}
	}

	@Override
	public void onResume() {
		// The listener is registered before the manager is started, and onPause undoes both in the
		// same order.
		WebpayPluginApplication.getInstance().mapManager.getLocationManager()
				.requestLocationUpdates(locationListener);
		WebpayPluginApplication.getInstance().mapManager.start();
		super.onResume();
		// Reconnecting to the POS runs on its own thread so onResume does not block.
		if (!WebpayPluginApplication.posConnection.isConnected()) {
			new Thread(new MainStartRunnable(this)).start();
		}
	}

	void showContent() {
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 订单列表查询
	 */
	class OrderListTask extends AsyncTask<Void, Object, OrderData> {
		@Override
		protected OrderData doInBackground(Void... params) {
			return loadOrders(params);
		}

		@Override
		protected void onPostExecute(OrderData orderData) {
			handleResult(orderData);
		}

		protected OrderData loadOrders(Void... params) {
			PayRequestBuilder builder = new PayRequestBuilder(context);
			// Loads page pageIndex for this order number, filtered by orderStatus and the
			// begin/end dates (empty by default).
			OrderData orderData = builder.queryOrderList("", "0",
					String.valueOf(pageIndex), "10", "10", "1", orderNo,
					orderStatus, beginDate + "", endDate + "", "", null, null);
			return orderData;
		}

		protected void handleResult(OrderData orderData) {
			super.onPostExecute(orderData);
			// Null means the request gave no result and maps to message 0; a success with no rows
			// ends the activity; a success with rows is handed to the handler as message 6
			// carrying the OrderData.
			if (orderData == null) {
				handler.sendEmptyMessage(0);
				return;
			} else {
				if (orderData.isSuccess()) {
					if (orderData.getSingleOrderDatas().size() == 0) {
						ToastUtil.show(context, cn.com.fentatra.webpaypluginapi.R.string.order_empty);
						finish();
						return;
					}
					Message msg = new Message();
					msg.what = 6;
					msg.obj = orderData;
					handler.sendMessage(msg);

				} else {
					ToastUtil.show(context, orderData.getRetMessage());
					finish();
				}
			}
		}
	}

	/**
	 * Returns false as soon as any argument is null or empty; with no arguments it returns true.
	 */
	private boolean allNotEmpty(String... args) {
		for (String str : args) {
			if (str == null || "".equals(str))
				return false;
		}
		return true;
	}

	class OrderQueryTask extends AsyncTask<Void, Object, OrderDataSupport> {
		@Override
		protected OrderDataSupport doInBackground(Void... params) {
			return queryOrder(params);
		}

		@Override
		protected void onPostExecute(OrderDataSupport orderDataSupport) {
			handleResult(orderDataSupport);
		}

		protected OrderDataSupport queryOrder(Void... params) {
			PayRequestBuilder builder = new PayRequestBuilder(context);
			OrderDataSupport orderDataSupport = builder.queryOrderData(
					 orderNo, "1");
			return orderDataSupport;
		}

		protected void handleResult(OrderDataSupport orderDataSupport) {
			super.onPostExecute(orderDataSupport);
			if (orderDataSupport == null) {
				handler.sendEmptyMessage(0);
				return;
			}
			if (orderDataSupport.isSuccess()) {
				// A status of "4" ends the activity; any other status is kept in the activity
				// field before message 1 so the handler can read it.
				if ("4".equals(orderDataSupport
						.getOdderTransStatus())) {
					ToastUtil.show(context, "该订单已经付款");
					finish();
				} else {
					MainActivity.this.orderDataSupport = orderDataSupport;
					handler.sendEmptyMessage(1);
				}

			} else {
				ToastUtil.show(context, orderDataSupport.getRetMessage());
				finish();
			}
		}
	}

	class AddressSearchListener extends SimpleSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			LogUtils.logDebug(MainActivity.class, "onGetAddrResult");
			// Results that arrive after the first handled one, or with a null address, are
			// ignored.
			if (res == null || !needAddress) {
				return;
			}
			BaseRequestSender baseRequestSender = new BaseRequestSender();
			baseRequestSender.startRequest(res.strAddr, orderNo);
			IpLimitChecker ipLimitChecker = new IpLimitChecker();
			ipLimitChecker.queryIpLimit(res.strAddr);
			needAddress = false;
		}
	}

	@Override
	public void onPause() {
		WebpayPluginApplication.getInstance().mapManager.getLocationManager()
				.removeUpdates(locationListener);
		WebpayPluginApplication.getInstance().mapManager.stop();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// A Callback fragment that reports itself available is reset instead of leaving; otherwise
		// the back stack is popped, and only an empty stack closes the activity.
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				cn.com.fentatra.webpaypluginapi.R.id.fl_content);
		if (fragment instanceof Callback && ((Callback) fragment).isAvailable()) {
			((Callback) fragment).reset();

		} else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();

			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				cn.com.fentatra.webpaypluginapi.R.id.fl_content);
		// The result is handed to the fragment in the content frame before the default handling.
		fragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(
					cn.com.fentatra.webpaypluginapi.R.id.fl_content);
			// While a SaleFragment is shown the back key is consumed here, so onBackPressed is
			// never reached and the screen cannot be left this way.
			if (fragment instanceof SaleFragment) {
				ToastUtil.show(context, "必须提交签购单才能做下一步工作");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 支付结果查询
	 */
	class PayResultTask extends AsyncTask<Void, Object, PayResult> {
		@Override
		protected PayResult doInBackground(Void... params) {
			return fetchPayResult(params);
		}

		@Override
		protected void onPostExecute(PayResult payResult) {
			handlePayResult(payResult);
		}

		protected PayResult fetchPayResult(Void... params) {
			// The shared server connection is given the saved URL and merchant number before the
			// query, because the call below goes through that connection.
			UserPrefs up = new UserPrefs(context);
			WebpayPluginApplication.posConnection.getServerConnection()
					.setServerUrl(up.getUrl());
			WebpayPluginApplication.posConnection.getServerConnection()
					.setHKMerchNo(up.getHkMerchNo());
			return WebpayPluginApplication.posConnection.getOrderDataSupport(
					new PayResult(), payStatus, config.getHkMerchNo(), "0");
		}

		protected void handlePayResult(PayResult payWithoutPrintResult) {
			super.onPostExecute(payWithoutPrintResult);
			// Only a success that also carries order data opens SaleFragment; anything else posts
			// message 2.
			if (payWithoutPrintResult.isSuccess()
					&& payWithoutPrintResult.getOrderDataSupport() != null) {
				ToastUtil.show(MainActivity.this, "请上传支付成功的签购单");
				showContent();

				// showContent runs first so the fragment appears in the visible content layout
				// rather than behind the loading layout.
				FragmentUtils.replaceFragment(
						getSupportFragmentManager(),
						SaleFragment.newInstance(payWithoutPrintResult
								.getOrderDataSupport()), true);
			} else {
				LogUtils.logDebug(MainActivity.class,
						"payWithoutPrintResult.getOrderDataSupport() 为 null");
				handler.sendEmptyMessage(2);
			}
		}
	}

}

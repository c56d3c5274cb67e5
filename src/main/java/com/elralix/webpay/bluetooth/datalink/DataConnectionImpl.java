/*
 * Drives a Bluetooth card-payment terminal together with a payment server. It logs in and binds
 * the client, connects and initialises the terminal, signs it in with data the server issues, and
 * then runs card payments, balance queries and receipt reprints. A payment moves through a chain
 * of methods: each step talks to the terminal (posConnection) or to the server (serverConnection)
 * and, on success, calls the next one, so the order is swipe, PIN, optional ID check, packet
 * build, online payment, receipt print and notifications. The steps share state through fields:
 * the current PayContext, the last DeviceInfoResponse (whose feature bytes switch optional
 * behaviour on or off), the login flag, and the error text that each failing step overwrites.
 * Sign-in must come before any transaction, and each payment path checks for it first.
 */
package com.elralix.webpay.bluetooth.datalink;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.elralix.webpay.bluetooth.datalink.bean.POSAlertResult;
import com.elralix.webpay.bluetooth.datalink.bean.POSPrintResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayContext;
import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayResultQuery;
import com.elralix.webpay.bluetooth.datalink.bean.PayWithoutPrintResult;
import com.elralix.webpay.bluetooth.datalink.posterminal.PosConnection;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.ResponseParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardPasswordResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CustomResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSBuildDataResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.SynResponse;
import com.elralix.webpay.bluetooth.datalink.remote.ServerConnection;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.BindClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CashNotifyResult;
import com.elralix.webpay.bluetooth.datalink.remote.bean.LoginClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

/**
 * 数据连接类逻辑实现
 */
public class DataConnectionImpl {

	/**
	 * A new context is built by each payment, balance query or reprint, and the later steps read
	 * it; the PIN prompt, the packet build and the online call all use whatever context the most
	 * recent flow left here.
	 */
	protected PayContext context;
	/**
	 * Holds only the most recent failure or tip text; each step overwrites it, so callers must
	 * read it right after the call they care about.
	 */
	protected String error = null;
	/**
	 * Set only by a successful login and cleared by cleanup(), which runs on reset and on every
	 * login failure; login() refuses to run again while this is true.
	 */
	private boolean isLogin = false;
	/**
	 * Same value as the order state that printTicket passes literally to CashPayNotify.
	 */
	protected final String TRANS_STATE_PRINTED = "00";
	protected final String PAYMENT_TYPE_BANKCARD = "银行卡";
	/**
	 * Filled only by authorization2 after a successful swipe.
	 */
	protected String card_number;
	/**
	 * Guarded by initDeviceObject. It is false while initDeviceInfo is running and becomes true
	 * once that call returns or the timeout watchdog gives up.
	 */
	private boolean hasInitDevice = false;
	private Object initDeviceObject = new Object();
	/**
	 * Incremented each time an initialisation starts, so a watchdog created for an earlier attempt
	 * can tell that it is stale; volatile lets the watchdog thread see the latest value.
	 */
	private volatile int initDeviceSeq = 0;
	/**
	 * Decided per payment in authorization or bianliduo. It is true only when the amount reaches
	 * the scaled limit and the terminal supports the newer interface; it then adds the ID check
	 * and is passed to packet building and to the online call.
	 */
	protected boolean isBig = false;
	/**
	 * Set by PayNew before the step-wise flow; identityFilter reads it to decide whether the ID
	 * check runs before packet building.
	 */
	protected boolean oldBig = false;

	/**
	 * The last device passed to getDeviceInfo; connectBluetoothPOS reuses it to reconnect.
	 */
	private BluetoothDevice mBluetoothDevice;
	protected ServerConnection serverConnection;
	protected PosConnection posConnection;
	/**
	 * Last initialisation reply. canPrint, versionSupport, supportIC and supportNewIdentity read
	 * its feature bytes; when it is null or its IO result is nonzero, they report unknown or
	 * unsupported.
	 */
	protected DeviceInfoResponse mDeviceInfoResponse;

	/**
	 * Private preferences file that keeps the terminal master key (key "TMK") between logins, plus
	 * the merchant number of the last successful login.
	 */
	private SharedPreferences user;
	private String userName;

	public DataConnectionImpl(Context ctx) {
		// Both fields are still null when the constructor starts, so each connection is always
		// created here.
		if(serverConnection==null) {
            serverConnection = new ServerConnection(ctx, "PTCDS");
		}
		
		if(posConnection==null) {
			posConnection = new PosConnection(ctx);
		}
		
		// The log helper is set up once with the context here, so later code can call the
		// argument-less getInstance().
		LogHelper.getInstance(ctx);// 初始化log
		user = ctx.getSharedPreferences("user_info", Context.MODE_PRIVATE);// 本地存储
	}
	
	// ----------------以下为webpay的各个方法流程---------------
	
	/**
	 * 机具重启
	 */
	private void reset() {
		// Drops the terminal connection and also the login flag, so the next device fetch logs in
		// again.
		posConnection.reset();
		cleanup();
	}	
	
	/**
	 * 登录
	 */
	private LoginClient login(String userName, String password,
			String merchantNo, boolean isFirstLogin, String url) {
		// The URL is applied before anything else, even when the call is then refused as a repeat
		// login.
		if (url != null) {
			serverConnection.setServerUrl(url);
		}
		
		LoginClient login = null;
		BindClient bindClient = null;
		String tmk;
		
		// A second login while already logged in only sets the error and returns null, without
		// contacting the server.
		if (isLogin) {
			error = "不能重复登录.";
		} else {
			// The merchant number is set on the server connection before binding, so both the bind
			// and the login carry it.
			serverConnection.setHKMerchNo(merchantNo);
			// A first login binds the client before logging in. A null bind reply is reported as a
			// network failure, and a non-ok reply returns the server message; both clear the login
			// flag and return null.
			if (isFirstLogin) {
				// 如果是第一次登录，需要首先进行绑定
				bindClient = serverConnection.bindClient(userName, password,
						"0000000000000000");
				if (bindClient == null) {
					error = "网络不给力，请检查网络连接是否可用";
					cleanup();
					login = null;
					return login;
				} else if (!bindClient.ok()) {
					error = bindClient.getRetMessage();
					cleanup();
					login = null;
					return login;
				}
			}
			// The key source depends on the path. After a fresh bind, the returned key is used and
			// saved for later logins; otherwise the key saved by an earlier bind is read, or the
			// default when none was ever saved.
			if (bindClient == null) {
				// bindClient为空，登录时取本地存储的TMK，正常流程
				tmk = user.getString("TMK", "");// 上次绑定获取到的TMK
			} else {
				// bindClient不为空，登录时取当次绑定获取到的TMK
				tmk = bindClient.getTMK();// 本次绑定获取到的TMK
				// 更新本地存储
				user.edit().putString("TMK", tmk).commit();
			}

			// A null reply is reported as a network problem and returns null. A non-ok reply is
			// returned as it is, with the server message in error. Only an ok reply sets the login
			// flag and stores the user name and the merchant number.
			login = serverConnection.loginClient(userName, password, tmk);
			if (login == null) {
				error = "网络不给力，请检查网络连接是否可用";
				cleanup();
				login = null;
			} else if (!login.ok()) {
				error = login.getRetMessage();
				cleanup();
			} else {
				isLogin = true;
				this.userName = userName;
				// 登录成功后更新用户登录商户号（本地存储）
				user.edit().putString("loginHKMerchNo", merchantNo).commit();
			}
		}
		return login;
	}

	/**
	 * 清理登录状态
	 */
	private void cleanup() {
		isLogin = false;
	}
	
	/**
	 * 获取异常
	 */
	private String getError() {
		return error;
	}

	/**
	 * 获取是否登录
	 */
	private boolean isLogin() {
		return isLogin;
	}

	/**
	 * 获得服务器连接对象
	 */
	private ServerConnection getServerConnection() {
		return serverConnection;
	}

	/**
	 * 获得终端连接对象
	 */
	private PosConnection getPosConnection() {
		return posConnection;
	}

	/**
	 * 获取机具信息(含自动登录)
	 */
	private DeviceInfoResponse getDeviceInfo(BluetoothDevice bluetoothDevice,
			String userName, String password, String merchantNo,
			boolean isFirstLogin, String url) {
		// 是否登录
		if (!isLogin) {
			// Logs in only when not already logged in; a refused or failed login is logged and
			// ends the call with null before any Bluetooth work starts.
			LoginClient login = login(userName, password, merchantNo,
					isFirstLogin, url);
			// 登录不成功
			if (login == null || !login.ok()) {
				String message;
				if (login == null) {
					// A null login reply carries no message, so the text that login() left in
					// error is used instead.
					message = getError();
				} else {
					message = login.getRetMessage();
				}
				L.d(DataConnectionImpl.class, message);
				return null;
			}
			// 登录成功
			if (url != null) {
				// Sets the server URL again after login; login() has already applied it when it
				// was non-null.
				serverConnection.setServerUrl(url);
			}
		}
		return getDeviceInfo(bluetoothDevice);
	}


	/**
	 * 获取机具信息(不含自动登录)
	 */
	private DeviceInfoResponse getDeviceInfo(BluetoothDevice bluetoothDevice) {
		//如果更换了新的蓝牙设备，需要重置原来的连接
		if (mBluetoothDevice != null && bluetoothDevice != null
				&& mBluetoothDevice.getAddress().equals(
						bluetoothDevice.getAddress())) {
			// When the address matches, the existing connection is kept. In every other case,
			// including a first call or a null device on either side, the terminal connection is
			// reset before the new device is stored.
			L.d(DataConnectionImpl.class, "相同蓝牙设备");
		} else {
			L.d(DataConnectionImpl.class, "不同蓝牙设备，连接另一个设备");
			posConnection.reset();
		}
		mBluetoothDevice = bluetoothDevice;
		
		LogHelper.getInstance().addLog("连接并初始化机具启动");
		
		// Makes up to two attempts. The loop stops early when the IO result is 0, so the second
		// attempt runs only when the first returned null or a nonzero IO result; the field keeps
		// the last attempt's reply.
		for(int i=0;i<2;i++) {
			mDeviceInfoResponse = connectAndInit(bluetoothDevice);
			// canPrint reads the reply just stored, so this log shows the print-support value for
			// this attempt.
			L.d(DataConnectionImpl.class, this.canPrint()+";解释：是否支持打印\t支持为1，不支持置为0，未知为-1");
			if(mDeviceInfoResponse!=null && mDeviceInfoResponse.getIoResult().getResult()==0) {
				break;
			} 
		}

		// There are three outcomes. A null reply gives a generic end message; a nonzero IO result
		// gives the parsed IO error; success passes the terminal's version and id to the server
		// connection for later requests.
		if (mDeviceInfoResponse == null) {
			error = "初始化机具结束";
			LogHelper.getInstance().addLog("连接并初始化机具结束，失败："+error);
		} else if(mDeviceInfoResponse!=null&&mDeviceInfoResponse.getIoResult().getResult() != 0){
			error = IOResultParser.parseResult(mDeviceInfoResponse.getIoResult());
			LogHelper.getInstance().addLog("连接并初始化机具结束，失败："+error);
		} else {
			LogHelper.getInstance().addLog("连接并初始化机具结束，成功");
			serverConnection.setPOSInfo("2001", mDeviceInfoResponse.getVersion(), mDeviceInfoResponse.getTerminalId());
		}
		
		return mDeviceInfoResponse;
	}
	
    /**
     * 是否支持打印
     * @return
     */
	private int canPrint() {
		// Returns 1 (can print), 0 (cannot) or -1 (unknown, no successful init reply). Message
		// type "1002" always counts as printable; otherwise the hardware feature array must have
		// exactly three bytes with bit 0x10 set in byte 1. Example: {0x00, 0x12, 0x00} gives 0x12
		// & 16 = 16, so 1; {0x00, 0x02, 0x00} gives 0, so 0.
		int i=1;
		if(mDeviceInfoResponse!=null && mDeviceInfoResponse.getIoResult().getResult()==0) {
			if(!mDeviceInfoResponse.getMessage_type().equals("1002")) {
				if(mDeviceInfoResponse.getHardware_fte()==null || mDeviceInfoResponse.getHardware_fte().length!=3) {
					i=0;
				} else if((mDeviceInfoResponse.getHardware_fte()[1]&16)!=16) {
					i=0;
				}
			}
		} else {
			i = -1;
		}
		return i;
	}
	
    /**
     * 是否支持新界面和密码加扰
     * @return
     */
	protected boolean versionSupport() {
		// True only for a successful init reply whose message type is not "1002" and whose app
		// feature array has at least two bytes with bit 0x02 set in byte 1; for example, byte 1 =
		// 0x06 gives 0x06 & 2 = 2, so true. When this is false, the showInfo messages on the
		// terminal are skipped and isBig stays false.
		boolean s = false;
		if(mDeviceInfoResponse!=null && mDeviceInfoResponse.getIoResult().getResult()==0) {
			if(mDeviceInfoResponse.getMessage_type().equals("1002")) {
				s = false;
			} else {
				if(mDeviceInfoResponse.getApp_fte()==null || mDeviceInfoResponse.getApp_fte().length<2) {
					s = false;
				} else if((mDeviceInfoResponse.getApp_fte()[1]&2)==2) {
					s = true;
				}
			}
		}
		return s;
	}
	
	/**
	 * 连接并初始化机具
	 */
    private DeviceInfoResponse connectAndInit(BluetoothDevice bluetoothDevice) {
    	DeviceInfoResponse result;
		// A new Bluetooth connection is opened only when none exists; an existing one is reused
		// and only initialised again.
		if (!posConnection.isConnected()) {
			// 若未连接蓝牙服务则连接
			if (posConnection.connect(bluetoothDevice)) { 
				// 连接成功
				try { 
					// Waits four seconds after connecting before sending the initialisation
					// request.
					Thread.sleep(4000L); 
				} catch (InterruptedException e) { 
					e.printStackTrace();
				}
				// 连接成功则初始化终端
				setHasInitDevice(false);
				new Thread(new TimeOutNotifyRunnable()).start();
				result = posConnection.initDeviceInfo();
				setHasInitDevice(true);
			} else {
				// A failed connection yields null, which getDeviceInfo counts as a failed attempt
				// and may retry once.
				error = "不能连接支付终端";
				result = null;
			}
		} else {
			// 当已经连接上了
			// 连接成功则初始化终端
			setHasInitDevice(false);
			// A reused connection still gets the watchdog and the same flag handling, only without
			// the four-second wait.
			new Thread(new TimeOutNotifyRunnable()).start();
			result = posConnection.initDeviceInfo();
			setHasInitDevice(true);
		}
		return result;
	}

    /**
     * 蜂鸣
     */
    protected void beep() {
    	posConnection.beep();
    }

	// 初始化超时后重置机具连接
	class TimeOutNotifyRunnable implements Runnable {
		/**
		 * Field initialisers run when the runnable is constructed on the calling thread, so this
		 * captures the sequence number right after setHasInitDevice(false) incremented it.
		 */
		private final int seq = initDeviceSeq;
		
		@Override
		public void run() {
			try {
				Thread.sleep(4000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Acts only if the init it was started for is still running; a finished init, or a
			// newer one with a different sequence number, makes it a no-op. It marks the init as
			// done before resetting the connection.
			if (!isHasInitDevice() && seq == initDeviceSeq) {
				if (posConnection != null) { 
					setHasInitDevice(true); 
					posConnection.reset();
				}
			}
		}
	}


    /**
     * 连接蓝牙设备并签到
     */
	protected boolean connectBluetoothPOS() {
		boolean result = false;
		
		// When the link is down, the whole connect-and-init runs again with the stored device; a
		// failed init returns false with error set.
		if(!posConnection.isConnected()) {
			// 获取机具信息
			getDeviceInfo(mBluetoothDevice);
			// 判断错误
			if (mDeviceInfoResponse == null) {
				return result;
			} else if (mDeviceInfoResponse != null
					&& mDeviceInfoResponse.getIoResult().getResult() != 0) {
				error = IOResultParser.parseResult(mDeviceInfoResponse.getIoResult());
				return result;
			}
		}
		
		// Sign-in state is kept by the POS connection, and when the terminal is already signed in
		// no server call is made. Otherwise the server registration data must be non-null and
		// exactly 48 bytes; it is forwarded to the terminal, whose reply must carry result "00"
		// (in any case) before the sign flag is set.
		if (posConnection.isSign()) {
			// 已签到，可以交易
			result = true;
			return result;
		} else {
			// 未签到，执行下列签到过程
			LogHelper.getInstance().addLog("签到启动");
			// 提交服务器上综合签到请求
			byte[] synreg = serverConnection.registerPOS();
			// 如果返回结果为空
			if (synreg == null || synreg.length != 48) {
				// 连接机具失败
				error = serverConnection.getError();
				LogHelper.getInstance().addLog("签到结束，失败："+error);
				result = false;
				return result;
			} else {
				// 如果返回结果不为空
				SynResponse synresponse = posConnection.synResponse(synreg);
				if (synresponse == null || synresponse.GetResult() == null
						|| synresponse.GetResult().compareToIgnoreCase("00") != 0) {
					// 签到不成功
					error = "机具连接失败，请重新进行配对或连接";
					LogHelper.getInstance().addLog("签到结束，失败："+error);
					result = false;
					return result;
				} else {
					// 签到成功
					posConnection.setSign(true);
					result = true;
					LogHelper.getInstance().addLog("签到结束，成功");
					return result;
				}
			}
		}
	}
    
	
	
	/**
	 * 刷卡支付
	 */
	private PayResult pay(PayInfo payInfo, String amount) {
		// Delegates with no limit, so isBig always ends false on this path.
		return pay(payInfo,amount,null);
	}
	
	/**
	 * 刷卡支付
	 */
	private PayResult pay(PayInfo payInfo, String amount, String maxAmount) {
		// Failures leave success false and put the reason in error; the returned result is
		// whatever the last step reached produced.
		PayResult result = new PayResult();
		
		// A null order only sets the error and returns a new result, without touching the
		// terminal.
		if (payInfo == null) {
			error = "订单无效，不能刷卡";
		} else {
			result.setSuccess(false);
			// 未签到，连接蓝牙设备并签到
			if (!posConnection.isSign()) {
				if (!connectBluetoothPOS()) {
					return result;
				}
				sleep(500L);
			}
			
			// The order's print data must parse into trade data, which becomes the new payment
			// context with the amount and currency "156"; nothing is sent to the terminal until
			// this succeeds.
			TradeData tradeData = TradeData.parse(payInfo.getPrintData());
			if (tradeData == null) {
				error = "打印数据错误";
			} else {
				context = new PayContext();
				context.SetElralixData(tradeData);
				context.SetMoney(amount);
				context.SetCurrency("156");// 币种
				
				// The terminal beeps and the flow pauses 500 ms before prompting for the card; the
				// same short pause separates most terminal commands in this class.
				beep();
				sleep(500L);
				
				// 调用提示卡片、提示密码
				result = authorization(payInfo,amount,maxAmount,result);
			}
		}
		return result;
	}
	
	
	
	
	/**
	 * 刷卡支付准备（不含刷卡）
	 */
	private PayResult pay2(PayInfo payInfo, String amount) {
		// Only prepares the step-wise flow: sign-in, context and beep, with no card prompt. The
		// caller then drives authorization2, verifyData2 and identityFilter, and success is never
		// set to true here.
		PayResult result = new PayResult();
		
		if (payInfo == null) {
			error = "订单无效，不能刷卡";
		} else {
			result.setSuccess(false);
			// 未签到，连接蓝牙设备并签到
			if (!posConnection.isSign()) {
				if (!connectBluetoothPOS()) {
					return result;
				}
				sleep(500L);
			}
			
			TradeData tradeData = TradeData.parse(payInfo.getPrintData());
			if (tradeData == null) {
				error = "打印数据错误";
				// Unlike pay, unparsable print data returns right away.
				return result;
			} else {
				context = new PayContext();
				context.SetElralixData(tradeData);
				context.SetMoney(amount);
				context.SetCurrency("156");
				
				beep();
				sleep(500L);

				return result;
			}
		}
		return result;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * 用户刷卡
	 */
	protected PayResult authorization(PayInfo payInfo, String amount, String maxAmount, PayResult result){
		LogHelper.getInstance().addLog("用户刷卡启动");
		// Prompts for the card with the amount. A null result code is treated as a lost
		// connection, and any other non-ok code as a cancelled swipe.
		CardAuthorizationResponse authorization = posConnection.cardAuthorization("01",amount);
		
		// 判断返回结果
		if (authorization.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if (!authorization.ok()) {
			error = "您已取消刷卡";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else {
			LogHelper.getInstance().addLog("用户刷卡结束，成功");
			sleep(500L);
			// After a good swipe, the result gets the money and the order number before the PIN
			// step, so a later failure still returns them.
			result.setMoney(amount);
			result.setOrderNum(payInfo.getOrderNo());
			// 判断是否启用新界面
			L.d(DataConnectionImpl.class, "消费金额*100--->"+amount);
			// amount is already scaled by 100 relative to maxAmount, as the log line says, so
			// maxAmount is multiplied by 100 before comparing. Example: amount "50000" and
			// maxAmount "500" give 50000 >= 50000, so isBig is true if versionSupport() also
			// holds. Non-numeric text throws NumberFormatException. When maxAmount is null, empty
			// or zero, isBig is false.
			isBig = false;
			if(maxAmount!=null && !"".equals(maxAmount) && Double.valueOf(maxAmount)!=0) {
				L.d(DataConnectionImpl.class, "最高支付额度--->"+maxAmount);
				// 判断是启用新界面，还是老界面
				isBig = Double.valueOf(amount) >= Double.valueOf(maxAmount)*100 && versionSupport();
			}
			// 提示密码
			result = verifyData(result);
		}
		return result;
	}
	
	
	
	
	/**
	 * 用户刷卡
	 */
	protected PayResult authorization2(PayInfo payInfo, String amount, PayResult result){
		LogHelper.getInstance().addLog("用户刷卡启动");
		// Same swipe prompt as authorization, but with separate messages: "02" is a failed swipe,
		// "03" a timeout, and any other non-ok code a cancel. Success stores the card number and
		// sets readyVerify for the caller's next step instead of going on.
		CardAuthorizationResponse authorization = posConnection.cardAuthorization("01",amount);
		// 判断返回结果
		if (authorization.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if("02".equals(authorization.GetResult())) {
			error = "刷卡失败";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if("03".equals(authorization.GetResult())) {
			error = "刷卡超时";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if (!authorization.ok()) {
			error = "您已取消刷卡";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else {
			card_number = authorization.getCard_number();
			LogHelper.getInstance().addLog("用户刷卡结束，成功");
			sleep(500L);
			result.setMoney(amount);
			result.setOrderNum(payInfo.getOrderNo());
			result.setReadyVerify(true);
		}
		return result;
	}
	
	
	
	
	
	/**
	 * 密码验证
	 */
	protected PayResult verifyData(PayResult result) {
		// 输入密码
		LogHelper.getInstance().addLog("用户输入密码启动");
		// PIN entry uses the amount that the payment setup stored in the context, so the context
		// must be built before this call. Code "01" is a cancel; any other non-ok code is a wrong
		// PIN, which the terminal also shows when versionSupport() holds.
		CardPasswordResponse cardpasswordresponse = posConnection.cardPassword(context.GetMoney());
		
		if (cardpasswordresponse.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if("01".equals(cardpasswordresponse.GetResult())) {
			error = "您已取消付款";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if (!cardpasswordresponse.ok()) {
			error = "输入密码失败";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
			if(versionSupport()) {
				posConnection.showInfo("05", "密码输入错误");
			}
		} else {
			LogHelper.getInstance().addLog("用户输入密码结束，成功");
			// 联机支付
			result = identity(result);
		}
		return result;
	}
	
	
	/**
	 * 密码验证
	 */
	private PayResult verifyData2(PayResult result) {
		// 输入密码
		LogHelper.getInstance().addLog("用户输入密码启动");
		// Same as verifyData, plus "03" as a timeout; success only sets hasVerify instead of going
		// on to online payment.
		CardPasswordResponse cardpasswordresponse = posConnection.cardPassword(context.GetMoney());
		
		if (cardpasswordresponse.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if("01".equals(cardpasswordresponse.GetResult())) {
			error = "您已取消付款";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if("03".equals(cardpasswordresponse.GetResult())) {
			error = "输入密码超时";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if (!cardpasswordresponse.ok()) {
			error = "输入密码失败";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
			if(versionSupport()) {
				posConnection.showInfo("05", "密码输入错误");
			}
		} else {
			LogHelper.getInstance().addLog("用户输入密码结束，成功");
			result.setHasVerify(true);
		}
		return result;
	}
	
	
	
	
	

	
	/**
	 * 用户身份证件验证
	 */
	protected PayResult identity(PayResult result) {
		CustomResponse custom;
		// The ID step runs only when isBig was set during the swipe. A null or non-ok code stops
		// the flow here; otherwise control goes on to packet building.
		if (isBig) {
			sleep(500L);
			// 输入身份证信息
			LogHelper.getInstance().addLog("用户身份证验证");
			custom = posConnection.identity();
			// 输入身份证信息
			if (custom.GetResult() == null) {
				error = "机具连接失败，请重新进行配对或连接";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
				return result;
			} else if (!custom.ok()) {// 身份证验证结果
				error = "身份证验证失败";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
				return result;
			}
		}
		// 验证成功
		// 联机支付
		result = buildPOSData(result);
		return result;
	}
	
	
	
	
	/**
	 * 业务调用身份证方法筛选
	 */
	protected PayResult identityFilter(PayResult result) {
		// oldBig comes from PayNew: true sends the payment through the ID check first, and false
		// goes straight to packet building with the large-amount flag off.
		if(oldBig) {
			return identity2(result);
		} else {
			return buildPOSData2(result, false);
		}
	}
	
	
	/**
	 * 用户身份证件验证
	 */
	protected PayResult identity2(PayResult result) {
		CustomResponse custom;
		sleep(500L);
		// 输入身份证信息
		LogHelper.getInstance().addLog("用户身份证验证");
		// Unlike identity, this always prompts. Codes "01" and "02" replace the generic failure
		// text with cancel and timeout, and success goes on with the large-amount flag on.
		custom = posConnection.identity();
		// 输入身份证信息
		if (custom.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
		} else if(!custom.ok()) {// 身份证验证结果
			error = "身份证验证失败";
			LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
			if("01".equals(custom.GetResult())) {
				error = "身份证验证取消";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
			} else if("02".equals(custom.GetResult())) {
				error = "身份证验证超时";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
			}
		} else {// 验证成功，联机支付
			result = buildPOSData2(result, true);
		}
		return result;
	}
	
	
	
	
	
	/**
	 * 全加密组包
	 */
	protected PayResult buildPOSData(PayResult result) {
		// The server builds the data from the context and the large-amount flag, and the terminal
		// turns it into the fully encrypted message. A null reply, a nonzero IO result or a non-ok
		// reply all count as an encryption failure; on success, the terminal's message and its
		// length go into the context for the online request.
		byte[] pos_build_data = serverConnection.getPOSBuildData(context, isBig);
		L.d(DataConnectionImpl.class, "构造后的加密数据--->"+ResponseParser.parse(pos_build_data));
		if(pos_build_data==null) {
			L.d(DataConnectionImpl.class, "pos_build_data=null");
		} else {
			L.d(DataConnectionImpl.class, "pos_build_data: "+pos_build_data.length);
		}
		sleep(500L);
		// 全加密组包请求消息结果
		LogHelper.getInstance().addLog("全加密组包请求消息启动");
		POSBuildDataResponse build = posConnection.buildPOSData(pos_build_data);
		if (build==null || build.getIoResult().getResult()!=0 || !build.ok()) {
			// 加密失败
			if(build!=null) {
				L.d(DataConnectionImpl.class, "IORESULT: "+build.getIoResult().getResult());
				L.d(DataConnectionImpl.class, "RESULT: "+build.getIoResult());
			}
			error = "加密失败";
			LogHelper.getInstance().addLog("全加密组包请求消息结束，失败："+error);
		} else {
			LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
			context.SetPOSData(build.getMessage());
			context.SetPOSDataMessageLength(build.getMessageLength());
			result = onlinePay(result);
		}
		return result;
	}
	
	
	
	
	/**
	 * 全加密组包
	 */
	protected PayResult buildPOSData2(PayResult result, boolean isBig) {
		// Same as buildPOSData, but the large-amount flag comes from the argument instead of the
		// isBig field, and it continues to onlinePay2.
		byte[] pos_build_data = serverConnection.getPOSBuildData(context, isBig);
		L.d(DataConnectionImpl.class, "构造后的加密数据--->"+ResponseParser.parse(pos_build_data));
		if(pos_build_data==null) {
			L.d(DataConnectionImpl.class, "pos_build_data=null");
		} else {
			L.d(DataConnectionImpl.class, "pos_build_data: "+pos_build_data.length);
		}
		sleep(500L);
		// 全加密组包请求消息结果
		LogHelper.getInstance().addLog("全加密组包请求消息启动");
		POSBuildDataResponse build = posConnection.buildPOSData(pos_build_data);
		if (build==null || build.getIoResult().getResult()!=0 || !build.ok()) {
			// 加密失败
			if(build!=null) {
				L.d(DataConnectionImpl.class, "IORESULT: "+build.getIoResult().getResult());
				L.d(DataConnectionImpl.class, "RESULT: "+build.getIoResult());
			}
			error = "加密失败";
			LogHelper.getInstance().addLog("全加密组包请求消息结束，失败："+error);
		} else {
			LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
			context.SetPOSData(build.getMessage());
			context.SetPOSDataMessageLength(build.getMessageLength());
			result = onlinePay2(result,isBig);
		}
		return result;
	}
	
	
	
	
	
	/**
	 * 全加密支付
	 */
	protected PayResult onlinePay(PayResult result) {
		// 发送联机交易请求
		LogHelper.getInstance().addLog("在线支付启动");
		// A null reply uses the server error. A return code ending in "V1", on a terminal where
		// supportNewIdentity() is 1, sends the payment back through identity2, which rebuilds and
		// resends with the flag on. Any other code not ending in "000" is a failure shown on the
		// terminal. A code ending in "000", or a null code, goes to printing; for example, "AV1"
		// with support 0 is a failure.
		PrintData printData = serverConnection.onlinePay(context,false,null,isBig);

		if (printData == null) {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("在线支付结束，失败："+error);
		} else if (printData.GetRetCode() != null&&printData.GetRetCode().endsWith("V1")&&supportNewIdentity()==1) { // 联机验证敏感词
			result = identity2(result);
		} else if (printData.GetRetCode() != null&&!printData.GetRetCode().endsWith("000")) { // 联机验证
			// The reply's own message is used first, and the server connection's error is the
			// fallback.
			error = printData.GetErrorMessage();
			if(error==null) {
				error = serverConnection.getError();
			}
			LogHelper.getInstance().addLog("在线支付结束，失败："+error);
			if(versionSupport()) {
				posConnection.showInfo("10",error);
			}
		} else {
			LogHelper.getInstance().addLog("在线支付结束，成功");
			result.setPrintData(printData);
			result = printTicket(result);
		}
		return result;
	}
	
	
	
	
	/**
	 * 全加密支付
	 */
	protected PayResult onlinePay2(PayResult result, boolean isBig) {
		// 发送联机交易请求
		LogHelper.getInstance().addLog("在线支付启动");
		// Same branches as onlinePay, with the flag taken from the argument; a "V1" code also goes
		// to identity2, so the retry always uses the flag on.
		PrintData printData = serverConnection.onlinePay(context,false,null,isBig);

		if (printData == null) {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("在线支付结束，失败："+error);
		} else if (printData.GetRetCode() != null&&printData.GetRetCode().endsWith("V1")&&supportNewIdentity()==1) { // 联机验证敏感词
			result = identity2(result);
		} else if (printData.GetRetCode() != null&&!printData.GetRetCode().endsWith("000")) { // 联机验证
			error = printData.GetErrorMessage();
			if(error==null) {
				error = serverConnection.getError();
			}
			LogHelper.getInstance().addLog("在线支付结束，失败："+error);
			if(versionSupport()) {
				posConnection.showInfo("10",error);
			}
		} else {
			LogHelper.getInstance().addLog("在线支付结束，成功");
			result.setPrintData(printData);
			result = printTicket(result);
		}
		return result;
	}
	
	
	/**
	 * Runs the whole payment inline instead of through the step methods: sign-in, swipe, context,
	 * PIN, optional ID check, packet build, then the server's bianliduo request in place of
	 * onlinePay. The context is built only after the swipe succeeds, the return code has no "V1"
	 * branch, and money and order number are set on the result only after the online call
	 * succeeds.
	 */
	protected PayResult bianliduo(PayInfo payInfo, String amount, String maxAmount) {
		PayResult result = new PayResult();
		
		if (payInfo == null) {
			error = "订单无效，不能刷卡";
		} else {
			result.setSuccess(false);
			// 未签到，连接蓝牙设备并签到
			if (!posConnection.isSign()) {
				if (!connectBluetoothPOS()) {
					return result;
				}
				sleep(500L);
			}
			
			TradeData tradeData = TradeData.parse(payInfo.getPrintData());
			if (tradeData == null) {
				error = "打印数据错误";
			} else {
				beep();
				sleep(500L);
				
				// 调用提示卡片、提示密码
				{
					LogHelper.getInstance().addLog("用户刷卡启动");
					CardAuthorizationResponse authorization = posConnection.cardAuthorization("01",amount);
					
					// 判断返回结果
					if (authorization.GetResult() == null) {
						error = "机具连接失败，请重新进行配对或连接";
						LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
					} else if (!authorization.ok()) {
						error = "您已取消刷卡";
						LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
					} else {
						LogHelper.getInstance().addLog("用户刷卡结束，成功");
						sleep(500L);
						
						context = new PayContext();
						context.SetElralixData(tradeData);
						context.SetMoney(amount);
						context.SetCurrency("156");// 币种
						
						// 输入密码
						LogHelper.getInstance().addLog("用户输入密码启动");
						CardPasswordResponse cardpasswordresponse = posConnection.cardPassword(context.GetMoney());
						
						if (cardpasswordresponse.GetResult() == null) {
							error = "机具连接失败，请重新进行配对或连接";
							LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
						} else if("01".equals(cardpasswordresponse.GetResult())) {
							error = "您已取消付款";
							LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
						} else if (!cardpasswordresponse.ok()) {
							error = "输入密码失败";
							LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
							if(versionSupport()) {
								posConnection.showInfo("05", "密码输入错误");
							}
						} else {
							LogHelper.getInstance().addLog("用户输入密码结束，成功");
							
							// 判断是否启用新界面
							L.d(DataConnectionImpl.class, "消费金额*100--->"+amount);
							// Same rule as in authorization: amount >= maxAmount × 100 and
							// versionSupport(). For example, amount "20000" with maxAmount "300"
							// gives 20000 < 30000, so no ID check runs.
							isBig = false;
							if(maxAmount!=null && !"".equals(maxAmount) && Double.valueOf(maxAmount)!=0) {
								L.d(DataConnectionImpl.class, "最高支付额度--->"+maxAmount);
								// 判断是启用新界面，还是老界面
								isBig = Double.valueOf(amount) >= Double.valueOf(maxAmount)*100 && versionSupport();
							}
							// 验证成功
							if(isBig) {
								sleep(500L);
								CustomResponse custom;
								// 输入身份证信息
								LogHelper.getInstance().addLog("用户身份证验证");
								custom = posConnection.identity();
								// 输入身份证信息
								if (custom.GetResult() == null) {
									error = "机具连接失败，请重新进行配对或连接";
									LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
									return result;
								} else if (!custom.ok()) {// 身份证验证结果
									error = "身份证验证失败";
									LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
									return result;
								}
							}
							// 联机支付
							byte[] pos_build_data = serverConnection.getPOSBuildData(context, isBig);
							L.d(DataConnectionImpl.class, "构造后的加密数据--->"+ResponseParser.parse(pos_build_data));
							if(pos_build_data==null) {
								L.d(DataConnectionImpl.class, "pos_build_data=null");
							} else {
								L.d(DataConnectionImpl.class, "pos_build_data: "+pos_build_data.length);
							}
							sleep(500L);
							// 全加密组包请求消息结果
							LogHelper.getInstance().addLog("全加密组包请求消息启动");
							POSBuildDataResponse build = posConnection.buildPOSData(pos_build_data);
							if (build==null || build.getIoResult().getResult()!=0 || !build.ok()) {
								// 加密失败
								if(build!=null) {
									L.d(DataConnectionImpl.class, "IORESULT: "+build.getIoResult().getResult());
									L.d(DataConnectionImpl.class, "RESULT: "+build.getIoResult());
								}
								error = "加密失败";
								LogHelper.getInstance().addLog("全加密组包请求消息结束，失败："+error);
							} else {
								LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
								context.SetPOSData(build.getMessage());
								context.SetPOSDataMessageLength(build.getMessageLength());
								
								// 发送联机交易请求
								LogHelper.getInstance().addLog("在线支付启动");
								PrintData printData = serverConnection.bianliduo(context,false,null,isBig);

								if (printData == null) {
									error = serverConnection.getError();
									LogHelper.getInstance().addLog("在线支付结束，失败："+error);
								} else if (printData.GetRetCode() != null&&!printData.GetRetCode().endsWith("000")) { // 联机验证
									error = printData.GetErrorMessage();
									if(error==null) {
										error = serverConnection.getError();
									}
									LogHelper.getInstance().addLog("在线支付结束，失败："+error);
									if(versionSupport()) {
										posConnection.showInfo("10",error);
									}
								} else {
									LogHelper.getInstance().addLog("在线支付结束，成功");
									result.setPrintData(printData);
									result.setMoney(amount);
									result.setOrderNum(payInfo.getOrderNo());
									result = printTicket(result);
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * 打印小票，调用打印机打印
	 */
	private PayResult printTicket(PayResult result) {
		// Prints the online reply's print data with option 0.
		LogHelper.getInstance().addLog("全加密请求打印启动");
		
		POSPrintResult printResult = posConnection.POSPrint(
				result.getPrintData(), 0);

		// The paper and print-support flags are copied before success is checked, so they are set
		// even when printing fails.
		result.setNoPaper(printResult.isNoPaper());
		result.setCanPrint(printResult.isCanPrint());
		// 如果打印小票成功	
		if (printResult.isSuccess()) {
			// 提示
			if (printResult.getResult() != null) {
				// A non-null print result text is kept as the tip and the terminal error is
				// cleared; a null text is replaced by the out-of-paper message, with hasTip false.
				error = printResult.getResult();
				// 清除打印异常
				posConnection.clearError();
				result.setHasTip(true);
			} else {
				result.setHasTip(false);
				error = "打印机缺纸，请安装打印纸后，按“确定”继续打印！";
			}
			LogHelper.getInstance().addLog("全加密请求打印结束");
			LogHelper.getInstance().addLog("订单状态报文请求启动");
			// 支付成功通知
			CashNotifyResult cashNotifyResult = CashPayNotify(result.getOrderNum(), result.getMoney(), "00", "银行卡");
			
			// A successful notify that carries a message appends it to an existing tip or becomes
			// the tip; one without a message sets the paid text. A null or failed notify marks the
			// result frozen and records the server error.
			if (cashNotifyResult != null && cashNotifyResult.isSuccess()){
				if (cashNotifyResult.getMessage() != null) {
					if (result.isHasTip()) {
						error = error + "  ," + cashNotifyResult.getMessage();
					} else {
						error = cashNotifyResult.getMessage();
						result.setHasTip(true);
					}
					LogHelper.getInstance().addLog("订单状态报文请求结束，失败："+error);
				} else {
					error = "支付成功.";
					LogHelper.getInstance().addLog("订单状态报文请求结束，成功");
				}
			} else {
				// 失败
				result.setFrozen(true);
				result.setOrderNum(result.getOrderNum());
				result.setMoney(result.getMoney());
				error = "订单通知失败: " + serverConnection.getError();
				LogHelper.getInstance().addLog("订单状态报文请求结束，失败："+error);
				
				result.setHasTip(false);
			}
			
			// Success is set whenever printing succeeded, whatever the notify outcome; the
			// print-result notification then goes out on its own thread with the reprint flag off.
			result.setSuccess(true);
			this.printNotify(
					result.getPrintData().GetPayContext(), printResult.getResultCode(), false);

		} else {
			error = printResult.getResult();
		}
		// 小票打印不成功且需要电子签名时，调用查询接口获取订单补充信息
		if(result.isSuccess() && !result.isCanPrint()) {
			// When the terminal cannot print, up to three order queries run. The first one that
			// attaches order data returns at once; after three misses the result is returned
			// without it.
			for(int i=0;i<3;i++) { // 最多尝试3次
				result = getOrderDataSupport(result, result.getOrderNum(), serverConnection.getHKMerchNo(), "0");
				if(result.getOrderDataSupport()!=null) {
					if(versionSupport()) {
						posConnection.showInfo("10","支付完成，请进行电子签名…");
					}
					return result;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 重打印
	 */
	private POSPrintResult confirmPrint(String orderNum,
			String crmOrderNum, String tradeCode) {
		LogHelper.getInstance().addLog("重打印启动");
		// The reprint starts from the server: the order must be found, be ok and carry a CUP
		// merchant number, otherwise error is set and the method returns null.
		OrderDataSupport supportData = serverConnection.queryOrder(orderNum, crmOrderNum, tradeCode);
		POSPrintResult result = null;
		// 如果返回的补充数据的结果报文不为空
		if (supportData != null && supportData.ok()) {
			if(supportData.getCUPData()!=null && supportData.getCUPData().GetCUPMerchNo()!=null) {
				result = new POSPrintResult();
				result.setSuccess(false);
				// 未签到，连接蓝牙设备并签到
				if (!posConnection.isSign()) {
					if (!connectBluetoothPOS()) {
						// A failed sign-in returns the result with success false rather than null.
						return result;
					}
					sleep(500L);
				}
				
				// 获取打印小票信息
				TradeData tradeData = TradeData.parse(supportData.getPrintData());
				if (tradeData == null) {
					error = "打印数据错误";
					LogHelper.getInstance().addLog("重打印结束，失败："+error);
					return result;
				}
				// The receipt layout is rebuilt from the new print model and footer in the stored
				// print data, then printed together with the CUP data.
				PrintData data = new PrintData(tradeData.GetNewPrintModel(),
						tradeData.GetNewPrintFooter());
				result = posConnection.POSConfirmPrint(data,supportData.getCUPData());
				error = result.getResult();
				 
				// A null result text means the reprint worked, and the text is then replaced with
				// the success message.
				if (error == null) {
					error = "打印成功.";
					LogHelper.getInstance().addLog("重打印结束，成功");
				}

				// The context is rebuilt from the order's trade data and its stored amount, so the
				// reprint notification has an order number and an amount.
				context = new PayContext();
				context.SetElralixData(tradeData);
				context.SetMoney(tradeData.GetTradeMoney());
				context.SetCurrency("156");
				
				// 补打结果通知
				this.printNotify(context, result.getResultCode(), true);
			} else {
				error = "返回的银联商户号为空";
				LogHelper.getInstance().addLog("重打印结束，失败："+error);
			}
		} else {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("重打印结束，失败："+error);
		}
		return result;
	}

	
	
	
	// ----------------以下为user的各个方法流程---------------
	
	
	private PayResult PayNew(PayInfo payInfo, String amount) {
		return PayNew(payInfo,amount,null);
	}

	private PayResult PayNew(PayInfo payInfo, String amount, String maxAmount) {
		// Decides oldBig with the same rule as isBig (amount >= maxAmount × 100 and
		// versionSupport()); a null, empty or zero limit leaves it false. Only the preparation
		// step runs afterwards.
		if(maxAmount!=null && !"".equals(maxAmount) && Double.valueOf(maxAmount)!=0) {
			L.d(DataConnectionImpl.class, "最高支付额度--->"+maxAmount);
			// 判断是启用新界面，还是老界面
			if (Double.valueOf(amount) >= Double.valueOf(maxAmount)*100 && versionSupport()) {
				// 启用新界面
				oldBig = true;
			} else {
				oldBig = false;
			}
		} else {
			oldBig = false;
		}
		return pay2(payInfo, amount);
	}


	private PayResult bianliduoNew(PayInfo payInfo, String amount,
			String maxAmount) {
		// Runs the inline payment and then, when a successful payment could not be printed, tries
		// the order data query up to three times.
		PayResult result = bianliduo(payInfo,amount,maxAmount);
		// 小票打印不成功且需要电子签名时，调用查询接口获取订单补充信息
		if(result.isSuccess() && !result.isCanPrint()) {
			for(int i=0;i<3;i++) { // 最多尝试3次
				result = getOrderDataSupport(result, payInfo.getOrderNo(), serverConnection.getHKMerchNo(), "0");
				if(result.getOrderDataSupport()!=null) {
					if(versionSupport()) {
						posConnection.showInfo("10","支付完成，请进行电子签名…");
					}
					return result;
				}
			}
		}
		return result;
	}


	/**
	 * 报文交易不打印小票（机具上未返回联购明细）
	 */
	private PayWithoutPrintResult PayWithoutPrint(PayInfo payInfo,
			String amount) {
		return PayWithoutPrint(payInfo, amount, null);
	}

	/**
	 * 报文交易不打印小票（机具上未返回联购明细）
	 */
	private PayWithoutPrintResult PayWithoutPrint(PayInfo payInfo,
			String amount, String maxAmount) {
		PayWithoutPrintResult result = new PayWithoutPrintResult();
		// Success is set as soon as the card payment succeeds, before the queries. It therefore
		// stays true even when none of the three queries returns order data, and in that case
		// getOrderDataSupport has left its reason in error.
		result.setSuccess(false);
		// 刷卡支付
		PayResult payresult = pay(payInfo, amount, maxAmount);
		if (payresult.isSuccess()) {
			result.setSuccess(true);
			// 查询订单补充信息
			for(int i=0;i<3;i++) { // 最多尝试3次
				result = getOrderDataSupport(result, payInfo.getOrderNo(), serverConnection.getHKMerchNo(), "0");
				if(result.getOrderDataSupport()!=null) {
					return result;
				}
			}
		}
		return result;
	}


	
	
	
	// 如果只刷卡不打印小票
	private PayWithoutPrintResult payWithoutPrint(PayInfo payInfo, String amount, String merchantNo, String state) {
		// Inline payment without printing: there is no large-amount step, packet building and
		// online payment run with the flag off, and the order query uses the caller's merchant
		// number and state. Success comes only from that query, and card and PIN failures each get
		// a single message without splitting by result code.
		PayWithoutPrintResult result = new PayWithoutPrintResult();
		
		if (payInfo == null) {
			error = "订单无效，不能刷卡";
		} else {
			result.setSuccess(false);
			// 未签到，连接蓝牙设备并签到
			if (!posConnection.isSign()) {
				if(!connectBluetoothPOS()) {
					return result;
				}
				sleep(500L);
			}
			
			TradeData tradeData = TradeData.parse(payInfo.getPrintData());
			if (tradeData == null) {
				error = "打印数据错误";
			} else {
				
				beep();
				sleep(500L);
				
				// 调用提示卡片、提示密码
				{
					LogHelper.getInstance().addLog("用户刷卡启动");
					CardAuthorizationResponse authorization = posConnection.cardAuthorization("01",amount);
					
					// 判断返回结果
					if (!authorization.ok()) {
						error = "您已取消刷卡";
						LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
					} else {
						LogHelper.getInstance().addLog("用户刷卡结束，成功");
						sleep(500L);
						
						context = new PayContext();
						context.SetElralixData(tradeData);
						context.SetMoney(amount);
						context.SetCurrency("156");// 币种
						
						// 输入密码
						LogHelper.getInstance().addLog("用户输入密码启动");
						CardPasswordResponse cardpasswordresponse = posConnection.cardPassword(context.GetMoney());
						
						if (!cardpasswordresponse.ok()) {
							error = "输入密码失败";
							LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
						} else {
							LogHelper.getInstance().addLog("用户输入密码结束，成功");
							
							// 联机支付
							byte[] pos_build_data = serverConnection.getPOSBuildData(context, false);
							if(pos_build_data==null) {
								L.d(DataConnectionImpl.class, "pos_build_data=null");
							} else {
								L.d(DataConnectionImpl.class, "pos_build_data: "+pos_build_data.length);
							}
							sleep(500L);
							// 全加密组包请求消息结果
							LogHelper.getInstance().addLog("全加密组包请求消息启动");
							POSBuildDataResponse build = posConnection.buildPOSData(pos_build_data);
							if (build==null || build.getIoResult().getResult()!=0 || !build.ok()) {
								// 加密失败
								if(build!=null) {
									L.d(DataConnectionImpl.class, "IORESULT: "+build.getIoResult().getResult());
									L.d(DataConnectionImpl.class, "RESULT: "+build.getIoResult());
								}
								error = "加密失败";
								LogHelper.getInstance().addLog("全加密组包请求消息结束，失败："+error);
							} else {
								LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
								context.SetPOSData(build.getMessage());
								context.SetPOSDataMessageLength(build.getMessageLength());
								
								// 发送联机交易请求
								LogHelper.getInstance().addLog("在线支付启动");
								PrintData printData = serverConnection.onlinePay(context,false,null,false);

								if (printData == null) {
									error = serverConnection.getError();
									LogHelper.getInstance().addLog("联机在线支付请求结束，失败："+error);
								} else if (printData.GetRetCode() != null&&!printData.GetRetCode().endsWith("000")) { // 联机验证
									error = printData.GetErrorMessage();
									if(error==null) {
										error = serverConnection.getError();
									}
									LogHelper.getInstance().addLog("在线支付结束，失败："+error);
									if(versionSupport()) {
										posConnection.showInfo("10",error);
									}
								} else {
									LogHelper.getInstance().addLog("在线支付结束，成功");
									
									// A single query, with no retry, after the online payment
									// succeeded.
									result = getOrderDataSupport(result,payInfo.getOrderNo(),merchantNo,state);
								}
							}
						}
					}
				}
				
				
				
			}
		}
		return result;
	}

	
	
	
	/**
	 * 获取报文交易小票
	 */
	protected PayResult getOrderDataSupport(PayResult result,
			String oldOrderNum, String HKMerchNo, String bqOrderState) {
		// The result becomes successful only when the query reply is ok and carries a CUP merchant
		// number; in every other case the result is returned as passed in and error is set. The
		// success log line includes whatever error text earlier steps left.
		LogHelper.getInstance().addLog("获取订单信息");
		// 查询订单的补充信息
		OrderDataSupport supportData = serverConnection.queryOrder(oldOrderNum,
				HKMerchNo, bqOrderState);
		//如果返回的补充数据的结果报文不为空
		if (supportData != null && supportData.ok()) {
			if(supportData.getCUPData()!=null && supportData.getCUPData().GetCUPMerchNo()!=null) {
				LogHelper.getInstance().addLog("获取订单信息结束，成功："+error);
				result.setOrderDataSupport(supportData);
				result.setSuccess(true);
			} else {
				error = "返回的银联商户号为空";
				LogHelper.getInstance().addLog("获取订单信息结束，失败："+error);
			}
		} else {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("获取订单信息结束，失败："+error);
		}
		return result;
	}
	
	
	/**
	 * 获取报文交易小票
	 */
	private PayWithoutPrintResult getOrderDataSupport(
			PayWithoutPrintResult result, String oldOrderNum, String HKMerchNo,
			String bqOrderState) {
		// Same lookup as the PayResult overload, applied to a PayWithoutPrintResult.
		LogHelper.getInstance().addLog("获取订单信息");
		// 查询订单的补充信息
		OrderDataSupport supportData = serverConnection.queryOrder(oldOrderNum,
				HKMerchNo, bqOrderState);
		//如果返回的补充数据的结果报文不为空
		if (supportData != null && supportData.ok()) {
			if(supportData.getCUPData()!=null && supportData.getCUPData().GetCUPMerchNo()!=null) {
				LogHelper.getInstance().addLog("获取订单信息结束，成功："+error);
				result.setOrderDataSupport(supportData);
				result.setSuccess(true);
			} else {
				error = "返回的银联商户号为空";
				LogHelper.getInstance().addLog("获取订单信息结束，失败："+error);
			}
		} else {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("获取订单信息结束，失败："+error);
		}
		return result;
	}


	
	
	
	
	

	/**
	 * 支付成功通知
	 */
	protected CashNotifyResult CashPayNotify(String orderNum, String payMoney,
			String bqOrderState, String payWay) {
		CashNotifyResult success = null;
		if (serverConnection != null) {
			if(success==null || !success.isSuccess()) {
				error = serverConnection.getError();
			}
		}
		return success;
	}
	
	
	

	
	
	// ----------------以下为query的各个方法流程---------------
	
	

	/**
	 * 查询刷卡
	 */
	private PayResultQuery queryBalance() {
		// Prepares a balance query without prompting for a card. It builds a trade record with a
		// fixed order number, note "balance" and a fixed MAC, then signs in, builds a context with
		// a twelve-digit zero amount, and beeps. It returns with readyAuthorization set so the
		// caller runs authorizationQuery next.
		PayResultQuery queryResult = new PayResultQuery();
		queryResult.setSuccess(false);
		// 生成订单
		TradeData tradeData = new TradeData();
		tradeData.SetOrderNo("00000000000000000000");
		tradeData.SetNote("balance");
		tradeData.SetElralixMac("00000000");
		
		// 连接蓝牙设备并签到
		if (!posConnection.isSign()) {
			if(!connectBluetoothPOS()) {
				return queryResult;
			}
			sleep(500L);
		}

		context = new PayContext();
		context.SetElralixData(tradeData);
		context.SetMoney("000000000000");
		context.SetCurrency("156");
		
		beep();// 滴一声
		sleep(500L);
		
		queryResult.setReadyAuthorization(true);
		return queryResult;
		
	}

	
	/**
	 * 用户刷卡查余额
	 */
	protected PayResultQuery authorizationQuery(PayResultQuery queryResult) {
		// The balance swipe uses type "07" and a zero amount: "02" is a failed swipe, "03" a
		// timeout, and any other non-ok code a cancelled query. Success sets readyVerify for the
		// PIN step.
		CardAuthorizationResponse authorization = posConnection.cardAuthorization("07","000000000000");

		// 判断是否刷卡成功
		if (authorization.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if("02".equals(authorization.GetResult())) {
			error = "刷卡失败";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if("03".equals(authorization.GetResult())) {
			error = "刷卡超时";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if (!authorization.ok()) {
			error = "您已取消余额查询";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else {
			sleep(500L);
			// 刷卡成功
			queryResult.setReadyVerify(true);
			return queryResult;
		}
		
		return queryResult;
	}	
	
	/**
	 * 用户输入密码验证
	 */
	private PayResultQuery verifyDataQuery(PayResultQuery queryResult) {
		LogHelper.getInstance().addLog("用户输入密码启动");
		// 输入密码
		CardPasswordResponse cardpasswordresponse = posConnection.cardPassword(context.GetMoney());

		// The PIN prompt uses the zero amount from the balance context, with the codes handled as
		// in verifyData2 and query-specific cancel text; success sets hasVerify for
		// buildPOSDataQuery.
		if (cardpasswordresponse.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if("01".equals(cardpasswordresponse.GetResult())) {
			error = "您已取消查询";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if("03".equals(cardpasswordresponse.GetResult())) {
			error = "输入密码超时";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if (!cardpasswordresponse.ok()) {
			error = "输入密码失败";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
			if(versionSupport()) {
				posConnection.showInfo("05", "密码输入错误");
			}
		} else {
			LogHelper.getInstance().addLog("用户输入密码结束，成功");
			queryResult.setHasVerify(true);
		}
		
		return queryResult;
	}
	

	/**
	 * 查询余额全加密组包
	 */
	protected PayResultQuery buildPOSDataQuery(PayResultQuery queryResult) {
		AlertData alertData;
		// Uses the balance-specific build data. After the terminal returns its message, the server
		// balance request returns alert data for the terminal to display, and only a displayed
		// alert marks the query successful.
		byte[] pos_build_data = serverConnection.GetPOSBalanceBuildData(context);
		L.d(DataConnectionImpl.class, "构造后的加密数据--->"+ResponseParser.parse(pos_build_data));
		if(pos_build_data==null) {
			L.d(DataConnectionImpl.class, "pos_build_data=null");
		} else {
			L.d(DataConnectionImpl.class, "pos_build_data: "+pos_build_data.length);
		}
		sleep(500L);
		POSBuildDataResponse build = posConnection.buildPOSData(pos_build_data);
		if (build==null || build.getIoResult().getResult()!=0 || !build.ok()) {
			// 加密失败
			if(build!=null) {
				L.d(DataConnectionImpl.class, "IORESULT: "+build.getIoResult().getResult());
				L.d(DataConnectionImpl.class, "RESULT: "+build.getIoResult());
			}
			error = "加密失败";
		} else {
			context.SetPOSData(build.getMessage());
			context.SetPOSDataMessageLength(build.getMessageLength());
			// 发送余额查询请求
			alertData = serverConnection.queryBalance(context, false);
			if (alertData == null) {
				error = serverConnection.getError();
			} else {
				queryResult = alertTicket(alertData, queryResult);
			}
		}
		return queryResult;
	}
	
	
	

	/**
	 * 弹出提示框
	 */
	protected PayResultQuery alertTicket(AlertData alertData,
			PayResultQuery queryResult) {
		// The outcome of the whole query depends on the terminal showing the alert; a failed
		// display puts the terminal's reply text into error.
		POSAlertResult alertResult = posConnection.POSAlert(alertData);
		if (alertResult.getSuccess()) {
			queryResult.setSuccess(true);
		} else {
			error = "查询余额失败: "+alertResult.getResult();
		}
		return queryResult;
	}
	

	
	
	
	
	
	
	
	
	
	
	
	
	// ----------------以下为通用方法---------------
	
	
	protected void printNotify(PayContext payContext, String result,
			boolean isRePrint) {
		// Maps the terminal's print result code to a notify state. For reprints: "00"→"0100",
		// "01"→"0110", "02"→"0102", "03"→"0103". Otherwise: "00" or "10"→"0000", "01"→"0010",
		// "02"→"0002", "03"→"0003". Any other code, including null, sends nothing. The server call
		// runs on a new thread so the caller does not wait.
		String notifyState = "";
		if (isRePrint) {
			if ("00".equalsIgnoreCase(result)) {
				notifyState = "0100";
			} else if ("01".equalsIgnoreCase(result)) {
				notifyState = "0110";
			} else if ("02".equalsIgnoreCase(result)) {
				notifyState = "0102";
			} else if ("03".equalsIgnoreCase(result)) {
				notifyState = "0103";
			} else {
				return;
			}
		} else {
			if ("00".equalsIgnoreCase(result)
					|| "10".equalsIgnoreCase(result)) {
				notifyState = "0000";
			} else if ("01".equalsIgnoreCase(result)) {
				notifyState = "0010";
			} else if ("02".equalsIgnoreCase(result)) {
				notifyState = "0002";
			} else if ("03".equalsIgnoreCase(result)) {
				notifyState = "0003";
			} else {
				return;
			}
		}
		new Thread(new printNotifyThread(payContext, notifyState)).start();
	}

	private boolean isConnected() {
		// Reports false when no POS connection exists.
		return posConnection != null ? posConnection.isConnected() : false;
	}

	private boolean isHasInitDevice() {
		boolean result;
		// Reads under the same lock the writer uses, so the watchdog and the init thread see a
		// consistent flag.
		synchronized (initDeviceObject) {
			result = hasInitDevice;
		}
		return result;
	}

	private void setHasInitDevice(boolean initDevice) {
		synchronized (initDeviceObject) {
			// Only the start of an init (false) advances the sequence; marking it done leaves the
			// sequence unchanged, so the pending watchdog still matches and then sees the flag
			// set.
			if (!initDevice) {
				initDeviceSeq++;
			}
			hasInitDevice = initDevice;
		}
	}

	private DeviceInfoResponse getDeviceInfoResponse() {
		return mDeviceInfoResponse;
	}

	/**
	 * Carries one notification, with its context and notify code fixed at construction.
	 */
	class printNotifyThread implements Runnable {
		private PayContext payContext;
		private String notifyCode;

		private printNotifyThread(PayContext payContext, String bqOrderState) {
			this.payContext = payContext;
			this.notifyCode = bqOrderState;
		}

		@Override
		public void run() {
			// Reads the order number and amount from the context held by this runnable, so a later
			// replacement of the shared context field does not change a pending notification.
			serverConnection.printNotify(payContext.GetElralixData().GetOrderNo(), payContext.GetMoney(),
					notifyCode);
		}
	}
	
	/**
	 * An interruption is printed and swallowed, so the pause just ends early and the calling flow
	 * continues.
	 */
	protected void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 是否支持IC卡
	protected int supportIC() {
		// Uses the same -1/0/1 scheme as canPrint, read from the app feature array, which must
		// have exactly three bytes: bit 0x01 in byte 2 means IC card support. For example, byte 2
		// = 0x05 gives 1. Message type "1002" gives 0.
		int i=0;
		if(mDeviceInfoResponse!=null && mDeviceInfoResponse.getIoResult().getResult()==0) {
			if(mDeviceInfoResponse.getMessage_type().equals("1002")) {
				i=0;
			} else {
				if(mDeviceInfoResponse.getApp_fte()==null||mDeviceInfoResponse.getApp_fte().length!=3) {
					i=0;
				} else if((mDeviceInfoResponse.getApp_fte()[2]&1)==1) {
					i=1;
				} else {
					i=0;
				}
			}
		} else {
			i=-1;
		}
		return i;
	}
	
	// 是否支持新敏感词验证
	protected int supportNewIdentity() {
		// Same scheme with bit 0x04 in byte 2: byte 2 = 0x05 gives 0x05 & 4 = 4, so 1, and byte 2
		// = 0x01 gives 0. onlinePay and onlinePay2 take the "V1" identity route only when this
		// returns 1.
		int i=0;
		if(mDeviceInfoResponse!=null && mDeviceInfoResponse.getIoResult().getResult()==0) {
			if(mDeviceInfoResponse.getMessage_type().equals("1002")) {
				i=0;
			} else {
				if(mDeviceInfoResponse.getApp_fte()==null||mDeviceInfoResponse.getApp_fte().length!=3) {
					i=0;
				} else if((mDeviceInfoResponse.getApp_fte()[2]&4)==4) {
					i=1;
				} else {
					i=0;
				}
			}
		} else {
			i=-1;
		}
		return i;
	}
}

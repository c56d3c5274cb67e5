/*
 * Starts a payment or reprint session handed over by a calling app. It reads the caller's extras,
 * checks that the required values are present and saves the server URL and merchant number to
 * UserPrefs. It then chains AsyncTasks through shared fields, each one started from the previous
 * task's onPostExecute. Type 1 signs the info data and goes straight to reprint verification. Any
 * other type first creates a consume order, then signs the data and verifies payment for that
 * order number. A successful verification opens the next screen, and results coming back from it
 * are passed on to the caller.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import app.btsettings.UserPrefs;
import app.crypto.OrderParser;
import app.crypto.RequestSigner2;
import app.dialog.ConfirmDialog;
import app.http.PayRequestBuilder;
import app.ui.AppInfo;
import app.ui.DeviceIdProvider;
import app.ui.DialogUtils;
import app.ui.LogUtils;
import app.ui.ToastUtil;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.Commodity;
import cn.com.fentatra.webpayplugin.bean.CreateOrderData;
import cn.com.fentatra.webpayplugin.bean.CreateOrderDataResponse;
import cn.com.fentatra.webpayplugin.bean.OrderData.SingleOrderData;
import cn.com.fentatra.webpayplugin.bean.OrderData.SingleOrderData.GoodsData;
import cn.com.fentatra.webpayplugin.bean.OrderData.SingleOrderData.GoodsData.Goods;
import cn.com.fentatra.webpayplugin.bean.UserBean;
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.VerifyInfo;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerifyRequest;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity {

    /**
     * Set to this activity in onCreate; every task uses it for dialogs, toasts and preferences.
     */
    private Context context;
    private String serverUrl;
    private String certId;                            // 证书号/序列号
    private String cashier;                            // 收银员
    private String orgAppId;                            // 第三方AppId
    private String orgAppVersion;            // 第三方App版本号
    private String devId;                            // 设备号
    private String merchantId;                            // 商户号
    /**
     * Order information from the caller; CreateOrderResponseTask parses it and the verify paths
     * sign it into encryptedData.
     */
    private String infoData;
    /**
     * Assigned on the main thread just before a verify task starts and read in that task's
     * background step, so it must be set before execute is called.
     */
    private String encryptedData;
    private String orgPrivateKey; // 第三方app私钥
    private String elralixPublicKey; // 服务端公钥

    /**
     * Stays 0 unless the caller passes a type; 1 selects the reprint path and any other value the
     * order and payment path. It is also copied into the VerifyBean passed onward.
     */
    private int payType = 0;

    /**
     * Starts as an empty Goods so it is never null, and is replaced by the first default item when
     * LoadDefaultGoodsTask succeeds.
     */
    private SingleOrderData.GoodsData.Goods selectedGoods = new SingleOrderData.GoodsData.Goods();

    /**
     * Progress dialogs are kept in fields so that onPostExecute can dismiss the dialog its
     * onPreExecute showed.
     */
    private ProgressDialog goodsDialog;
    private ProgressDialog verifyPayDialog;
    private ProgressDialog verifyReprintDialog;
    /**
     * Set only when CreateOrderResponseTask succeeds and passed to APIActivity3 after payment
     * verification; it stays null on the CreateOrderTask path.
     */
    private CreateOrderDataResponse orderResponse;
    private SingleOrderData singleOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;

        Uri uri = getIntent().getData();

        System.out.println(uri);

        // A launch that carries a data URI stops here, so the layout is shown but no extras are
        // read and no task is started.
        if(uri != null)
            return;
        Bundle extra = getIntent().getExtras();

        System.out.println(extra != null);
        if (extra != null) {
            // Keys missing from the extras come back as null, which the check below catches for
            // the values it lists.
            payType = extra.getInt("type", 0);
            serverUrl = extra.getString("SERVER_URL");

            if (serverUrl != null && serverUrl.startsWith("http://client.example:80/cgi-bin/entrans")) {
                LogUtils.logDebug(MainActivity.class, "");
            } else {
                LogUtils.logDebug(MainActivity.class, "");
            }
            certId = extra.getString("cacerid");
            cashier = extra.getString("cashier");
            orgAppId = extra.getString("orgappid");
            orgAppVersion = extra.getString("orgappver");
            // The device ID comes from saved preferences, not from the extras.
            devId = new DeviceIdProvider(context).getDeviceId().toString();
            merchantId = extra.getString("");
            infoData = extra.getString("info");
            orgPrivateKey = extra.getString("org_private_key");
            elralixPublicKey = extra.getString("elralix_public_key");
        } else {
            // Without extras, fixed defaults are used and the info data is built by
            // RequestSigner2.buildDefaultRequest.
            payType = 0;
            serverUrl = "http://203.0.113.10:3480/cgi-bin/entrans";
            certId = "11111";
            cashier = "";
            orgAppId = "1234567890";
            orgAppVersion = "";
            devId = new DeviceIdProvider(context).getDeviceId().toString();
            merchantId = "123456789012345";
            infoData = RequestSigner2.buildDefaultRequest();
            orgPrivateKey = "";
            elralixPublicKey = "";
        }

        // The server URL and merchant number are not part of this check. Any null or empty value
        // among the listed ones shows a toast and closes the activity before anything is saved.
        if (!checkNotEmpty(certId, cashier, orgAppId,
                orgAppVersion, devId, infoData, orgPrivateKey, elralixPublicKey)) {
            ToastUtil.show(context, "");
            this.finish();
            return;
        }

        // Saved here because both verify tasks read the URL back from UserPrefs rather than from
        // the field.
        new UserPrefs(context).setUrl(serverUrl).setHkMerchNo(merchantId)
                .save();


        // 生成订单，进行校验
        if (payType == 1) {
            // Reprint skips order creation and verifies with the signed info data right away.
            encryptedData = RequestSigner2.signParams(infoData, elralixPublicKey, orgPrivateKey);
            new VerifyReprintTask().execute(new Void[]{null});
        } else {
            // Every type other than 1 first creates an order on the server, and verification
            // follows from that task's onPostExecute.
            new CreateOrderResponseTask().execute(new Void[]{null});
        }
    }

    /**
     * Returns false at the first null or empty string, and true when all values are filled,
     * including when it is called with no arguments.
     */
    private boolean checkNotEmpty(String... params) {
        for (String param : params) {
            if (param == null || "".equals(param)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, printing the size and the
     * content. Any exception yields null, and the stream is closed in every case.
     */
    public byte[] readAssetBytes(String fileName) {

        Resources res = getResources();
        AssetManager asset = res.getAssets();
        byte[] buffer = null;
        InputStream is = null;
        try {
            is = asset.open(fileName);
            int size = is.available();

            System.out.println(size + "");
            buffer = new byte[size];
            is.read(buffer);
            System.out.println(new String(buffer));
        } catch (Exception e) {
            e.printStackTrace();
            buffer = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * Compares the installed version name with the required one as decimal numbers: installed
     * "1.2" against "1.10" gives 1.2 >= 1.1, so true. A requirement of "0000" always passes and a
     * null requirement fails. Text that does not parse, such as "1.2.3", counts as supported.
     */
    private boolean isVersionSupported(String newVersion) {
        if (newVersion != null) {
            String version = AppInfo.getVersionName(this);
            try {
                if (Double.valueOf(version) >= Double.valueOf(newVersion)
                        || newVersion.equals("0000"))
                    return true;
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the default goods list and turns its first item into a one-piece order for
     * CreateOrderTask. Its progress dialog cannot be cancelled, so the user waits until
     * onPostExecute dismisses it.
     */
    public class LoadDefaultGoodsTask extends AsyncTask<Void, Void, Commodity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 添加查询默认商品的动画
            goodsDialog = ProgressDialog.show(context, "", "默认商品加载中，请稍后 …", true, false);
        }

        @Override
        protected Commodity doInBackground(Void... arg0) {
            PayRequestBuilder req = new PayRequestBuilder(context);
            Commodity bean = req.queryGoods("", "", "", "", "",
                    "1", "0", true);
            return bean;
        }

        @Override
        protected void onPostExecute(Commodity bean) {
            // 关闭动画
            if (goodsDialog != null)
                goodsDialog.dismiss();

            // No reply at all closes the splash screen, while a failed or empty reply only shows a
            // toast and leaves the screen open.
            if (bean == null) {
                ToastUtil.show(context, R.string.try_again);
                SplashActivity.this.finish();
                return;
            }
            if (!bean.isSuccess()) {
                ToastUtil.show(context, bean.getRetMessage());
                return;
            }
            if (bean.getGoodsList().size() == 0) {
                ToastUtil.show(context, "默认商品为空");
                return;
            }

            // Only the first returned item is used, and its own price is overridden, so
            // CreateOrderTask computes a total of 1 × 100.0, written as "100".
            selectedGoods = bean.getGoodsList().get(0);
            selectedGoods.setGoodsPrice("100");
            selectedGoods.setPrice("100");
            selectedGoods.setNum("1");

            List<Goods> list = new ArrayList<Goods>();
            list.add(selectedGoods);

            new CreateOrderTask(list, new UserBean()).execute(new Void[]{null});
        }

    }

    /**
     * Creates a consume order from the caller's info data and, on success, moves on to payment
     * verification for the returned order number.
     */
    public class CreateOrderResponseTask extends
            AsyncTask<Void, Void, CreateOrderDataResponse> {
        private ProgressDialog orderDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogHelper.getInstance().addLog("生成订单启动");
            orderDialog = ProgressDialog.show(context, "", "正在生成订单，请稍后 …", true, false);
        }

        @Override
        protected CreateOrderDataResponse doInBackground(Void... params) {
            PayRequestBuilder req = new PayRequestBuilder(context);
            OrderParser.OrderParams orderParams = OrderParser.parseOrder(infoData);
            // The amount in the info data is taken as hundredths: "1234" becomes "12.34", and "5"
            // becomes "0.05" under the ###0.00 pattern.
            double orderAmount = Double.valueOf(orderParams.getOrderAmount());
            DecimalFormat df = new DecimalFormat("###0.00");
            String orderamount = df.format(orderAmount / 100);
            CreateOrderDataResponse bean = req.createConsumeOrder(orderamount,
                    orderParams.getCallBackUrl(), orderParams.getCashier(),
                    orderParams.getOutOrderNo());
            return bean;
        }

        @Override
        protected void onPostExecute(CreateOrderDataResponse bean) {
            super.onPostExecute(bean);
            LogHelper.getInstance().addLog("生成订单结束");
            orderDialog.dismiss();
            if (bean == null) {
                ToastUtil.show(context, R.string.try_again);
                return;
            }
            // orderResponse is kept for APIActivity3, and the info data is signed before
            // VerifyPayTask starts because its background step reads encryptedData.
            if (bean.isSuccess()) {
                orderResponse = bean;
                encryptedData = RequestSigner2.signParams(infoData, elralixPublicKey, orgPrivateKey);
                new VerifyPayTask(bean.getHKOrderNo()).execute(new Void[]{null});
            } else {
                // A rejected order shows the server message in a dialog and leaves the activity
                // open with no further task started.
                new ConfirmDialog(context, R.style.dialog_display_Theme).showMessage(bean.getRetMessage());
            }
        }

    }

    /**
     * Creates an order from a goods list and a user, then attaches the goods and the total to the
     * returned order data and starts payment verification for its order number.
     */
    public class CreateOrderTask extends
            AsyncTask<Void, Void, CreateOrderData> {
        private ProgressDialog orderDialog;
        /**
         * This is the caller's list, and its Goods objects are changed in place during
         * doInBackground.
         */
        List<Goods> goodsList;
        UserBean user;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread.
         */
        private String totalPrice;

        public CreateOrderTask(List<Goods> goodsList, UserBean user) {
            this.goodsList = goodsList;
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogHelper.getInstance().addLog("生成订单启动");
            orderDialog = ProgressDialog.show(context, "", "正在生成订单，请稍后 …", true, false);
        }

        @Override
        protected CreateOrderData doInBackground(Void... params) {
            PayRequestBuilder req = new PayRequestBuilder(context);
            UserPrefs prefs = new UserPrefs(context);
            String userName = prefs.getUserName();
            Double d = 0d;
            for (int i = 0; i < goodsList.size(); i++) {
                Goods goods = goodsList.get(i);
                // Each price is rewritten through Double, so "100" becomes "100.0". The line price
                // is the quantity times that price: "2" and "100.0" give "200.0".
                goods.setPrice(Double.valueOf(goods.getPrice()) + "");
                String goodsPrice = Double.valueOf(goods.getNum())
                        * Double.valueOf(goods.getPrice()) + "";
                goods.setGoodsPrice(goodsPrice);
                d += Double.valueOf(goods.getNum())
                        * Double.valueOf(goods.getPrice());
            }
            // The total is formatted with no decimals, and DecimalFormat rounds half-even, so
            // 200.0 gives "200" and 12.5 gives "12".
            DecimalFormat format3 = new DecimalFormat("#");
            totalPrice = format3.format(d);
            SimpleDateFormat sdf = new SimpleDateFormat("");
            // The item count and the whole-number total are each supplied for two of createOrder's
            // parameters.
            CreateOrderData bean = req.createOrder(userName, "", goodsList.size()
                    + "", totalPrice, goodsList.size() + "", totalPrice,
                    goodsList, user, sdf.format(new Date()));

            return bean;
        }

        @Override
        protected void onPostExecute(CreateOrderData bean) {
            super.onPostExecute(bean);

            LogHelper.getInstance().addLog("生成订单结束");

            orderDialog.dismiss();
            if (bean == null) {
                ToastUtil.show(context, R.string.try_again);
                return;
            }
            if (bean.isSuccess()) {
                // On success, the returned order data is completed locally with the same goods
                // list and total before its order number is used for verification.
                bean.getSingleOrderData().getTransData().setOrderType("");
                bean.getSingleOrderData().getTransData().setOrderSrc("");

                GoodsData g = new GoodsData();
                g.setGoodsList(goodsList);
                g.setTotalPrice(totalPrice);

                bean.getSingleOrderData().setGoodsData(g);
                bean.getSingleOrderData().setSign("1");
                // Kept in a field, while verification is keyed only by the order number.
                singleOrder = bean.getSingleOrderData();

                encryptedData = RequestSigner2.signParams(infoData, elralixPublicKey, orgPrivateKey);
                new VerifyPayTask(singleOrder.getTransData().getHKOrderNo())
                        .execute(new Void[]{null});
            } else {
                new ConfirmDialog(context, R.style.dialog_display_Theme)
                        .showMessage(bean.getRetMessage());
            }
        }

    }

    /**
     * Sends a reprint verification built from the session values. When the server answers, it
     * hands the result to APIActivity and closes the splash screen.
     */
    class VerifyReprintTask extends AsyncTask<Void, Void, VerifyBean> {

        final SplashActivity activity = SplashActivity.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            verifyReprintDialog = ProgressDialog.show(context, "", "校验中，请稍后 …", true, false);
        }

        @Override
        protected VerifyBean doInBackground(Void... params) {
            P_WebPosVerifyRequest request = new P_WebPosVerifyRequest();
            request.setCacerid(certId);
            request.setCashier(cashier);
            request.setDevid(devId);
            request.setEncryptiondata(encryptedData);
            request.setOrgappid(orgAppId);
            request.setOrgappver(orgAppVersion);

            UserPrefs prefs = new UserPrefs(context);
            // The URL saved in onCreate is set on the shared server connection before each
            // request.
            WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(prefs.getUrl());

            // A null reply means verification failed, and onPostExecute then shows the
            // connection's getError text.
            VerifyInfo info = WebpayPluginApplication.posConnection.getServerConnection().verifyReprint(request, devId);

            if(info != null) {
                VerifyBean verify = new VerifyBean();
                verify.setHKMerchNo(info.getMerId());
                // The merchant name and the user name are both taken from the reply's cashier
                // value.
                verify.setHKMerchName(info.getCashier());
                verify.setUserName(info.getCashier());

                verify.setHkorder(info.getHkorder());
                verify.setTerminal(info.getTerminal());
                verify.setType(payType);
                return verify;
            }

            return null;
        }

        @Override
        protected void onPostExecute(VerifyBean bean) {
            super.onPostExecute(bean);
            if (verifyReprintDialog != null) {
                verifyReprintDialog.dismiss();
            }

            if(bean != null) {
                UserPrefs prefs = new UserPrefs(context);
                // The merchant number saved is the one from the caller's extras, not the merchant
                // ID in the reply, and it is also set on the server connection.
                prefs.setHkMerchNo(merchantId).setUserName(bean.getUserName()).save();
                WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(prefs.getHkMerchNo());

                APIActivity.start(context, bean);

                finish();
            } else {
                // When there is no error text the dialog message is empty; the retry and exit
                // listeners receive this task.
                String msg = WebpayPluginApplication.posConnection.getServerConnection().getError() == null ? "" : WebpayPluginApplication.posConnection.getServerConnection().getError();
                DialogUtils.showConfirm(context, "", msg, "", new SplashRetryDialogListener(this), "", new SplashExitDialogListener(this));
            }
        }
    }

    /**
     * Verifies payment for one order number. On success it opens the payment screen or the update
     * screen, depending on the software version the server requires.
     */
    class VerifyPayTask extends AsyncTask<Void, Void, VerifyBean> {

        final SplashActivity activity = SplashActivity.this;

        String orderNo;

        public VerifyPayTask(String orderNo) {
            this.orderNo = orderNo;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            verifyPayDialog = ProgressDialog.show(context, "", "校验中，请稍后 …", true, false);
        }

        @Override
        protected VerifyBean doInBackground(Void... params) {

            P_WebPosVerifyRequest request = new P_WebPosVerifyRequest();
            request.setCacerid(certId);
            request.setCashier(cashier);
            request.setDevid(devId);
            request.setEncryptiondata(encryptedData);
            request.setOrgappid(orgAppId);
            request.setOrgappver(orgAppVersion);
            // The order number goes through String2Hex.LeftPadZeroString with width 20 before it
            // is sent.
            request.setOrder(String2Hex.LeftPadZeroString(orderNo, 20));

            UserPrefs prefs = new UserPrefs(context);
            WebpayPluginApplication.posConnection.getServerConnection().setServerUrl(prefs.getUrl());

            VerifyInfo info = WebpayPluginApplication.posConnection.getServerConnection().verifyPay(request, devId);

            if(info != null) {
                // The reply becomes a single item of quantity 1 whose unit price and line price
                // are both the order amount, which is also used as the total.
                Goods g = new Goods();
                g.setGoodsPrice(info.getOrderAmount());
                g.setPrice(info.getOrderAmount());
                g.setNum("1");
                g.setOutGoodsID(info.getDefgoodsid());

                List<Goods> list = new ArrayList<Goods>();
                list.add(g);

                VerifyBean verify = new VerifyBean();
                verify.setList(list);
                verify.setHKMerchNo(info.getMerId());
                verify.setHKMerchName(info.getCashier());
                verify.setUserName(info.getCashier());
                verify.setPayAuthority(info.getTransType());
                verify.setTotalPrice(info.getOrderAmount());
                verify.setSoftVer(info.getSoftVer());
                verify.setDownUrl(info.getDownUrl());
                verify.setZipMD5(info.getZipMD5());
                verify.setType(payType);
                verify.setOutorder(info.getOutorder());
                return verify;
            }

            return null;
        }

        @Override
        protected void onPostExecute(VerifyBean bean) {

            super.onPostExecute(bean);
            if (verifyPayDialog != null) {
                verifyPayDialog.dismiss();
            }

            if(bean != null) {
                UserPrefs prefs = new UserPrefs(context);
                // Unlike the reprint path, the external order number from the reply is saved along
                // with the merchant and the user.
                prefs.setHkMerchNo(merchantId).setUserName(bean.getUserName()).setOutOrder(bean.getOutorder()).save();
                WebpayPluginApplication.posConnection.getServerConnection().setHKMerchNo(prefs.getHkMerchNo());

                // A missing or empty version requirement skips the check; otherwise
                // isVersionSupported decides, and a version that does not parse also lets payment
                // continue.
                if(bean.getSoftVer() == null || "".equals(bean.getSoftVer()) || isVersionSupported(bean.getSoftVer())) {
                    // The splash activity is not finished here; it closes in onActivityResult when
                    // a result with data comes back.
                    APIActivity3.start(SplashActivity.this, bean, orderResponse);
                } else {
                    UpdateVesrion.start(context, bean);
                }
            } else {
                String msg = WebpayPluginApplication.posConnection.getServerConnection().getError() == null ? "" : WebpayPluginApplication.posConnection.getServerConnection().getError();
                DialogUtils.showConfirm(context, "", msg, "", new SplashSecondRetryDialogListener(this), "", new SplashSecondExitDialogListener(this));
            }
        }
    }

    /**
     * 画面间跳转返回结果会到这里来
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        {
            // Any returned Intent is passed on to this activity's caller as RESULT_OK, whatever
            // the child's result code, and the splash screen closes; a return without data leaves
            // it open.
            if (data != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}

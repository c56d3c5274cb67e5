/*
 * Shows the details of a single order and takes the user from choosing a payment method to
 * starting it. A click runs the steps in a fixed order: query payment authority if no session
 * token is cached, then create the order if none is cached, then dispatch to the payment path for
 * the checked radio label. Two background tasks share the fragment's fields: AuthorityTask stores
 * the token in the application singleton, and OrderCreateTask stores the created order in
 * singleOrder, so later clicks skip both steps. Payment results come back through onActivityResult
 * and end on a success fragment.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.CreateOrderData;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.bean.PayAuthority;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpayplugin.bean.UserBean;
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpayplugin.ui.fragment.dialog.ExitFragmentDialog;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

import app.btsettings.UserPrefs;
import app.http.PayRequestBuilder;
import app.payment.UppayTask;
import app.printflow.BluetoothPrintFlow;
import app.dialog.ConfirmDialog;
import app.ui.FragmentUtils;
import app.ui.LogUtils;
import app.ui.ToastUtil;
import callback.Callback;
import payway.PayWayHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderInformationAPIFragment extends android.support.v4.app.Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, Callback {
    /**
     * Set only in onActivityCreated, so the tasks and dialogs that use it must not run before that
     * point.
     */
    Context context;
    private Button payButton;
    private RadioGroup payGroup;
    private TextView orderNoView;
    private TextView merchantNameView;
    private TextView amountView;
    private TextView orderTimeView;
    private VerifyBean verifyBean;
    private String payWay;
    private ProgressDialog progressDialog;

    /**
     * Stays null until OrderCreateTask succeeds. After that, startPay reads the order number,
     * print data and transaction data from it, and clicks no longer create a new order.
     */
    OrderData.SingleOrderData singleOrder;

    /**
     * Holds the raw total taken from verifyBean. It is divided by 100 for display, so a total of
     * "1234" is shown as "12.34". It stays 0.0 when no verifyBean was passed.
     */
    Double totalAmount=0.0;

    /**
     * Argument key under which newInstance stores the VerifyBean and onActivityCreated reads it
     * back.
     */
    private static final String VERIFY_BEAN_KEY = "KEY_VERIFYBEAN";

    private static final String PAY_WAY_KEY = "KEY_PAYWAY";

    /**
     * The two values travel in the argument Bundle rather than in fields, so onActivityCreated can
     * read them from getArguments().
     */
    public static Fragment newInstance(VerifyBean verifyBean, String payWay) {
        Fragment fragment = new OrderInformationAPIFragment();
        Bundle data = new Bundle();
        data.putSerializable(VERIFY_BEAN_KEY, verifyBean);
        data.putString(PAY_WAY_KEY, payWay);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent and only caches the views here. The payment buttons and the
        // order values are filled in later, in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_orderinformation_api, null);
        payGroup = (RadioGroup) view.findViewById(R.id.paygroup);
        payButton = (Button) view.findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);
        orderNoView = (TextView) view.findViewById(R.id.tv_orderNo);
        merchantNameView = (TextView) view.findViewById(R.id.tv_merchname);
        amountView = (TextView) view.findViewById(R.id.tv_amount);
        orderTimeView = (TextView) view.findViewById(R.id.tv_orderTime);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the arguments written by newInstance. It then builds one radio button for each
        // payment method that PayWayHelper allows for payWay.
        context = getActivity();
        verifyBean = (VerifyBean) getArguments().getSerializable(VERIFY_BEAN_KEY);
        payWay = getArguments().getString(PAY_WAY_KEY);
        List<RadioButton> buttons = PayWayHelper.createCardPayButtons(context, payWay);
        for (int i = 0; i < buttons.size(); i++) {
            RadioButton radioButton = buttons.get(i);
            // The button ids are the list indexes 0..n-1. checkDefaultPayWay depends on this,
            // because check(0) selects the first button by its id.
            radioButton.setId(i);
            payGroup.addView(radioButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The default is checked before the listener is attached, so this first selection does not
        // reach onCheckedChanged.
        checkDefaultPayWay();
        payGroup.setOnCheckedChangeListener(this);
        if (verifyBean != null) {
            orderNoView.setText("没有订单号");
            DecimalFormat df = new DecimalFormat("###0.00");
            // Parses the total as a Double. A non-numeric total price would throw here.
            totalAmount=Double.valueOf(verifyBean.getTotalPrice());
            amountView.setText(df.format((totalAmount) / 100));
                merchantNameView.setText(new UserPrefs(context).getMerchName());
            orderTimeView.setText("没有时间");
        }
    }

    /**
     * Selects the first button, then moves the selection to the bank card button if one exists.
     * With no buttons it checks nothing, and onClick then reports that there is no payment
     * permission.
     */
    private void checkDefaultPayWay() {
        // 默认选中第一项，如果有银行卡，则选中银行卡
        if (payGroup.getChildCount() != 0) {
            payGroup.check(0);
        }
        for (int i = 0; i < payGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) payGroup.getChildAt(i);
            if (button.getText().equals(PayWayHelper.bankCardLabel)) {
                payGroup.check(payGroup.getChildAt(i).getId());
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (payGroup.getChildCount() == 0) {
            ToastUtil.showText(context, "没有支付权限");
        } else {
            // Looks up the checked button through the activity and uses its visible text as the
            // payment-method key for startPay.
            int checkId = payGroup.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) getActivity().findViewById(checkId);
            String label = radioButton.getText().toString();

            System.out.println("支付方式---->"+label);

            // The application-wide enabled flag blocks every payment path and shows a limit
            // message instead.
            if (!WebpayPluginApplication.getInstance().enabled) {
                new ConfirmDialog(context).showMessageRes(R.string.limit);
            } else {
                // The missing token, then the missing order, decide which step runs next. Each
                // task continues the chain itself when it finishes.
                if (WebpayPluginApplication.getInstance().sessionToken == null) {
                    new AuthorityTask(label).execute((Void) null); // 查询支付权限
                } else if (singleOrder != null) {
                    startPay(label);
                } else {
                    new OrderCreateTask(getFragmentManager(), this, verifyBean.getList(), new UserBean()).execute((Void) null); // 生成单笔订单
                }
            }
        }
    }

    /**
     * Runs the authority query off the UI thread behind a modal progress dialog. On success it
     * continues with payment or order creation for the label captured at click time.
     */
    private class AuthorityTask extends AsyncTask<Void, Void, PayAuthority> {
        private String payWay;

        public AuthorityTask(String payWay) {
            this.payWay = payWay;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last two arguments make the dialog indeterminate and not cancelable, so the user
            // cannot click again while the query runs.
            progressDialog = ProgressDialog.show(context, "", "支付权限获取中，请稍候 …", true, false);
        }

        @Override
        protected PayAuthority doInBackground(Void... params) {
            return queryAuthority(params);
        }

        /**
         * Makes one initial query and then up to three retries, so at most four calls. For
         * example, a failed first query followed by a successful second one leaves the loop at
         * i=1. The last retry's result is returned without a check here; onAuthorityResult checks
         * it.
         */
        protected PayAuthority queryAuthority(Void... params) {
            PayRequestBuilder mRequestBuilder = new PayRequestBuilder(context);
            PayAuthority authority;
            int i;
            for (authority = mRequestBuilder.queryPayAuthority(), i = 0; i < 3; i++) {
                // 查询失败时最多再重试三次
                if (isAuthoritySuccess(authority)) {
                    break;
                }
                authority = mRequestBuilder.queryPayAuthority();
            }
            return authority;
        }

        @Override
        protected void onPostExecute(PayAuthority payAuthority) {
            onAuthorityResult(payAuthority);
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed whatever the result.
         */
        protected void onAuthorityResult(PayAuthority authority) {
            super.onPostExecute(authority);
            progressDialog.dismiss();
            // On failure, only the server message is logged. No token is stored, so the next click
            // queries the authority again.
            if (!isAuthoritySuccess(authority)) {
                if (authority != null) {
                    String errMsg = authority.getRetMessage();
                    if (errMsg != null) {
                        LogUtils.logError(OrderInformationAPIFragment.class, errMsg);
                    }
                }
            } else {
                // The PayCanal value becomes the session token. startPay checks it for each
                // payment-method code.
                WebpayPluginApplication.getInstance().sessionToken = authority.getPayCanal();
                // Uses the task's own payWay, which holds the label captured at click time, not
                // the fragment's payWay argument.
                if (singleOrder != null) {
                    startPay(payWay);
                } else {
                    new OrderCreateTask(getFragmentManager(), OrderInformationAPIFragment.this, verifyBean.getList(), new UserBean()).execute((Void) null); // 生成单笔订单
                }
            }
        }

        private boolean isAuthoritySuccess(PayAuthority authority) {
            return authority == null ? false : authority.isSuccess();
        }
    }

    /**
     * Picks the payment flow by exact label match, and a label that matches none of them does
     * nothing. Every branch except cash reads singleOrder, so the order must already exist.
     */
    private void startPay(String label) {
        if (PayWayHelper.cashLabel.equals(label)) {
            // PayAuthority.auth checks the method code against the stored session token. The
            // merchant sees a message when that method is not allowed.
            if (PayAuthority.auth("9", WebpayPluginApplication.getInstance().sessionToken)) {
                new ConfirmDialog(context).setListener(new OrderQueryDialogCallback(this)).showMessageRes(R.string.cash_pay);
            } else {
                new ConfirmDialog(context).showMessage("该商户没有现金支付权限");
            }
        } else if (PayWayHelper.bankCardLabel.equals(label)) {
            if (PayAuthority.auth("6", WebpayPluginApplication.getInstance().sessionToken)) {
                PayInfo payInfo = new PayInfo();
                payInfo.setPrintData(singleOrder.getPrintData());
                payInfo.setOrderNo(singleOrder.getTransData().getHKOrderNo());
                DecimalFormat df = new DecimalFormat("#");
                // DecimalFormat("#") drops the fraction, so a total of 1234.0 is passed as "1234".
                new BluetoothPrintFlow(getActivity(), payInfo, df.format(totalAmount)).startPrint();
            } else {
                new ConfirmDialog(context).showMessage("该商户没有银行卡支付权限");
            }
        } else if (PayWayHelper.bianlidoLabel.equals(label)) {
            PayInfo payInfo = new PayInfo();
            payInfo.setPrintData(singleOrder.getPrintData());
            payInfo.setOrderNo(singleOrder.getTransData().getHKOrderNo());
            DecimalFormat df = new DecimalFormat("#");
            // Same print flow as the bank card branch, with the extra argument 11. This branch
            // does no authority check before starting.
            new BluetoothPrintFlow(getActivity(), payInfo, df.format(totalAmount), 11).startPrint();
        } else if (PayWayHelper.unionPayLabel.equals(label)) {
            if (PayAuthority.auth("11", WebpayPluginApplication.getInstance().sessionToken)) {
                // Passes the order number, order date, order time, goods total and outer order
                // number, in that order, to UppayTask.
                new UppayTask(getActivity()).execute(singleOrder.getTransData().getHKOrderNo(), singleOrder.getTransData().getOrderDate(), singleOrder.getTransData().getOrderTime(), singleOrder.getGoodsData().getTotalPrice(), singleOrder.getTransData().getOutOrderNo());
            } else {
                new ConfirmDialog(context).showMessage("该商户没有银联在线支付权限");
            }
        }
    }

    /**
     * Turns the verified goods list into a server order in the background. On success it caches
     * the order in the fragment and starts payment for the label checked at that moment.
     */
    public class OrderCreateTask extends AsyncTask<Void, Void, CreateOrderData> {
        FragmentManager fragmentManager;
        Fragment fragment;
        List<OrderData.SingleOrderData.GoodsData.Goods> goodsList;
        UserBean userBean;
        /**
         * Shadows the fragment's progressDialog, so this task only dismisses its own dialog.
         */
        private ProgressDialog progressDialog;
        private String totalPriceText;

        public OrderCreateTask(FragmentManager fragmentManager, Fragment fragment, List<OrderData.SingleOrderData.GoodsData.Goods> goodsList, UserBean uBean) {
            this.fragmentManager = fragmentManager;
            this.fragment = fragment;
            this.goodsList = goodsList;
            this.userBean = uBean;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogHelper.getInstance().addLog("生成订单启动");
            progressDialog = ProgressDialog.show(context, "", "正在生成订单，请稍后 …", true, false);
        }

        @Override
        protected CreateOrderData doInBackground(Void... params) {
            return createOrder(params);
        }

        /**
         * Changes the goods in place. Each price is reparsed and each line total is set to num ×
         * price before the totals are summed. For example, lines of 2 × "3" and 1 × "4" become
         * prices "3.0" and "4.0", line totals "6.0" and "4.0", and a total of "10".
         */
        protected CreateOrderData createOrder(Void... params) {
            PayRequestBuilder mRequestBuilder = new PayRequestBuilder(fragment.getActivity());
            String opCode = new UserPrefs(fragment.getActivity()).getUserName();
            Double totalPrice = 0.0;
            for (int i = 0; i < goodsList.size(); i++) {
                OrderData.SingleOrderData.GoodsData.Goods bean = goodsList.get(i);
                bean.setPrice("" + Double.valueOf(bean.getPrice()));
                bean.setGoodsPrice(Double.valueOf(bean.getNum()) * Double.valueOf(bean.getPrice()) + "");
                totalPrice = totalPrice + Double.valueOf(bean.getNum()) * Double.valueOf(bean.getPrice());
            }
            // The integer total is kept in a field so that onOrderCreated can put the same text
            // into the goods data it attaches.
            DecimalFormat df = new DecimalFormat("#");
            totalPriceText = df.format(totalPrice);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Sends the goods count twice, the total twice, and a timestamp in yyyyMMddHHmmss
            // format.
            return mRequestBuilder.createOrder(opCode, "S", "" + goodsList.size(), totalPriceText, goodsList.size() + "", totalPriceText, goodsList, userBean, dateFormat.format(new Date()));
        }

        @Override
        protected void onPostExecute(CreateOrderData data) {
            onOrderCreated(data);
        }

        /**
         * The dialog is dismissed before the detach check, so it is closed even when the fragment
         * has already left its activity.
         */
        protected void onOrderCreated(CreateOrderData data) {
            super.onPostExecute(data);
            LogHelper.getInstance().addLog("生成订单结束");
            progressDialog.dismiss();
            // If the fragment is no longer attached, the result is dropped and no order is cached.
            if (getActivity() == null) {
                return;
            }
            if (data == null) {
                ToastUtil.showTextRes(fragment.getActivity(), R.string.try_again);
            } else if (data.isSuccess()) {
                // Completes the returned order on the client side with type "N", source "S", the
                // local goods list with its total, and sign "1".
                data.getSingleOrderData().getTransData().setOrderType("N");
                data.getSingleOrderData().getTransData().setOrderSrc("S");
                OrderData.SingleOrderData.GoodsData gData = new OrderData.SingleOrderData.GoodsData();
                gData.setGoodsList(goodsList);
                gData.setTotalPrice(totalPriceText);
                data.getSingleOrderData().setGoodsData(gData);
                data.getSingleOrderData().setSign("1");
                // Caching the order means the next click goes straight to startPay without
                // creating another order.
                singleOrder = data.getSingleOrderData();
                // Reads the selection again at this point, so a change made while the order was
                // being created is respected.
                int checkId = payGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) getActivity().findViewById(checkId);
                String label = radioButton.getText().toString();
                startPay(label);
            } else {
                new ConfirmDialog(fragment.getActivity(), R.style.dialog_display_Theme).showMessage(data.getRetMessage());
            }
        }
    }

    /**
     * Builds the success record with the current date and time formatted as "yyyy-MM-dd HH:mm:ss",
     * then replaces this fragment with SuccessFragment.
     */
    final void showSuccess(String amount, String orderNo, int cardProcessType) {
        SuccessBean bean = new SuccessBean();
        bean.setStr_amount(amount);
        bean.setStr_order(orderNo);
        // The date and the time come from two separate Date instances.
        bean.setStr_time(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
        Fragment fragment = SuccessFragment.newInstance(bean, cardProcessType);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, true, true);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void reset() {
        ExitFragmentDialog.newInstance().show((getActivity().getSupportFragmentManager()), "exit");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Reads the pay_result extra from any returned Intent that is not null. Only "success"
            // (in any letter case) leads to the success screen.
            String pay_result = data.getExtras().getString("pay_result");
            // Shows the same amount as the order screen, total / 100 to two decimals, with card
            // process type 3.
            if (pay_result.equalsIgnoreCase("success")) {
                DecimalFormat df = new DecimalFormat("###0.00");
                showSuccess(df.format((totalAmount) / 100), singleOrder.getTransData().getHKOrderNo(), 3);
            } else if (pay_result.equalsIgnoreCase("fail")) {
            } else if (pay_result.equalsIgnoreCase("cancel")) {
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int id = group.getCheckedRadioButtonId();
        RadioButton button = (RadioButton) getActivity().findViewById(id);
        String label = button.getText().toString();
        // The default selection is restored before navigating, so the e-card option is not left
        // checked when the user comes back.
        if (PayWayHelper.ecardLabel.equals(label)) {
            checkDefaultPayWay();
            FragmentUtils.replaceFragment(getFragmentManager(), EcardDetailFragment.newInstance(verifyBean), true, true);
        }
    }
    
}

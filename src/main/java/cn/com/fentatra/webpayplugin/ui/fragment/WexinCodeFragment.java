/*
 * Displays a payment QR code built from the url argument and checks the order's status with the
 * server, moving to SuccessFragment once it is paid. A one-second Timer counts down from a timeout
 * taken from UserPrefs. When the first countdown ends, it clicks the search button itself, which
 * cancels the countdown and runs QueryWxTask with the order's getHKOrderNo value. A failed query
 * restarts the countdown without the automatic click, so later checks wait for a tap. The Timer is
 * created in onActivityCreated and cancelled in onDestroy and onDetach.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import app.ui.FragmentUtils;
import app.ui.QrCodeUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.OrderDataSupport;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanSearchResponse;
import com.elralix.webpay.bluetooth.datalink.util.T;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WexinCodeFragment extends Fragment implements View.OnClickListener {
    private Button searchButton;
    private TextView timeText;
    private ImageView qrImage;
    OrderDataSupport orderData;
    AlertDialog queryDialog;
    /**
     * Static, so the value read from UserPrefs in onActivityCreated is shared by every instance;
     * 20 applies only until then.
     */
    private static int timeoutSeconds = 20;
    /**
     * Read and written only on the UI thread, because each timer tick posts its work through
     * runOnUiThread.
     */
    int remainingSeconds = 0;
    private Timer timer;
    /**
     * The latest countdown task; onClick cancels it so that a manual search stops the automatic
     * click.
     */
    private TimerTask countdownTask = null;

    /**
     * url is the text encoded in the QR code; orderDate supplies the order number to query and the
     * total shown on success.
     */
    public static Fragment newInstance(String url, OrderDataSupport orderDate) {
        Fragment fragment = new WexinCodeFragment();
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putSerializable("data", orderDate);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.activity_wx_code, container, false);

        View btnSetting = contentView.findViewById(R.id.iv_setting_pos);
        btnSetting.setVisibility(View.VISIBLE);

        searchButton = (Button) contentView.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search);
        timeText = (TextView) contentView.findViewById(R.id.code_time);
        searchButton.setOnClickListener(this);
        qrImage = (ImageView) contentView.findViewById(R.id.iv_wx_code);
        HeadFragment hF = (HeadFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fm_head);
        hF.hideIcon();

        return contentView;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Message 0 expects billNo and total in its data bundle and opens the success screen; message
     * 1 restarts a countdown that ends in an automatic query.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    String billNo = data.getString("billNo");
                    String total = data.getString("total");
                    T.shortShow(getActivity(), "首次交易查询成功！");
                    showSuccess(total, billNo, "微信支付");
                    break;

                case 1:
                    T.shortShow(getActivity(), "首次交易查询失败，请重新查询！");
                    startCountdown(true);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        orderData = (OrderDataSupport) b.getSerializable("data");
        timeoutSeconds = new UserPrefs(getActivity()).getWxTime();
        showQrCode();
        // The null check keeps a single timer and countdown when the view is recreated, because
        // only onDetach clears timer.
        if (timer == null) {
            timer = new Timer(true);
            startCountdown(true);
        }
    }

    /**
     * Zero clears the label and enables it; any other value shows the number and disables it.
     */
    final void updateCountdownText() {
        if (remainingSeconds == 0) {
            timeText.setText("");
            timeText.setEnabled(true);
        } else {
            timeText.setText(remainingSeconds + "");
            timeText.setEnabled(false);
        }
    }

    @Override
    public void onDetach() {
        timer.cancel();
        timer = null;
        super.onDetach();
    }

    /**
     * Resets to timeoutSeconds and schedules a new task that first ticks after one second and then
     * every second. With 20, the label counts from 20 down to 0 over 20 ticks, and the 21st tick
     * ends the task; it clicks search only when firstTime is true.
     */
    final void startCountdown(final boolean firstTime) {
        remainingSeconds = timeoutSeconds;
        updateCountdownText();

        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                // The fragment may be detached when a tick fires; getActivity then returns null
                // and the tick is dropped.
                Activity a = getActivity();
                if (a != null) {
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (remainingSeconds == 0) {
                                // cancel resolves to the enclosing TimerTask, because Runnable has
                                // no such method, so the ticks stop.
                                cancel();

                                if (firstTime) {
                                    // performClick runs onClick, which cancels this already
                                    // cancelled task and starts the query.
                                    searchButton.performClick();
                                }
                            } else {
                                remainingSeconds -= 1;
                                updateCountdownText();
                            }
                        }
                    });
                }
            }
        };
        countdownTask = t;
        timer.schedule(t, 1000, 1000);
    }

    private void showSuccess(String bills_valum, String order_no, String payType) {
        SuccessBean data = new SuccessBean();
        data.setStr_amount(bills_valum);
        data.setStr_order(order_no);
        // Date and time come from two formatters joined by a space, giving the form yyyy-MM-dd
        // HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String time1 = sdf.format(new Date());
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        String time2 = sdf2.format(new Date());
        data.setStr_time(time1 + " " + time2);
        // An empty outOrderNo makes SuccessFragment hide that row, and payType 100 hides its
        // message button.
        data.setOutOrderNo("");
        Fragment fragment = SuccessFragment.newInstance(data, 100);
        FragmentUtils.replaceFragment(getFragmentManager(), fragment, true, true);
    }

    private void showQrCode() {
        String url = getArguments().getString("url");
        Bitmap bitmap = QrCodeUtils.createQrCode(getActivity(), url);
        qrImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.elralix.webpay.bluetooth.R.id.btn_search:
                // Stopping the countdown first means a manual tap and the automatic click cannot
                // both start a query.
                countdownTask.cancel();
                QueryWxTask task = new QueryWxTask();
                task.execute(orderData.getHKOrderNo());
                break;
            default:
                break;
        }
    }

    class QueryWxTask extends AsyncTask<String, Void, WXScanSearchResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog whose custom content is set on its window after show().
            queryDialog = new AlertDialog.Builder(getActivity()).create();
            queryDialog.setCancelable(false);
            queryDialog.show();
            Window window = queryDialog.getWindow();
            window.setContentView(R.layout.weixin_pay_dialog);
            TextView tv = (TextView) window.findViewById(R.id.pay_content);
            tv.setText("查询交易状态中...");
        }

        @Override
        protected WXScanSearchResponse doInBackground(String... params) {
            return queryInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(WXScanSearchResponse rsp) {
            onQueryResult(rsp);
        }

        /**
         * Queries by the first parameter, the order number passed to execute; the second wxSearch
         * argument is empty.
         */
        protected WXScanSearchResponse queryInBackground(String... params) {
            return WebpayPluginApplication.posConnection.getServerConnection().wxSearch(params[0], "");
        }

        protected void onQueryResult(WXScanSearchResponse rsp) {
            if (queryDialog != null) {
                queryDialog.dismiss();
            }
            // The screen was left while the query ran: no toast, countdown or success screen.
            if (getActivity() == null) {
                return;
            }
            // A null response means the request itself failed; the server connection's error text
            // is shown and no countdown restarts.
            if (rsp == null) {
                T.shortShow(getActivity(), WebpayPluginApplication.posConnection.getServerConnection().getError());
            } else if (rsp != null && "00".equals(rsp.getCode()) && "00".equals(rsp.getResult()) && "SUCCESS".equals(rsp.getStatus())) {
                double temp = Double.valueOf(orderData.getGoodsData().getTotalPrice());
                DecimalFormat df = new DecimalFormat("###0.00");
                String price = df.format((temp / 100));
                showSuccess(price, orderData.getHKOrderNo(), "微信支付");
            } else {
                // Any other answer shows the status with its description and restarts the
                // countdown without the automatic search.
                T.shortShow(getActivity(), rsp.getStatus() + " " + rsp.getStatusDescribe());
                startCountdown(false);
            }
        }
    }
}

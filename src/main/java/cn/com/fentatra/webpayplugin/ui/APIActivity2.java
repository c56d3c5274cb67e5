/*
 * Hosts the API payment flow for an existing order and is started for a result. start serialises a
 * VerifyBean and an OrderData.SingleOrderData into the intent, and onCreate reads both back. It
 * stores the merchant name and user name in UserPrefs and, for type 0, hands the order to
 * OrderInformationAPIFragment2. While resumed, it listens for locations through the application's
 * map manager, and the first address delivered to AddressSearchListener triggers an IP limit
 * query. Back presses go first to a Callback fragment's reset, then to the back stack, then to the
 * activity itself, except that a SaleFragment swallows the back key.
 */
package cn.com.fentatra.webpayplugin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import app.btsettings.UserPrefs;
import app.payment.IpLimitChecker;
import app.ui.FragmentUtils;
import app.ui.LogUtils;
import app.ui.ToastUtil;
import callback.Callback;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpayplugin.listener.SimpleSearchListener;
import cn.com.fentatra.webpayplugin.ui.fragment.OrderInformationAPIFragment2;
import cn.com.fentatra.webpayplugin.ui.fragment.POSPrintFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;
import cn.com.fentatra.webpaypluginapi.R;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKSearch;


public class APIActivity2 extends FragmentActivity {

    private static final String verifyKey = "key_verify";
    /**
     * Paired with verifyKey; start writes and onCreate reads under these exact keys.
     */
    private static final String orderDataKey="key_orderdata";
    private VerifyBean verifyBean;
    private OrderData.SingleOrderData orderData;

    private Context activity;

    MKSearch mSearch;


    private LocationListener locationListener;
    /**
     * Cleared by AddressSearchListener after its first non-null address, and never set back for
     * the life of this instance.
     */
    boolean firstLocation = true;

    /**
     * The fixed request code 1 is what the launching activity receives in its own onActivityResult
     * when this screen finishes.
     */
    public static void start(Activity activity, VerifyBean verifyBean,OrderData.SingleOrderData orderData) {
        Intent intent = new Intent(activity, APIActivity2.class);
        Bundle b = new Bundle();
        b.putSerializable(verifyKey, verifyBean);
        b.putSerializable(orderDataKey, orderData);
        intent.putExtras(b);
        activity.startActivityForResult(intent, 1);
    }

    private UserPrefs titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api);
        activity = this;

        mSearch = new MKSearch();
        mSearch.init(WebpayPluginApplication.getInstance().mapManager, new AddressSearchListener());
        locationListener = new APIActivity2LocationListener(this);

        verifyBean = (VerifyBean) getIntent().getExtras().getSerializable(verifyKey);
        // The order reaches only the type 0 fragment; the print branch does not use it.
        orderData=(OrderData.SingleOrderData) getIntent().getExtras().getSerializable(orderDataKey);
        titleBar = new UserPrefs(APIActivity2.this);
        // Unlike APIActivity, this writes no HK merchant number, only name and user name.
        titleBar.setMerchName(verifyBean.getHKMerchName()).setUserName(verifyBean.getUserName()).save();

        // A type other than 0 or 1 adds no fragment, leaving the container blank.
        if (verifyBean.getType() == 0) {
            FragmentUtils.replaceFragment(getSupportFragmentManager(), OrderInformationAPIFragment2.newInstance(verifyBean, verifyBean.getPayAuthority(),orderData));
        } else if (verifyBean.getType() == 1) {
            // the 9002 reply carries no amount; print mode 2 does not use it
            FragmentUtils.replaceFragment(getSupportFragmentManager(), POSPrintFragment.newInstance(verifyBean.getHkorder(), ""));
        }
    }

    @Override
    public void onResume() {
        // The listener is added and the map manager started before super.onResume; onPause
        // reverses both, keeping location work limited to the foreground.
        WebpayPluginApplication.getInstance().mapManager.getLocationManager().requestLocationUpdates(locationListener);
        WebpayPluginApplication.getInstance().mapManager.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        WebpayPluginApplication.getInstance().mapManager.getLocationManager().removeUpdates(locationListener);
        WebpayPluginApplication.getInstance().mapManager.stop();
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // A Callback fragment that reports isAvailable is reset rather than left; the back stack
        // is popped next, and only an empty stack lets the activity close.
        if (fragment instanceof Callback && ((Callback) fragment).isAvailable()) {
            ((Callback) fragment).reset();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the fragment currently in fl_content, which therefore has to be
        // present whenever a result arrives.
        getSupportFragmentManager().findFragmentById(R.id.fl_content).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
            // With a SaleFragment on screen, the back key-down is consumed and only a toast is
            // shown, so the user cannot leave before submitting the slip.
            if (fragment instanceof SaleFragment) {
                ToastUtil.showToast(activity, "必须提交签购单才能做下一步工作");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    class AddressSearchListener extends SimpleSearchListener {
        @Override
        public void onGetAddrResult(MKAddrInfo addrInfo, int errorCode) {
            LogUtils.logDebug(MainActivity.class, "onGetAddrResult");
            // Failed lookups arrive as null and are skipped without clearing the flag, so a later
            // success still runs the single query.
            if (addrInfo != null) {
                if (firstLocation) {
                    IpLimitChecker checker = new IpLimitChecker();
                    checker.queryIpLimit(addrInfo.strAddr);
                    firstLocation = false;
                }
            }
        }

    }
}

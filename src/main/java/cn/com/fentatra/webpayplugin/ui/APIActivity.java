/*
 * Hosts the plugin's API payment flow in a single fragment container. start packs a VerifyBean
 * into the intent, and onCreate reads it back, saves merchant and user details to UserPrefs and
 * shows an order-information or print fragment chosen by its type. While resumed, the activity
 * registers a location listener with the application's shared map manager and drops it on pause.
 * Reverse-geocoded addresses reach AddressSearchListener, which runs the IP limit check once per
 * instance. Back handling is layered: a sale screen blocks the key, a Callback fragment is reset,
 * then the back stack is popped, and only then does the activity close.
 */
package cn.com.fentatra.webpayplugin.ui;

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
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpayplugin.listener.SimpleSearchListener;
import cn.com.fentatra.webpayplugin.ui.fragment.OrderInformationAPIFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.POSPrintFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;
import cn.com.fentatra.webpaypluginapi.R;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKSearch;


public class APIActivity extends FragmentActivity {

    /**
     * Extras key written by start and read in onCreate; both sides must use this same string or
     * onCreate gets no bean.
     */
    private static final String verifyKey = "key_verify";
    private VerifyBean verifyBean;

    private Context activity;

    MKSearch mSearch;


    private LocationListener locationListener;
    /**
     * Read and cleared by the inner AddressSearchListener, so the IP limit query runs at most once
     * per activity instance.
     */
    boolean firstLocation = true;

    /**
     * Callers must launch through here, because onCreate casts the VerifyBean out of the extras
     * and dereferences it with no null check.
     */
    public static void start(Context context, VerifyBean verifyBean) {
        Intent intent = new Intent(context, APIActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(verifyKey, verifyBean);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    private UserPrefs titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api);
        activity = this;

        mSearch = new MKSearch();
        // Search results go to AddressSearchListener, which shares this activity's firstLocation
        // flag.
        mSearch.init(WebpayPluginApplication.getInstance().mapManager, new AddressSearchListener());
        locationListener = new APIActivityLocationListener(this);

        verifyBean = (VerifyBean) getIntent().getExtras().getSerializable(verifyKey);
        titleBar = new UserPrefs(APIActivity.this);
        titleBar.setHkMerchNo(verifyBean.getHKMerchNo()).setMerchName(verifyBean.getHKMerchName()).setUserName(verifyBean.getUserName()).save();

        // Only types 0 and 1 choose a fragment; any other value leaves fl_content empty.
        if (verifyBean.getType() == 0) {
            FragmentUtils.replaceFragment(getSupportFragmentManager(), OrderInformationAPIFragment.newInstance(verifyBean, verifyBean.getPayAuthority()));
        } else if (verifyBean.getType() == 1) {
            // the 9002 reply carries no amount; print mode 2 does not use it
            FragmentUtils.replaceFragment(getSupportFragmentManager(), POSPrintFragment.newInstance(verifyBean.getHkorder(), ""));
        }
    }

    @Override
    public void onResume() {
        // Registration and start happen before super.onResume and are undone in onPause, so the
        // shared manager runs only while this screen is in front.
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
        // An available Callback fragment is reset in place instead of the screen going back.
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
        getSupportFragmentManager().findFragmentById(R.id.fl_content).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
            // Returning true consumes the back key-down while a SaleFragment is shown, so default
            // back handling, including onBackPressed, does not begin and a toast explains why.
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
            // A null result leaves firstLocation set, so the next successful lookup still triggers
            // the check; errorCode is not inspected.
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

/*
 * Hosts the API payment flow for a newly created order and is started for a result. start
 * serialises a VerifyBean and a CreateOrderDataResponse into the intent, and onCreate restores
 * both. It records the merchant name and user name in UserPrefs and, when the type is 0, passes
 * the response to OrderInformationAPIFragment3. Location updates from the application's shared map
 * manager are active only between onResume and onPause. The first address returned to
 * AddressSearchListener starts an IP limit query. Back presses reset an available Callback
 * fragment, then pop the back stack, then close the activity, while a SaleFragment blocks the back
 * key outright.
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
import cn.com.fentatra.webpayplugin.bean.CreateOrderDataResponse;
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpayplugin.listener.SimpleSearchListener;
import cn.com.fentatra.webpayplugin.ui.fragment.OrderInformationAPIFragment3;
import cn.com.fentatra.webpayplugin.ui.fragment.POSPrintFragment;
import cn.com.fentatra.webpayplugin.ui.fragment.SaleFragment;
import cn.com.fentatra.webpaypluginapi.R;

import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKSearch;


public class APIActivity3 extends FragmentActivity {

    private static final String verifyKey = "key_verify";
    /**
     * Key for the order response, used by start to store it and by onCreate to read it back.
     */
    private static final String createOrderDataKey="key_createorderdata";
    private VerifyBean verifyBean;
    private CreateOrderDataResponse orderResponse;
    private Context activity;

    MKSearch mSearch;


    private LocationListener locationListener;


    /**
     * Shared with the inner listener, which flips it to false once the first address has been
     * checked.
     */
    boolean firstLocation = true;

    /**
     * Launches with request code 1, so the caller's onActivityResult receives 1 on return.
     */
    public static void start(Activity activity, VerifyBean verifyBean,CreateOrderDataResponse orderResponse) {
        Intent intent = new Intent(activity, APIActivity3.class);
        Bundle b = new Bundle();
        b.putSerializable(verifyKey, verifyBean);
        b.putSerializable(createOrderDataKey, orderResponse);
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
        // The activity must be created through start, because the bean read below is used
        // immediately without a null check.
        locationListener = new APIActivity3LocationListener(this);

        verifyBean = (VerifyBean) getIntent().getExtras().getSerializable(verifyKey);
        // The response is consulted only in the type 0 branch below.
        orderResponse=(CreateOrderDataResponse) getIntent().getExtras().getSerializable(createOrderDataKey);

        titleBar = new UserPrefs(APIActivity3.this);
        // Only the merchant name and user name are saved here; no HK merchant number is written,
        // unlike APIActivity.
        titleBar.setMerchName(verifyBean.getHKMerchName()).setUserName(verifyBean.getUserName()).save();

        // Type 0 shows order information with the response and type 1 shows printing; other types
        // display nothing.
        if (verifyBean.getType() == 0) {
            FragmentUtils.replaceFragment(getSupportFragmentManager(), OrderInformationAPIFragment3.newInstance(verifyBean, verifyBean.getPayAuthority(),orderResponse));
        } else if (verifyBean.getType() == 1) {
            // the 9002 reply carries no amount; print mode 2 does not use it
            FragmentUtils.replaceFragment(getSupportFragmentManager(), POSPrintFragment.newInstance(verifyBean.getHkorder(), ""));
        }
    }

    @Override
    public void onResume() {
        // Added before super.onResume and removed before super.onPause, so the shared map manager
        // runs only while this activity is resumed.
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
        // Reset takes priority over navigation: an available Callback fragment is cleared first,
        // and the stack is popped or the activity finished only after that.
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
        // The current fl_content fragment is given the result before the superclass sees it.
        getSupportFragmentManager().findFragmentById(R.id.fl_content).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
            // Consuming the back key-down while a SaleFragment is shown keeps the user on the sale
            // screen until the slip is submitted.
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
            // Null results are ignored and the flag stays set; the first non-null address triggers
            // one IP limit query and later ones are skipped.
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

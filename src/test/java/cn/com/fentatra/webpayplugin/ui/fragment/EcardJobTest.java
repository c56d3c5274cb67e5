/*
 * Exercises the e-card screen inside APIActivity. openEcardScreen builds a VerifyBean, starts
 * APIActivity with it, and swaps EcardDetailFragment into fl_content. setUp registers one e-card
 * for the merchant at a gateway from JobHost.gateway(), and tearDown stops that gateway. Tests
 * cover a phone lookup that lists cards, ticking a card to show the pay bar, and checkout with a
 * card ticked beyond the first rows. They also cover reading a card number from an attached POS
 * and rejecting a search term of the wrong length.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.FragmentUtils;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.VerifyBean;
import cn.com.fentatra.webpayplugin.ui.APIActivity;
import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.gateway.GatewayServer;
import stubs.pos.PosTerminal;

/**
 * J19: EcardDetailFragment in the API pay screen, opened as OrderInformationAPIFragment's e-card
 * choice does: phone lookup at the e-card servlet (its own address, reached through the proxy
 * setting) → card list → tick → pay bar; the card read through PaymentSession and pay.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardJobTest {
	private static final String MERCH_NO = JobHost.MERCH;
	private GatewayServer gateway;

	/**
	 * Every test starts with this one card, bound to phone 13800000000.
	 */
	@Before
	public void setUp() throws Exception {
		gateway = JobHost.gateway();
		gateway.addEcard(MERCH_NO, "880000000000001", "张三", "13800000000");
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	@Test
	public void phoneLookupListsCardAndTickShowsPayBar() throws Exception {
		View view = openEcardScreen();
		// lookUpPhone returns only after the list has at least one row, so the count can be
		// asserted directly.
		ListView list = lookUpPhone(view);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row from the adapter rather than reading
		// an attached child.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("880000000000001", ((TextView) row.findViewById(R.id.tv_ecardno)).getText().toString());
		assertEquals("张三", ((TextView) row.findViewById(R.id.tv_memberName)).getText().toString());
		((CheckBox) row.findViewById(R.id.cb_choice)).setChecked(true);
		// Ticking one card is enough to make the pay bar visible.
		assertEquals(View.VISIBLE, view.findViewById(R.id.ll_ecard_pay).getVisibility());
	}

	@Test
	public void checkoutFindsATickedCardOutsideTheScreen() throws Exception {
		for (int i = 2; i <= 30; i++) {
			// The format adds 29 more 15-digit numbers, 880000000000002 to 880000000000030, so
			// with setUp's card the phone has 30.
			gateway.addEcard(MERCH_NO, String.format("8800000000000%02d", i), "张三", "13800000000");
		}
		View view = openEcardScreen();
		ListView list = lookUpPhone(view);
		assertEquals(30, list.getAdapter().getCount());
		((CheckBox) list.getAdapter().getView(29, null, list).findViewById(R.id.cb_choice)).setChecked(true);
		// The card ticked is row 29, the last, which a real screen would not have laid out.
		// Checkout must still find it, so no toast appears and the flow moves on to a dialog.
		view.findViewById(R.id.btn_checkout).performClick();
		idle();
		// no POS is connected, so the checkout goes on to the binding prompt
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cardReadThroughPaymentSessionFillsTheCardNumber() throws Exception {
		// Attaching the POS and calling getDeviceInfo on its address connects the application's
		// shared posConnection before the screen opens, so the card fetch has a device to read
		// from.
		PosTerminal pos = PosTerminal.attach("00:11:22:33:44:55");
		pos.setCard("6222021234567890123", "123456");
		WebpayPluginApplication.posConnection.getDeviceInfo(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
		View view = openEcardScreen();
		view.findViewById(R.id.btn_fetcher).performClick();
		EditText search = (EditText) view.findViewById(R.id.et_search);
		// The card read is asynchronous, so the test polls until the search field is filled before
		// comparing.
		JobHost.settle(500, 20, () -> search.getText().length() != 0);
		assertEquals("6222021234567890123", search.getText().toString());
	}

	@Test
	public void lookupNeedsPhoneOrCardNumber() throws Exception {
		View view = openEcardScreen();
		((EditText) view.findViewById(R.id.et_search)).setText("1380000");
		view.findViewById(R.id.btn_search).performClick();
		idle();
		assertEquals("请输入11位的手机号码或15位卡号", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	// the phone lookup, waiting for the listed cards
	private ListView lookUpPhone(View view) throws Exception {
		((EditText) view.findViewById(R.id.et_search)).setText("13800000000");
		// The lookup is asynchronous; the list is polled until rows arrive.
		view.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) view.findViewById(R.id.lv_ecard);
		JobHost.settle(500, 20, () -> list.getAdapter().getCount() != 0);
		return list;
	}

	// the API pay screen, then the e-card screen as OrderInformationAPIFragment's e-card choice opens it
	private View openEcardScreen() {
		// The bean carries the merchant, operator and pay authority the e-card screen reads; it is
		// passed both to APIActivity under "key_verify" and to the fragment itself.
		VerifyBean bean = new VerifyBean();
		bean.setHKMerchNo(MERCH_NO);
		bean.setHKMerchName("示例商户");
		bean.setUserName("operator001");
		bean.setPayAuthority("1|2");
		bean.setTotalPrice("100");
		bean.setType(0);
		Bundle extras = new Bundle();
		extras.putSerializable("key_verify", bean);
		FragmentActivity activity = Robolectric.buildActivity(APIActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), APIActivity.class).putExtras(extras)).setup().get();
		// setup() runs the activity through its lifecycle first, so the fragment is placed in a
		// started activity; idle then lets the transaction commit.
		FragmentUtils.replaceFragment(activity.getSupportFragmentManager(), EcardDetailFragment.newInstance(bean), true, true);
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView();
	}
}

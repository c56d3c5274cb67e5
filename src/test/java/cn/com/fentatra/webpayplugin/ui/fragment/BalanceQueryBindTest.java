package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.content;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * J9/J16: MainActivity with PayAuthority=balance shows BalanceQueryFragment; its button runs the
 * balance flow, which asks to bind a POS first; binding lists the bonded device (DeviceListAdapter),
 * a tap sends the connect broadcast to this app only, and the connect result is reported and
 * returns to the balance screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceQueryBindTest {

	@Test
	public void balanceScreenBindsPosAndReturns() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		BluetoothDevice pos = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(pos).setName("POS-1");
		shadowOf(pos).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(pos));

		MainActivity activity = JobHost.balanceEntry().get();
		idle();
		assertTrue(content(activity) instanceof BalanceQueryFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_content).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_loading).getVisibility());

		// no POS saved yet: the balance flow asks to bind one
		activity.findViewById(R.id.btn_balancequery).performClick();
		idle();
		Dialog bind = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.bind), text(bind));
		bind.findViewById(R.id.submit_button).performClick();
		idle();
		assertTrue(content(activity) instanceof SettingPosFragment1);
		View setting = content(activity).getView();

		setting.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search).performClick();
		idle();
		ListView list = (ListView) setting.findViewById(com.elralix.webpay.bluetooth.R.id.lvDevices);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().contains("POS-1"));

		list.performItemClick(row, 0, 0);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent connect = sent.get(sent.size() - 1);
		assertEquals("cn.com.fentatra.webpaypluginapi.action.POSConnectReceiver", connect.getAction());
		assertEquals(activity.getPackageName(), connect.getPackage());
		assertEquals("00:11:22:33:44:55", connect.getStringExtra("cn.com.fentatra.webpayplugin.pos.extra.DEVICE"));

		// the connect service reports success: message shown and back to the balance screen
		activity.sendBroadcast(new Intent(SettingPosFragment1.ACTION_END)
				.putExtra(SettingPosFragment1.ACTION_RESULT, true));
		idle();
		assertEquals("连接设备成功", text(ShadowDialog.getLatestDialog()));
		assertTrue(content(activity) instanceof BalanceQueryFragment);
	}

	private static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}
}

/*
 * Stands in for the Bluetooth stack's device discovery: a Robolectric shadow of
 * android.bluetooth.BluetoothAdapter that, when the app starts discovery, reports on the main looper
 * ACTION_DISCOVERY_STARTED, ACTION_FOUND for each stand-in POS terminal attached (PosTerminal.attach)
 * and ACTION_DISCOVERY_FINISHED, as a Bluetooth stack does. Registered in robolectric.properties.
 */
package stubs.pos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowPosBluetoothAdapter extends ShadowBluetoothAdapter {
	@RealObject
	private BluetoothAdapter adapter;
	/** Counts the discoveries started, so that a cancelled one reports nothing. */
	private int discovery;

	@Implementation
	protected boolean startDiscovery() {
		if (!super.startDiscovery()) {
			return false;
		}
		final int started = ++discovery;
		final Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started != discovery || !isDiscovering()) {
					return;
				}
				for (String address : PosTerminal.addresses()) {
					app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
							.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
				}
				cancelDiscovery();
				app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			}
		});
		return true;
	}
}

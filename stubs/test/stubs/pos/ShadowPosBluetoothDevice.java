/*
 * Stands in for the RFCOMM link to a Bluetooth POS terminal and for the stack's bonding with it: a
 * Robolectric shadow of android.bluetooth.BluetoothDevice that hands every SPP socket the app creates
 * (secure or insecure) to the stand-in terminal attached at the device's address (PosTerminal.attach),
 * and bonds an attached terminal on createBond, reporting BONDING and then BONDED with
 * ACTION_BOND_STATE_CHANGED as a Bluetooth stack does. Register it with
 * @Config(shadows = ShadowPosBluetoothDevice.class) or the shadows= line of robolectric.properties.
 */
package stubs.pos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowPosBluetoothDevice extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return open();
	}

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return open();
	}

	@Implementation
	protected boolean createBond() {
		if (!PosTerminal.addresses().contains(device.getAddress()) || getBondState() != BluetoothDevice.BOND_NONE) {
			return false;
		}
		bondState(BluetoothDevice.BOND_BONDING);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PosTerminal.bond(device);
				bondState(BluetoothDevice.BOND_BONDED);
			}
		});
		return true;
	}

	private void bondState(int state) {
		int previous = getBondState();
		setBondState(state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
	}

	// as on a device: no socket while Bluetooth is off, and a new socket for every call
	private BluetoothSocket open() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new IOException("Bluetooth is not enabled");
		}
		return PosTerminal.open(device.getAddress());
	}
}

/*
 * Stands in for the RFCOMM link to a Bluetooth POS terminal: a Robolectric shadow of
 * android.bluetooth.BluetoothDevice that hands every SPP socket the app creates (secure or insecure)
 * to the stand-in terminal attached at the device's address (PosTerminal.attach). Register it with
 * @Config(shadows = ShadowPosBluetoothDevice.class) or the shadows= line of robolectric.properties.
 */
package stubs.pos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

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

	// as on a device: no socket while Bluetooth is off, and a new socket for every call
	private BluetoothSocket open() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new IOException("Bluetooth is not enabled");
		}
		return PosTerminal.open(device.getAddress());
	}
}

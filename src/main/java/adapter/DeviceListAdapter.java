/*
 * Shows Bluetooth devices in a list, one row per device, with the name and address on two lines
 * and a label that says whether the device is paired. getView fills each row and reuses a recycled
 * view when the list hands one back, so the layout is only inflated when no view is passed in.
 */
package adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elralix.webpay.bluetooth.R;

import java.util.List;

/**
 * 蓝牙设备列表，直接使用传入的 List（调用方清空、填充后 notifyDataSetChanged）
 */
public class DeviceListAdapter extends ArrayAdapter<BluetoothDevice> {

	public interface Listener {
		void onDelete(int position);
	}

	private Listener listener;

	public DeviceListAdapter(Context context, List<BluetoothDevice> devices) {
		super(context, R.layout.devices, devices);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.devices, parent, false);
		}
		BluetoothDevice device = getItem(position);
		TextView nameText = (TextView) view.findViewById(R.id.tv_name);
		TextView matchesText = (TextView) view.findViewById(R.id.tv_matches);
		String name = device.getName();
		// A device with no name shows an empty first line followed by its address.
		nameText.setText((name == null ? "" : name) + "\n" + device.getAddress());
		matchesText.setText(device.getBondState() == BluetoothDevice.BOND_BONDED ? "已配对" : "未配对");
		return view;
	}

}

/*
 * Reads the terminal number from the "user_info" preferences and falls back to eight zeros when
 * none is stored.
 */
package app.webpay.terminal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 终端号: POS 1001 后由 ServerConnection.setPOSInfo 保存的 HKTermNo
 */
public class TerminalInfoProvider {

	public static String getTerminalId(Context context) {
		SharedPreferences p = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return p.getString("HKTermNo", "00000000");
	}
}

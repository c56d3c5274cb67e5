package app.ui;

import com.elralix.webpay.bluetooth.datalink.util.AndroidUtil;

/**
 * 软件版本信息 (getVersionName 见 AndroidUtil)
 */
public class AppInfo extends AndroidUtil {
}

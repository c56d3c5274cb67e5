package com.elralix.webpay.bluetooth;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f02001b;
	}

	public static final class id {
		public static final int btn_search = 0x7f06001b;
		public static final int lvDevices = 0x7f06005d;
		public static final int menu_settings = 0x7f060078;
		public static final int tv_matches = 0x7f06001d;
		public static final int tv_name = 0x7f06001c;
	}

	public static final class layout {
		public static final int activity_main = 0x7f030003;
		public static final int devices = 0x7f030009;
	}

	public static final class menu {
		public static final int activity_main = 0x7f0c0000;
	}

	public static final class string {
		public static final int app_name = 0x7f070000;
		public static final int hello_world = 0x7f070001;
		public static final int menu_settings = 0x7f070002;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
	}

}

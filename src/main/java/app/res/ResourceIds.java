/*
 * Holds integer identifier constants grouped by kind into nested classes: animations, colors,
 * dimensions, drawables, view ids, layouts, strings, styles and a few one- or two-entry groups.
 * Nothing here runs, because every field is a static final int set from a literal. Each field is
 * therefore a compile-time constant that javac copies into every class reading it, so a changed
 * value takes effect in those readers only after they are recompiled. Within each non-empty group
 * the values form one unbroken run with no repeats, and no two groups' runs overlap, so one int
 * names exactly one entry across the whole class.
 */
package app.res;

/**
 * Declared final and holding only nested classes, it acts as a namespace reached as
 * ResourceIds.Layout.activity_main and the like. The same simple name can appear in several groups
 * with different values: Id.back is 2131099663 while Drawable2.back is 2130837510. A reference
 * must therefore always name the group. Since every field is a plain int, the compiler will not
 * catch one group's value passed where another group's is expected.
 */
public final class ResourceIds {
/**
 * The four values run from 2130968576 to 2130968579 in declaration order. Ordered by value, each
 * group's lowest entry sits exactly 65536 above the lowest entry of the group before it. For
 * example, Drawable2 starts at 2130837504, Layout at 2130903040 and Anim at 2130968576, continuing
 * the same way up to Screen at 2131492864.
 */
public static final class Anim {
		public static final int back_in = 2130968576;
		public static final int back_out = 2130968577;
		public static final int fade_in = 2130968578;
		public static final int fade_out = 2130968579;
	}

	/**
	 * Declares no constants, so any reference such as ResourceIds.Attribute.x fails to compile;
	 * the nested class only reserves the group name.
	 */
	public static final class Attribute {
		
	}

	/**
	 * Values run from 2131296256 to 2131296259, but the fields are declared alphabetically. As a
	 * result webpay, declared last, holds the lowest value, and code must not assume a field's
	 * place in the source matches its place in the value run.
	 */
	public static final class Color {
		public static final int blue = 2131296257;
		public static final int bluetooth_blue = 2131296258;
		public static final int bluetooth_gray = 2131296259;
		/**
		 * The first value of the Color run, 2131296256, one below blue.
		 */
		public static final int webpay = 2131296256;
	}

	/**
	 * Thirty-four constants cover 2131361792 through 2131361825, each value used once and listed
	 * alphabetically rather than by value. head_bg_height holds the first value and
	 * sale_layout_width the last. Because these are distinct constant expressions, any of them can
	 * serve as a case label in a switch on an int. A new field reusing one of these values would
	 * make a switch that lists both fail to compile with a duplicate label.
	 */
	public static final class Dimen {
		public static final int activity_splash_img_login_height = 2131361815;
		public static final int activity_splash_img_login_width = 2131361814;
		public static final int activity_splash_immediately_height = 2131361817;
		public static final int activity_splash_immediately_width = 2131361816;
		public static final int activity_splash_items = 2131361813;
		public static final int activity_splash_loadglod_height = 2131361812;
		public static final int activity_splash_loadlogo_height = 2131361810;
		public static final int activity_splash_loadlogo_width = 2131361811;
		public static final int bottom_tab_font_size = 2131361797;
		public static final int bottom_tab_paaddind_left = 2131361798;
		public static final int bottom_tab_padding_drawable = 2131361795;
		public static final int bottom_tab_padding_up = 2131361796;
		public static final int button_height = 2131361805;
		public static final int button_height_1_5 = 2131361808;
		public static final int button_width = 2131361804;
		public static final int button_width_2 = 2131361806;
		public static final int button_width_3 = 2131361807;
		public static final int fool_bg_height = 2131361793;
		public static final int fragment_home_Function_button_height = 2131361821;
		public static final int fragment_home_Function_button_width = 2131361820;
		public static final int fragment_home_ad_height = 2131361818;
		public static final int fragment_home_head_tittle_width = 2131361819;
		public static final int fragment_order_radio_padding = 2131361823;
		public static final int fragment_order_radio_paddingLeft = 2131361824;
		public static final int fragment_order_time_height = 2131361822;
		public static final int head_back_height = 2131361799;
		public static final int head_back_margin = 2131361801;
		public static final int head_back_marginLeft = 2131361802;
		public static final int head_back_width = 2131361800;
		public static final int head_bg_height = 2131361792;
		public static final int head_title = 2131361803;
		public static final int head_title_bg_height = 2131361794;
		public static final int items_textview_minWidth = 2131361809;
		/**
		 * At 2131361825 this is 33 above head_bg_height at 2131361792, which matches the group's
		 * 34 entries with no gaps.
		 */
		public static final int sale_layout_width = 2131361825;
	}

	/**
	 * Like Anim and Layout, these 87 fields are declared in value order, each one above the
	 * previous, from 2130837504 for a1q to 2130837590 for zfb_search. A field's offset from a1q
	 * therefore equals its position in the list. For example, back is 2130837510, six above a1q,
	 * and is the seventh entry.
	 */
	public static final class Drawable2 {
		public static final int a1q = 2130837504;
		public static final int a1r = 2130837505;
		public static final int a2u = 2130837506;
		public static final int a2v = 2130837507;
		public static final int a2w = 2130837508;
		public static final int a2x = 2130837509;
		public static final int back = 2130837510;
		public static final int backg = 2130837511;
		public static final int bgmoney = 2130837512;
		public static final int blue_btn = 2130837513;
		public static final int blue_btn_light_n = 2130837514;
		public static final int blue_btn_light_p = 2130837515;
		public static final int btn_blue = 2130837516;
		public static final int btn_green = 2130837517;
		public static final int btn_light_blue = 2130837518;
		public static final int btn_radio = 2130837519;
		public static final int btn_radio_n = 2130837520;
		public static final int btn_radio_p = 2130837521;
		public static final int circle = 2130837522;
		public static final int circle_bg = 2130837523;
		public static final int crop = 2130837524;
		public static final int edit_bg = 2130837525;
		public static final int green_btn = 2130837526;
		public static final int ic_back_n = 2130837527;
		public static final int ic_back_p = 2130837528;
		public static final int ic_bluetooth_dialog_line = 2130837529;
		public static final int ic_dialog_title_bg = 2130837530;
		public static final int ic_launcher = 2130837531;
		public static final int ic_line = 2130837532;
		public static final int ic_logo = 2130837533;
		public static final int ic_notice = 2130837534;
		public static final int ic_radio_bank = 2130837535;
		public static final int ic_radio_bank_n = 2130837536;
		public static final int ic_radio_bank_p = 2130837537;
		public static final int ic_radio_bank_sales = 2130837538;
		public static final int ic_radio_bank_sales_n = 2130837539;
		public static final int ic_radio_bank_sales_p = 2130837540;
		public static final int ic_radio_bianliduo = 2130837541;
		public static final int ic_radio_bianliduo_n = 2130837542;
		public static final int ic_radio_bianliduo_p = 2130837543;
		public static final int ic_radio_cash = 2130837544;
		public static final int ic_radio_cash_n = 2130837545;
		public static final int ic_radio_cash_p = 2130837546;
		public static final int ic_radio_ecard = 2130837547;
		public static final int ic_radio_ecard_n = 2130837548;
		public static final int ic_radio_ecard_p = 2130837549;
		public static final int ic_radio_unionpay = 2130837550;
		public static final int ic_radio_unionpay_n = 2130837551;
		public static final int ic_radio_unionpay_p = 2130837552;
		public static final int ic_search = 2130837553;
		public static final int ic_search_bg = 2130837554;
		public static final int ic_search_edit_bg = 2130837555;
		public static final int ic_search_line = 2130837556;
		public static final int ic_signature = 2130837557;
		public static final int ic_starter = 2130837558;
		public static final int ic_terminalset = 2130837559;
		public static final int ic_title_back_n = 2130837560;
		public static final int ic_title_back_p = 2130837561;
		public static final int ic_title_bg = 2130837562;
		public static final int ic_yinlian = 2130837563;
		public static final int ic_zhanggui = 2130837564;
		public static final int img_tittle = 2130837565;
		public static final int line_repeat = 2130837566;
		public static final int linebg = 2130837567;
		public static final int loadglod = 2130837568;
		public static final int loadglod_land = 2130837569;
		public static final int loadingt = 2130837570;
		public static final int loadlogo = 2130837571;
		public static final int orange_btn = 2130837572;
		public static final int order_head = 2130837573;
		public static final int pay_ok_img = 2130837574;
		public static final int progress_zfb_paying = 2130837575;
		public static final int public_edit_bg_no_stroke = 2130837576;
		public static final int qr_code_bg = 2130837577;
		public static final int scan_line = 2130837578;
		public static final int shadow = 2130837579;
		public static final int shouyin = 2130837580;
		public static final int shuaka = 2130837581;
		public static final int title_back = 2130837582;
		public static final int weixin = 2130837583;
		public static final int white_bg = 2130837584;
		public static final int wx_bg = 2130837585;
		public static final int xline = 2130837586;
		public static final int ycg_gb = 2130837587;
		public static final int zfb_code_bg = 2130837588;
		public static final int zfb_code_top = 2130837589;
		/**
		 * Ends the run at 2130837590, which is 86 above a1q and so the 87th entry.
		 */
		public static final int zfb_search = 2130837590;
	}

	/**
	 * The 121 view identifiers span 2131099648 to 2131099768 with no gaps and no repeats. They are
	 * declared alphabetically, so value order differs from source order: decode, decode_failed and
	 * decode_succeeded hold the three lowest values and menu_settings the highest. Several names
	 * here also exist in other groups with different values, such as back, img_tittle,
	 * menu_settings and test, so the group prefix decides which int is read.
	 */
	public static final class Id {
		public static final int aliPayLayout = 2131099717;
		public static final int amount_title = 2131099748;
		public static final int back = 2131099663;
		public static final int bt_agree = 2131099682;
		public static final int bt_send = 2131099752;
		public static final int btn_back = 2131099701;
		public static final int btn_backout = 2131099699;
		public static final int btn_balancequery = 2131099700;
		public static final int btn_checkout = 2131099709;
		public static final int btn_close = 2131099755;
		public static final int btn_connect = 2131099678;
		public static final int btn_fetcher = 2131099703;
		public static final int btn_message = 2131099753;
		public static final int btn_pay = 2131099726;
		public static final int btn_posprint = 2131099727;
		public static final int btn_reprint = 2131099754;
		public static final int btn_search = 2131099675;
		public static final int btn_upload = 2131099740;
		public static final int cancel_button = 2131099690;
		public static final int capture_container = 2131099658;
		public static final int capture_crop_view = 2131099660;
		public static final int capture_line = 2131099661;
		public static final int capture_mask_bottom = 2131099665;
		public static final int capture_mask_left = 2131099667;
		public static final int capture_mask_right = 2131099668;
		public static final int capture_mask_top = 2131099659;
		public static final int capture_preview = 2131099657;
		public static final int capture_prompt = 2131099666;
		public static final int capture_scan_line = 2131099664;
		public static final int capture_top = 2131099662;
		public static final int cb_choice = 2131099758;
		public static final int code_time = 2131099673;
		public static final int decode = 2131099648;
		public static final int decode_failed = 2131099649;
		public static final int decode_succeeded = 2131099650;
		public static final int ed_phone = 2131099751;
		public static final int et_search = 2131099702;
		public static final int fl_content = 2131099656;
		public static final int fl_print1 = 2131099733;
		public static final int fl_print2 = 2131099735;
		public static final int fl_printfooter = 2131099737;
		public static final int fm_head = 2131099655;
		public static final int img_tittle = 2131099710;
		public static final int iv_line = 2131099688;
		public static final int iv_qc = 2131099757;
		public static final int iv_setting_pos = 2131099711;
		public static final int iv_sign = 2131099739;
		public static final int iv_wx_code = 2131099674;
		public static final int layout = 2131099729;
		public static final int layout1 = 2131099730;
		public static final int layout_message = 2131099750;
		public static final int ll_ecard_pay = 2131099705;
		public static final int ll_head = 2131099670;
		public static final int ll_line1 = 2131099732;
		public static final int ll_line2 = 2131099734;
		public static final int ll_line3 = 2131099736;
		public static final int ll_outOrderNo = 2131099743;
		public static final int ll_qgd = 2131099756;
		public static final int lvDevices = 2131099741;
		public static final int lv_ecard = 2131099704;
		public static final int menu_settings = 2131099768;
		public static final int menu_upload = 2131099767;
		public static final int pay_content = 2131099765;
		public static final int payb4 = 2131099707;
		public static final int payb5 = 2131099708;
		public static final int paygroup = 2131099712;
		public static final int pb_loading = 2131099766;
		public static final int public_exit_content = 2131099764;
		public static final int quit = 2131099651;
		public static final int radio_alipay = 2131099716;
		public static final int radio_bank = 2131099714;
		public static final int radio_cash = 2131099713;
		public static final int radio_unionpay = 2131099715;
		public static final int radio_wxpay = 2131099721;
		public static final int rb_agree = 2131099681;
		public static final int rb_shouyin = 2131099724;
		public static final int rb_shouyin_zfb = 2131099719;
		public static final int rb_shuaka = 2131099725;
		public static final int rb_shuaka_zfb = 2131099720;
		public static final int restart_preview = 2131099652;
		public static final int result_image = 2131099671;
		public static final int result_text = 2131099672;
		public static final int result_title = 2131099742;
		public static final int return_scan_result = 2131099653;
		public static final int rg_pay = 2131099706;
		public static final int rg_wx = 2131099723;
		public static final int rg_zfb = 2131099718;
		public static final int rl_content = 2131099654;
		public static final int rl_loading = 2131099669;
		public static final int rl_titile = 2131099685;
		public static final int signedContent = 2131099680;
		public static final int signedTitle = 2131099679;
		public static final int submit_button = 2131099689;
		public static final int tablet_cancel = 2131099694;
		public static final int tablet_clear = 2131099693;
		public static final int tablet_ok = 2131099692;
		public static final int tablet_view = 2131099691;
		public static final int test = 2131099763;
		public static final int textView1 = 2131099683;
		public static final int textView2 = 2131099684;
		public static final int text_amount = 2131099749;
		public static final int text_name = 2131099747;
		public static final int text_order = 2131099745;
		public static final int text_outOrderNo = 2131099744;
		public static final int text_time = 2131099746;
		public static final int tv_amount = 2131099695;
		public static final int tv_content = 2131099687;
		public static final int tv_ecardno = 2131099759;
		public static final int tv_matches = 2131099677;
		public static final int tv_memberName = 2131099760;
		public static final int tv_merch_name = 2131099761;
		public static final int tv_merchname = 2131099696;
		public static final int tv_name = 2131099676;
		public static final int tv_orderNo = 2131099697;
		public static final int tv_orderTime = 2131099698;
		public static final int tv_posprint = 2131099728;
		public static final int tv_signature = 2131099738;
		public static final int tv_status = 2131099762;
		public static final int tv_title = 2131099686;
		public static final int tv_title_sale = 2131099731;
		public static final int wxPayLayout = 2131099722;
	}

	/**
	 * A single constant, 2131427328, which is the whole of this group's run.
	 */
	public static final class Fragment2 {
		public static final int fragment_orderinfo_payway = 2131427328;
	}

	/**
	 * The 34 layout identifiers are declared in value order, from 2130903040 for activity_api
	 * through 2130903073 for zfb_pay_dialog, each one above the last. activity_main here
	 * (2130903043) and Screen.activity_main (2131492864) are different values despite the shared
	 * name.
	 */
	public static final class Layout {
		public static final int activity_api = 2130903040;
		public static final int activity_capture = 2130903041;
		public static final int activity_capture2 = 2130903042;
		public static final int activity_main = 2130903043;
		public static final int activity_result = 2130903044;
		public static final int activity_splash = 2130903045;
		public static final int activity_wx_code = 2130903046;
		public static final int activity_zfb_code = 2130903047;
		public static final int adapter_devices = 2130903048;
		public static final int devices = 2130903049;
		public static final int dialog_agreement = 2130903050;
		public static final int dialog_agreement_wx = 2130903051;
		public static final int dialog_display = 2130903052;
		public static final int dialog_paint = 2130903053;
		public static final int fragment_backout = 2130903054;
		public static final int fragment_balancequery = 2130903055;
		public static final int fragment_ecarddetail = 2130903056;
		public static final int fragment_head = 2130903057;
		public static final int fragment_orderinformation = 2130903058;
		public static final int fragment_orderinformation_api = 2130903059;
		public static final int fragment_posprint = 2130903060;
		public static final int fragment_sale = 2130903061;
		public static final int fragment_settingpos = 2130903062;
		public static final int fragment_success = 2130903063;
		public static final int items_ecard1 = 2130903064;
		public static final int pay_result = 2130903065;
		public static final int radiobutton = 2130903066;
		public static final int radiobutton_bank = 2130903067;
		public static final int radiobutton_bank_sales = 2130903068;
		public static final int radiobutton_cash = 2130903069;
		public static final int radiobutton_unionpay = 2130903070;
		/**
		 * Layout.test is 2130903071, while Id.test is 2131099763, so the two are not
		 * interchangeable.
		 */
		public static final int test = 2130903071;
		public static final int weixin_pay_dialog = 2130903072;
		public static final int zfb_pay_dialog = 2130903073;
	}

	/**
	 * Two constants, 2131492864 and 2131492865, whose names repeat entries in Layout. The values
	 * differ from Layout's, so choosing between the two groups yields different ints for the same
	 * name.
	 */
	public static final class Screen {
		public static final int activity_main = 2131492864;
		public static final int activity_splash = 2131492865;
	}

	/**
	 * Holds one value, 2131034112, the only member of its group.
	 */
	public static final class Raw {
		public static final int beep = 2131034112;
	}

	/**
	 * The 23 string identifiers fill 2131165184 through 2131165206 without gaps. They are declared
	 * alphabetically, so app_name takes the lowest value and signed_recharge_content the highest.
	 * menu_settings and menu_upload here differ from the same-named view ids in Id; for example
	 * Str.menu_settings is 2131165186 and Id.menu_settings is 2131099768.
	 */
	public static final class Str {
		public static final int app_name = 2131165184;
		public static final int bind = 2131165191;
		public static final int cash_pay = 2131165195;
		public static final int fetcher = 2131165199;
		public static final int hello_world = 2131165185;
		public static final int limit = 2131165196;
		public static final int load_again = 2131165188;
		public static final int menu_settings = 2131165186;
		public static final int menu_share = 2131165194;
		public static final int menu_upload = 2131165193;
		public static final int noPaper = 2131165192;
		public static final int order_empty = 2131165190;
		public static final int prompt = 2131165187;
		public static final int prototl3 = 2131165200;
		public static final int search = 2131165198;
		public static final int serch_phone = 2131165197;
		public static final int signed_recharge_content = 2131165206;
		public static final int signed_recharge_title = 2131165205;
		public static final int signed_weixin_content = 2131165202;
		public static final int signed_weixin_title = 2131165201;
		public static final int signed_zfb_content = 2131165204;
		public static final int signed_zfb_title = 2131165203;
		public static final int try_again = 2131165189;
	}

	/**
	 * The 50 style identifiers cover 2131230720 through 2131230769, each once. AppBaseTheme and
	 * AppTheme hold the two lowest values and ProgressBarStyleLargeBackground the highest, while
	 * the rest follow name order rather than value order. Style.order_head (2131230758) and
	 * Drawable2.order_head (2130837573) share a name but not a value.
	 */
	public static final class Style {
		public static final int AppBaseTheme = 2131230720;
		public static final int AppTheme = 2131230721;
		public static final int EditLogin = 2131230755;
		public static final int ProgressBarStyleLargeBackground = 2131230769;
		public static final int TextHelpTitle = 2131230756;
		public static final int TextHelpcount = 2131230754;
		public static final int Texthistory = 2131230757;
		public static final int Texthistorytrade = 2131230759;
		public static final int Textlist = 2131230753;
		public static final int base_gray = 2131230726;
		public static final int base_gray_bold = 2131230727;
		public static final int base_white = 2131230724;
		public static final int base_white_bold = 2131230725;
		public static final int businessinfo = 2131230762;
		public static final int businessinfo_num = 2131230763;
		public static final int button_back = 2131230723;
		public static final int commodity_search = 2131230738;
		public static final int dialog_display_Theme = 2131230744;
		public static final int dialog_display_title = 2131230748;
		public static final int dialog_sure = 2131230764;
		public static final int edit_hint = 2131230760;
		public static final int foreign_textview_bold = 2131230737;
		public static final int home_foreign_btn = 2131230746;
		public static final int home_text_function_item = 2131230730;
		public static final int items_text_gray = 2131230733;
		public static final int items_text_gray_bold = 2131230734;
		public static final int items_text_orange = 2131230745;
		public static final int items_textview = 2131230735;
		public static final int items_textview_blue = 2131230741;
		public static final int items_textview_bold = 2131230736;
		public static final int login_text = 2131230728;
		public static final int login_text_edit = 2131230729;
		public static final int menu_text = 2131230722;
		public static final int myProgressBarStyleLarge = 2131230768;
		public static final int newsTitle = 2131230743;
		public static final int news_text = 2131230742;
		/**
		 * Differs from Drawable2.order_head, so a caller that drops the group name and picks the
		 * wrong nested class gets an int from another run without any compile error.
		 */
		public static final int order_head = 2131230758;
		public static final int order_search = 2131230732;
		public static final int orderinfo_items_text_gray = 2131230766;
		public static final int orderinfo_items_text_orange = 2131230767;
		public static final int orderinfo_items_textview_bold = 2131230765;
		public static final int subtitle = 2131230751;
		public static final int text_btn = 2131230747;
		public static final int text_btn1 = 2131230752;
		public static final int text_hint = 2131230761;
		public static final int text_report_time = 2131230750;
		public static final int title = 2131230731;
		public static final int title_business = 2131230749;
		public static final int title_text = 2131230740;
		/**
		 * Holds 2131230739, one below title_text, showing again that neighbouring values need not
		 * be neighbouring names in this group.
		 */
		public static final int ueasy_search = 2131230739;
	}
}

/*
 * Turns a pay-way string of codes separated by "|" into UI: it creates radio buttons with left
 * icons, makes predefined radio views in an activity visible, lists display names, or checks for
 * any recognised code. Two code sets are handled: 1, 2, 3, 5 and 6 (plus 100 and 200 when showing
 * views), and a card set of 24, 00 and 21. Each method splits the string the same way and skips
 * codes it does not know; button icons are sized through dpToPx from an integer resource.
 */
package payway;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import cn.com.fentatra.webpaypluginapi.R;

import java.util.ArrayList;
import java.util.List;

public class PayWayHelper {
    public final static String wechatName = "微信";
    public final static String alipayName = "支付宝";

    /**
     * These labels are mutable statics; changing one alters the text of buttons created
     * afterwards, but not the names from parseWayNames.
     */
    public static String cashLabel = "现金";
    public static String bankCardLabel = "银行卡";
    public static String unionPayLabel = "银联在线";
    public static String bianlidoLabel = "便利多";
    public static String ecardLabel = "企业E卡";

    /**
     * 根据payWay选择,创建对应的支付按钮
     */
    public static List<RadioButton> createPayWayButtons(Context context, String payWay) {
        // Buttons follow the order of the codes, and a repeated code yields a repeated button.
        List<RadioButton> radioButtons = new ArrayList<RadioButton>();
        RadioButton radioButton = null;
        Drawable drawable;
        // The pipe is escaped because split takes a regex; "1|3" gives ["1", "3"]. An empty string
        // gives [""], which matches nothing, so the list is empty; payWay must be non-null.
        String[] allPayWay = payWay.split("\\|");
        for (int i = 0; i < allPayWay.length; i++) {
            if ("1".equals(allPayWay[i])) {// 支付方式如果包含现金,则创建现金按钮

                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_cash, null);
                radioButton.setText(PayWayHelper.cashLabel);
                drawable = context.getResources().getDrawable(R.drawable.ic_radio_cash);
            } else if ("2".equals(allPayWay[i])) {// 支付方式如果包含银行卡,则创建银行卡按钮

                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_bank, null);

                radioButton.setText(PayWayHelper.bankCardLabel);
                drawable = context.getResources().getDrawable(R.drawable.ic_radio_bank);
            } else if ("3".equals(allPayWay[i])) {// 支付方式如果包含银联在线,则创建银联在线按钮

                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_unionpay, null);
                radioButton.setText(PayWayHelper.unionPayLabel);

                drawable = context.getResources().getDrawable(R.drawable.ic_radio_unionpay);
            } else if ("5".equals(allPayWay[i])) {
                // Codes 5 and 6 reuse the union-pay layout and differ only in text and icon.
                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_unionpay, null);
                radioButton.setText(PayWayHelper.bianlidoLabel);

                drawable = context.getResources().getDrawable(R.drawable.ic_radio_bianliduo);
            } else if ("6".equals(allPayWay[i])) {
                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_unionpay, null);
                radioButton.setText(PayWayHelper.ecardLabel);

                drawable = context.getResources().getDrawable(R.drawable.ic_radio_ecard);
            } else
                continue;
            // The icon is a square whose side is the resource value in dp converted to pixels; if
            // the resource held 24, density 1.5 would give 36 px.
            int imageWidth = PayWayHelper.dpToPx(context, context.getResources().getInteger(R.integer.fragment_orderinfo_payway));
            drawable.setBounds(0, 0, imageWidth, imageWidth);
            // setCompoundDrawables draws using the bounds set just above; without them the icon
            // would have no size.
            radioButton.setCompoundDrawables(drawable, null, null, null);

            radioButtons.add(radioButton);
        }
        return radioButtons;

    }

    /**
     * Recognises only codes 1, 2 and 3; other codes add nothing. The names are literals, not the
     * static labels.
     */
    public static List<String> parseWayNames(String payWay) {
        List<String> wayNames = new ArrayList<String>();
        String[] allPayWay = payWay.split("\\|");
        for (int i = 0; i < allPayWay.length; i++) {
            if ("1".equals(allPayWay[i])) {// 支付方式如果包含现金

                wayNames.add("现金");

            } else if ("2".equals(allPayWay[i])) {// 支付方式如果包含银行卡

                wayNames.add("银行卡");

            } else if ("3".equals(allPayWay[i])) {// 支付方式如果包含银联在线

                wayNames.add("银联在线");
            }
        }
        return wayNames;

    }

    /**
     * 根据payWay选择,显示对应的支付按钮
     */

    public static void showPayWayButtons(Context context, String payWay) {
        // The context must be an Activity whose layout holds these ids. Views are only ever made
        // visible, never hidden, so views for absent codes keep their prior visibility.
        String[] allPayWay = payWay.split("\\|");
        for (int i = 0; i < allPayWay.length; i++) {
            if ("1".equals(allPayWay[i])) {// 支付方式如果包含现金,则radio_cash才会显示

                ((Activity) context).findViewById(R.id.radio_cash).setVisibility(View.VISIBLE);
            } else if ("2".equals(allPayWay[i])) {// 支付方式如果包含银行卡,则radio_bank才会显示

                ((Activity) context).findViewById(R.id.radio_bank).setVisibility(View.VISIBLE);

            } else if ("3".equals(allPayWay[i])) {// 支付方式如果包含银联在线,则radio_unionpay才会显示

                ((Activity) context).findViewById(R.id.radio_unionpay).setVisibility(View.VISIBLE);

            } else if ("5".equals(allPayWay[i]) || "6".equals(allPayWay[i])) {
                // 便利多和企业E卡在此不显示任何按钮

            } else if ("100".equals(allPayWay[i])) {// 支付方式如果包含支付宝,则radio_alipay才会显示

                ((Activity) context).findViewById(R.id.radio_alipay).setVisibility(View.VISIBLE);

            } else if ("200".equals(allPayWay[i])) {// 支付方式如果包含微信,则radio_wxpay才会显示

                ((Activity) context).findViewById(R.id.radio_wxpay).setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * 根据payWay选择,创建对应的支付按钮
     */

    public static List<RadioButton> createCardPayButtons(Context context, String payWay) {
        // Same building steps as createPayWayButtons, but the card codes 24, 00 and 21 map to the
        // cash, bank and union-pay layouts, labels and icons.
        List<RadioButton> radioButtons = new ArrayList<RadioButton>();
        RadioButton radioButton = null;
        Drawable drawable;

        String[] allPayWay = payWay.split("\\|");
        for (int i = 0; i < allPayWay.length; i++) {
            if ("24".equals(allPayWay[i])) {// 支付方式如果包含现金,则创建现金按钮

                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_cash, null);
                radioButton.setText(PayWayHelper.cashLabel);
                drawable = context.getResources().getDrawable(R.drawable.ic_radio_cash);
            } else if ("00".equals(allPayWay[i])) {// 支付方式如果包含银行卡,则创建银行卡按钮

                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_bank, null);

                radioButton.setText(PayWayHelper.bankCardLabel);
                drawable = context.getResources().getDrawable(R.drawable.ic_radio_bank);
            } else if ("21".equals(allPayWay[i])) {// 支付方式如果包含银联在线,则创建银联在线按钮

                radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radiobutton_unionpay, null);
                radioButton.setText(PayWayHelper.unionPayLabel);

                drawable = context.getResources().getDrawable(R.drawable.ic_radio_unionpay);
            } else
                continue;
            // Icon sizing matches createPayWayButtons so both button sets look alike.
            int imageWidth = PayWayHelper.dpToPx(context, context.getResources().getInteger(R.integer.fragment_orderinfo_payway));
            drawable.setBounds(0, 0, imageWidth, imageWidth);
            radioButton.setCompoundDrawables(drawable, null, null, null);

            radioButtons.add(radioButton);
        }
        return radioButtons;

    }

    /**
     * 根据payWay选择,显示对应的支付按钮
     */

    public static void showCardPayButtons(Context context, String payWay) {
        // Same visibility rule as showPayWayButtons, using the card codes 24, 00 and 21.
        String[] allPayWay = payWay.split("\\|");
        for (int i = 0; i < allPayWay.length; i++) {
            if ("24".equals(allPayWay[i])) {// 支付方式如果包含现金,则radio_cash才会显示

                ((Activity) context).findViewById(R.id.radio_cash).setVisibility(View.VISIBLE);
            } else if ("00".equals(allPayWay[i])) {// 支付方式如果包含银行卡,则radio_bank才会显示

                ((Activity) context).findViewById(R.id.radio_bank).setVisibility(View.VISIBLE);

            } else if ("21".equals(allPayWay[i])) {// 支付方式如果包含银联在线,则radio_unionpay才会显示

                ((Activity) context).findViewById(R.id.radio_unionpay).setVisibility(View.VISIBLE);

            }
        }

    }
    
    /**
     * Returns true at the first recognised code; "backout" matches in any case. Code 6 and the
     * card codes do not count, so "6|24" gives false. payWays must be non-null.
     */
    public static boolean hasKnownPayWay(String payWays) {
        String[] wayCodes = payWays.split("\\|");
        boolean hasWays = false;
        for (String wayCode: wayCodes) {
            if ("1".equals(wayCode) ||
                "2".equals(wayCode) ||
                "3".equals(wayCode) ||
                "5".equals(wayCode) ||
                "100".equals(wayCode) ||
                "200".equals(wayCode) ||
                "backout".equalsIgnoreCase(wayCode)) {
                hasWays = true;
                break;
            }
        }
        return hasWays;
    }

    public  static int dpToPx(Context context,int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds half away from zero before the truncating cast, so the result is rounded: dp 3 at
        // density 1.5 gives 4.5+0.5 = 5, and dp -3 gives -4.5-0.5 = -5.
        return (int) (dp * density + 0.5f*(dp >= 0 ? 1 : -1));
    }


}

/*
 * Shorthand for creating and at once showing an Android Toast, short or long, from either a text
 * string or a string resource id.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import android.content.Context;
import android.widget.Toast;

public class T {
	
	public static void shortShow(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void shortShow(Context context, int resId){
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	public static void longShow(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void longShow(Context context, int resId){
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}
	
}

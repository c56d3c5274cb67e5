/*
 * Keeps merchant, login, device and order settings in the app's SharedPreferences file named by
 * prefsName. Setters only store a value in a field and return this, so calls can be chained, and
 * nothing is written until save() commits all non-null fields in one edit. Getters ignore those
 * fields and read straight from SharedPreferences, so a value that was set but not yet saved is
 * invisible to its getter. clear() and clearOrdernoFail() write at once, without going through
 * save().
 */
package app.btsettings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import app.ui.AppInfo;

public class UserPrefs 
{
	private final String  prefsName   = "user_info";
	private final String hardVerKey = "HardVer";
	private final String softVerKey = "SoftVer";
	private final String clientIdKey = "ClientID";
	private final String hkMerchNoKey = "HKMerchNo";
	private final String merchNameKey = "MerchName";
	private final String userNameKey = "UserName";
	private final String passwordKey = "Password";
	private final String urlKey = "url";
	private final String deviceAddressKey = "DeviceAddress";
	private final String deviceNameKey = "DeviceName";
	private final String ordernoFailKey = "orderno_fail";
	private final String reckMerchKey = "ReckMerch";
	private final String payNoticeUrlKey = "PayNoticeUrl";
	private final String outOrderKey = "outorder";
	private final String wxTimeKey = "wxTime";
	private String hardVer;
	private String softVer;
	private String clientId;
	private String hkMerchNo;
	private String merchName;
	private String userName;
	private String password;
	private String url;
	private String deviceAddress;
	private String deviceName;
	private String ordernoFail;
	private String reckMerch;
	private String payNoticeUrl;
	private String outOrder;
	/**
	 * -1 means unset. save() writes wxTime only when it is above zero, so setWxTime(0) or a
	 * negative value keeps the stored value, or the default of 20 that getWxTime returns.
	 */
	private int wxTime = -1;
	private SharedPreferences prefs;

	public UserPrefs(Context mContext)
	{
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app alone.
		prefs = mContext.getSharedPreferences(prefsName, 0);
	}
	
	public void clear(){
		// Only storage is wiped; fields set on this object survive, and a later save() writes them
		// back.
		prefs.edit().clear().commit();
	}
	public void save()
	{
		// Null fields are skipped rather than removed, so a save never erases a stored string.
		SharedPreferences.Editor editor = prefs.edit();
		if(hardVer != null){
			editor.putString(hardVerKey,hardVer);
		}
		if(softVer != null){
			editor.putString(softVerKey,softVer);
		}
		if(clientId != null){
			editor.putString(clientIdKey,clientId);
		}
		if(hkMerchNo != null) {
			editor.putString(hkMerchNoKey,hkMerchNo);
		}
		if(merchName != null){
			editor.putString(merchNameKey,merchName);
		}
		if(userName != null){
			editor.putString(userNameKey,userName);
		}
		if(password != null){
			editor.putString(passwordKey,password);
		}
		if(url != null){
			editor.putString(urlKey,url);
		}
		if(deviceAddress != null){
			editor.putString(deviceAddressKey,deviceAddress);
		}
		if(deviceName != null){
			editor.putString(deviceNameKey,deviceName);
		}
		if(ordernoFail != null){
			editor.putString(ordernoFailKey,ordernoFail);
		}
		if(reckMerch != null){
			editor.putString(reckMerchKey,reckMerch);
		}
		if(payNoticeUrl != null){
			editor.putString(payNoticeUrlKey,payNoticeUrl);
		}
		if(outOrder != null){
			editor.putString(outOrderKey,outOrder);
		}
		if(wxTime > 0){
			editor.putInt(wxTimeKey,wxTime);
		}
		// commit() writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}

	public UserPrefs setHardVer(String hardVer) { this.hardVer = hardVer; return this;}
	public String getHardVer() { return prefs.getString(hardVerKey, "PTCDS");}

	public UserPrefs setSoftVer(String softVer) { this.softVer = softVer; return this;}
	/**
	 * With nothing saved, the result is whatever AppInfo.getVersionName gives for the supplied
	 * context.
	 */
	public String getSoftVer(Context context) {return prefs.getString(softVerKey, AppInfo.getVersionName(context));}

	public UserPrefs setClientId(String clientId) { this.clientId = clientId; return this;}
	/**
	 * Creates the id lazily. An empty stored value triggers generateClientId(), and the result is
	 * committed at once, so later reads return the same id until clear() runs. A value from
	 * setClientId only takes effect if save() stores it before this first read.
	 */
	public String getClientId(){
		String result = prefs.getString(clientIdKey,"");
		if(result.equals("")){
			result = generateClientId();
			prefs.edit().putString(clientIdKey,result).commit();
		}
		return result;
	}
	/**
	 * Produces 12 bytes as 24 uppercase hex digits. nextInt(255) gives 0..254, and the byte cast
	 * makes values above 127 negative, which %02X still prints as two digits. For example, 200
	 * becomes (byte)-56 and prints as C8.
	 */
	private String generateClientId() {
		Random random = new Random();
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			result.append(String.format("%02X", (byte)random.nextInt(255)));
		}
		return result.toString();
	}

	public UserPrefs setHkMerchNo(String hkMerchNo) { this.hkMerchNo = hkMerchNo; return this;}
	public String getHkMerchNo() { return prefs.getString(hkMerchNoKey, "");}

	public UserPrefs setMerchName(String merchName) { this.merchName = merchName; return this;}
	public String getMerchName() { return prefs.getString(merchNameKey, "");}

	public String getUserName() { return prefs.getString(userNameKey, ""); }
	public UserPrefs setUserName(String userName) { this.userName = userName; return this;}

	public String getPassword() { return prefs.getString(passwordKey, ""); }
	public UserPrefs setPassword(String password) { this.password = password; return this;}

	public String getUrl() { return prefs.getString(urlKey, ""); }
	public UserPrefs setUrl(String url) { this.url = url; return this;}

	public String getDeviceAddress() { return prefs.getString(deviceAddressKey, ""); }
	public UserPrefs setDeviceAddress(String deviceAddress) { this.deviceAddress = deviceAddress; return this;}

	public String getDeviceName() { return prefs.getString(deviceNameKey, ""); }
	public UserPrefs setDeviceName(String deviceName) { this.deviceName = deviceName; return this;}

	public String getOrdernoFail() { return prefs.getString(ordernoFailKey, ""); }
	public UserPrefs setOrdernoFail(String ordernoFail) { this.ordernoFail = ordernoFail; return this;}
	/**
	 * The ordernoFail field is not reset here, so a later save() writes it back if it was set.
	 */
	public void clearOrdernoFail() { prefs.edit().remove(ordernoFailKey).commit(); }

	public String getReckMerch() { return prefs.getString(reckMerchKey, ""); }
	public UserPrefs setReckMerch(String reckMerch) { this.reckMerch = reckMerch; return this;}

	public String getPayNoticeUrl() { return prefs.getString(payNoticeUrlKey, ""); }
	public UserPrefs setPayNoticeUrl(String payNoticeUrl) { this.payNoticeUrl = payNoticeUrl; return this;}

	public String getOutOrder() { return prefs.getString(outOrderKey, ""); }
	public UserPrefs setOutOrder(String outOrder) { this.outOrder = outOrder; return this;}

	public int getWxTime(){ return prefs.getInt(wxTimeKey, 20);}
	public UserPrefs setWxTime(int wxTime) { this.wxTime = wxTime; return this;}
}

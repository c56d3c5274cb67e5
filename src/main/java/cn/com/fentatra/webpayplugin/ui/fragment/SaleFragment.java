/*
 * Shows a sale receipt built from the order passed in through the fragment arguments, and lets the
 * user sign it, save a capture of the signed layout as a JPEG and upload it. In onActivityCreated
 * the order's print template has its %...% placeholders filled from its CUPData, is parsed by
 * TradeData, and is split on dashed separator lines into TextViews for two body sections and a
 * footer. The upload menu item needs signatureBitmap to be non-null; it then calls uploadImage,
 * which saves the signature layout through getSaveDirectory and saveImageToGallery before starting
 * UploadTask. A successful save records savedPath, which getPageCount later reads.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.FragmentUtils;
import app.ui.LogUtils;
import app.ui.ScreenshotUtils;
import app.ui.ToastUtil;
import cn.com.fentatra.webpayplugin.bean.SuccessBean;
import cn.com.fentatra.webpaypluginapi.R;

import com.elralix.webpay.bluetooth.datalink.remote.bean.CUPData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import signature.SignatureDialog;

/**
 * 交易后打印签名界面
 */
public class SaleFragment extends Fragment {
	
	/**
	 * Read from the arguments in onActivityCreated; its order number also names the saved image
	 * file, "<order>.jpg".
	 */
	OrderDataSupport orderData;
	DecimalFormat amountFormat = new DecimalFormat("###0.00");
	private View rootLayout;
	private LinearLayout signatureLayout;
	private LinearLayout printLayout1;
	private LinearLayout printLayout2;
	private LinearLayout footerLayout;
	ImageView signImage;
	private Button uploadButton;
	/**
	 * Bundle key shared by newInstance and onActivityCreated.
	 */
	private static final String KEY_ORDERDATASUPPORT="KEY_ORDERDATASUPPORT";
	
	/**
	 * 创建实例，接收打印数据
	 * @param orderDataSupport
	 * @return
	 */
	public static Fragment newInstance(OrderDataSupport orderDataSupport){
		// The order goes into the arguments rather than a field so it survives the fragment being
		// recreated; putSerializable requires the order object to be Serializable.
		Fragment fragment=new SaleFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable(KEY_ORDERDATASUPPORT, orderDataSupport);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without setHasOptionsMenu the upload menu would never be created. setupDialog calls
		// getActivity(), so it only works once the fragment is attached, which holds in onCreate.
		setHasOptionsMenu(true);
		setupDialog();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogUtils.logDebug(SaleFragment.class,"onConfigurationChanged");
		System.out.println(signDialog.isShowing());
		// Remembers whether the dialog was open so that, after it is rebuilt with the new
		// orientation's size, only a dialog that was showing is shown again.
		boolean tag=signDialog.isShowing();
		if(signDialog.isShowing()){
			signDialog.dismiss();
		}
		//重新根据屏幕方向创建对话框
		setupDialog();
		if(tag){
			signDialog.show();
		}else{
			signDialog.dismiss();
		}
	}

	/**
	 * 根据屏幕方向确定对话框宽高
	 */
	private void setupDialog() {
		// The two branches give the same result: width is the display's short side and height its
		// long side. For example, a 1280x720 display in landscape gives height 1280 and width 720;
		// in portrait it reports 720x1280 and again gives width 720 and height 1280. Any other
		// orientation value keeps the previous width and height, which are 0 the first time.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			//横屏
			height = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			width=getActivity().getWindowManager().getDefaultDisplay().getHeight();
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			//竖屏
			width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			height=getActivity().getWindowManager().getDefaultDisplay().getHeight();
		}
		// A new dialog is built on every call, and its callback keeps a reference to this
		// fragment.
		signDialog = new SignatureDialog(getActivity(), width, height,new SignatureLoadCallback(this));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		// The parent is passed as null, so the root's layout parameters from XML are not applied;
		// the FragmentManager attaches the returned view itself.
		View view=inflater.inflate(R.layout.fragment_sale, null);
		rootLayout=view.findViewById(R.id.layout);
		signatureLayout=(LinearLayout) view.findViewById(R.id.layout1);
		signImage=(ImageView) view.findViewById(R.id.iv_sign);
		uploadButton=(Button) view.findViewById(R.id.btn_upload);
		signatureText=(TextView) view.findViewById(R.id.tv_signature);
		printLayout1=(LinearLayout) view.findViewById(R.id.fl_print1);
		printLayout2=(LinearLayout) view.findViewById(R.id.fl_print2);
		footerLayout=(LinearLayout) view.findViewById(R.id.fl_printfooter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		orderData=(OrderDataSupport) getArguments().getSerializable(KEY_ORDERDATASUPPORT);
		signImage.setOnClickListener(new ToggleSignViewListener(this));
		uploadButton.setOnClickListener(new SignUploadClickListener(this));
		// The placeholders must be filled before parsing, because TradeData only sees the final
		// text.
		String data=buildPrintData(orderData);
		
		TradeData tradeData=TradeData.parse(data);
		// The void flag comes from the filled text containing the void-sale label. It is later
		// passed on to SuccessFragment.
		isVoided=(data.contains("消费撤销" ));
		// Splitting on the separator line gives the print model's sections. showPrintLines reads
		// indexes 1 and 2, so the model must have at least three sections or this throws
		// ArrayIndexOutOfBoundsException.
		showPrintLines(tradeData.GetNewPrintModel().split("\n--------------------------------\n"),tradeData.GetNewPrintFooter());
	}
	
	/**
	 * 生成打印行
	 * @param printParts
	 * @param footer
	 */
	private void showPrintLines(String[] printParts,String footer) {
		// Section 0, the text before the first separator, is never displayed. Each non-empty line
		// of section 1 becomes its own 15sp row.
		if(printParts[1]!=null&&!"".equals(printParts[1])){
			String[] printLines=printParts[1].split("\n");
			for (int i = 0; i < printLines.length; i++) {
				if(printLines[i]!=null&&!"".equals(printLines[i]))
					printLayout1.addView(createLine(printLines[i],15));
			}
		}
		// Drops the trailing separator from section 2 so it is not shown as a row. Any sections
		// after index 2 are ignored.
		printParts[2]=printParts[2].replace("\n--------------------------------", "");
		if(printParts[2]!=null&&!"".equals(printParts[2])){
			String[] printLines=printParts[2].split("\n");
			for (int i = 0; i < printLines.length; i++) {
				if(printLines[i]!=null&&!"".equals(printLines[i]))
					printLayout2.addView(createLine(printLines[i],15));
			}
		}
		// Footer lines get smaller 12sp text and go to their own layout.
		String[] footerLines=footer.split("\n");
		for (int i = 0; i < footerLines.length; i++) {
			if(footerLines[i]!=null&&!"".equals(footerLines[i])){
				TextView footerText=new TextView(getActivity());
				footerText.setText(footerLines[i]);
				footerLayout.addView(createLine(footerLines[i],12));
			}
		}
	}

	/**
	 * Each row fills the parent's width, wraps its height and is drawn in black.
	 * setTextSize(float) treats the value as sp.
	 */
	private TextView createLine(String content,float textSize) {
		TextView line=new TextView(getActivity());
		line.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		line.setText(content);
		line.setTextSize(textSize);
        line.setTextColor(Color.BLACK);
		return line;
	}

	/**
	 * Each placeholder is replaced literally. String.replace throws NullPointerException on a null
	 * replacement, so every CUPData getter used here must return non-null. The amount is in cents:
	 * "12345" becomes 123.45 and "5" becomes 0.05, and a non-numeric value throws
	 * NumberFormatException. A fixed trailer line and the reprint marker are also removed.
	 */
	private String buildPrintData(OrderDataSupport support) {
		String d=support.getPrintData();
		CUPData cupData=support.getCUPData();
		DecimalFormat df=new DecimalFormat("###0.00");
		d=d.replace("%issuer%", cupData.GetCUPIssueInst())
				.replace("%acquirer%", cupData.GetCUPRecvInst())
				.replace("%cardno%", cupData.GetUPCardNo())
				.replace("%expired%",cupData.GetCUPCardExpDate() )
				.replace("%referno%", cupData.GetCUPRefNo())
				.replace("%batch%", cupData.GetCUPBatchNo())
				.replace("%authno%", cupData.GetCUPTermSerial())
				.replace("%amount%",df.format((Double.valueOf(cupData.GetCUPAmount())/100.00)))
				.replace(" \n \n  金掌柜—全能电子交易管家", "").replace("重打印","")
				.replace("%voidauthno%", cupData.GetUPVoidTermSerial())
				.replace("%hkMerchantNo%", cupData.getCUPTransMid())
				.replace("%terminalid%", cupData.getCUPTransTid());
		return d;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu comes from the Bluetooth library's resources, but the selected item is matched
		// against this module's R.id.menu_upload.
		getActivity().getMenuInflater().inflate(com.elralix.webpay.bluetooth.R.menu.activity_main, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Without a signature the user gets a warning and the event is consumed. After a started
		// upload the call still falls through to super.
		if(item.getItemId()==R.id.menu_upload){
			if(signatureBitmap!=null){
				uploadImage();
			}else{
				ToastUtil.showWarning(getActivity(), "请先签名再上传");
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saving comes first, and the upload starts only if the save succeeded. It receives the same
	 * directory and "<order>.jpg" name that getSaveDirectory wrote.
	 */
	final void uploadImage() {
		File saveDirectory=getSaveDirectory();
		if(saveDirectory==null){//图片保存失败，不上传
			return;
		}
		new UploadTask(this, this,saveDirectory.getAbsolutePath(),orderData.getHKOrderNo()+".jpg")
		.execute(new String[]{null});
	}

	/**
	 * Returns the camera folder on external storage when that storage is mounted, and null
	 * otherwise.
	 */
	private File getPhotoDirectory(){
		File directory;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			directory = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/DCIM/Camera/");
		}else{
			directory=null;
		}
		return directory;
	}
	
	private File getSaveDirectory() {
		File saveDirectory;
		// Falls back to the app's cache directory. Because the file is named by the order number,
		// saving the same order again targets the same path.
		if((saveDirectory=getPhotoDirectory())==null){
			saveDirectory=getActivity().getCacheDir();
		}
		boolean succeed=saveImageToGallery(saveDirectory.getAbsolutePath()+File.separator+orderData.getHKOrderNo()+".jpg");
		return succeed?saveDirectory:null;
	}
	
	/**
	 * 把图片插入到图库中
	 * @param path
	 * @return
	 */
	private boolean saveImageToGallery(String path) {
		// Captures signatureLayout as a bitmap and writes it to path. Before writing, it updates
		// the media-store record for that path or inserts a new one. It returns false only when
		// saveBitmapScaled throws in one of the two insert branches.
		LogUtils.logDebug(SaleFragment.class, "路径："+path);
		Bitmap bitmap=ScreenshotUtils.captureLayout(signatureLayout);
		// The directory part of the path is stored as the media record's TITLE.
		String temp = path.substring(0, path.lastIndexOf("/"));
		ContentValues values = new ContentValues(4);
		values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(Images.ImageColumns.DATA, path);
		values.put(Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		values.put(Images.Media.TITLE, temp);
		String where = "_data like ?";
		// Looks up existing media records whose DATA matches this path, newest id first.
		Cursor cursor = getActivity().getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{Images.Media._ID, Images.Media.DATA}, where, new String[]{path}, "_id desc ");
		boolean result;
		// When the query returns no cursor, the file is written without any media-store record.
		if (cursor==null) {//媒体库查询失败，直接写入图片文件
			ScreenshotUtils.saveBitmapScaled(path,bitmap);
			savedPath=path;
			ToastUtil.showToast(getActivity(), "图片保存路径：\n"+path);
			result=true;
		} else {
			cursor.moveToFirst();
			// If a record exists, it is updated by its stored DATA value. A row count above 0
			// means the update took effect.
			if (cursor != null && cursor.getCount() != 0) {
				String strUri = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
				int row = getActivity().getContentResolver().update(Images.Media.EXTERNAL_CONTENT_URI,
						values, Images.Media.DATA+"= ?", new String[]{strUri});
				System.out.println("row--->"+row);
				if (row>0) {//媒体库记录更新成功，写入图片文件
					ScreenshotUtils.saveBitmapScaled(path,bitmap);
					savedPath=path;
					ToastUtil.showToast(getActivity(), "图片保存路径：\n"+path);
					result=true;
				}else{//更新失败，重新添加数据到媒体库，再写入图片文件
					// When the update touches no rows, a new record is inserted before the file is
					// written. Exceptions from the write are caught and reported as a failed save.
					getActivity().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);  
					try {
						ScreenshotUtils.saveBitmapScaled(path,bitmap);
						savedPath=path;
						ToastUtil.showToast(getActivity(), "图片保存路径：\n"+path);
						result=true;
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(getActivity(), "图片保存失败");
						result=false;
					} 
				}
			}else{//媒体库中没有该图片记录，重新添加数据，再写入图片文件
				getActivity().getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
				try {
					ScreenshotUtils.saveBitmapScaled(path,bitmap);
					savedPath=path;
					ToastUtil.showToast(getActivity(), "图片保存路径：\n"+path);
					result=true;
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(getActivity(), "图片保存失败");
					result=false;
				}
			}
			// Closed only on the branch where the cursor exists.
			cursor.close();
		}
		return result;
	}
	
	/**
	 * 通过短信发送
	 * @param text
	 * @param ur
	 */
	private void shareBySms(String text,Uri ur) {
		// Targets one fixed messaging activity by component name. If that app is missing,
		// startActivity throws ActivityNotFoundException.
		Intent intent=new Intent(Intent.ACTION_SEND);
		//设置启动目的Activity的包名和类名
		intent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		intent.putExtra("subject", text);
		intent.putExtra("sms_body", "");
		//设置共享图片的Uri
		intent.putExtra(Intent.EXTRA_STREAM, ur);
		intent.setType("image/jpeg");
		startActivity(intent);
	}
	
	/**
	 * 通过蓝牙发送
	 * @param text
	 * @param ur
	 */
	private void shareByBluetooth(String text,Uri ur) {
		Intent intent=new Intent(Intent.ACTION_SEND);
		// Sends the image straight to the system Bluetooth sharing activity, again addressed by
		// explicit component.
		intent.setClassName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, ur);
		startActivity(intent);
	}
	
	TextView signatureText;
	public int width;
	public int height;
	SignatureDialog signDialog;
	Bitmap signatureBitmap;
	/**
	 * 显示交易成功界面
	 */
	void showSuccess(String amount,String orderNo,int responseBarcodePagesCount) {
		// The timestamp is the current local time, formatted as "yyyy-MM-dd HH:mm:ss". This
		// fragment is then replaced by SuccessFragment, which also receives the page count and the
		// void flag.
		SuccessBean successBean=new SuccessBean();
		successBean.setStr_amount(amount);
		successBean.setStr_order(orderNo);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String date=dateFormat.format(new Date());
		String time=timeFormat.format(new Date());
		successBean.setStr_time(date+" "+time);
		Fragment fragment=SuccessFragment.newInstance(successBean,responseBarcodePagesCount,isVoided);
		FragmentUtils.replaceFragment(getFragmentManager(), fragment, true, true);
	}
	
	/**
	 * Set in onActivityCreated from the receipt text.
	 */
	Boolean isVoided=false;//是否为撤销
	/**
	 * Set only by a successful saveImageToGallery; while it is null, getPageCount returns 1.
	 */
	private String savedPath;
	/**
	 * Pages are counted in 32000-byte blocks once the file exceeds 32000 bytes. A 32001-byte file
	 * gives 32001/32000+1 = 2 pages, and a 64000-byte file gives 2+1 = 3.
	 */
	public int getPageCount(){
		int pageCount=1;
		if(savedPath!=null){
			File file=new File(savedPath);
			System.out.println(file.length());
			if(file.length()>32000){//高于32K，则换页打印
				pageCount=(int) ((file.length()/32000)+1);
				System.out.println(pageCount);
			}
		}
		return pageCount;
	}
	
	/**
	 * The options must already hold outWidth and outHeight. The result is the smaller of the two
	 * rounded ratios: a 4000x3000 image (width x height) with a 1000x1000 request gives width
	 * ratio 4 and height ratio 3, so 3. An image within both limits gives 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1; 
		if (height > reqHeight || width > reqWidth) { 
			final int heightRatio = Math.round((float) height/ (float) reqHeight); 
			final int widthRatio = Math.round((float) width / (float) reqWidth); 
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio; 
			} 
			return inSampleSize; 
	}
}

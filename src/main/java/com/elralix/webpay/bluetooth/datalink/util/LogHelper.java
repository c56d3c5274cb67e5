/*
 * Appends timestamped lines to one text file per day in the app's cache directory, and deletes
 * files there that are 30 or more days old. A single instance is created by the first
 * getInstance(Context) call; getInstance() without arguments returns null until then. Nothing is
 * written unless the static LOG_SWITCH, false by default, is true. Each write resolves the
 * directory again through check, which prefers external cache storage when it is mounted and
 * otherwise falls back to internal cache.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogHelper {
	private static LogHelper mLogRecord = null;
	/**
	 * check recomputes this on each use, so it follows the current storage state.
	 */
	private String LOG_SAVE_PATH = "";
	private Context mContext;
	public static boolean LOG_SWITCH=false;
	
	private LogHelper(Context context) {
		mContext = context;
		// Goes through addLog, so this startup entry is written only if LOG_SWITCH was already on.
		addLog(NetworkUtil.getOperatorName(context));
		clearLog();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore it.
	 */
	public static LogHelper getInstance(Context context) {
		if (mLogRecord == null) {
			mLogRecord = new LogHelper(context);
		}
		return mLogRecord;
	}
	
	public static LogHelper getInstance() {
		return mLogRecord;
	}

	@SuppressLint("SimpleDateFormat")
	public void addLog(String log) {
		if(!LOG_SWITCH){return ;}
		File file = checkLogFileIsExist();
		if (file == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Append mode; each entry is timestamp=network type=message plus CRLF, with the
			// message encoded as GBK, and finally closes the stream.
			out = new FileOutputStream(file, true);
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ssSSS").format(new Date()).getBytes());
			out.write("=".getBytes());
			out.write(NetworkUtil.getNetworkType(mContext).getBytes());
			out.write("=".getBytes());
			out.write(log.getBytes("gbk"));
			out.write("\r\n".getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void clearLog() {
		check();
		File[] files = new File(LOG_SAVE_PATH).listFiles();
		for (int i = 0; i < files.length; i++) {
			long time = System.currentTimeMillis();
			// Counts whole days since the last change, cut down by integer division, so a file
			// 29.9 days old counts as 29 and is kept.
			long date = (time - files[i].lastModified()) / (1000 * 60 * 60 * 24);
			if (date >= 30) {
				// 删除缓存文件
				files[i].delete();
			}
		}
	}

	private File checkLogFileIsExist() {
		check();
		// One file per calendar day, named like yyyy-MM-dd.txt.
		String fileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File file = new File(LOG_SAVE_PATH + "/" + fileName + ".txt");
		if (!isLogExist(file)) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	private void check(){
		LOG_SAVE_PATH = getExternalCacheDir(mContext) == null ? null : getExternalCacheDir(mContext).getPath();
		if (LOG_SAVE_PATH == null)
			LOG_SAVE_PATH = mContext.getCacheDir().getPath();
		File file = new File(LOG_SAVE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private boolean isLogExist(File file) {
		File[] files = new File(LOG_SAVE_PATH).listFiles();
		for (int i = 0; i < files.length; i++) {
			// Names are compared trimmed and ignoring case.
			if (files[i].getName().trim().equalsIgnoreCase(file.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the stack trace of the given exception as text, or an empty
	 * string if it is null.
	 * 
	 * @param e
	 * @return the stack trace
	 */
	public static String getExceptionStackTrace(Throwable e) {
		String result = "";
		if (e != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			result = sw.toString();
		}
		return result;
	}
	
	
	@SuppressLint("NewApi")
	public static File getExternalCacheDir(Context context) {
		// Returns null when external storage is not mounted, which makes check use internal cache
		// instead.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}

		if (hasExternalCacheDir()) {
			return context.getExternalCacheDir();
		}

		// Before Froyo we need to construct the external cache dir ourselves
		final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}
	
	public static boolean hasExternalCacheDir() {
		// FROYO is API level 8; below it the external cache path is built by hand.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public String getLOG_SAVE_PATH() {
		return LOG_SAVE_PATH;
	}

	public static void setLOG_SWITCH(boolean lOG_SWITCH) {
		LOG_SWITCH = lOG_SWITCH;
	}
}

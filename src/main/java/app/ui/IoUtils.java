/*
 * Both methods turn bytes into a String with the platform's default charset and print the result
 * to standard output.
 */
package app.ui;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** 主要包含，读取InputStream的数据，或读取assets中的文件 */
public class IoUtils {

	/**
	 * 读取流
	 * 
	 * @return 流中按行拼接的字符串（不含换行符）
	 */
	public static String readStream(InputStream inStream) throws Exception {
		// The stream is read to its end but left open, so closing it stays with the caller.
		InputStreamReader inputReader = new InputStreamReader(inStream);
		BufferedReader bufReader = new BufferedReader(inputReader);
		StringBuffer sb = new StringBuffer("");
		String line = "";

		while ((line = bufReader.readLine()) != null) {
			sb.append(line);
		}
		System.out.println(sb.toString());
		return sb.toString();
	}

	/**
	 * 读取 assets 里面的文件，失败时返回null
	 */
	public static String readAsset(Context context, String fileName) {
		String fileContent = null;
		try (InputStream is = context.getResources().getAssets().open(fileName)) {
			// available() is taken as the asset's whole length, and a single read call fills a
			// buffer of that size.
			int size = is.available();// 取得数据流的总长度
			System.out.println("内容长度" + size);
			byte[] buffer = new byte[size];// 新建byte，长度为数据流长度
			is.read(buffer);// 把数据读取到buffer数组中
			System.out.println(new String(buffer));
			fileContent = new String(buffer);
			return fileContent;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileContent;
	}

}

/*
 * Converts between strings and Base64 through Base64Codec and moves whole byte arrays to and from
 * files. encryptString decodes Base64 text to raw bytes and decryptToString encodes bytes back to
 * Base64 text. The file methods pair these, so encryptToFile writes the decoded bytes and
 * readDecryptedFile reads them back as Base64. Both file methods copy data in 1024-byte chunks.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64 conversion helpers and byte-level file reading and writing.
 */
public class FileCipherUtil  {
	
	/**
	 * Buffer size for streaming
	 */
	private static final int BUFFER_SIZE = 1024;

	public static byte[] encryptString(String input) throws Exception {
		// The input must be Base64 text, and the result is its decoded bytes.
		return Base64Codec.decode(input.getBytes());
	}

	public static String decryptToString(byte[] input) throws Exception {
		return new String(Base64Codec.encode(input));
	}

	public static String readDecryptedFile(String filename) throws Exception {
		return decryptToString(readFileBytes(filename));
	}

	public static void encryptToFile(String filename, String input)
			throws Exception {
		writeBytesToFile(encryptString(input), filename);
	}

	/**
	 * Reads the whole file; returns an empty array when the file does not exist.
	 */
	public static byte[] readFileBytes(String filename) throws Exception {
		byte[] bytes = new byte[0];

		File f = new File(filename);
		// A missing file is not an error; the empty array set above is returned instead.
		if (f.exists()) {
			// 读入文件
			InputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
			// 读入缓存 1KB 1*1024
			byte[] buf = new byte[BUFFER_SIZE];

			// 将文件内容读入缓存
			int len = 0;
			while (true) {
				if (-1 != (len = in.read(buf))) {
					out.write(buf, 0, len);
					out.flush();
				} else
					break;
			}
			// 把从文件流放入字节数组
			out.close();
			bytes = out.toByteArray();
			in.close();
		}
		return bytes;
	}

	public static void writeBytesToFile(byte[] bytes, String filepath)
			throws Exception {
		InputStream in = new ByteArrayInputStream(bytes);
		File f = new File(filepath);
		// 判断目标文件夹是否存在 
		File parent = f.getParentFile();
		// getParentFile is null for a bare file name, so directories are created only when the
		// path names a parent.
		if(parent != null && !parent.exists()){  
			parent.mkdirs();
		}
		f.createNewFile();
		// FileOutputStream truncates an existing file, so earlier content is replaced rather than
		// appended to.
		OutputStream out = new FileOutputStream(f);
		byte[] buf = new byte[BUFFER_SIZE];

		// 将字节内容读入缓存
		int len = 0;
		while (true) {
			if (-1 != (len = in.read(buf))) {
				out.write(buf, 0, len);
				out.flush();
			} else
				break;
		}
		// 关闭流
		out.close();
		in.close();
	}
}

/*
 * Zero-pads a string's default-charset bytes to a whole number of 128-byte blocks, and has a main
 * method that prints the padded result as hex.
 */
package app.crypto;

import com.elralix.webpay.bluetooth.datalink.util.String2Hex;

public class BlockPadder {
	private final static int BLOCK_SIZE = 128;

	public static void main(String[] args) {
		String mString = "";
		System.out.println(String2Hex.Bin2Hex(padToBlock(mString)));
	}

	/**
	 * Zero-pads the string's bytes up to a multiple of the block size.
	 */
	public static byte[] padToBlock(String mString) {
		byte[] sourceBytes = mString.getBytes();
		// The length rounds up to a multiple of 128: 20 bytes give 128, 128 bytes give 128 and 130
		// bytes give 256, with the tail left as zero bytes.
		byte[] paddedBytes = new byte[(sourceBytes.length % BLOCK_SIZE == 0 ? sourceBytes.length / 128
				: sourceBytes.length / 128 + 1) * 128];
		System.arraycopy(mString.getBytes(), 0, paddedBytes, 0, mString.getBytes().length);
		return paddedBytes;
	}
}

/*
 * Hex-string conversion, single DES and two-key triple DES in ECB mode, and two MAC routines built
 * on single DES, all as stateless static helpers. The public getEnc, GetEnc, getDataEnc and
 * GetDataEnc methods pass bytes through the private EDE encryptors and return upper-case hex.
 * getDec and getDes instead take hex, turn it into bytes with strToByte and run the DED decryptor.
 * Each cipher and MAC helper catches any exception, prints it and returns null instead of
 * throwing.
 */
package com.elralix.webpay.bluetooth.datalink.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class GA3DES {
	/**
	 * Reads the string's default-charset bytes two at a time as hex digits, so "0A1F" gives {0x0A,
	 * 0x1F}; an odd length or a non-hex pair makes parsing or indexing throw.
	 */
	public static byte[] strToByte(String tmpStr) {
		byte[] arg = tmpStr.getBytes();

		byte[] rstByte = new byte[arg.length / 2];
		for (int i = 0; i < arg.length; i += 2) {
			String str = new String(arg, i, 2);
			rstByte[i / 2] = (byte) Integer.parseInt(str, 16);
		}

		return rstByte;
	}

	/**
	 * Copies len bytes from from[fromidx..] into to[toidx..]; the key helpers use it to split a
	 * 16-byte key into two 8-byte halves.
	 */
	private static void desMemcpy(byte[] to, byte[] from, int toidx, int fromidx, int len) {
		for (int i = 0; i < len; i++) {
			to[toidx + i] = from[fromidx + i];
		}
	}

	/**
	 * Each nibble is masked after the unsigned shift, so negative bytes still index 0 to 15;
	 * (byte)0xA5 gives "A5".
	 */
	public static String byteHEX(byte ib) {
		char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };
		char[] ob = new char[2];
		ob[0] = Digit[(ib >>> 4) & 0x0f];
		ob[1] = Digit[ib & 0x0f];
		String s = new String(ob);
		return s;
	}

	/**
	 * Appends two upper-case hex digits per byte, so the output is twice as long as the input.
	 */
	public static String byteToStr(byte[] mybytes) {
		String myStr = "";
		for (int i = 0; i < mybytes.length; i++) {
			myStr += byteHEX(mybytes[i]);
		}
		return myStr;
	}

	/**
	 * Single DES in ECB with no padding: data length must be a multiple of 8, otherwise doFinal
	 * throws and null is returned.
	 */
	private static byte[] encryptdes(byte[] deskey, byte[] data) {
		byte[] bret = null;

		try {
			SecretKeySpec deskeyspec = new SecretKeySpec(deskey, "DES");

			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			cipher.init(Cipher.ENCRYPT_MODE, deskeyspec);

			bret = cipher.doFinal(data);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * Two-key triple DES: encrypt with key bytes 0 to 7, decrypt with bytes 8 to 15, then encrypt
	 * with 0 to 7 again. The key needs at least 16 bytes, because the split runs before the try
	 * and would throw. No stage pads, so data must be a multiple of 8 bytes.
	 */
	private static byte[] encrypt3des(byte[] deskey, byte[] data) {
		byte[] bret = null;
		byte[] deskey0 = new byte[8];
		byte[] deskey1 = new byte[8];
		desMemcpy(deskey0, deskey, 0, 0, 8);
		desMemcpy(deskey1, deskey, 0, 8, 8);

		try {
			// 加密
			SecretKeySpec deskeyspec0 = new SecretKeySpec(deskey0, "DES");
			Cipher cipher0 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher0.init(Cipher.ENCRYPT_MODE, deskeyspec0);
			byte[] bret0 = cipher0.doFinal(data);
			// 解密
			SecretKeySpec deskeyspec1 = new SecretKeySpec(deskey1, "DES");
			Cipher cipher1 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher1.init(Cipher.DECRYPT_MODE, deskeyspec1);
			byte[] bret1 = cipher1.doFinal(bret0);
			// 加密
			SecretKeySpec deskeyspec2 = new SecretKeySpec(deskey0, "DES");
			Cipher cipher2 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher2.init(Cipher.ENCRYPT_MODE, deskeyspec2);
			bret = cipher2.doFinal(bret1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * Same EDE sequence, but the first stage pads with PKCS5, which always adds 1 to 8 bytes. Any
	 * data length therefore works, and the later stages receive whole blocks; for example, 8 input
	 * bytes give 16 output bytes.
	 */
	private static byte[] encdata3des(byte[] deskey, byte[] data) {
		byte[] bret = null;
		byte[] deskey0 = new byte[8];
		byte[] deskey1 = new byte[8];

		desMemcpy(deskey0, deskey, 0, 0, 8);
		desMemcpy(deskey1, deskey, 0, 8, 8);

		try {
			// 加密
			SecretKeySpec deskeyspec0 = new SecretKeySpec(deskey0, "DES");
			Cipher cipher0 = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher0.init(Cipher.ENCRYPT_MODE, deskeyspec0);
			byte[] bret0 = cipher0.doFinal(data);
			// 解密
			SecretKeySpec deskeyspec1 = new SecretKeySpec(deskey1, "DES");
			Cipher cipher1 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher1.init(Cipher.DECRYPT_MODE, deskeyspec1);
			byte[] bret1 = cipher1.doFinal(bret0);
			// 加密
			SecretKeySpec deskeyspec2 = new SecretKeySpec(deskey0, "DES");
			Cipher cipher2 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher2.init(Cipher.ENCRYPT_MODE, deskeyspec2);
			bret = cipher2.doFinal(bret1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bret;
	}

	/**
	 * Inverts encrypt3des by running the stages in reverse order: decrypt with the first half,
	 * encrypt with the second, decrypt with the first. It strips no padding, so output of
	 * encdata3des comes back with its PKCS5 bytes still attached.
	 */
	private static byte[] decrypt3des(byte[] deskey, byte[] data) {
		byte[] bret = null;
		byte[] deskey0 = new byte[8];
		byte[] deskey1 = new byte[8];
		desMemcpy(deskey0, deskey, 0, 0, 8);
		desMemcpy(deskey1, deskey, 0, 8, 8);

		try {
			// 解密
			SecretKeySpec deskeyspec0 = new SecretKeySpec(deskey0, "DES");
			Cipher cipher0 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher0.init(Cipher.DECRYPT_MODE, deskeyspec0);
			byte[] bret0 = cipher0.doFinal(data);

			// 加密
			SecretKeySpec deskeyspec1 = new SecretKeySpec(deskey1, "DES");
			Cipher cipher1 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher1.init(Cipher.ENCRYPT_MODE, deskeyspec1);
			byte[] bret1 = cipher1.doFinal(bret0);

			// 解密
			SecretKeySpec deskeyspec2 = new SecretKeySpec(deskey0, "DES");
			Cipher cipher2 = Cipher.getInstance("DES/ECB/NoPadding");
			cipher2.init(Cipher.DECRYPT_MODE, deskeyspec2);
			bret = cipher2.doFinal(bret1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bret;
	}

	static void debug(String s) {
	}

	/**
	 * Builds an 8-byte ASCII hex MAC. The zero-padded blocks are XORed together and the 8-byte
	 * result is written as 16 hex characters. The first 8 characters are DES-encrypted, XORed with
	 * the last 8 and encrypted again, and the first 4 bytes of that are returned as hex. A null or
	 * empty message ends in the catch and yields null.
	 */
	public static byte[] genposmac(byte[] message, byte[] key) 
	{
		byte[] result = null; 
		byte[] messages = message;
		try
		{
			// 报文字节(ASCII码)长度
			int lenMessage = messages.length;
			// 8 字节对齐
			if ( lenMessage % 8 != 0)
			{
				int lenTmp = lenMessage;
				// Rounds up to the next multiple of 8, so 13 becomes 16; the new array starts
				// zeroed, so the extra bytes are zero padding.
				lenMessage = (lenTmp / 8 +1) * 8;			
				byte[] tmpmessages = new byte[lenMessage];
				for(int i=lenTmp;i<lenMessage;i++)
				{
					tmpmessages[i]=0;
				}
				System.arraycopy(messages,0,tmpmessages,0,lenTmp);
				messages = tmpmessages.clone();
				
			}
			
			int lenSec = lenMessage /8;
			// 初始异或值
			byte[] initXOR = new byte[8];			
			// Seeds the running XOR with block 0; the next loop folds in blocks 1 to lenSec-1.
			for (int i = 0; i < 8; i++)
			{
				initXOR[i] = messages[i];
			}
		
			// 1 - N 8字节异或运算
			for (int i = 1; i < lenSec; i++)
			{
				for(int j = 0; j < 8; j++)
				{
					initXOR[j] = (byte) ((messages[i*8 + j] ^ initXOR[j])&0xFF);
				}		
			}
			
			byte[] outputTemp1 = new byte[8];
			byte[] outputTemp2 = new byte[8];
			for(int i = 0; i < 4; i++)
			{
				outputTemp1[i*2 + 0] = (byte) ((initXOR[i] & 0xf0) >> 4);
				// Turns a nibble into its ASCII hex digit: 0 to 9 add 48 ('0'), 10 to 15 add 55
				// ('A' minus 10), so 11 becomes 'B'.
				outputTemp1[i*2 + 0] = outputTemp1[i*2 + 0] > 9 ? (byte) (outputTemp1[i*2 + 0] - 10 + 65) : (byte)(outputTemp1[i*2 + 0] + 48);
				outputTemp1[i*2 + 1] = (byte)(initXOR[i] & 0x0f);
				outputTemp1[i*2 + 1] = outputTemp1[i*2 + 1] > 9 ? (byte) (outputTemp1[i*2 + 1] - 10 + 65) : (byte)(outputTemp1[i*2 + 1] + 48);				
			}
			// outputTemp2 holds the hex text of XOR bytes 4 to 7; it is only mixed in after the
			// first encryption.
			for(int i = 0; i < 4; i++)
			{
				outputTemp2[i*2 + 0] = (byte) ((initXOR[i+4] & 0xf0) >> 4);
				outputTemp2[i*2 + 0] = outputTemp2[i*2 + 0] > 9 ? (byte) (outputTemp2[i*2 + 0] - 10 + 65) : (byte)(outputTemp2[i*2 + 0] + 48);
				outputTemp2[i*2 + 1] = (byte) (initXOR[i+4] & 0x0f);
				outputTemp2[i*2 + 1] = outputTemp2[i*2 + 1] > 9 ? (byte) (outputTemp2[i*2 + 1] - 10 + 65) : (byte)(outputTemp2[i*2 + 1] + 48);				
			}
			outputTemp1 = encryptdes(key, outputTemp1);
			
			for(int i = 0; i < 8; i++)
			{
				outputTemp1[i] = (byte) ((outputTemp1[i] ^ outputTemp2[i]) & 0xFF);
			}					
		
			byte[] mac = encryptdes(key,outputTemp1);
	
			result = new byte[8];
			// Only the first 4 of the 8 MAC bytes are hex-encoded, which gives the 8-byte ASCII
			// result.
			for(int i = 0; i < 4; i ++)
			{
				result[i *2 + 0] = (byte) ((mac[i] & 0xf0) >> 4);
				result[i *2 + 0] = result[i *2 + 0] > 9 ? (byte) (result[i *2 + 0] - 10 + 65) : (byte)(result[i *2 + 0] + 48);
				result[i *2 + 1] = (byte)(mac[i] & 0x0f);
				result[i *2 + 1] = result[i *2 + 1] > 9 ? (byte) (result[i *2 + 1] - 10 + 65) : (byte)(result[i *2 + 1] + 48);				
			}
		} 
		catch (Exception ex) 
		{
			result = null;
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * CBC-MAC with an all-zero starting value. Each zero-padded 8-byte block is XORed into the
	 * running value and then DES-encrypted. The first 8 hex characters (4 bytes) of the final
	 * output are returned, and a null message yields null.
	 */
	public static String genMACStandard(byte[] message, byte[] key) 
	{
		String ret = null;

		try {
			// 报文字节(ASCII码)长度
			int lenMessage = message.length;
			// 8 字节对齐
			if (lenMessage % 8 != 0) 
			{
				int lenTmp = lenMessage;
				lenMessage = (lenTmp / 8 + 1) * 8;
				byte[] tmpmessages = new byte[lenMessage];
				for (int i = lenTmp; i < lenMessage; i++) 
				{
					tmpmessages[i] = 0;
				}
				System.arraycopy(message, 0, tmpmessages, 0, lenTmp);
				message = tmpmessages.clone();

			}

			// 计算MAC暂存变量
			byte[] tmpdesout = new byte[8];
			for (int i = 0; i < 8; i++) {
				tmpdesout[i] = 0;
			}
			int lenSec = lenMessage / 8;
			// 1 - N 8字节异或运算
			for (int i = 0; i < lenSec; i++) {
				for (int j = 0; j < 8; j++) {
					tmpdesout[j] = (byte) (message[i * 8 + j] ^ tmpdesout[j]);
				}
				// Block加密
				tmpdesout = encryptdes(key, tmpdesout);
			}
			ret = new String(byteToStr(tmpdesout)).substring(0, 8);
		} catch (Exception ex) {
			ret = null;
			ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * Data is converted with the platform default charset before the unpadded EDE, so its byte
	 * length must be a multiple of 8.
	 */
	public static String getEnc(byte[] Key, String Data) {
		return byteToStr(encrypt3des(Key, Data.getBytes()));
	}
	/*数据加密用填充算法*/
	public static String getDataEnc(byte[] Key, String Data) {
		return byteToStr(encdata3des(Key, Data.getBytes()));
	}
	public static String GetEnc(byte[] Key, byte[] Data) {
		return byteToStr(encrypt3des(Key, Data));
	}
	/*数据加密用填充算法*/
	public static String GetDataEnc(byte[] Key, byte[] Data) {
		return byteToStr(encdata3des(Key, Data));
	}
	/**
	 * Returns the decrypted bytes as hex, whereas getDes decodes them as text.
	 */
	public static String getDec(byte[] Key, String Data) {
		return byteToStr(decrypt3des(Key, strToByte(Data)));
	}

	/**
	 * Data is hex ciphertext; the plaintext bytes are decoded as GBK, and if that charset is
	 * unsupported the result stays an empty string.
	 */
	public static String getDes(byte[] Key, String Data) {
		byte[] ret = decrypt3des(Key, strToByte(Data));
		String tmpStr = "";
		try {
			tmpStr = new String(ret, "gbk").toString();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return tmpStr;
	}
	
	/**
	 * XORs every byte with the single value lastLarge into a new array; applying it twice with the
	 * same value restores the input.
	 */
	public static byte[] decryptDecryptStr(byte [] src,byte lastLarge){
        byte [] dst = new byte [src.length];
        for(int i=0; i<src.length; i++){
            dst[i] = (byte)(src[i] ^ lastLarge);
        }
        return dst;
    }
}

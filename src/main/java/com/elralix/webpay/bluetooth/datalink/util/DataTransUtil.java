/*
 * Converts between ASCII hex digit text, packed nibble bytes and hex strings.
 */
package com.elralix.webpay.bluetooth.datalink.util;

/**
 * ASCII码转换为BCD码 必须是字符串类型的numeric
 *
 */
public class DataTransUtil {
	byte[] szHex = new byte[2000];
	String szStr = "";

	public static byte asc_to_bcd(byte asc) {
		byte bcd;

		// Hex letters of either case map to 10-15; any other byte uses the digit offset, so ':'
		// gives 10.
		if ((asc >= '0') && (asc <= '9'))
			bcd = (byte) (asc - '0');
		else if ((asc >= 'A') && (asc <= 'F'))
			bcd = (byte) (asc - 'A' + 10);
		else if ((asc >= 'a') && (asc <= 'f'))
			bcd = (byte) (asc - 'a' + 10);
		else
			bcd = (byte) (asc - 48);
		return bcd;
	}
	
	public static byte[] ASCII_To_BCD(byte[] ascii, int asc_len)
	{
	    byte[] bcd = new byte[(asc_len + 1) / 2];
	    int j = 0;
	    // Two characters fill one byte, high nibble first; an odd count pads the last low nibble
	    // with 0, so "123" gives 0x12, 0x30, and each byte is printed to standard output.
	    for (int i = 0; i < (asc_len + 1) / 2; i++)
	    {
	        bcd[i] = asc_to_bcd(ascii[j++]);
	        bcd[i] = (byte)(((j >= asc_len) ? 0x00 : asc_to_bcd(ascii[j++])) + (bcd[i] << 4));
	        System.out.format("%02X\n", bcd[i]);
	    }
	    return bcd;
	}
	
    public static String bcd2Str(byte[] bytes){
        char temp[]=new char[bytes.length*2],val;  
          
        for(int i=0;i<bytes.length;i++){  
            // Each byte becomes two uppercase hex characters, so {0x1A} gives "1A".
            val=(char)(((bytes[i]&0xf0)>>4)&0x0f);  
            temp[i*2]=(char)(val>9?val+'A'-10:val+'0');  
              
            val=(char)(bytes[i]&0x0f);  
            temp[i*2+1]=(char)(val>9?val+'A'-10:val+'0');  
        }  
        return new String(temp);  
    }
	
    /**
	 * 16进制字符串转换为byte数组
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (null == hex || hex.equals("")) {
			return null;
		}
		String restul = hex.toUpperCase();

		// An odd trailing character is dropped: "ABC" gives {0xAB}.
		int len = (restul.length() / 2);
		char[] hexChars = restul.toCharArray();

		byte[] d = new byte[len];
		for (int i = 0; i < len; i++) {

			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * 将char转为byte
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	
}

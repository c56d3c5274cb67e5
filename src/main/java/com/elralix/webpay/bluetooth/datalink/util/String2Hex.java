/*
 * Static conversions between bytes and upper-case hex, ASCII digits and packed BCD. Also pads with
 * zeros, "FF" or a chosen byte, and prefixes a one-byte length. Several methods report bad input
 * by returning null rather than throwing.
 */
package com.elralix.webpay.bluetooth.datalink.util;

public class String2Hex {
    public static String Bin2Hex(byte[] input)
    {
    	if(input == null ||input.length == 0)return null;
    	
    	StringBuilder ret = new StringBuilder();
    	for (int i = 0; i < input.length; i++)
		{
    		ret.append(String.format("%02X", input[i]));
		}
    	return ret.toString();
    }
    
    /**
     * A length of -1 means up to the end, so Bin2Hex({1,2,3},1,-1) gives "0203"; a range running
     * past the array returns null.
     */
    public static String Bin2Hex(byte[] input, int startIndex, int length)
    {
    	if(input == null ||input.length == 0 || input.length <= startIndex || input.length < length|| length == 0)return null;
    	
    	if(length == -1)
    		length = input.length - startIndex;
    	else if(startIndex + length > input.length)
    		return null;
    	
    	StringBuilder ret = new StringBuilder();
    	for (int i = startIndex; i < startIndex + length; i++)
		{
    		ret.append(String.format("%02X", input[i]));
		}
    	return ret.toString();
    }

    public static byte[] Hex2Bin(String input)
    {
    	byte[] ret = null;
    	// Null or odd-length input returns null; "0aFF" gives {0x0A, (byte)0xFF}, and a non-hex
    	// pair throws NumberFormatException.
    	if(input != null && input.length() % 2 == 0)
    	{
    		int len = input.length();
    	
    		ret = new byte[len / 2];
    		for (int i = 0; i < len; i += 2)
    		{
    			String str = input.substring(i, i + 2);
    			ret[i / 2] = (byte) Integer.parseInt(str, 16);    			
    		}
    	}
    	return ret;
    }
    
    public static String LeftPadZeroString(String input,int len)
    {
    	if(input == null || len == 0)
    		return input;
    	else{
    		// Longer input keeps its rightmost len characters, so ("12345",3) gives "345"; shorter
    		// input is left-padded, so ("7",3) gives "007".
    		if(input.length() > len)
    		{
    			input = input.substring(input.length()-len);
    		}
    		else if(input.length() != len)
    		{
    			int padlen = len -  input.length();
    			StringBuilder builder = new StringBuilder();
    			for(int i=0;i<padlen;i++)
    			{
    				builder.append("0");
    			}
    			builder.append(input);
    			input = builder.toString();
    		}
    		else
    		{
    			return input;
    		}
    		return input;
    	}
    	
    }
    
    public static String TailPadFF(String input,int len)
    {
    	String result = null;
    	if(input != null && input.length() != 0)
    	{
    		// len is counted in characters but each step appends two, so ("AB",4) appends "FF"
    		// twice and gives "ABFFFF".
    		len = len - input.length();
    	}
    	StringBuilder sb = new StringBuilder();
    	sb.append(input);
    	for(int i=0;i<len;i++)
    	{
    		sb.append("FF");
    	}
    	result = sb.toString();
    	return result;
    	
    }
	
    public static byte[] Str2BCD(String val, String padding, boolean padLeft)
    {
    	// An odd-length value gets padding appended when padLeft is true and prepended when false;
    	// ("123","0",true) becomes "1230" and then {0x12, 0x30}.
    	if(val.length() % 2 != 0 )
    	{
    		if(padLeft)
    		{
    			val = val+padding;
    		}
    		else
    		{
    			val = padding+val;
    		}
    	}
    	
    	return Bin2BCD(val.getBytes());
    }
    
     public static byte[] Bin2BCD(byte[] bin)
    {
    	byte[] ret = null;
    	if(bin.length % 2 == 0)
    	{
    		ret = new byte[bin.length / 2];
    		for(int i = 0; i < bin.length/2; i++)
    		{
    			// Each ASCII character becomes a nibble: '0' to '9' minus 0x30, lower-case letters
    			// minus 'a' plus 10, anything else minus 'A' plus 10. The first character of each
    			// pair fills the high nibble, and odd-length input returns null.
    			ret[i] = (byte) (
    					(((bin[2 * i] >= 0x30 && bin[2 * i] <= 0x39) ? (bin[2 * i] - 0x30) : ((bin[2 * i] >= 0x61 && bin[2 * i] <= 0x7A ) ? (bin[2 * i] - 0x61 + 10) : (bin[2 * i] - 0x41 + 10)))<< 4) +
							  ((bin[2 * i +1] >= 0x30 && bin[2 * i +1] <= 0x39) ? (bin[2 * i + 1] - 0x30) : ((bin[2 * i + 1] >= 0x61 && bin[2 * i + 1] <= 0x7a ) ? (bin[2 * i + 1] - 0x61 + 10) : (bin[2 * i + 1] - 0x41 + 10))));
    		}
    	}
    	return ret;
    }
    
    public static String Bcd2Str(byte[] input, int startIndex, int length)
    {
    	// Gives the same upper-case hex output as the ranged Bin2Hex, including -1 for the rest of
    	// the array.
    	if(input == null ||input.length <= startIndex || input.length < length || length == 0)return null;
    	
    	StringBuilder ret = new StringBuilder();
    	
    	if(length == -1)
    		length = input.length - startIndex;
    	else if(startIndex + length > input.length)
    		return null;
    	
    	for (int i = startIndex; i < startIndex + length; i++)
		{
			ret.append(String.format("%02X", input[i]));
		}
    	return ret.toString();	
    }
    
    public static byte[] TailPadding(byte[] data, byte padchar, int pad_boundary)
    {
    	if(data==null || data.length==0 ||pad_boundary<=0)return data;
    	
    	// Pads up to the next multiple of pad_boundary, so 10 bytes with boundary 8 become 16;
    	// already aligned data comes back as the same array.
    	int pad_len = data.length % pad_boundary;
    	byte[] ret_data;
    	if(pad_len != 0)
    	{
    		pad_len = pad_boundary - pad_len;
	    	ret_data = new byte[data.length + pad_len];
	    	System.arraycopy(data, 0, ret_data, 0, data.length);
	    	for(int i=data.length;i<ret_data.length;i++)
	    	{
	    		ret_data[i]=padchar;
	    	}
    	}
    	else{
    		ret_data = data;
    	}
    	return ret_data;
    }
    
    public static byte[] attachHeadLenByByte(byte[] data){
    	byte[] ret_data=data;
    	// The prefix counts itself, so 3 data bytes get a first byte of 4; data of 255 bytes or
    	// more is returned unchanged, with no prefix.
    	if(data!=null && data.length<(0x00ff)){
    		ret_data=new byte[data.length+1];
    		ret_data[0] = (byte)(ret_data.length & 0x00ff);
    		System.arraycopy(data, 0, ret_data, 1, data.length);
    	}
    	return ret_data;
    }
}

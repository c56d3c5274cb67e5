/*
 * Converts between integers and little-endian byte arrays, lowest byte first.
 */
package com.elralix.webpay.bluetooth.datalink.util;

/// <summary>
/// 在字节数组中根据特定字节顺序的整数转换为字节数组。
/// </summary>
public final class BitConvert_LittleEndian
{	
    // 将按小尾顺序排列的两个字节转换为 16 位整数。
    public static short toShort(byte[] value, int startIndex) throws Exception
	{
		// At least two bytes must remain from startIndex; {0x34, 0x12} at index 0 gives 0x1234.
		if (startIndex >= (value.length-1))
		{
			throw new Exception("Invalid index value.");
		}
		
        return (short) ((value[startIndex + 1] << 8 & 0xff00) | (value[startIndex] & 0xff));
	}
	
   public static byte[] GetBytes(int value)
   {
	  byte[] byteArray = new byte[4];
	  byteArray[0] = (byte)(value & 255);
	  // The char mask is 0xFF00 and 16711680 is 0xFF0000, so 0x12345678 becomes {0x78, 0x56, 0x34,
	  // 0x12}.
	  byteArray[1] = (byte)((value & '\uff00') >> 8);
	  byteArray[2] = (byte)((value & 16711680) >> 16);
	  byteArray[3] = (byte)((value >> 24) & 255);
	  return byteArray;
   }
   public static byte[] GetBytes(short value)
   {
      byte[] byteArray = new byte[2];
      byteArray[0] = (byte)(value & 255);
      byteArray[1] = (byte)((value & '\uff00') >> 8);
      return byteArray;
   }
   /**
    *  转换byte数组中4个bytes至integer
    */
   public static int toInt(byte[] data, int index) throws Exception
   {
       // Four bytes must remain from index, else an exception is thrown; bytes are read lowest
       // first.
       if (index >= (data.length-3))
       {
           throw new Exception("Invalid index value.");
       }
       return (data[index] & 0xff) | (data[index + 1] & 0xff) << 8
               | (data[index + 2] & 0xff) << 16 | (data[index + 3] & 0xff) << 24;
   }
}

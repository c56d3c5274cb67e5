/*
 * Decodes strings marked with a leading "!" and caches each result under the original string. In a
 * marked string, the text before the first @ is a count N, the next N characters go through
 * decoder E and the rest is appended unchanged. Any exception returns the input prefixed with
 * "[td]".
 */
package com.tencent.mm.sdk.b;

public final class d_2
{
  private codec.Decoder E;
  private c_2<String, String> F;

  // 功能：解码字符串
  // 参数：string str待解码的字符串
  // 返回值：string
  public final String i(String str)
  {
    String str2;
    try
    {
      // 如果字符串不是以!开头
      if (!str.startsWith("!"))
        // 直接返回str
        return str;
      // 如果cache中包含该字符串对应的key
      if (this.F.a(str))
        // 从cache中取出解码结果
        return this.F.get(str);
      // 去除字符串的!
      str2 = str.substring(1);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return "[td]" + str;
    }
    try
    {
      // 从@处截断
      String[] tmpStr = str2.split("@");
      // 如果截断后多于一段
      if (tmpStr.length > 1)
      {
        // 提取@左边的长度信息
        String encoding = tmpStr[0];
        // 计算待解码数据的位置区间
        int pos1 = encoding.length() + 1;
        // Example: for "!3@abcXY", str2 is "3@abcXY", pos1 is 2 and pos2 is 5, so "abc" is decoded
        // and "XY" is appended.
        int pos2 = pos1 + Integer.valueOf(tmpStr[0]);
        // 提取待解码数据
        String tmpStr1 = str2.substring(pos1, pos2);
        // 提取其后的原样数据
        String tail = str2.substring(pos2);
        // 解码后拼接原样数据
        String decode = this.E.decode(tmpStr1) + tail;
        // 将key、value放入cache的映射，以便后续提取
        this.F.put(str, decode);
        return decode;
      }
      // 不包含数据区间划分标志@时，返回去掉!的字符串
      return str2;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return "[td]" + str2;
    }
  }
}

/*
 * Joins a key, a timestamp, a message and a fixed suffix, hashes characters 1 to 8 of the result
 * and returns the bytes of the hash string.
 */
package com.tencent.mm.sdk.a.a;

public final class b_2
{
  public static byte[] a(String miKey, int timestamp, String weiXinMsg)
  {
    StringBuffer miKeyString = new StringBuffer();
    if (miKey != null)
      miKeyString = miKeyString.append(miKey);
      
    String miKey1 = miKeyString.append(timestamp).append(weiXinMsg).append("mMcShCsTr").toString();
    // The joined string always has at least ten characters, because the suffix has nine and the
    // timestamp at least one, so substring(1, 9) cannot fail.
    return codec.Hashing.hash(miKey1.substring(1, 9).getBytes()).getBytes();
  }
}

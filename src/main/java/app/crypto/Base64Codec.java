/*
 * Encodes bytes to standard Base64 text and decodes it back, both as arrays of ASCII codes, using
 * two lookup tables that the static initializer builds once. encode turns each full 3-byte group
 * into four table characters and pads a trailing 1 or 2 bytes with '='. decode maps each
 * 4-character chunk back through DECODE_TABLE and sizes its output from the count of non-padding
 * characters. isBase64Char reuses the decode table to test single bytes.
 */
package app.crypto;

public final class Base64Codec
{
  private static final int ALPHABET_SIZE = 64;
  private static final int BITS_PER_GROUP = 24;
  private static final int BITS_PER_BYTE = 8;
  private static final int SIGN_MASK = -128;
  private static final int MASK_BYTE = 255;
  /**
   * ASCII '=', the Base64 padding character; isBase64Char compares against it, while encode and
   * decode use the literal 61, which is the same value.
   */
  private static final byte PAD_BYTE = 61;
  /**
   * Indexed by ASCII code; holds the 6-bit value of each alphabet character and -1 for every other
   * code.
   */
  private static final byte[] DECODE_TABLE = new byte[255];
  private static final byte[] ENCODE_TABLE = new byte[64];
  private static final int SHIFT_16 = 16;
  private static final int NIBBLE_BITS = 4;

  static boolean isBase64Char(byte chr) {
    // Padding counts as valid even though its table entry is -1.
    return (chr == PAD_BYTE) || (DECODE_TABLE[chr] != -1);
  }

  public static byte[] encode(byte[] in)
  {
    // Output is 4 characters per started 24-bit group: 4 input bytes give 32 bits, quotient 1 and
    // remainder 8, so 8 output bytes, the last two of them padding.
    int lengthInBits = in.length * 8;
    int remainder = lengthInBits % 24;
    int quotient = lengthInBits / 24;
    byte[] out;
    if (remainder != 0) {
      int size = (quotient + 1) * 4;
      out = new byte[size];
    } else {
      int size = quotient * 4;
      out = new byte[size];
    }

    int i;
    for (i = 0; i < quotient; i++) {
      int idx = i * 3;
      byte b0 = in[idx];
      byte b1 = in[(idx + 1)];
      byte b2 = in[(idx + 2)];

      byte l1 = (byte)(b1 & 0xF);
      byte l2 = (byte)(b0 & 0x3);

      int out_i = i * 4;
      // Java shifts bytes with sign extension, so for a negative byte the XOR clears the copied
      // sign bits: 0xFF is -1, -1 >> 2 is -1, XOR 0xC0 and the byte cast give 63, the top six
      // bits.
      byte c0 = (b0 & 0xFFFFFF80) == 0 ? (byte)(b0 >> 2) : (byte)(b0 >> 2 ^ 0xC0);

      byte c1 = (b1 & 0xFFFFFF80) == 0 ? (byte)(b1 >> 4) : (byte)(b1 >> 4 ^ 0xF0);

      byte c2 = (b2 & 0xFFFFFF80) == 0 ? (byte)(b2 >> 6) : (byte)(b2 >> 6 ^ 0xFC);

      out[out_i] = ENCODE_TABLE[c0];
      // Joins the low 2 bits of b0 with the high 4 of b1, and on the next line the low 4 of b1
      // with the high 2 of b2, giving the two middle 6-bit indexes.
      out[(out_i + 1)] = ENCODE_TABLE[(l2 << 4 | c1)];
      out[(out_i + 2)] = ENCODE_TABLE[(l1 << 2 | c2)];
      out[(out_i + 3)] = ENCODE_TABLE[(b2 & 0x3F)];
    }

    int count = i * 3;
    int mark = i * 4;
    byte b0;
    byte b1;
    byte b2;
    // A remainder of 8 means one leftover byte: its 8 bits fill two characters (the second one
    // zero-filled by the shift), and two '=' follow.
    if (remainder == 8)
    {
      int index = count;
      b0 = in[index];

      b1 = (byte)(b0 & 0x3);

      byte l1 = (b0 & 0xFFFFFF80) == 0 ? (byte)(b0 >> 2) : (byte)(b0 >> 2 ^ 0xC0);

      out[mark] = ENCODE_TABLE[l1];
      out[(mark + 1)] = ENCODE_TABLE[(b1 << 4)];
      out[(mark + 2)] = 61;
      out[(mark + 3)] = 61;
    }

    // Two leftover bytes give 16 bits across three characters and one '='.
    if (remainder == 16) {
      b0 = in[count];

      b1 = in[(++count)];

      b2 = (byte)(b1 & 0xF);

      byte l1 = (byte)(b0 & 0x3);

      byte h0 = (b0 & 0xFFFFFF80) == 0 ? (byte)(b0 >> 2) : (byte)(b0 >> 2 ^ 0xC0);

      byte h1 = (b1 & 0xFFFFFF80) == 0 ? (byte)(b1 >> 4) : (byte)(b1 >> 4 ^ 0xF0);

      out[mark] = ENCODE_TABLE[h0];
      out[(mark + 1)] = ENCODE_TABLE[(l1 << 4 | h1)];
      out[(mark + 2)] = ENCODE_TABLE[(b2 << 2)];
      out[(mark + 3)] = 61;
    }

    return out;
  }

  public static byte[] decode(byte[] in)
  {
    if (in.length == 0) {
      return new byte[0];
    }
    int chunks = in.length / 4;

    // Trailing '=' are dropped from the count; an input made only of padding yields an empty
    // array.
    int i3 = in.length;
    while (in[(i3 - 1)] == 61)
    {
      if ((--i3 == 0)) {
        return new byte[0];
      }
    }
    // Each chunk of 4 yields 3 bytes less one per '=': 8 characters ending in '==' give i3 6 and
    // chunks 2, so 4 bytes.
    byte[] out = new byte[i3 - chunks];

    int out_i = 0;
    for (int i = 0; i < chunks; i++) {
      int i0 = i * 4 + 2;
      int i1 = i * 4 + 3;

      byte b0 = DECODE_TABLE[in[(i * 4)]];
      byte b1 = DECODE_TABLE[in[(i * 4 + 1)]];

      // In a chunk with padding, '=' at position 2 yields one byte and '=' only at position 3
      // yields two, matching the array size computed above.
      if ((in[i0] == 61) || (in[i1] == 61))
      {
        if (in[i0] == 61)
        {
          byte o1 = (byte)(b1 >> 4 | b0 << 2);

          out[out_i] = o1;
        } else if (in[i1] == 61)
        {
          byte b2 = DECODE_TABLE[in[i0]];
          byte o1 = (byte)(b0 << 2 | b1 >> 4);

          out[out_i] = o1;
          byte o2 = (byte)((b1 & 0xF) << 4 | b2 >> 2 & 0xF);

          out[(out_i + 1)] = o2;
        }
      } else {
        byte b2 = DECODE_TABLE[in[i0]];
        byte b3 = DECODE_TABLE[in[i1]];
        byte o1 = (byte)(b0 << 2 | b1 >> 4);

        out[out_i] = o1;
        byte o2 = (byte)((b1 & 0xF) << 4 | b2 >> 2 & 0xF);

        out[(out_i + 1)] = o2;
        // The byte cast keeps only the low 2 bits of b2, now at the top of the byte.
        byte o3 = (byte)(b2 << 6 | b3);

        out[(out_i + 2)] = o3;
      }
      out_i += 3;
    }
    return out;
  }

  static
  {
    // Every code maps to -1 first, so the later ranges overwrite only the 64 alphabet characters.
    int i;
    for (i = 0; i < 255; i++) {
      DECODE_TABLE[i] = -1;
    }
    for (i = 90; i >= 65; i--) {
      DECODE_TABLE[i] = (byte)(i - 65);
    }
    for (i = 122; i >= 97; i--) {
      DECODE_TABLE[i] = (byte)(i - 97 + 26);
    }
    for (i = 57; i >= 48; i--) {
      DECODE_TABLE[i] = (byte)(i - 48 + 52);
    }

    DECODE_TABLE[43] = 62;
    DECODE_TABLE[47] = 63;

    // ENCODE_TABLE is the inverse: indexes 0-25 are 'A'-'Z', 26-51 'a'-'z', 52-61 '0'-'9', then
    // '+' and '/'.
    for (i = 0; i <= 25; i++) {
      ENCODE_TABLE[i] = (byte)(65 + i);
    }
    i = 26; int j = 0; for (; i <= 51; j++) {
      ENCODE_TABLE[i] = (byte)(97 + j);

      i++;
    }
    i = 52; j = 0; for (; i <= 61; j++) {
      ENCODE_TABLE[i] = (byte)(48 + j);

      i++;
    }
    ENCODE_TABLE[62] = 43;
    ENCODE_TABLE[63] = 47;
  }
}

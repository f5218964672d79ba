package qnext.external.services.core.data.util.text;

/**
 * Text helpers: hexadecimal form of byte arrays and character range cleaning.
 */
public final class TextCodec
{
  private static final String HEX_UPPER = "0123456789ABCDEF";

  private static final String HEX_LOWER = "0123456789abcdef";

  private TextCodec()
  {
  }

  /** Hex text of <code>length</code> bytes from <code>offset</code>, upper case when asked. */
  public static String encodeHex(final byte[] data, final int offset, final int length, final boolean upperCase)
  {
    // Each byte becomes two digits, high half first, so 0x3C gives "3C" or "3c".
    final String digits = upperCase ? HEX_UPPER : HEX_LOWER;
    final StringBuffer buf = new StringBuffer(2 * length);
    for (int i = offset; i < offset + length; i++)
    {
      // The & 0xF drops the sign bits that >> copies, so a negative byte such as 0xF0 still gives
      // "F0".
      buf.append(digits.charAt((data[i] >> 4) & 0xF)).append(digits.charAt(data[i] & 0xF));
    }
    return buf.toString();
  }

  /**
   * Bytes of the hex text; exactly <code>byteCount</code> of them, else IllegalArgumentException.
   * Letters of either case are read; when <code>strict</code> any other character is refused.
   */
  public static byte[] decodeHex(final String text, final int byteCount, final boolean strict)
  {
    // Null text, or text that is not two digits per byte, is refused before any parsing; byteCount
    // 2 needs exactly 4 characters.
    if (null == text || text.length() != 2 * byteCount)
    {
      throw new IllegalArgumentException("Invalid hex length: " + text);
    }
    final byte[] result = new byte[byteCount];
    for (int i = 0; i < byteCount; i++)
    {
      final int hi = Character.digit(text.charAt(2 * i), 16);
      final int lo = Character.digit(text.charAt(2 * i + 1), 16);
      if (hi < 0 || lo < 0)
      {
        if (strict)
        {
          throw new IllegalArgumentException("Invalid hex digit in: " + text);
        }
        // When not strict, a pair with a bad digit gives 0 and decoding goes on.
        result[i] = 0;
        continue;
      }
      result[i] = (byte) ((hi << 4) | lo);
    }
    return result;
  }

  /** Replaces each character outside <code>[min, max]</code> with <code>pad</code>. */
  public static String sanitize(final String text, final char min, final char max, final char pad)
  {
    // min and max are both kept; null text throws NullPointerException.
    final StringBuffer buf = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      final char c = text.charAt(i);
      buf.append((c < min || c > max) ? pad : c);
    }
    return buf.toString();
  }
}

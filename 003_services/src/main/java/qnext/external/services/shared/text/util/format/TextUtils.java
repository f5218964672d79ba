package qnext.external.services.shared.text.util.format;

/**
 * Text helpers.
 */
public final class TextUtils
{
  private TextUtils()
  {
  }

  /** Replaces every occurrence of <code>token</code> in <code>text</code>. */
  public static String replace(final String text, final String token, final String value)
  {
    // Replaces the token literally, not as a pattern; null text throws NullPointerException.
    return text.replace(token, value);
  }
}

package qnext.external.services.lib.external.util.text;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import qnext.external.services.develop.logging.Debug;

/**
 * Houses assorted utility methods which generally operate on textual
 * data (Strings, primarily).
 */
public final class TextUtils {
  /**
   * Ellipsis string.
   */
  public static final String ELLIPSIS = "...";

  /**
   * The domain alternative only allows lower-case letters; the pattern adds no case-insensitive
   * flag itself.
   */
  public final static String URL_PATTERN = "(((http|ftp|https):/{0,2})|www\\.)"                             // protocol
                  + "(([a-z0-9-]+(\\.([a-z0-9-])+)*(\\.[a-z]{2,6})+)|"            // domain name
              + "(([0-9]{1,3}\\.){3}[0-9]{1,3}))"                             // ip address
              + "(:[0-9]{1,4})?"                                              // port
              + "(/.*)*"                                                      // path and params
              ;
  
  
  public final static String EMAIL_PATTERN = "[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]"+
                                                                        "";
  
  
  /** Remove any strings of repeated occurences of the specified character.
    * Useful for cleaning up strings with large numbers of trailing spaces,
    * or the like.
    *
    * @param s original string
    * @param c character to collapse
    * @return  new string with every string of two or more 'c' characters
    * replaced by a single occurrence.
    */
  public static String collapseRepeats(String s, char c)
  {
    String rv;
    // Throws NullPointerException on a null s.
    int last = s.length();
    int start = 0;
    int end = s.indexOf(c, start);
  
    if (-1 == end) {
        // we frequently will do this useless test to save massive allocs
      rv = s;
    } else {
      // Appends up to and including each run's first c, then skips the rest of the run.
      StringBuffer sb = new StringBuffer(s.length());
  
          // last iteration may result in start == last
    while (end < last) {
        // add up to and including next 'c' occurrence
      sb.append(s.substring(start, end + 1));
      // start is moved to the character after the run; if the run reaches the end, start becomes
      // last and the final append adds nothing.
      start = end;
          // skip the rest of a string of 'c's.
          // if all remaining chars are 'c', exit the loop. 
      while (++start < last  &&  c == s.charAt(start)) {
      }
  
      end = s.indexOf(c, start);
      if (-1 == end) {
          // i.e., finish this iteration on the last time
        end = last;
      }
    }
  
    // Example: "a  b" with c ' ' becomes "a b"; "xx" with c 'x' becomes "x".
    sb.append(s.substring(start, end));
  
    rv = sb.toString();
  }  
  
  return rv;
  }

  /**
   * Removes every char outside loLim..hiLim, both inclusive, copying the kept stretches in bulk.
   * The same String is returned when nothing is removed.
   */
  public final static String stripOutsideRange(String s, int loLim, int hiLim)
  {
    int last = s.length();
    int start = 0;
    StringBuffer sb = null;

    for (int i = 0;  i < last;  ++i) {
      int ch = s.charAt(i);
      if (ch < loLim  ||  ch > hiLim) {
        if (null == sb) {
          sb = new StringBuffer(s.length());
        }
        if (start < i) {

          // Appends the kept stretch before the removed char.
          sb.append(s.substring(start, i));
        }
        start = i + 1;
      }
    }

    if (null != sb) {
      if (start < last) {
        sb.append(s.substring(start, last));
      }
    }

    return null == sb ? s : sb.toString();
  }
  
  /**
   * Remove control characters below 0x20 from the given string.
   *
   * @param s original string
   * @return string with no control characters
   */
  public final static String stripControl(String s)
  {
    // Keeps ' ' through 0xffff, so only chars below 0x20 are removed.
    return stripOutsideRange(s, ' ', 65535);
  }

  /**
   * Replaces all instances of a string in a string.
   */
  public static String replaceAll(String inStr, String matchStr, String replaceStr)
  {
    String retStr;
    int inLen = inStr.length();
    int matchLen;
    int replaceLen;
    int count;
    int matchPos;
    int resultLen;
    int matchFrom;
    StringBuffer sb;
    
    // A null or empty match string returns the input unchanged; searching for "" would otherwise
    // match at every position. A null inStr has already thrown on the length call above.
    if (null == matchStr  ||  0 == (matchLen = matchStr.length())) {
      retStr = inStr;
    } else {
        // massage the replace string
      if (null == replaceStr) {
        // A null replacement is treated as deletion.
        replaceStr = "";
      }
    replaceLen = replaceStr.length();
    count = 0;
  
      // count number of times matching string appears
    if (matchLen == replaceLen) {
      // When the lengths match, the result length equals the input length, so the counting pass is
      // skipped.
      resultLen = inLen;
    } else {
      count = 0;
      matchPos = 0;
      // Matches do not overlap: the search resumes after each match, so "aaa" with "aa" counts 1.
      while (-1 != (matchPos = inStr.indexOf(matchStr, matchPos))) {
        ++count;
        matchPos += matchLen;
      }
      
      if (0 == count) {
          // we frequently will do this useless test to save massive allocs
        return inStr;
      }
      
      // Example: "abab" with "ab" replaced by "x" gives 4 - 2 * (2 - 1) = 2.
      resultLen = inLen - count * (matchLen - replaceLen);
    }

      // now copy the string
    matchFrom = 0;
    // Needed on the equal-length path, which has not checked for a match yet.
    matchPos = inStr.indexOf(matchStr, matchFrom);
    if (-1 == matchPos) {
      return inStr;
    }

    sb = new StringBuffer(resultLen);
    while (-1 != matchPos) {
      sb.append(inStr.substring(matchFrom, matchPos));
      sb.append(replaceStr);
      matchPos += matchLen;
      matchFrom = matchPos;
      matchPos = inStr.indexOf(matchStr, matchFrom);
    }
    
    sb.append(inStr.substring(matchFrom, inLen));

    retStr = sb.toString();
  }  
  
  return retStr;
  }


  /**
   * Replaces all occurrences of each element of fromStrings with the string
   * of the same index in toStrings.  Note that if a string is contained as a prefix
   * of another string, then the longer one should come first in the from array.
   *
   * @param str string to process
   * @param fromStrings strings to replace with toStrings
   * @param toStrings strings to replace fromStrings with
   * @return string with the same text segments replaced
   */
  public static String replaceAllPairs(String str, String[] fromStrings, String[] toStrings)
  {
    String tmp = str;
    // Pairs are applied in order, each one over the result of the last, so later pairs can match
    // text that earlier replacements inserted. Stops early once the string becomes empty.
    // toStrings must be at least as long as fromStrings.
    for (int n = 0;  n < fromStrings.length  &&  tmp.length() > 0;  ++n) {
      tmp = replaceAll(tmp, fromStrings[n], toStrings[n]);
    }

    return tmp;
  }
  


  /**
   * Replaces instances of any character in an array with a single
   * new character.
   *
   * @param s original string
   * @param toReplace set of characters
   * @param newChar char to replace each occurrence of a char in
   * toReplace in s
   * @return  the string with every character of the array
   * replaced by newChar.
   */
  public final static String replaceAnyChars(
    String s, char[] toReplace, char newChar
  ) {
    StringBuilder sb = null;
  
    for (int i = 0;  i < s.length();  ++i) {
      for (int j = 0;  j < toReplace.length;  ++j) {
        if (s.charAt(i) == toReplace[j]) {
          if (null == sb) {
            // The copy is made only at the first hit, so an unchanged input is returned as the
            // same String.
            sb = new StringBuilder(s);
          }
  
          sb.setCharAt(i, newChar);
        }
      }
    }
  
    return (null == sb)
      ? s
      : sb.toString()
    ;
  }

  /** Replaces any char outside the range loLim..hiLim with replaceChar.
   *
   * @param s string to filter
   * @param loLim lower bound of the allowed range
   * @param hiLim upper bound of the allowed range
   * @param replaceChar character to replace characters outside the loLim..hiLim range;
   * must lie within that range
   * @return String with any character outside the range
   * replaced with replaceChar.
   */
  public final static String replaceOutsideRange(
    String s, char loLim, char hiLim, char replaceChar) throws IllegalArgumentException
  {
    // A char is never below '\0', so only the replaceChar bounds checks can fail here.
    if (loLim < '\0' || replaceChar < loLim)
      throw new IllegalArgumentException("Invalid lower bound/replace char"
        + loLim + "/" + replaceChar);
    if (hiLim < '\0' || replaceChar > hiLim)
      throw new IllegalArgumentException("Invalid upper bound/replace char"
        + hiLim + "/" + replaceChar);
    // Equal bounds are rejected too, so the allowed range must span at least two chars.
    if (loLim >= hiLim)
      throw new IllegalArgumentException("Invalid lower/upper bounds "
        + loLim + '/' + hiLim);
    
    int n = s.length();
    // Always allocates a new string, even when nothing is replaced.
    StringBuilder sb = new StringBuilder(s);

    for (int i = 0;  i < n;  ++i) {
      char ch = s.charAt(i);
      if (ch < loLim || ch > hiLim) {
        sb.setCharAt(i, replaceChar);
      }
    }

    return sb.toString();
  }



  /**
   * Remove characters at the end of the string that are equal to trimChar.
   *
   * @param s string to trim
   * @param trimChar char to remove
   * @return string s with each consecutive trimChar character removed,
   *    starting from the end and moving back towards the beginning
   *    until the first character which is not the trimChar is encountered
   */
  public final static String trimTrailing(String s, char trimChar)
  {
    int last = s.length() - 1;
    while (last >= 0  &&  s.charAt(last) == trimChar) {
      --last;
    }
    // A string made up entirely of trimChar gives "".
    return s.substring(0, last + 1);
  }
  
  /**
   * Truncates the string as needed, so that the visual trace it
   * occupies is no longer than maxPixelWidth. If the string is truncated
   * an ellipsis "..." is appended to the resulting string
   *
   * @param str Source string
   * @param fmetrics Font metrics
   * @param maxPixelWidth maximum allowed width for the string
   * @return A truncated string or the original string
   */
  public final static String ellipsize(String str, FontMetrics fmetrics,
                                       int maxPixelWidth) 
  {
    if (null == str || 0 == str.length())
      return ""; // just return the empty string
    // A null or empty str was handled above. fmetrics must not be null.
    if (SwingUtilities.computeStringWidth(fmetrics, str) > maxPixelWidth) { // needs ellipsis
      // Starts from the ellipsis width, so the kept prefix plus "..." fits within maxPixelWidth.
      int currentPixelWidth = SwingUtilities.computeStringWidth(fmetrics, ELLIPSIS);
      int i;
      for (i = 0; i < str.length(); i++) {
        currentPixelWidth += fmetrics.charWidth(str.charAt(i));
        if (currentPixelWidth > maxPixelWidth) {
          break;
        } 
      }
      // If no prefix char fits at all, the result is just "...", which can itself be wider than
      // maxPixelWidth.
      str = str.substring(0, i) + ELLIPSIS;
    }
    return str;
  }
  
  /**
   * Truncates the string using ellipsis as necessary
   * to contain no more than maxPixelWidth pixels.  If the string is
   * less than maxPixelWidth long, pad on the right with spaces.
   *
   * @param str string to truncate
   * @param fmetrics font metrics used to compute text widths
   * @param maxPixelWidth maximum length 
   * @return string with the specified maximum length
   */
  public static String fitToWidth(String str, FontMetrics fmetrics,  int maxPixelWidth)
  {
    if ( null == str || 0 == str.length() )
      return ""; // just return the empty string
    
    int currentPixelWidth = SwingUtilities.computeStringWidth(fmetrics, str);
    if (currentPixelWidth > maxPixelWidth) {
      // need to truncate
      currentPixelWidth = SwingUtilities.computeStringWidth(fmetrics, ELLIPSIS);
  
      int i;
      // Same truncation as ellipsize.
      for (i = 0; i < str.length(); i++)
      {
        currentPixelWidth += fmetrics.charWidth(str.charAt(i));
        if (currentPixelWidth > maxPixelWidth )
          break;
      }
      str = str.substring(0, i) + ELLIPSIS;
    }
    else if (currentPixelWidth < maxPixelWidth) {
      // pad on the right with spaces        
      for (;;) {
        currentPixelWidth = SwingUtilities.computeStringWidth(fmetrics, str);
        if (currentPixelWidth < maxPixelWidth)
          str += ' ';
        else break;
      }
    }
        
    return str;  
  }
  
  /**
   * Truncate a string to maxLength chars, using ellipsis as necessary.
   *
   * @param str String to truncate
   * @param maxLength max length to truncate to
   * @param caretPosition where the ellipsis goes: SwingConstants.CENTER,
   *    SwingConstants.LEFT, otherwise at the end
   * @return string with the specified maximum length
   */
  public final static String truncateWithEllipsis(String str, int maxLength, int caretPosition)
  {
    String newStr = str;
    
    if (str == null || str.length() == 0 )
      return ""; // just return the empty string
    
    int n = str.length();
    
    int ellipsisLen = ELLIPSIS.length();
    int resultLen = maxLength - ellipsisLen;
    
    // A negative maxLength also returns "".
    if (maxLength < ellipsisLen)
      return "";
    else if (maxLength == ellipsisLen)
      return ELLIPSIS;
    
    // Strings that already fit are returned without change, whatever caretPosition is.
    if (n <= maxLength)
      return newStr;
    
    // There needs to be some truncation
    switch (caretPosition) {
      case SwingConstants.CENTER:
        // Odd budgets lose one char. Example: maxLength 10 gives resultLen 7, prefix 3, suffix 3,
        // so the result is 9 long.
        int prefixLen = resultLen / 2;
        int postfixLen = prefixLen; 
        newStr = str.substring(0, prefixLen)
            + ELLIPSIS
            + str.substring(n - postfixLen, n);
        break;
      case SwingConstants.LEFT:
        newStr = ELLIPSIS 
            + str.substring(n - resultLen, n);
        break;
      default: // all other positions
        newStr = str.substring(0, resultLen) + ELLIPSIS;
    }
    return newStr;
  }
  
  /**
   * Utility function to check whether the string ends with a suffix.
   *
   * @param str String to check
   * @param suffixlist Suffix to look for
   * @param ignoreCase Do ignore case checking
   * @return true if str ends with suffixlist
   */
  public final static boolean endsWithText(String str, String suffixlist, boolean ignoreCase)
  {
    int extLen = suffixlist.length(); // extension length 
    // A suffix longer than str gives a negative offset, which regionMatches treats as no match.
    return str.regionMatches(ignoreCase, str.length() - extLen, suffixlist, 0, extLen); 
  }
  
 
  /** Search the suffix list for a suffix that the input string ends with.
   * Useful for things like strings with ".jar" or ".exe" on the end.
   *
   * @param str the string to search 
   * @param suffixlist List of suffixes to search
   * @param ignoreCase If true, ignore the case of the suffix 
   * @return index into suffixlist of the first suffix str ends with, or -1 if the string
   * did not end in any of the listed suffixes.
   */
  public final static int indexOfSuffix(String str, String[] suffixlist,
                                        boolean ignoreCase)
  {
    String suffix;
    int strlen = str.length();
    
    for (int i = 0; i < suffixlist.length ; i++) {
      suffix = suffixlist[i];
      int suffixLen = suffix.length();
      // The length check keeps the offset from going negative.
      if (suffixLen <= strlen
          && true == str.regionMatches(ignoreCase, strlen - suffixLen, suffix, 0, suffixLen)) {
        return i;
      }
    }
    
    return -1;
  }
  
  //---------- Hex utilities ----------
  
  /**
   * Converts bytes to a string, either as two-digit hex per byte or as
   * decimal byte values.
   *
   * @param bytes source array of bytes to convert
   * @param off offset into byte array to start
   * @param len length of bytes array to convert
   * @param grouped true for hex output, false for decimal output
   * @return "xxxxxxxx" in hex if grouped is true, "d d d d " in decimal if grouped is false
   */
  public static String toHex(byte[] bytes, int off, int len, boolean grouped)
  {
    // Clips len to the end of the array; off itself is not checked.
    if (len + off > bytes.length)
      len = bytes.length - off;

    StringBuffer sb = new StringBuffer(len);
    if (false == grouped) {
      for(int i = off; i < off + len; i++)
      {
        // Byte values are printed signed, so 0xff prints as -1.
        sb.append(bytes[i]).append(" ");
      }
    } else {
      for(int i = off; i < off + len; i++)
      {
        // Masking with 0x0f after the shift drops the sign extension of negative bytes. Example:
        // (byte) 0xa5 gives "a5".
        int dig = (bytes[i] >> 4) & 0x0f;
        sb.append((char) (dig < 10 ? '0' + dig : (('a' - 10) + dig)));
        dig = bytes[i] & 0x0f;
        sb.append((char) (dig < 10 ? '0' + dig : (('a' - 10) + dig)));
      }
    }
    return sb.toString();
  }
  
  /**
   * Converts a string of two-digit numbers to a byte array, reading the
   * digits in radix 16 if hasHexRadix is true, else in radix 10.
   * Returns null if expectedLen is positive and does not match.
   */
  public static final byte[] fromHex(String str, int expectedLen, boolean hasHexRadix)
  {
    // Calling replace here throws NullPointerException on a null str, so the null check below
    // never sees null.
    str = str.replace(' ', '0'); // spaces count as '0' digits
    // An odd trailing char is ignored.
    int len = (null != str) ? (str.length() / 2) : 0;
    byte res[] = null;
    
    // An expectedLen of 0 always returns null; a negative expectedLen accepts any length.
    if (expectedLen > 0 && len == expectedLen || expectedLen < 0) {
      res = new byte[len];
      int radix = (true == hasHexRadix) ? 16 : 10;
      for (int i = 0; i < len; i++) {
        // Non-digit pairs throw NumberFormatException. With radix 10 each pair ranges over 00 to
        // 99.
        res[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), radix);
      }
    }
    
    return res;
  }

  
/**
 * Returns a string ready to match a unicode string in the form, ignoring case
 *
 * (?iu).*substr.*
 *
 * Where substr is the input string with any regex characters escaped.
 *
 * @param raw String input string
 * @return a string ready for string.matches(String pattern)
 */

public final static String wildcardPattern (String raw) {
  String str = escapeRegex(raw);

  // The pattern is meant for String.matches; . does not match a line terminator here, so
  // multi-line strings may fail to match.
  return "(?iu).*" + str + ".*";
}


/**
 * Check for a unicode containment string.
 *
 * @param str String to search
 * @param key String to search for
 * @return boolean true if str contains key
 */
public final static boolean containsUnicode(String str, String key)
{
  // Uses a full regex match instead of indexOf; key is escaped first, so its chars match
  // literally.
  return str.matches(wildcardPattern(key));
}

  //---------- HTML utilities ----------
  
  /**
   * Escapes a small subset of html-escapable characters: &amp;, &lt;, &gt;,
   * space, " and '.  Replaces them with &amp;amp;, &amp;lt;, &amp;gt;,
   * &amp;nbsp;, &amp;quot; and &amp;#39;, respectively.
   *
   * @param s the raw string to be escaped as HTML.
   *
   * @return the escaped HTML version of the input, or null if s is null.
   */
  public static String escapeHtml(String s)
  {
    return escapeHtml(s, true);
  }

  public static String escapeHtml(String s, boolean escapeApostrophe)
  {
    String src = s;
    if (null == src) {
      src = null;
    } else {
      // & must be replaced first, or the & inside the entities added below would be escaped a
      // second time.
      src = src.replace("&", "&amp;");
      src = src.replace("<", "&lt;");
      src = src.replace(">", "&gt;");
      // Every space becomes &nbsp;, so runs of spaces are kept when rendered.
      src = src.replace(" ", "&nbsp;");
      src = src.replace("\"", "&quot;");
      if (escapeApostrophe) {
        src = src.replace("'", "&#39;");
      }
    }
    return src;
  }

  /**
   * Find all chars from 0xa0 upwards and write them in escaped form.
   * @param s string to escape
   * @return string with every char from 0xa0 upwards \\u-escaped
   */
  public final static String escapeUnicode(String s)
  {
    // A null input is logged and treated as "", so the result is "" and never null.
    if (null == s) {
      Debug.printMessage("Input string for escapeXmlString() is NULL",
        Debug.ErrorLevel.WARNING, true);
      s = "";
    }

    StringBuffer sb = new StringBuffer();

    int len = s.length();
    int ch;
    boolean modifiedString = false;

    // check if need to escape string
    for (int i = 0; i < len; ++i) {
      // Only checks whether any char needs escaping, so an unchanged input is returned as the same
      // String.
      ch = 0x0ffff & s.charAt(i);
      if (ch >= 160) modifiedString = true;
    }

    if (false == modifiedString)
      return s;
    
    for (int i = 0; i < len; ++i) {
      char c = s.charAt(i);
      ch = 0x0ffff & c;

      // Chars below 0xa0, including control chars, are kept as they are.
      if (ch < 160) {
        sb.append(c);
      } else {
        String hexStr= Integer.toHexString(ch);
        while(hexStr.length()<4) {
          hexStr = '0' + hexStr; 
        }       
        
        sb.append("\\u").append(hexStr);
      }
    }
    return sb.toString();
  }
  
  //---------- Common escaping/unescaping ----------

  /**
   * Undo escapeHtml, then replace \\u escapes.
   */
  public static String unescapeAll(String s)
  {
    return unescapeUnicode(unescapeHtml(s));
  }

  /**
   * Unescapes basic html-escaped characters and numeric character entities.
   *
   * @param s the escaped string
   *
   * @return the html-unescaped string
   */
  public static String unescapeHtml(String s)
  {
    if (null == s) return null;

    String unescaped = s;
    unescaped = unescaped.replace("&nbsp;", " ");
    unescaped = unescaped.replace("&quot;", "\"");
    // &amp; is decoded before &lt; and &gt;, so "&amp;lt;" becomes "<" and not "&lt;". This is not
    // an exact inverse of escapeHtml.
    unescaped = unescaped.replace("&amp;", "&");
    unescaped = unescaped.replace("&lt;", "<");
    unescaped = unescaped.replace("&gt;", ">");

    StringBuffer sb = new StringBuffer(unescaped);

          // Code will modify the sb each time, so collect the matches
          // first and then iterate over them.
    final String htmlNumEntityRegex = "(&#([^;]+);)";
    Object[] matches = TextUtils.matchAll(unescaped, htmlNumEntityRegex);
    // matchAll returns null on error, which would throw here; this pattern is a fixed literal and
    // compiles.
    final int numMatches = ((Float) matches[0]).intValue();
    @SuppressWarnings("unchecked")
    final ArrayList<String> entities = (ArrayList<String>) matches[1];
    @SuppressWarnings("unchecked")
    final ArrayList<String> values = (ArrayList<String>) matches[2];

    for (int i = 0;  i < numMatches;  ++i) {
      // Pull out either the 16- or 10-based integer.
      final String escapedEntity = entities.get(i);
      final String entityValue = values.get(i);
      String literal;
      try {
        int codePoint;
        // Either x or X marks hex; a non-numeric or out-of-range entity is left as it is.
        if (entityValue.startsWith("x") || entityValue.startsWith("X")) {
          codePoint = Integer.parseInt(entityValue.substring(1), 16);
        } else {
          codePoint = Integer.parseInt(entityValue, 10);
        }
        literal = new String(Character.toChars(codePoint));
      } catch (IllegalArgumentException e) {
        continue;
      }

          // Replace every instance of the escaped entity with the
          // literal character
      int start = sb.indexOf(escapedEntity);
      while (-1 != start) {
        // Code points above 0xffff are inserted as a surrogate pair.
        sb.replace(start, 
               start + escapedEntity.length(), 
               literal);
        // Searches from the start again each time; this works because the inserted char cannot
        // rebuild the entity.
        start = sb.indexOf(escapedEntity);
      }
    }

    return sb.toString();
  }
  
  /**
   * Replace backslash-u style escapes in the input string.  Each escape
   * must have exactly four hex digits.
   *
   * @param s string with possible backslash-u escapes, e.g., \\u00a0
   * @return the string with all unicode escapes replaced with their
   * pure form equivalents.
   */
  public static String unescapeUnicode(String s)
  {
    if (null == s) return null;

    // Exactly four hex digits; {4}+ is a possessive quantifier.
    String unescapeRegex = "(\\\\u([0-9a-fA-F]{4}+))";
    StringBuffer sb = new StringBuffer(s);

    Object[] matches = TextUtils.matchAll(s, unescapeRegex);
    int numMatches = ((Float) matches[0]).intValue();
    @SuppressWarnings("unchecked")
    ArrayList<String> entities = (ArrayList<String>) matches[1];
    @SuppressWarnings("unchecked")
    ArrayList<String> values = (ArrayList<String>) matches[2];
          // Now iterate over the regions to fix

    for (int i = 0;  i < numMatches;  ++i) {
          // Pull out the integer.
      String escapedEntity = entities.get(i);
      String hexDigits = values.get(i);
      int codePoint = Integer.parseInt(hexDigits, 16);

          // Replace every instance of the escape with the literal character
      int start = sb.indexOf(escapedEntity);
      while (-1 != start) {
        sb.replace(start, 
                   start + escapedEntity.length(), 
                   String.valueOf((char) codePoint));
        start = sb.indexOf(escapedEntity);
      }
    }

    return sb.toString();
  }

  /**
   * Split a string using a regex, converting the substrings to int.
   *
   * @param val String to split
   * @param regex Java regular expression @see java.util.regex.Pattern 
   * @return Array of converted integers obtained from splitting val using regex,
   * or null if a substring is not a decimal integer
   */
  public final static int[] splitToInts(String val, String regex) {  
    // Java's split drops trailing empty strings; a leading empty string makes parseInt fail, so
    // the method returns null.
    String arr[] = val.split(regex);
    int ia[] = new int[arr.length];

    for (int i = 0; i < arr.length; i++) {
      try {
        // Surrounding spaces are not trimmed, so " 2" fails and the method returns null.
        ia[i] = Integer.parseInt(arr[i], 10);
      }
      catch (NumberFormatException nfe) {
        return null;
      }
    }
    return ia;
  }

  /**
   * Return an ArrayList for each capturing group over all matches of the
   * input String against the input regex.  For example,
   * matchAll("abc", "(a)(b)(c)") returns [1.0, ["a"], ["b"], ["c"]].
   *
   * @param input String to parse with the regex
   * @param regex Java regex string, see java.util.regex.Pattern for the
   * supported regex syntax.
   *
   * @return array whose first entry is a Float giving the number of
   * matches, and whose other entries are ArrayList&lt;String&gt; holding
   * the captures of the group with the same index.
   * Returns null if the regex is invalid or another error occurred.
   * @see java.util.regex.Pattern
   */
  public static Object[] matchAll(String input, String regex)
  {
    try {
      // Always matches case-sensitively, with DOTALL and MULTILINE set.
      Matcher m = compileMatcher(input, regex, false);
      Object[] retvals = new Object[1 + m.groupCount()];
      for (int i = 1;  i <= m.groupCount();  ++i) {
        retvals[i] = new ArrayList<String>();
      }

      int iteration = 0;
      while (m.find()) {
        ++iteration;
        for (int i = 1;  i <= m.groupCount();  ++i) {
            // note: group 0 (the whole match) is skipped
          ((List<String>) retvals[i]).add(m.group(i));
        }
      }

      // The count is stored as a Float, so callers read it with intValue().
      retvals[0] = new Float(iteration);
      return retvals;
    }
    catch (PatternSyntaxException pse) {
      Debug.log("Pattern syntax exception in '" + regex + "': "
                + pse.getDescription());
      return null;
    }
    catch (Exception e) {
      Debug.log("Parameter mismatch: matchall(string input, string pattern [, boolean case_insensitive])");
      return null;      
    }
  }
  
  /**
   * Utility function for building Matcher objects to
   * do pattern searching.
   *
   * @param searchIn String to search
   * @param pattern  Pattern to search for
   * @param caseInsensitive true iff case differences should be ignored
   * @return Matcher object that either can be used to match exactly, loop
   *      over all matches, etc.
   */ 
  public static Matcher compileMatcher(String searchIn, String pattern, 
                                       boolean caseInsensitive) 
  {
    int settings = Pattern.DOTALL // dot matches newline characters
            | Pattern.MULTILINE; // ^ and $ match at line boundaries
          // allow for flag to be used
    if (true == caseInsensitive) {
      settings |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
    }
    Pattern p = Pattern.compile(pattern, settings);
    
    return p.matcher(searchIn);
  }
  
  /**
   * Like the shell script function: insert backslashes before all
   * tokens in the escapeChars string.
   *
   * @param orig string to make regex-escapable
   * @param escapeChars sequence of chars, any of which we should
   * backslash protect in orig
   * @param escapeChar character to precede illegal chars in orig
   * @return String that can be used in Pattern.compile(), et al.
   */
  public final static String escapeChars(CharSequence orig, String escapeChars, char escapeChar)
  {
    int inputLen = orig.length();
    // At most every char gets an escape, so twice the input length is enough.
    char[] buf = new char[inputLen * 2]; // worst case scenario

    int o = 0;
    for (int i = 0;  i < inputLen;  ++i) {
      char ch = orig.charAt(i);
      if (escapeChars.indexOf(ch) >= 0) {
        buf[o++] = escapeChar; // escape it
      }
      buf[o++] = ch;
    }

    return new String(buf, 0, o);
  }

  /**
   * Process a string so it can be used as a plain literal in a
   * regular expression.
   *
   * @param orig String to escape for use in regexes
   * @return String that can be fed to Pattern.compile safely
   */
  public final static String escapeRegex(String orig)
  {
    // Leaves out chars such as -, which have a special meaning only inside a character class.
    final String initialEscapedChars = "\\*+()^$.{}[]|?";
    return escapeChars(orig, initialEscapedChars, '\\');
  }
  
  
  
  /**
   * Escapes single quotes and backslashes.
   *
   * @param orig String to escape single quotes and backslashes from
   * @return &#39; and &#92; escaped string
   */
  public final static String escapeQuotes(String orig)
  {
    String rv = orig;
    // Lazy setup without locking; two threads racing here would both compile the same pattern,
    // which is harmless.
    if (null == singleQuotePattern) {
      singleQuotePattern = Pattern.compile("'");
    }

    if (null == backslashPattern) {
      backslashPattern = Pattern.compile("\\\\");
    }

    // Quotes are replaced first; the &#39; and &#92; results contain no backslash, so the second
    // pass leaves them alone. A null orig throws NullPointerException.
    rv = singleQuotePattern.matcher(rv).replaceAll("&#39;");
    rv = backslashPattern.matcher(rv).replaceAll("&#92;");
    
    return rv;
  }

  /* Private/protected things below this line. */
  private static Pattern singleQuotePattern; // only compile 'em once
  private static Pattern backslashPattern; // ditto
}

package qnext.external.services.lib.text;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;

import qnext.external.services.debug.DebugLog;

/**
 * Functions relating to string manipulation in general.
 */
public final class StringUtils {
    
    /**
     * Character sequence indicating truncated things like Strings, URLs, etc
     */
    public final static String ellipsis = "...";
      
    /**
     * Regular expression describing HTTP/HTTPS/FTP URLs, IP numbers, and/or
     * network domain names
     */
    public final static String urlPattern =
          "(((http|ftp|https):/{0,2})|www\\.)" // protocol or www.
        + "(([a-z0-9-]+" // hostname of alnum characters or dashes
        + "(\\.([a-z0-9-])+)*" // sub-domain names
        + "(\\.[a-z]{2,6})+)"  // top-level domain
        + "|(([0-9]{1,3}\\.){3}[0-9]{1,3}))" // OR IP address
        + "(:[0-9]{1,4})?"    // Port
        + "(/.*)*"; // Path to file, etc

    /**
     * Regular expression describing an email address (should NOT be bracketed
     * with the user's name or anything other than their email address)
     */
    public final static String emailPattern =
          "[a-zA-Z]"                    // First char must be alpha
        + "[\\w\\.-]*"                  // rest of alphanumeric or _ . -
        + "[a-zA-Z0-9]"                 // last character must be alpha numeric
        + "@"
        + "[a-zA-Z0-9]"
        + "[\\w\\.-]*"
        + "[a-zA-Z0-9]"
        + "\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]";
    
    /**
     * Search a string for consecutive characters and remove all but one
     * 
     * @param s is the string to operate on
     * @param c is the character to squeeze
     * @return the squeezed string
     */
    static public String squeezeChar(String s, char c) {
        final int end = s.length();
        int start = 0;
        int runStart = s.indexOf(c, start);
        // When c doesn't occur, the same instance is returned without copying.
        if (-1 == runStart) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        // Each pass appends the text up to and including one c, then skips the rest of that run.
        // runStart becomes end once no c remains, which ends the loop. Example: "a,,b,c" squeezing
        // ',' gives "a,b,c".
        while (runStart < end) {
            sb.append(s.substring(start, runStart + 1));
            start = runStart;
            while (++start < end && c == s.charAt(start)) {
                ; // Search ahead to end of same char
            }
            runStart = s.indexOf(c, start);
            runStart = (-1 == runStart) ? end : runStart;
        }
        // Appends the tail after the last run, which may be empty.
        sb.append(s.substring(start, runStart));
        return sb.toString();
    }
    
    /**
     * Remove characters outside a range from a String and return the
     * sanitized string. A StringBuffer is only allocated once a character
     * has to be removed, so an unmodified String is returned as is.
     *
     * @param str input String
     * @param bottom bottom of range
     * @param top top of range
     *
     * @return String with bad chars removed.
     */
    final public static String removeCharsOutsideRange(String str,
                                                       int bottom, int top) {
        int limit = 0;
        int last = 0;
        limit = str.length();
        StringBuffer sb = null;
        
        for (int i = 0; i < limit; i++) {
            char ch = str.charAt(i);
            
            // The range is inclusive at both ends.
            if (ch < bottom || ch > top) {
                // Found a character outside the range, switch to
                // StringBuffer mode and skip it
                if (null == sb) { // Have we init'd the StringBuffer?
                    sb = new StringBuffer(str.length());
                }
                
                // last is the start of the pending run of kept characters, and it jumps past each
                // removed one. Example: "ab\tc" with bottom ' ' appends "ab", then "c" at the end,
                // giving "abc".
                if (last < i) {
                    // Copy the run of valid characters before this one
                    sb.append(str.substring(last, i));
                }
                last = i + 1;
            }
        }
        
        if (null != sb && last < limit) {
            // Copy the remaining valid characters
            sb.append(str.substring(last, limit));
        }
        
        return (null != sb) ? sb.toString() : str;
    }   
    
    /**
     * Strips off the control chars from a string, that is every char below
     * the space character. Does this by way of
     * {@link #removeCharsOutsideRange}.
     * 
     * @param s is the string to strip control chars from
     * @return the stripped string
     */
    static public final String stripControlChars(String s) {
        // A char can't exceed 0xFFFF, so only the lower bound removes anything.
        return StringUtils.removeCharsOutsideRange(s,' ',0xFFFF);
    }
    
    /**
     * Replace all occurrences of a literal string rather than a regular
     * expression.
     *
     * Given string s, replace all occurrences of search with replace.
     *
     * This method pre-computes the output capacity so there is only one
     * allocation and the ensure-capacity stuff should never be invoked.
     * 
     * @param s is the input string
     * @param search is the string to search for
     * @param replace is the string with which to replace
     * @return s with all occurrences of search replaced with replace
     */
    public static String replaceAllLiteral(String s,
    		                               String search,
    		                               String replace) {
        // s is dereferenced before any check, so a null s throws NullPointerException even when
        // search is empty.
        final int slen = s.length();

        // null and empty search strings leave s unchanged
        if (null == search || 0 == search.length()) {
            return s;
        }

        // a null replacement is the same as an empty one
        if (null == replace) {
            replace = "";
        }
        
        final int nreplace = replace.length();
        final int nsearch = search.length();
        int startAt = 0, idx = 0;
        int outlen = slen;
        
        StringBuffer sb = null;
        
        if (nsearch == nreplace) {
            // Equal search and replace lengths have no
            // impact on output length
        } else {
            int nmatches = 0;

            // Matches don't overlap, because the search resumes after each one. Example: "aaaa"
            // with "aa" replaced by "b" finds two matches, so outlen is 4 - 2*2 + 2*1 = 2 and the
            // result is "bb".
            while (-1 != (idx = s.indexOf(search, startAt))) {
                nmatches++;
                outlen -= nsearch;
                outlen += nreplace;
                startAt = idx + nsearch;
            }

            if (0 == nmatches) {
                // No matches, returning String unchanged
                return s;
            }
        }
        
        // Reset these to zero 
        startAt = 0;
        idx = 0;
        
        // See if we have our first match
        idx = s.indexOf(search, startAt);

        if (-1 == idx) {
            // No matches, returning String unchanged
            return s;
        }
        
        // Pre-allocate our string builder
        sb = new StringBuffer(outlen);
        
        while (idx != -1) {
            sb.append(s.substring(startAt, idx));
            sb.append(replace);
            startAt = idx + nsearch;
            idx = s.indexOf(search, startAt);
        }

        sb.append(s.substring(startAt, slen));
        return sb.toString();        
    }
    
    /**
     * Replace multiple literals in a single string with each of the
     * corresponding replacement values.
     *
     * @param s is the string to replace the literals in
     * @param keys are the literals to replace
     * @param vals are the replacement values for the corresponding keys
     * @return s with all keys replaced by their corresponding vals
     */
    public static String replaceEach(String s,
                                     String[] keys,
                                     String[] vals) {
        String replNew = s;
        
        // Replacements run in key order on the output of the previous one, so a later key can
        // match text inserted by an earlier value. vals must be at least as long as keys. The loop
        // stops once the string is empty.
        for (int i = 0; i < keys.length && replNew.length() > 0; i++) {
            replNew = StringUtils.replaceAllLiteral(replNew,keys[i],vals[i]);
        }
        
        return replNew;
    }
    
    /**
     * Replace every occurrence of any of the given characters with a single
     * replacement character. The string is only copied if a replacement is
     * needed.
     *
     * @param str source string
     * @param replacements are the characters to replace with replchar
     * @param replchar is the character with which to replace replacements
     *
     * @return new string with substitutions applied
     */
    final public static String replaceAnyChars(String str,
                                               char[] replacements,
                                               char replchar) {
        StringBuilder sb = null;
        
        for (int i = 0; i < str.length(); i++) {
            for (int idx = 0; idx < replacements.length; idx++) {
                // The test reads the original str, so a replacement that equals another listed
                // character is not replaced again.
                if (str.charAt(i) == replacements[idx]) {
                    if (null == sb) {
                        sb = new StringBuilder(str);
                    }
                    sb.setCharAt(i,replchar);
                }
            }
        }
        
        return null != sb ? sb.toString() : str;
    }

    /**
     * Replace all characters outside a range with a replacement character. The
     * end bounds (min and max) are inclusive.
     *
     * @param range is string of characters to operate on
     * @param min is lower bound of character range (inclusive)
     * @param max is the upper bound of the character range (inclusive)
     * @param rep is the character to replace anything outside the bounds
     *
     * @return String with chars outside range replaced by the rep char.
     *
     * @throws IllegalArgumentException if rep is below min or above max, or
     *   if min is not below max.
     */
    final public static String replaceOutsideRange(String range, char min,
                                                   char max, char rep)
        throws IllegalArgumentException {
        // rep has to fall inside [min, max], and min has to be strictly below max. The result is
        // always a new string, even when nothing changes.
        if (min < 0 || rep < min) {
            throw new IllegalArgumentException("Invalid lower bound/replace " +
                                               "char" + min + '/' + rep);
        } else if (max < 0 || rep > max) {
            throw new IllegalArgumentException("Invalid upper bound/replace " +
                                               "char" + max + '/' + rep);
        } else if (min >= max) {
            throw new IllegalArgumentException("Invalid lower/upper bounds " +
                                               min + '/' + max);
        }
        
        char ch = 0x0000;
        int i = 0;
        int i_end = range.length();

        StringBuilder sb = new StringBuilder(range);
                
        for (i = 0; i < i_end; i++) {
            ch = range.charAt(i);

            if (ch < min || ch > max) {
                sb.setCharAt(i,rep);
            }
        }

        return sb.toString();
    }
    
    /**
     * Strip off trailing characters from a string.
     *
     * @param str input string
     * @param end the character to strip off str, eg. stripTrailing("foo",'o');
     *
     * @return input string minus trailing end characters
     */
    static public final String stripTrailing(String str,char end) {
        int cur = str.length() - 1;
       
        // If every character equals end, cur reaches -1 and the result is the empty string.
        // Example: stripTrailing("foo",'o') gives "f".
        while (cur >= 0 && str.charAt(cur) == end) {
            cur--;
        }
        
        return str.substring(0,cur + 1);
    }
    
    /**
     * Truncate the string to the specified width, followed by an ellipsis.
     *
     * @param s is the string to truncate
     * @param fm is a font metrics object to compute the string width
     * @param w is the desired max width
     * @return the truncated string, or an empty string for null or empty input
     */
    final public static String truncateToWidth(String s, FontMetrics fm, int w) {
        if (null == s || 0 == s.length()) {
            return "";
        }

        if (SwingUtilities.computeStringWidth(fm,s) > w) {
            // The width count starts with the ellipsis, so the kept prefix plus "..." fits in w. i
            // stops at the first character that would overflow, and that character is excluded. If
            // "..." alone is wider than w, the result is just "...".
            int sw = SwingUtilities.computeStringWidth(fm,ellipsis);
            int i = 0;
            
            for (i = 0; i < s.length(); i++) {
                sw += fm.charWidth(s.charAt(i));
                
                if (sw > w) {
                    break;
                }
            }
            
            s = s.substring(0,i) + ellipsis;
        }
        
        return s;
    }    
    
    /**
     * Similar to the truncateToWidth() method above, but strings narrower
     * than width are padded with spaces until they are at least width
     * pixels wide in the given font.
     *
     * @param txt is the string to truncate
     * @param fm is a font metrics object in which to compute string widths
     * @param width is the desired string width
     * @return the truncated or padded string
     *  @see #truncateToWidth
     */
    public static String truncateOrPadToWidth(String txt, FontMetrics fm,
                                               int width) {
        if (null == txt || 0 == txt.length()) {
            return "";
        }
            
        int width_current = SwingUtilities.computeStringWidth(fm,txt);
        
        if (width_current > width) {
            // Same truncation as truncateToWidth: the ellipsis width is counted first and the
            // overflowing character is left out.
            int sw = SwingUtilities.computeStringWidth(fm, ellipsis);
            int i;
            
            for (i = 0; i < txt.length(); i++) {
                sw += fm.charWidth(txt.charAt(i));
                if (sw > width) break;
            }
            txt = new StringBuffer(txt.substring(0, i)).
                append(ellipsis).toString();
        } else if (width_current < width) {

            // The width is re-measured after each space, so the padded result is at least width
            // pixels and overshoots by less than one space.
            while (width_current < width) {
                txt = new StringBuffer(txt).append(' ').toString();
                width_current =
                    SwingUtilities.computeStringWidth(fm,txt);
            }
        }
        return txt;
    }
    
    /**
     * Abbreviate a string with a leader, trailer, or middle ellipsis.
     * The ellipsis (...) token must fit within the specified width, or
     * an empty String is returned.
     *
     * @param str source string
     * @param width is the maximum string length
     * @param truncStart add ellipsis to: 0=middle 2=begin, any other=end
     *
     * @return abbreviated string
     */
    public static final String abbreviate(String str, int width, int truncStart){
        if (null == str || 0 == str.length()) {
            return "";
        }
        
        final int len = str.length();
        final int tlen = ellipsis.length();
        
        // width counts characters, not pixels. A width below the ellipsis length gives "". Exactly
        // the ellipsis length gives "..." even when str would have fit.
        if (width < tlen) {
            return "";
        } else if (width == tlen) {
            return ellipsis;
        } else if (len > width) {
            switch(truncStart) {
                case 0: {
                    // Integer division can leave the result one under width. Example:
                    // "abcdefghijkl" with width 10 keeps 3 + 3 + 3 = 9 characters, "abc...jkl".
                    final int sublen = (width - tlen) / 2;
                    str = str.substring(0, sublen) + ellipsis
                        + str.substring(len - sublen, len);
                }
                    break;
                case 2: {
                    // Keeps the last width - 3 characters, so the whole result is exactly width
                    // long.
                    str = ellipsis + str.substring(len - (width - tlen), len);
                }
                    break;
                case 1:
                default: {
                    // Example: "abcdefghij" with width 6 gives "abc...".
                    str = str.substring(0, width - tlen) + ellipsis;
                }
                    break;
            }
        }
        return str;
    }
    
    /**
     * Check whether a string ends with a substring, optionally ignoring case.
     *
     * @param str strings to operate on
     * @param substr is a substring to search for at the end of str
     * @param icase use case-insensitive string matches if true
     *
     * @return boolean of whether str ends with substr
     */
    public static final boolean endsWith(String str,String substr,boolean icase) {
        final int subend = substr.length();
        // A substr longer than str gives a negative offset, and regionMatches then returns false.
        // An empty substr always matches.
        return str.regionMatches(icase, str.length() - subend,substr,0,subend);
    }
      
    /**
     * Return the index of the first suffix that str ends with. Return -1 if
     * no suffix matches.
     *
     * @param str is the string to match against
     * @param suffixes is an array of suffixes, to see if str ends w/ any of 'em
     * @param icase use case-insensitive string matches if true
     *
     * @return the matched index into suffixes[], or -1 if no match
     */
    public static final int indexOfSuffix(String str, String[] suffixes, boolean icase)
    {
        final int strend = str.length();
        
        // The first matching suffix in array order wins, so ".tar.gz" has to come before ".gz" if
        // the longer one should be reported.
        for (int i = 0; i < suffixes.length; i++) {
            final String suffix = suffixes[i];
            final int subend = suffix.length();
            if (subend <= strend && true == str.regionMatches(icase,
                strend - subend,suffix,0,subend)) {
                    return(i);
            }
        }
        return(-1);
    }

    /**
     * Convert byte data to a readable, ASCII string of data
     * in hex or decimal.
     *
     * @param bytes input byte array
     * @param start offset in bytes
     * @param nbytes is the number of bytes to convert to ascii
     * @param hex true returns two lower-case hex digits per byte, false
     *            returns decimal values each followed by a space
     *
     * @return String of hex or decimal byte values
     */
    public static String bytesToHex(byte bytes[], int start,
                                    int nbytes, boolean hex) {
        // A count running past the array is clipped to the bytes left after start.
        if (start + nbytes > bytes.length) {
            nbytes = bytes.length - start;
        }
        
        StringBuffer sb = new StringBuffer(nbytes);
        
        if (false == hex) {
            for (int i = start; i < start + nbytes; i++) {
                // Bytes are signed here, so 0xAF prints as "-81 ".
                sb.append(bytes[i]).append(" ");
            }
        } else {
            int nibble = 0;
            // Adding this to a nibble of 10..15 lands on 'a'..'f'. The other offset maps 0..9 onto
            // '0'..'9'.
            final char gt9off = 0x61 - 0x0A;
            final char lt10off = 0x30;
            
            for (int i = start; i < start + nbytes; i++) {
                // The shift sign-extends negative bytes, and the mask is what keeps the high
                // nibble in 0..15. Example: 0xAF gives 0x0A, then 0x0F from the low nibble,
                // written "af".
                nibble = (bytes[i] >> 4) & 0x0F;
                sb.append((char)((nibble >= 0x0A) ? 
                    nibble + gt9off : nibble + lt10off));
                
                nibble = bytes[i] & 0x0F;
                
                sb.append((char)((nibble >= 0x0A) ? 
                    nibble + gt9off : nibble + lt10off));
            }
        }
        return sb.toString();
    }

    /**
     * Accept a string of two-digit numbers, return byte[] with one byte per
     * number. Spaces are read as zeros.
     *
     * @param hex is the string of two-digit numbers
     * @param nbytes is the expected number of bytes, or negative for any
     * @param hexradix parse the numbers as hex if true, decimal otherwise
     *
     * @return byte array with character data, or null if the length doesn't
     *         match nbytes
     */
    public static final byte[] hexToBytes(String hex, int nbytes, boolean hexradix) {
        byte[] bytes = null;
        
        // Spaces become zeros before parsing, so " f" reads as "0f".
        hex = hex.replace(' ','0');
        
        // The condition groups as (nbytes > 0 && length matches) || nbytes < 0. An nbytes of zero
        // therefore always gives null. With a negative nbytes an odd trailing character is dropped
        // by the division, so "0a1" yields one byte, 10.
        if (nbytes > 0 && null != hex && hex.length() / 2 == nbytes || nbytes <0) {
            bytes = new byte[null != hex ? hex.length() / 2 : 0];
            
            for (int i = 0; i < bytes.length; i++) {
                // Each pair parses as 0..255 in hex, or up to 99 in decimal, and the cast wraps it
                // into a signed byte, so "ff" becomes -1. A pair that isn't a number in the radix
                // throws NumberFormatException to the caller.
                bytes[i] = (byte)
                    Integer.parseInt(hex.substring(2 * i, 2 * i + 2),
                                     (hexradix) ? 0x10 : 10);
            }
        }
        
        return bytes;
    }

    /**
     * Check whether str contains substr0 literally, by matching it against
     * the "contains" regular expression built by toContainsRegex().
     *
     * @param str contains target string
     * @param substr0 is the substring to match
     *
     * @return whether str contains substr0
     */
    static public final boolean containsMatch(String str, String substr0) {
        return str.matches(toContainsRegex(substr0));
    }
    
    /**
     * Convert a String to a "contains" regular expression. This is a
     * convenience method for use with String.matches(). The regex special
     * characters of str are escaped, and the result is wrapped in
     * "(?su).*" and ".*".
     *
     * @param str is the String to convert to a "contains" regular expression
     *
     * @return "contains" regular expression that will match str literally
     */
    static public final String toContainsRegex(String str) {
        // String.matches has to match the whole string, hence the leading and trailing .*.
        return "(?su).*" + escapeRegex(str) + ".*";
    }
    
    /**
     * Escape HTML characters including apostrophes.
     *
     * @param input is the string to be cleaned
     * @return cleaned string with entities escaped
     */
    public static String escapeHtmlFull(String input) {
        return escapeHtml(input, true);
    }

    /**
     * Escape &amp;, &lt;, &gt;, spaces and double quotes as HTML entities,
     * and optionally apostrophes.
     *
     * @param input is the string to be cleaned
     * @param escapeApos true means to escape apostrophes (simple quotes)
     *
     * @return cleaned string with entities escaped, or null for null input
     */
    public static String escapeHtml(String input, boolean escapeApos) {
        String xmlstring = input;
        
        if (null == xmlstring) {
            return null;
        }

        String nexttoken0 = "&";
        String escape0 = "&amp;";
        String nexttoken1 = "<";
        String escape1 = "&lt;";
        String nexttoken2 = ">";
        String escape2 = "&gt;";
        String nexttoken100 = " ";
        String escape100 = "&nbsp;";
        String nexttoken99 = "\"";
        String escape99 = "&quot;";
        String nexttoken3 = "'";
        String escape3 = "&#39;";

        // The ampersand goes first so the added entities aren't escaped again
        xmlstring =
            xmlstring.replace(nexttoken0,escape0);
        xmlstring =
            xmlstring.replace(nexttoken1,escape1);
        xmlstring =
            xmlstring.replace(nexttoken2,escape2);
        // Every space becomes &nbsp;, not only runs of them. unescapeHtml turns them back into
        // plain spaces.
        xmlstring =
            xmlstring.replace(nexttoken100,escape100);
        xmlstring =
            xmlstring.replace(nexttoken99,escape99);
        if (true == escapeApos) {
            xmlstring =
                xmlstring.replace(nexttoken3,escape3);
        }
        return xmlstring;
    }

    /**
     * Escape every character at or above 0xA0 as a backslash-u sequence
     * of four hex digits, returning a string of characters below 0xA0.
     * The hex number is printed with leading zeros so that a following
     * character can't be read as an extra digit.
     *
     * @param jstr is the potentially non-ascii string to be escaped
     * @return the escaped string, or jstr itself if nothing needs escaping
     */
    final static public String escapeUnicode(String jstr) {
        if (null == jstr) {
            DebugLog.log("Input string for " +
                "escapeXmlString() is NULL",DebugLog.ErrorLevel.INFO,true);
            // A null input is logged and treated as empty, so the result is "" rather than null.
            jstr = "";
        }
        
        final int UNICODE_START = 0xA0;
        StringBuffer sb = new StringBuffer();
        final int len = jstr.length();
        boolean nec = false;
        
        for (int i = 0; i < len; i++) {
            char ch = jstr.charAt(i);
            // This first pass only decides whether any escaping is needed, so a string without
            // such characters comes back as the same instance.
            if (UNICODE_START <= (0xFFFF & ch)) {
                nec = true;
            } 
        }
        
        if (false == nec) {
            return jstr;
        }
            
        for (int i = 0; i < len; i++) {
            char ch = jstr.charAt(i);
            if ((0xFFFF & ch) < UNICODE_START) {
                sb.append(ch);
            } else {
                String hexstr = Integer.toHexString(0xFFFF & ch);
                
                // Pad with leading zeros to four hex digits
                while (hexstr.length() < 4) {
                    hexstr = "0" + hexstr;
                }
                sb.append("\\u").append(hexstr);
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Translate HTML entities and then backslash-u escapes back into
     * characters.
     *
     * @param input is the string to be unescaped
     * @return unescaped string
     */
    public static String unescapeAll(String input) {
        // HTML entities are decoded first, so "&#92;u00e9" turns into a backslash-u escape and
        // then into 'é'.
        return unescapeUnicode(unescapeHtml(input));
    }

    /**
     * Translate named and numeric (&amp;#nnn; and &amp;#xhh;) HTML entities
     * back into characters.
     *
     * @param xmlstring is the string to be unescaped
     * @return unescaped string, or null for null input
     */
    public static String unescapeHtml(String xmlstring) { 
        if (null == xmlstring) {
            return null;
        }

        String nexttoken0 = "&nbsp;";
        String escape0 = " ";
        String nexttoken99 = "&quot;";
        String escape99 = "\"";
        String nexttoken1 = "&amp;";
        String escape1 = "&";
        String nexttoken2 = "&lt;";
        String escape2 = "<";
        String nexttoken3 = "&gt;";
        String escape3 = ">";
        
        // Named entities are decoded before the numeric pass. The &#39; written by escapeHtml is
        // handled by that numeric pass.
        xmlstring =
            xmlstring.replace(nexttoken0,escape0);
        xmlstring =
            xmlstring.replace(nexttoken99,escape99);
        xmlstring =
            xmlstring.replace(nexttoken2,escape2);
        xmlstring =
            xmlstring.replace(nexttoken3,escape3);
        xmlstring =
            xmlstring.replace(nexttoken1,escape1);
            
        // Collect all numeric entities and replace every occurrence of each
        final String TOKENRE = "(&#([^;]+);)";
        Object ar[] = matchAll(xmlstring, TOKENRE);
        // matchAll gives the count as a Float in slot 0 and one list per capture group. Group 1 is
        // the whole entity and group 2 the text between "&#" and ";".
        int nmatches = ((Float)ar[0]).intValue();
        ArrayList matches = (ArrayList)ar[1];
        ArrayList subgp = (ArrayList)ar[2];

        StringBuffer sb = new StringBuffer(xmlstring);
            
        for (int i = 0; i < nmatches; i++) {
            String token = (String)matches.get(i);
            String lit = (String)subgp.get(i);
            int ch = 0;
            
            // Only a lower-case x marks hex. Any other text is parsed as decimal, so "&#X41;"
            // throws NumberFormatException. Example: "&#65;" and "&#x41;" both become 'A'.
            if (lit.startsWith("x")) {
                ch = Integer.parseInt(lit.substring(1),0x10);
            } else {
                ch = Integer.parseInt(lit,0xA);
            }
            
            // Each distinct entity is replaced everywhere at once. A repeat of the same token
            // later in the match list finds nothing left and does no work.
            for (int idx = sb.indexOf(token);
                 -1 != idx;
                 idx = sb.indexOf(token))
                {
                    sb.replace(idx,idx + token.length(),String.valueOf((char)ch));
                }
        }

        return sb.toString();
    }
    
    /**
     * Translate backslash-u escapes of four hex digits back into characters.
     *
     * @param xmlstring is the string to be unescaped
     * @return unescaped string, or null for null input
     */
    public static String unescapeUnicode(final String xmlstring) { 
        if (null == xmlstring) {
            return null;
        }
            
        // Collect all escapes and replace every occurrence of each
        final String TOKENRE = "(\\\\u([0-9a-fA-F]{4}+))";
        Object ar[] = matchAll(xmlstring, TOKENRE);
        int nmatches = ((Float)ar[0]).intValue();
        ArrayList matches = (ArrayList)ar[1];
        ArrayList subgp = (ArrayList)ar[2];
        StringBuffer sb = new StringBuffer(xmlstring);
            
        for (int i = 0; i < nmatches; i++) {
            String token = (String)matches.get(i);
            String lit = (String)subgp.get(i);
            int ch = Integer.parseInt(lit,0x10);
            

            for (int idx = sb.indexOf(token);
                 -1 != idx;
                 idx = sb.indexOf(token))
                {
                    sb.replace(idx,idx + token.length(),String.valueOf((char)ch));
                }
        }

        return sb.toString();
    }
    
    /**
     * Split the string by the delimiter regex and put the parts into an
     * integer array. If there's an error parsing any of the parts into
     * an int type, then the return array is NULL.
     *
     * @param input to split by the delimiter
     * @param delim delimiter regular expression, eg: ";" for semicolon
     *
     * @return an integer array of the parsed parts, or null on a parse error
     */
    final public static int[] splitToInts(String input, String delim) {
        // delim is a regular expression, so "." or "|" must be escaped. split drops trailing empty
        // parts, but an empty input or an empty middle part fails to parse and gives null.
        // Example: "1;2;3" with ";" gives {1, 2, 3}, and "1; 2" gives null because of the space.
        String[] str = input.split(delim);
        int[] rv = new int[str.length];
       
        for (int i = 0; i < str.length; i++) {
            try {
                rv[i] = Integer.parseInt(str[i],10);
            } catch (NumberFormatException e) {
                rv = null;
                break;
            }
        }
        
        return rv;
    }
    
     /**
      * Compile the regex expression and return ALL matches of "pat"
      * found in the input. Pattern matching is compiled in multi-line
      * mode, so "^" and "$" indicate line starts/stops. .* CAN match
      * newlines.
      *
      * @param input   source buffer of input string to operate on.
      * @param pat     the pattern to match in 'input'
      *
      * @return Object[0] is a Float containing the count of matches.
      *         Object[n] is an ArrayList&lt;String&gt; of the captures of
      *         group n for every match. Returns null if the pattern is
      *         invalid or matching fails.
      */
    public static Object[] matchAll(String input, String pat) {        
        try {
            // Matching here is always case-sensitive.
            Matcher m = compileMatcher(input,pat,false);
            // Slot 0 is the count, and slots 1..groupCount hold each group's captures in match
            // order. Group 0 is not collected, and a group that didn't take part in a match adds
            // null.
            Object rv[] = new Object[1 + m.groupCount()];
            
            for (int i = 1; i <= m.groupCount(); i++) {
                rv[i] = new ArrayList<String>();
            }
        
            int matches = 0;
        
            while (m.find()) {
                matches++;
           
                for (int i = 1; i <= m.groupCount(); i++) {
                    ((ArrayList<String>)rv[i]).add(m.group(i));
                }
            }
           
            rv[0] = new Float(matches);
        
            return rv;
        } catch (PatternSyntaxException e) {
            DebugLog.logError("Pattern syntax exception in '" +
                           pat + "': " + e.getDescription());
            return null;
        } catch (Exception e) {
            DebugLog.logError("Parameter mismatch: matchall" +
                "(string input, string pattern " +
                "[, boolean case_insensitive])");
            return null;
        }
    }
    
     /**
      * Compile the regex expression and return a matcher pre-tuned for
      * our options. Pattern matching is compiled in multi-line mode, so
      * "^" and "$" indicate line starts/stops. .* CAN match newlines.
      *
      * @param input   source buffer of input string to operate on.
      * @param pat     the pattern to match in 'input'
      * @param binsens (if true) use case-insensitive pattern match
      *
      * @return Matcher of the compiled pattern over input
      *
      * @throws PatternSyntaxException if the expression's syntax is invalid
      */
    public static Matcher compileMatcher(String input, String pat, boolean binsens) {
        // DOTALL lets . cross line breaks, and MULTILINE makes ^ and $ match at each line.
        // UNICODE_CASE extends case-insensitive matching beyond ASCII.
        int flags = Pattern.DOTALL | Pattern.MULTILINE;

        if (true == binsens) {
            flags = flags | Pattern.CASE_INSENSITIVE
                | Pattern.UNICODE_CASE;
        }
        
       return Pattern.compile(pat,flags).matcher(input);
    }
    
    /**
     * Prefix every character of input that occurs in tokens with the
     * escape character.
     *
     * @param input is the sequence to escape
     * @param tokens are the characters that need escaping
     * @param escape is the escape character
     * @return the escaped string
     */
    static public final String escapeChars(CharSequence input, String tokens,
                                           char escape) {
        final int len = input.length();
        // Each input character produces at most an escape plus itself, so twice the length always
        // suffices. Example: "a.b" escaped for a regex becomes a, backslash, dot, b.
        char[] nchars = new char[len * 2]; // Escapes at most double the length
        int ndx = 0;
        
        for (int i = 0; i < len; i++) {
            char ch = input.charAt(i);

            if (0 <= tokens.indexOf(ch)) {
                nchars[ndx++] = escape;
            }
            
            nchars[ndx++] = ch;
        }
    
        return new String(nchars,0,ndx);
    }
    
    /**
     * Escape the following characters with a backslash:
     * <pre>\ * + ( ) ^ $ . {} [] ? |</pre>
     *
     * @param input argument to escape
     * @return String that would match input as a regular expression
     */
    static public final String escapeRegex(String input) {
        final String specials = "\\*+()^$.{}[]?|";
        final char esc = '\\';
        
        return escapeChars(input,specials,esc);
     }

    static private Pattern apostrophePattern = null;
    static private Pattern backslashPattern = null;
    
    /**
     * Replace apostrophes and backslashes with their numeric HTML entities.
     * The patterns are compiled once on first use.
     *
     * @param input   source buffer of input string to operate on.
     * @return string with apostrophes and backslashes escaped.
     */
    static public final String escapeQuotesAndBackslashes(String input) {
        // Each pattern is compiled on the first call and reused after that.
        if (null == apostrophePattern) {
            apostrophePattern = Pattern.compile("'");
        }
        
        if (null == backslashPattern) {
            backslashPattern = Pattern.compile("\\\\");
        }
        
        // The replacement texts contain no $ or backslash, so replaceAll inserts them literally.
        String apos_escaped = apostrophePattern.matcher(input).
            replaceAll("&#39;");
        
        String bs_apos_escaped = backslashPattern.matcher(apos_escaped).
            replaceAll("&#92;");
        
        return bs_apos_escaped;
    }
}

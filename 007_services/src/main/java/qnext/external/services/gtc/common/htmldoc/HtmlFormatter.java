/*
 * Static helpers that convert between Swing text attributes and small HTML fragments. They build
 * attribute sets for links and images for javax.swing.text.html documents. wrapWithStyle and
 * formatWithStyle turn a style set back into nested font, b, i and u tags around text or around
 * MessageFormat arguments, and imageToHtml writes an image set as an img tag. Regex helpers peel
 * html, body and p wrappers and pull emoticon ids out of URLs, and the rgb() parser converts
 * CSS-style colors to #rrggbb. No mutable state is kept; the compiled patterns and HASH_ATTRIBUTE
 * are shared constants.
 */
package qnext.external.services.gtc.common.htmldoc;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import qnext.external.services.gtc.GtcLog;

public final class HtmlFormatter {
    public static final String NBSP = "&nbsp;";
    public static final String NBSP_NUMERIC = "&#160;";

    /**
     * Both the body and paragraph patterns put their content in capture group 1.
     */
    private static final int BODY_GROUP = 1;
    private static final int PARAGRAPH_GROUP = 1;

    public static final String BR_TAG = "<br>";

    public static final String FORMAT_ATTR = "format";
    public static final String ORIGINAL_VALUE = "original";

    /**
     * Evaluates to <span format="original">, which wrapOriginal puts before the text.
     */
    private static final String ORIGINAL_SPAN_START = "<span format="+'"' + ORIGINAL_VALUE + '"'+'>';
    private static final String SPAN_END = "</span>";

    public static final String EMOTICON_ID_ATTR = "emoticonid";
    public static final String EMOTICON_ID_PREFIX = ".?" + EMOTICON_ID_ATTR + '=';
    /**
     * Matches a whole string of the form .?emoticonid=<id>; the dot and question mark are escaped
     * because the prefix is literal, and group 1 takes everything after the equals sign.
     */
    private static final String EMOTICON_ID_REGEX = "\\.\\?" + EMOTICON_ID_ATTR + "=(.+)";
    private static final Pattern EMOTICON_ID_PATTERN = Pattern.compile(EMOTICON_ID_REGEX);
    private static final int EMOTICON_GROUP = 1;

    /**
     * Without DOTALL the dots skip line terminators, so input spanning several lines never matches
     * and stripHtmlBody returns it unchanged; \p{Space}* allows whitespace between </body> and
     * </html>.
     */
    private static final String HTML_BODY_REGEX = "<html>.*<body>(.*)</body>\\p{Space}*</html>";
    private static final Pattern HTML_BODY_PATTERN = Pattern.compile(HTML_BODY_REGEX);

    /**
     * The leading .* is greedy, so the last opening p tag is chosen and the group runs to the last
     * </p>: for "<p>a</p><p>b</p>" group 1 is "b".
     */
    private static final String PARAGRAPH_REGEX = ".*<p[^>]*>(.*)</p>.*";
    private static final Pattern PARAGRAPH_PATTERN = Pattern.compile(PARAGRAPH_REGEX);

    /**
     * Shared key under which createImageAttributes stores its identity-hash value; its toString is
     * "hash".
     */
    public static final HashAttribute HASH_ATTRIBUTE = new HashAttribute("hash");

    public static AttributeSet createHref(final String url) {
        SimpleAttributeSet keySet = new SimpleAttributeSet();
        keySet.addAttribute(HTML.Attribute.HREF, url);
        return keySet;
    }

    /**
     * Nests the href set under the A tag key and names the element CONTENT, the form HTMLDocument
     * uses for the text run of a link.
     */
    public static AttributeSet createAnchor(final String url) {
        AttributeSet href = createHref(url);

        SimpleAttributeSet anchorAttr = new SimpleAttributeSet();
        anchorAttr.addAttribute(HTML.Tag.A, href);
        anchorAttr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        return anchorAttr;
    }

    public static AttributeSet styleAttributes(final Color color, final boolean bold, final boolean italic,
            final boolean underline) {
        return applyStyle(new SimpleAttributeSet(), color, bold, italic, underline);
    }

    public static AttributeSet applyStyle(final MutableAttributeSet attrSet, final Color fg, final boolean bold,
            final boolean italic, final boolean underline) {
        StyleConstants.setForeground(attrSet, fg);
        StyleConstants.setBold(attrSet, bold);
        StyleConstants.setItalic(attrSet, italic);
        StyleConstants.setUnderline(attrSet, underline);
        return attrSet;
    }

    private static void appendCloseTag(final StringBuilder builder, final String tag) {
        builder.append('<').append('/').append(tag).append('>');
    }

    private static void appendOpenTag(final StringBuilder builder, final String tag, final String attributes) {
        builder.append('<').append(tag);
        if (null != attributes) {
            builder.append(' ').append(attributes);
        }
        builder.append('>');
    }

    /**
     * The Boolean is unboxed, so a null condition throws NullPointerException; the callers here
     * always pass a value.
     */
    private static void appendOpenTagIf(final StringBuilder builder, final Boolean condition, final String tag,
            final String attributes) {
        if (condition) {
            appendOpenTag(builder, tag, attributes);
        }
    }

    private static void appendCloseTagIf(final StringBuilder builder, final boolean condition, final String tag) {
        if (condition) {
            appendCloseTag(builder, tag);
        }
    }

    /**
     * getRGB packs alpha into the top byte, so an opaque color prints as eight hex digits and only
     * the last six are kept: opaque red 0xFFFF0000 gives "ffff0000", then "ff0000". A shorter
     * result, as when alpha is zero, is left-padded with zeros, so 0x000000FF becomes "0000ff".
     */
    private static String toHexColor(final Color color) {
        String result = Integer.toHexString(color.getRGB());
        final int len = result.length();

        if (len < 6) {
            result = "000000".substring(0, 6 - len) + result;
        } else if (len > 6) {
            result = result.substring(len - 6, len);
        }

        return result;
    }

    /**
     * Opens font, b, i and u in that order and closes them in reverse so the tags nest; absent
     * style flags read as false. A bold red set around "hi" gives <font
     * color="#ff0000"><b>hi</b></font>.
     */
    public static String wrapWithStyle(final String unwrapped, final AttributeSet styleAttributes) {

        // The extra 100 characters of capacity cover the tags added around the text.
        final StringBuilder builder = new StringBuilder(unwrapped.length() + 100);
        final Color color = (Color) styleAttributes.getAttribute(StyleConstants.Foreground);

        if (null != color) {
            final String colorValue = toHexColor(color);
            appendOpenTagIf(builder, Boolean.TRUE, "font", "color=" + '"' + "#" + colorValue + '"');
        }

        final boolean bBold = StyleConstants.isBold(styleAttributes);
        final boolean bItalic = StyleConstants.isItalic(styleAttributes);
        final boolean bUnderline = StyleConstants.isUnderline(styleAttributes);

        appendOpenTagIf(builder, Boolean.valueOf(bBold), "b", null);
        appendOpenTagIf(builder, Boolean.valueOf(bItalic), "i", null);
        appendOpenTagIf(builder, Boolean.valueOf(bUnderline), "u", null);

        builder.append(unwrapped);

        appendCloseTagIf(builder, bUnderline, "u");
        appendCloseTagIf(builder, bItalic, "i");
        appendCloseTagIf(builder, bBold, "b");
        appendCloseTagIf(builder, null != color, "font");

        return builder.toString();
    }

    public static String wrapOriginal(final String unwrapped) {

        return ORIGINAL_SPAN_START + unwrapped + SPAN_END;
    }

    /**
     * Treats the pattern as already sitting inside these styles and puts each non-null argument
     * between tags that close them and tags that reopen them, so arguments appear unstyled. With a
     * bold-only set the template is "</b><b>" and the argument "Bob" becomes "</b>Bob<b>", so
     * "<b>Hi {0}!</b>" formats to "<b>Hi </b>Bob<b>!</b>".
     */
    public static String formatWithStyle(final String unformatted, final AttributeSet styleAttributes, final Object[] args) {

        final StringBuilder tempBuilder = new StringBuilder();

        final Color color = (Color) styleAttributes.getAttribute(StyleConstants.Foreground);
        final boolean bBold = StyleConstants.isBold(styleAttributes);
        final boolean bItalic = StyleConstants.isItalic(styleAttributes);
        final boolean bUnderline = StyleConstants.isUnderline(styleAttributes);

        appendCloseTagIf(tempBuilder, bUnderline, "u");
        appendCloseTagIf(tempBuilder, bItalic, "i");
        appendCloseTagIf(tempBuilder, bBold, "b");
        appendCloseTagIf(tempBuilder, null != color, "font");
        // Boundary between the closing and the reopening tags, where each argument is inserted.
        final int arg_index = tempBuilder.length();

        if (null != color) {
            final String colorValue = toHexColor(color);
            appendOpenTagIf(tempBuilder, Boolean.valueOf(true), "font", "color=" + '"' + "#" + colorValue + '"');
        }

        appendOpenTagIf(tempBuilder, Boolean.valueOf(bBold), "b", null);
        appendOpenTagIf(tempBuilder, Boolean.valueOf(bItalic), "i", null);
        appendOpenTagIf(tempBuilder, Boolean.valueOf(bUnderline), "u", null);

        // each argument is placed between the closing and the reopening style tags
        for (int i = 0; i < args.length; i++) {
            if (null != args[i]) {
                final StringBuilder argBuilder = new StringBuilder(tempBuilder);
                argBuilder.insert(arg_index, args[i]);
                // Writes into the caller's array, so after the call its non-null entries are the
                // wrapped strings rather than the original objects.
                args[i] = argBuilder.toString();
            }
        }

        // MessageFormat reads single quotes as quoting, so a literal apostrophe in the pattern
        // must be doubled.
        return MessageFormat.format(unformatted, args);
    }

    public static AttributeSet createImageAttributes(final String id, final Icon im, final String desc) {
        return createImageAttributes(id, im, desc, false);
    }

    /**
     * The icon's height and width are stored as decimal strings, the form HTML attributes take,
     * and the icon itself is attached as well.
     */
    public static AttributeSet createImageAttributes(final String id, final Icon im, final String desc,
            final boolean hash) {

        final MutableAttributeSet retval = new SimpleAttributeSet();
        retval.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
        retval.addAttribute(HTML.Attribute.SRC, id);
        retval.addAttribute(HTML.Attribute.HEIGHT, Integer.toString(im.getIconHeight()));
        retval.addAttribute(HTML.Attribute.WIDTH, Integer.toString(im.getIconWidth()));
        retval.addAttribute(HTML.Attribute.ALT, desc);

        StyleConstants.setIcon(retval, im);

        if (hash) {
            // Identity hash of a fresh object, so two image sets for the same icon usually carry
            // different values; identity hashes are not guaranteed unique.
            final int id_hash = new Object().hashCode();
            retval.addAttribute(HASH_ATTRIBUTE, id_hash);
        }

        return retval;
    }

    public static String imageToHtml(final AttributeSet styledAttrs) {

        // builds the string representation of the image tag
        final Object tagName = styledAttrs.getAttribute(StyleConstants.NameAttribute);
        // HTML.Tag constants are shared instances, so a reference comparison is enough.
        if (HTML.Tag.IMG != tagName) {
            throw new IllegalArgumentException("Trying to format not an Image element");
        }

        final StringBuilder strHtml = new StringBuilder("<img ");

        // Attribute values are appended as they stand, and an absent one prints as the text null.
        strHtml.append(HTML.Attribute.SRC).append('=').append('"').append(styledAttrs.getAttribute(HTML.Attribute.SRC))
                .append('"').append(' ');

        strHtml.append(HTML.Attribute.HEIGHT).append('=').append('"').append(styledAttrs.getAttribute(HTML.Attribute.HEIGHT))
        .append('"').append(' ');

        strHtml.append(HTML.Attribute.WIDTH).append('=').append('"').append(styledAttrs.getAttribute(HTML.Attribute.WIDTH))
        .append('"').append(' ');

        // Only the alt attribute is optional in the output.
        if (null != styledAttrs.getAttribute(HTML.Attribute.ALT)) {
            strHtml.append(HTML.Attribute.ALT).append('=').append('"').append(styledAttrs.getAttribute(HTML.Attribute.ALT))
            .append('"').append(' ');
        }

        // ename is read with a plain String key, not an HTML.Attribute, so it must be stored under
        // that exact string to appear.
        strHtml.append("ename").append('=').append('"').append(styledAttrs.getAttribute("ename")).append('"');
        strHtml.append('>');

        return strHtml.toString();
    }

    /**
     * Returns the body contents when the whole input is one html document on one line, otherwise
     * the input unchanged; null is rejected.
     */
    public static String stripHtmlBody(final String strHtml) {
        if (null == strHtml) {
            throw new NullPointerException("strHtml");
        }

        String retval = strHtml;

        final Matcher matcher = HTML_BODY_PATTERN.matcher(strHtml);
        if (matcher.matches()) {
            retval = matcher.group(HtmlFormatter.BODY_GROUP);
        }

        return retval;
    }

    public static String stripParagraphMatch(final String strHtml) {
        if (null == strHtml) {
            throw new NullPointerException("strHtml");
        }

        final Matcher matcher = PARAGRAPH_PATTERN.matcher(strHtml);
        String strRetVal = strHtml;
        if (true == matcher.matches()) {
            strRetVal = matcher.group(PARAGRAPH_GROUP);
        }

        return strRetVal;
    }

    /**
     * Differs from stripParagraphMatch only in using find. For "x\n<p>a</p>", matches fails across
     * the line break and returns the input, while find matches within the second line and returns
     * "a".
     */
    public static String stripParagraphFind(final String strHtml) {
        if (null == strHtml) {
            throw new NullPointerException("strHtml");
        }

        final Matcher matcher = PARAGRAPH_PATTERN.matcher(strHtml);
        String strRetVal = strHtml;
        if (matcher.find()) {
            strRetVal = matcher.group(PARAGRAPH_GROUP);
        }

        return strRetVal;
    }

    /**
     * For ".?emoticonid=42" this returns "42"; any text before the prefix, or nothing after the
     * equals sign, gives null.
     */
    public static String extractEmoticonId(final String emoticonUrl) {
        if (null == emoticonUrl) {
            throw new NullPointerException("emoticonUrl");
        }

        final Matcher matcher = EMOTICON_ID_PATTERN.matcher(emoticonUrl);
        String emoticonId = null;
        if (true == matcher.matches()) {
            emoticonId = matcher.group(EMOTICON_GROUP);
        }

        return emoticonId;
    }

    /**
     * Replaces one outer paragraph of strHtml, chosen as stripParagraphMatch does, with a new p
     * tag carrying the optional style, then prefix, body and suffix. For style "color:red", prefix
     * "* " and "<p>hi</p>" it returns <p style="color:red">* hi</p>. An empty body is logged and
     * still produces the tags.
     */
    public static String buildParagraph(final String style, final String tPrefix, final String strHtml,
            final String suffix) {
        // Remove the Tag of the paragraph
        final String strNotag = stripParagraphMatch(strHtml);
        final StringBuilder strMsg = new StringBuilder(1024);
        strMsg.append("<p");
        if (null != style) {
            strMsg.append(" style=").append('"').append(style).append('"');
        }
        strMsg.append('>');
        if (null != tPrefix) {
            strMsg.append(tPrefix);
        }
        if (strNotag.length() > 0) {
            strMsg.append(strNotag);
        } else {
            GtcLog.log(9, "Empty string", true);
            strMsg.append(strNotag);
        }

        if (null != suffix) {
            strMsg.append(suffix);
        }
        strMsg.append("</p>");

        return strMsg.toString();
    }

    /**
     * In case of rgb-style color returns its corresponding #RRGGBB representation.
     * In case of any parsing errors simply returns original color.
     */
    public static String normalizeRgbColor(final String color) {
        // A null color throws NullPointerException. Only the exact lowercase prefix rgb( triggers
        // parsing, so "red" or "RGB(1,2,3)" come back as given, while "rgb(255,0,0)" becomes
        // "#ff0000".
        String normalized = color;
        if (true == color.startsWith("rgb(")) {
            try {
                normalized = toHexString(parseRgbColor(color));
            } catch (final Exception e) {
                GtcLog.log(9, e.toString(), false);
            }
        }

        return normalized;
    }

    /**
     * Parses RGB-style color with parameters being integer (0-255), float (0.0-255.0) or percentage
     * values (0%-100%). All input parameters are truncated to integer values and clamped to 0-255
     * before being passed to constructor of AWT Color. Color is considered invalid if any parameter
     * cannot be parsed.
     * 
     * @param rgbColor color in RGB format, started with "rgb("
     * @return corresponding color object
     * @throws Exception if the string does not start with "rgb(" or a parameter cannot be parsed
     */
    public static Color parseRgbColor(final String rgbColor) throws Exception {
        int r;
        int g;
        int b;
        // One-element array used as a cursor shared by the three parseColorComponent calls, each
        // continuing where the previous one stopped.
        final int[] index = new int[1];

        if (false == rgbColor.startsWith("rgb(")) {
            throw new Exception("color string should start with rgb(");
        }

        // Parsing starts right after the four characters of "rgb(".
        index[0] = 4;

        r = parseColorComponent(rgbColor, index);
        g = parseColorComponent(rgbColor, index);
        // Anything after the third value is ignored, so "rgb(1,2,3,4)" yields (1,2,3). Example:
        // "rgb(50%, 0, 300)" gives 127 (127.5 truncated), 0, and 255 (clamped).
        b = parseColorComponent(rgbColor, index);

        return new Color(r, g, b);
    }

    private static int parseColorComponent(final String input, final int[] index) throws Exception {
        final int inputSize = input.length();
        int start_index = 0;
        char ch;
        // Skips every character that cannot start a number, so commas, spaces or any other
        // separators between values are accepted.
        while (index[0] < inputSize && (ch = input.charAt(index[0])) != '-' && !Character.isDigit(ch) && ch != '.') {
            ++index[0];
        }

        start_index = index[0];
        if (start_index < inputSize && input.charAt(index[0]) == '-') { // Handle '-'.
            ++index[0];
        }

        while (index[0] < inputSize && Character.isDigit(input.charAt(index[0]))) { // Handle integer part
            ++index[0];
        }

        if (index[0] < inputSize && input.charAt(index[0]) == '.') { // Handle decimal
            ++index[0];
            while (index[0] < inputSize && Character.isDigit(input.charAt(index[0]))) {
                ++index[0];
            }
        }

        // A lone "-" or "." still moves the cursor, but Float.parseFloat rejects it and the
        // NumberFormatException is wrapped below. When the input ends before any number starts, as
        // on the third value of "rgb(1,2", nothing moved and the exception after this block is
        // thrown.
        if (start_index != index[0]) {
            try {
                float value = Float.parseFloat(input.substring(start_index, index[0]));

                if (index[0] < inputSize && input.charAt(index[0]) == '%') { // Handle '%'.
                    ++index[0];
                    // Percent maps 0-100 onto 0-255, so 100% gives 255.
                    value = (value * 255.f) / 100.f;
                }

                // The cast truncates toward zero and the clamp keeps 0-255: -12 gives 0, 254.9
                // gives 254, and huge values saturate at Integer.MAX_VALUE before clamping to 255.
                return StrictMath.min(255, StrictMath.max(0, (int) value));
            } catch (final NumberFormatException error) {
                throw new Exception("Cannot parse color value " + input + ": " + error.toString(), error);
            }
        }

        // If none of those, index "points" to bad char.
        throw new Exception("Cannot parse find value " + input);
    }

    /**
     * Returns a string representation of the color in the form #RRGGBB.
     * 
     * @param c
     *            the specified color
     * @return a HTML string of the color parameters.
     */
    public static String toHexString(final Color c) {
        // Example: Color(127, 0, 255) gives "#7f00ff".
        final StringBuilder retval = new StringBuilder(7);
        retval.append('#');
        appendHexByte(c.getRed(), retval);
        appendHexByte(c.getGreen(), retval);
        appendHexByte(c.getBlue(), retval);
        return retval.toString();
    }

    private static void appendHexByte(final int aByte, final StringBuilder res) {
        // Writes the high nibble and then the low nibble of the low eight bits as lowercase hex
        // digits, always two characters.
        int nibble = (aByte >> 4) & 0xF;

        if (nibble >= 10) {
            res.append((char) ('a' + nibble - 10)); // Appends as small letter.
        } else {
            res.append((char) ('0' + nibble));
        }

        nibble = aByte & 0xF;

        if (nibble >= 10) {
            res.append((char) ('a' + nibble - 10)); // Appends as small letter.
        } else {
            res.append((char) ('0' + nibble));
        }
    }

    /**
     * Key type for HASH_ATTRIBUTE. Implementing CharacterAttribute marks it as a character-level
     * attribute to Swing text, and since equals is not overridden it matches only by identity.
     */
    private static class HashAttribute implements AttributeSet.CharacterAttribute {

        private final String value;

        private HashAttribute(final String val) {
            this.value = val;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

}

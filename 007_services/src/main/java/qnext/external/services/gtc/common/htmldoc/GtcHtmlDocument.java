/*
 * Provides a Swing HTML document for chat text that keeps only a whitelist of tags, strips font
 * size and family from inline styles, and turns emoticon codes and URL or email words into image
 * and anchor elements. Two paths share the word scan in WordAnalyzer. The analyzer field holds a
 * DocumentAnalyzer that rewrites matched words directly in the document, for use from the
 * onInserted hook that insertString and remove call. HTML parsed through getReader goes through
 * GtcHtmlReader instead, whose ReaderAnalyzer only records tokens that the reader then emits as
 * IMG or A tags. Subclasses tune behaviour through hooks such as filterText, getMaxChars,
 * isEmoticonsEnabled, onAnchor and onTokens.
 */
package qnext.external.services.gtc.common.htmldoc;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.properties.GuiProperties;
import qnext.external.services.gtc.common.core.GtcStyle;
import qnext.external.services.core.text.html.template.TemplateFiller;
import qnext.external.services.core.util.web.UrlResolver;

abstract public class GtcHtmlDocument extends HTMLDocument {

  /**
   * Copied into each analyzer's debug flag; while false, the analyzers skip their trace messages.
   */
  protected static final boolean DEBUG = false;

  public static final String NEWLINE = "\n";

  // URL & email pattern: the URL alternative goes first, the email alternative second.
  private static final String URL_PATTERN_TEXT = "((((http|ftp|https):/{0,2})|www\\.)(" +
      //Scheme
      "([a-z0-9-]+(\\.([a-z0-9-])+)*" + //walk through the domain levels
      "(\\.[a-z]{2,6})+" +  //Top level Domain
      ")|(([0-9]{1,3}\\.){3}[0-9]{1,3})" + // or IP
      ")(:[0-9]{1,4})?" + // Port
      "(/.*)*)" + // End of link
      "|([a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z])";

  final static private Pattern urlPattern = Pattern.compile(URL_PATTERN_TEXT, Pattern.CASE_INSENSITIVE|Pattern.UNICODE_CASE);
  // Group of the email alternative
  private static final int MAILTO_GROUP = 14;

  protected static final boolean UNUSED_FLAG = false;
  final protected static Pattern wordPattern = Pattern.compile("(\\S+)(\\s+|$)");
  final protected static int UNUSED_LEVEL = 1;

  final protected GtcStyle emoticons;
  final protected GuiProperties properties;
  /**
   * Bound to this document, this analyzer edits the document text directly, unlike the
   * token-collecting analyzer each reader owns.
   */
  protected final WordAnalyzer analyzer;

  /**
   * Each pattern matches from the property name to the next semicolon inclusive; a last
   * declaration with no closing semicolon, as in "color:red; font-size:10pt", is left in place.
   */
  private static final String FONT_SIZE_STYLE = "font-size[^;]*;";
  private static final String FONT_FAMILY_STYLE = "font-family[^;]*;";
  private static final String IMG_SPACE_TEXT = "<img[^>]*>(\\s)+";
  /**
   * Group 1 is a single whitespace character under a + quantifier, so after a match it holds only
   * the last character of the run.
   */
  private static final Pattern imgPattern = Pattern.compile(IMG_SPACE_TEXT);
  private static final int UNUSED_INDEX = 1;

  //-------- Constructors  ---------

  public GtcHtmlDocument(GtcStyle gtcStyle, GuiProperties properties) {
    this(new StyleSheet(), gtcStyle, properties);
  }

  public GtcHtmlDocument(StyleSheet styleSheet, GtcStyle gtcStyle,
      GuiProperties properties) {
    super(styleSheet);
    emoticons = gtcStyle;
    this.properties = properties;
    analyzer = new DocumentAnalyzer(gtcStyle, properties);
    // The reader buffers up to 100 element specs before it flushes them into the document, so
    // onTokens may be called several times for one long input.
    setAsynchronousLoadPriority(4);
    setTokenThreshold(100);
  }

  // Development log hook; output is disabled
  protected final void log(String text) {
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException {
    // Unlike insertString, removal is never filtered; the hook runs after the text is gone, so it
    // sees the shortened document.
    super.remove(offs, len);
    onInserted(offs - len);
  }

  @Override
  public void insertString(int offs, String str, AttributeSet a)
      throws BadLocationException {
    // filterText gets the current document length rather than offs, so a length filter counts all
    // text already present; a null or empty result drops both the insertion and the onInserted
    // call.
    String padded = filterText(str, getLength());
    if (null != padded && padded.length() > 0) {
      super.insertString(offs, padded, a);
      onInserted(offs);
    }
  }

  // Overrides

  protected String limitText(String str, int offset) {
    // Trims str so the document does not grow past getMaxChars; a limit of 0 or less disables the
    // check. Example: with maxChars 10 and offset 7, "hello" gives newLen 12 and is cut to "hel".
    int newLen = offset + str.length();
    final int maxChars = getMaxChars();

    if((maxChars > 0) && (newLen > maxChars)) {
      // The sender is informed that entering new letters is no more possible,
      // because 'max length' chars have been entered.
      UIManager.getLookAndFeel().provideErrorFeedback(null);
      // If room is left, only maxChars minus offset characters are kept; otherwise an empty string
      // is returned, which insertString treats as no insertion.
      if(offset < maxChars) {
        str = str.substring(0, maxChars-offset);
      }
      else {
        GtcLog.log(9, this+": Reached limit of max chars: "+offset, false);
        str = "";
      }
    }
    return str;
  }

  /**
   * TemplateFiller runs only when a subclass supplies both a vocabulary and a non-zero mask
   * character; with the defaults of null and '\0', the text comes back unchanged.
   */
  protected String maskText(String text) {
    char[] maskVocab = getMaskVocabulary();
    char maskChar = getMaskChar();
    String modified = text;
    if(null != maskVocab && '\0' != maskChar) {
      modified = TemplateFiller.fill(text, maskVocab,
          maskChar);
    }
    return modified;
  }

  /**
   * With emoticons enabled, altText and attrs are replaced by image attributes whose src carries
   * the filename after ".?emoticonid=", and the inserted text is their ALT value or a single
   * space. It calls HTMLDocument.insertString directly, so filterText and onInserted do not run
   * again, and it returns the inserted length so callers can track offset shifts.
   */
  protected int insertEmoticon(int offset, String altText, Icon icon, String emofilename, AttributeSet attrs) throws BadLocationException {
    String insertedText = altText;
    AttributeSet lastAttributes = attrs;
    if(isEmoticonsEnabled()) {
      lastAttributes = createEmoticonAttributes(altText, icon, emofilename);
      insertedText = getAltText(lastAttributes);
      log("Insert emoticon with filename: "+emofilename);
    }
    super.insertString(offset, insertedText, lastAttributes);
    return null != insertedText ? insertedText.length() : 0;
  }

  /**
   * Applied before every insertion, from both insertString and the reader's handleText; a null or
   * empty result drops the text.
   */
  protected String filterText(String text, int offset) {
    // Default: no filtering
    return text;
  }

  /**
   * Receives offs after an insert and offs minus len after a removal; exceptions thrown here
   * propagate out of insertString and remove.
   */
  protected void onInserted(int i) throws BadLocationException {
    // This method serves as an abstract interface; called each time string is inserted or removed.
    // Actual implementation can do its own logic, like link analyzing etc
  }

  // --------                  Overridable                   --------

  protected char getMaskChar() {
    return '\0';
  }

  protected char[] getMaskVocabulary() {
    return null;
  }

  /**
   * Zero means unlimited for limitText.
   */
  protected int getMaxChars() {return 0;}

  /**
   * Whitelist used by the reader for start, simple and end tags. IMG passes only when its SRC is a
   * String from which HtmlFormatter.extractEmoticonId returns an id. Tags such as DIV or TABLE are
   * dropped, though their text still reaches handleText.
   */
  protected boolean isAllowedTag(HTML.Tag tag, MutableAttributeSet attr1) {
    boolean isAllowed = false;
    if ( tag == HTML.Tag.IMG ) {
      if ( null != attr1 ) {
        Object src = attr1.getAttribute(HTML.Attribute.SRC);
        if( src instanceof String ) {
          if (HtmlFormatter.extractEmoticonId((String) src) != null)
              isAllowed = true;
        }
      }
    }
    else if ( tag == HTML.Tag.HTML
        || tag == HTML.Tag.HEAD
        || tag == HTML.Tag.BODY
        || tag == HTML.Tag.P
        || tag == HTML.Tag.BR
        || tag == HTML.Tag.SPAN
        || tag == HTML.Tag.A
        || tag == HTML.Tag.I
        || tag == HTML.Tag.B
        || tag == HTML.Tag.U
        || tag == HTML.Tag.EM
        || tag == HTML.Tag.STRONG
        || tag == HTML.Tag.FONT )
      isAllowed = true;

    return isAllowed;
  }

  /**
   * Example: "font-size: 12pt; color: red;" becomes "color: red;". Returns null for a non-String
   * style or when nothing remains, and the reader then drops the STYLE attribute.
   */
  protected Object filterStyle(Object style) {
    String styleStr = null;
    if ( style instanceof String ) {
      styleStr = (String)style;
      // removes size of font so global font size for the text area works
      styleStr = styleStr.replaceAll(FONT_SIZE_STYLE, "");
      styleStr = styleStr.replaceAll(FONT_FAMILY_STYLE, "");
      styleStr = styleStr.trim();
      styleStr = (0 == styleStr.length()) ? null : styleStr;
    }
    return styleStr;
  }

  /**
   * When false, analyzers skip emoticon detection, insertEmoticon inserts plain text, and parsed
   * IMG tags are replaced by their ALT text.
   */
  protected boolean isEmoticonsEnabled() {
    return true;
  }

  protected String getAltText(AttributeSet attr) {
    String altText = (String)attr.getAttribute(HTML.Attribute.ALT);
    // A single space stands in for a missing ALT, so an image element still gets one character of
    // content.
    return null != altText ? altText : " ";
  }

  /**
   * Called for each allowed A start tag before it is added, including anchors the reader creates
   * for detected links; a subclass may change attrSet here.
   */
  protected void onAnchor(MutableAttributeSet attrSet) {
    // Does nothing
  }

  public String padImages(String html)
  {
    return insertNbspAfterImages(html);
  }

  // removes &#160; and &nbsp; from text
  protected static String replaceNbsp(String text) {
    // Only these two entity spellings are replaced, each with one ordinary space.
    return text.replaceAll("&#160;", " ").replaceAll("&nbsp;", " ");
  }

  private static String insertNbspAfterImages(String html)
  {
    StringBuffer stringBuffer = new StringBuffer();
    Matcher matcher = imgPattern.matcher(html);
    int start = 0;
    // The whitespace run after each img tag is replaced by one &nbsp;. Example: "<img src=a>   x"
    // becomes "<img src=a>&nbsp;x".
    while (matcher.find()) {
      // Because group 1 holds only the last whitespace character, only that character becomes
      // &nbsp; and earlier blanks stay: "<img src=a>  x" with two spaces yields "<img src=a>
      // &nbsp;x".
      int _start = matcher.start(1);
      int end = matcher.end(1);
      stringBuffer.append(html.substring(start, _start));

      stringBuffer.append("&nbsp;");
      start = end;
    }
    // With no match, start stays 0 and the whole input is copied; empty input gives an empty
    // string.
    if(start < html.length())
      stringBuffer.append(html.substring(start));
    return stringBuffer.toString();
  }

  protected String getProtocolName() {
    return "Proto";
  }

  @Override
  public String toString() {
    // limitText writes this string into its log line.
    return "GTCDocHtml"+getProtocolName();
  }

  // HTML-related specific

  @Override
  public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
    // Every parse that asks this document for a reader goes through GtcHtmlReader, so the tag
    // whitelist, style filter and detection apply to that HTML.
    return new GtcHtmlReader(pos, popDepth, pushDepth, insertTag);
  }

  @Override
  public HTMLEditorKit.ParserCallback getReader(int pos) {
    return getReader(pos, 0, 0, null);
  }

  // Overridable callback from Reader.flush()
  // Can be used for additional operations - to check or modify tokens etc
  @SuppressWarnings("unchecked")
  protected void onTokens(Vector tokens) {/*Does nothing*/}

  // --------                 Private static                  --------

  protected static void analyzeText(WordAnalyzer _analyzer, int offset, String padded) throws BadLocationException {
    // The reader calls this with offset 0, so its token offsets are positions within the analyzed
    // string.
    _analyzer.analyze(offset, padded);
  }

  private static AttributeSet createEmoticonAttributes(String iconUID, Icon icon, String filename) {
    String src = ".?emoticonid="  + filename;
    return HtmlFormatter.createImageAttributes(src, icon, iconUID, true);
  }

  private static boolean isLink(Element htmlChar) {
    // An anchor appears in a character element as an attribute keyed by HTML.Tag.A, so this tests
    // whether that element lies inside a link.
    return htmlChar.getAttributes().getAttribute(HTML.Tag.A) != null;
  }

  private static String resolveUrl(String link, String protocol) {
    // On a MalformedURLException this logs and returns null, and callers pass that null on to
    // HtmlFormatter.
    try {
      return UrlResolver.resolve(link, protocol).toExternalForm();
    }
    catch (MalformedURLException e) {
      GtcLog.log(9, "Cannot create a valid URL from string: " + link+
          '['+e.toString()+']', false);
    }
    return null;
  }

  // --------                Inner classes                   --------

  // --------                   Base Word analyzer         --------

  protected abstract static class WordAnalyzer {
    protected final GtcStyle emoticons;
    protected final boolean debug;
    protected final GuiProperties properties;

    protected WordAnalyzer(GtcStyle gtcStyle, GuiProperties properties) {
      emoticons = gtcStyle;
      this.properties = properties;
      debug = DEBUG;
    }

    /**
     * change carries the net length shift from earlier replacements in this call, so each later
     * word's start and end are moved by it. Emoticon detection runs first, and a word it claims is
     * not checked as a link. An equal-length replacement, such as removing ":)" (-2) and inserting
     * an emoticon with alt ":)" (+2), keeps change at 0; any nonzero total is logged as an error
     * after each step.
     */
    protected void analyze(int offs, String text) throws BadLocationException {
      boolean found = false;
      String word;
      AtomicInteger change = new AtomicInteger(0);
      Matcher wordMatcher = wordPattern.matcher(text);
      while (wordMatcher.find()) {
        word = wordMatcher.group(1);
        if (debug)
          log("Found Word: " + word);
        int startOffs = offs + wordMatcher.start(1) + change.get();
        int endOffs = offs + wordMatcher.end(1) + change.get();
        found = false;

        if (shouldAnalyzeEmoticons())
          found = analyzeEmoticon(word, startOffs, endOffs, change);
        if (0 != change.get())
          GtcLog.logError(9, this + ": Error in analysing the words!", false);

        if (!found && shouldAnalyzeLinks())
          found = analyzeLink(word, startOffs, endOffs, change);
        if (0 != change.get())
          GtcLog.logError(9, this + ": Error in analysing the words!", false);
      }
    }

    protected boolean analyzeEmoticon(String word, int startOffs, int endOffs, AtomicInteger change) throws BadLocationException {
      boolean emoFound = false;

      // A word counts only when GtcStyle maps it to a filename; it is then removed and the
      // emoticon is inserted at the same start, with the word as alt text.
      String filename = emoticons.getEmoticonFilename(word);
      if (null != filename) {
        if (!emoFound)
          emoFound = true;
        if(debug)
          log("Find emoticon: " + word + " -> " + filename);
        Icon icon;
        icon = emoticons.getEmoticonIcon(filename);
        String altText = word;
        // replace the word with emoticon
        int rem = removeRange(startOffs,
            endOffs - startOffs) ;
        change.addAndGet(rem + insertEmoticon(startOffs, altText, icon, filename));
      }
      return emoFound;
    }

    protected boolean analyzeLink(String word, int startOffs, int endOffs, AtomicInteger change) throws BadLocationException {
      boolean linkFound = false;

      Matcher m = urlPattern.matcher(word);
      if (m.matches() ) {
        if (!linkFound)
          linkFound = true;
        if(debug)
          log("Find link: "+ word);
        int rem = removeRange(startOffs, endOffs - startOffs);
        String proto;
        if( m.groupCount() >= MAILTO_GROUP && null != m.group(MAILTO_GROUP) )
          proto = "mailto";
        else
          proto = "http";
        change.addAndGet(rem + insertLink(startOffs, word, proto));
      }
      return linkFound;
    }

    protected abstract boolean shouldAnalyzeEmoticons();

    protected abstract boolean shouldAnalyzeLinks();

    /**
     * Returns the length change, negative for a removal, which analyze adds to change.
     */
    protected abstract int removeRange(int pos, int len) throws BadLocationException;

    protected abstract int insertText(int offset, String text, AttributeSet attr) throws BadLocationException;

    /**
     * Returns the characters added at startOffs; the reader's version adds none and records a
     * token instead.
     */
    protected abstract int insertEmoticon(int startOffs, String emo, Icon icon, String id) throws BadLocationException;

    protected abstract int insertLink(int startOffs, String anchor, String proto) throws BadLocationException;

    protected abstract void log(String text);
  }

  // --------             Document analyzer from base class  -------------
  private abstract class BaseAnalyzer extends WordAnalyzer {

    protected BaseAnalyzer(GtcStyle gtcStyle, GuiProperties properties) {
      super(gtcStyle, properties);
    }

    @Override
    protected boolean shouldAnalyzeEmoticons() {
      // Emoticon detection follows the document's switch; links are always detected.
      return isEmoticonsEnabled();
    }

    @Override
    protected boolean shouldAnalyzeLinks() {
      return true;
    }

    @Override
    protected void log(String text) {
      GtcHtmlDocument.this.log(text);
    }
  }

  // ----------        Document Analyzer from AbstractDocument    -----------
  private class DocumentAnalyzer extends BaseAnalyzer {
    /** For emoticons */
    private AttributeSet lastAttributes;

    protected DocumentAnalyzer(GtcStyle gtcStyle, GuiProperties properties) {
      super(gtcStyle, properties);
    }

    @Override
    protected int removeRange(int pos, int len) throws BadLocationException {
      // Calls HTMLDocument's remove and insertString directly, not this class's overrides, so
      // edits made during analysis are not filtered and do not call onInserted again.
      GtcHtmlDocument.super.remove(pos, len);
      return -len;
    }

    @Override
    protected int insertText(int offset, String text, AttributeSet attr) throws BadLocationException {
      GtcHtmlDocument.super.insertString(offset, text, attr);
      return null != text ? text.length() : 0;
    }

    @Override
    protected int insertEmoticon(int startOffs, String emo, Icon icon, String id) throws BadLocationException {
      // lastAttributes was set from the character at the word just before, so an emoticon inserted
      // as plain text keeps the surrounding formatting.
      return GtcHtmlDocument.this.insertEmoticon(startOffs, emo, icon, id, lastAttributes);
    }

    @Override
    protected int insertLink(int startOffs, String anchor, String proto) throws BadLocationException {
      return insertText(startOffs, anchor, HtmlFormatter.createAnchor(
          GtcHtmlDocument.resolveUrl(anchor, proto)));
    }

    @Override
    protected boolean analyzeEmoticon(String word, int wordStart, int wordEnd, AtomicInteger change) throws BadLocationException {
      // An IMG at the word start means the word is already an image's alt text; true is returned
      // with no change, so link detection skips it too.
      AttributeSet lastAttributes = GtcHtmlDocument.this.getCharacterElement(wordStart).getAttributes();
      Object elementName = lastAttributes.getAttribute(StyleConstants.NameAttribute);
      // Not an emoticon if this image has been added as another html element
      if(HTML.Tag.IMG.equals(elementName))
        return true;
      this.lastAttributes = lastAttributes;
      return super.analyzeEmoticon(word, wordStart, wordEnd, change);
    }

    @Override
    protected boolean analyzeLink(String word, int wordStart, int wordEnd, AtomicInteger change) throws BadLocationException {
      Element linkElement = GtcHtmlDocument.this.getCharacterElement(wordStart);
      // When the word starts inside an existing link, the whole link element is rebuilt instead of
      // wrapping the word in a second anchor; if the word no longer matches urlPattern, it goes
      // back in as plain text.
      if(isLink(linkElement)) {
        // The existing link element is removed and rebuilt; its leading and
        // trailing blanks are inserted again as plain text outside the link.
        int start = linkElement.getStartOffset();
        int end = linkElement.getEndOffset();
        String text = GtcHtmlDocument.this.getText(start, end-start);
        int cut = 0;

        // cut gathers the removed length, which is negative, and each inserted length; it is added
        // to change once at the end.
        cut += removeRange(start, end-start);
        if(debug)
          log("Find existing link: "+text);

        // Leading blanks are kept as plain text
        Matcher whiteSpaceMatcher = Pattern.compile("^(\\s+)").matcher(text);
        if(whiteSpaceMatcher.find())
          cut += insertText(start, whiteSpaceMatcher.group(1), null);

        Matcher m = urlPattern.matcher(word);
        if(m.matches() ) {
          String proto;
          if( m.groupCount() >= MAILTO_GROUP && null != m.group(MAILTO_GROUP) )
            proto = "mailto";
          else
            proto = "http";
          cut += insertLink(wordStart, word, proto);
        }
        else
          cut += insertText(wordStart, word, null);

        // Trailing blanks are kept as plain text
        whiteSpaceMatcher = Pattern.compile("(\\s+)$").matcher(text);
        if(whiteSpaceMatcher.find()) {
          String repl = whiteSpaceMatcher.group(1);
          // After the removal and reinsertions, end can lie past the document's end, so it is
          // clamped to a valid offset before the trailing blanks go in.
          int newEnd = Math.min(GtcHtmlDocument.this.getLength(), end);
          cut += insertText(newEnd, repl, null);
        }
        change.addAndGet(cut);
        // Returns true even when the word was reinserted as plain text, which tells analyze the
        // word is handled.
        return true;
      }
      return super.analyzeLink(word, wordStart, wordEnd, change);
    }
  }

  // --------                   Reader class                  --------
  protected class GtcHtmlReader extends HTMLDocument.HTMLReader {
    /**
     * Each reader owns an analyzer that only records tokens, since the parsed text is not in the
     * document yet.
     */
    final private WordAnalyzer analyzer = new ReaderAnalyzer(
        emoticons, properties);
    /**
     * True between an allowed A start and end tag; detected links inside it are added as plain
     * text, so anchors are not nested.
     */
    private boolean inLink = false;
    private boolean inOriginal = false;
    /**
     * Counts allowed start tags opened inside a format="original" element, so its own end tag
     * closes the region. For <span format="original"><b>x</b></span> the depth goes 0, 1, 0, and
     * the span's end clears inOriginal.
     */
    private int originalDepth = 0;
    /**
     * Characters added as plain text so far, passed to filterText as its offset.
     */
    private int textOffset = 0;

    public GtcHtmlReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
      super(pos, popDepth, pushDepth, insertTag);

      // IMG tags are not searched for the text equivalents, only start tag is used,
      // so need some extra logic to get and insert the text equivalent
      //
      registerTag(HTML.Tag.IMG, new HTMLReader.TagAction() {
        // Replaces the default IMG action. The image becomes a content element with the current
        // character attributes and its ALT text as content, so the document text at the image is
        // that string and analyzeEmoticon can recognise it by the IMG name.
        public void start(HTML.Tag t, MutableAttributeSet a) {
          a.addAttributes(charAttr);
          a.addAttribute(StyleConstants.NameAttribute, t);
          char[] altText = getAltText(a).toCharArray();
          DefaultStyledDocument.ElementSpec es =
              new DefaultStyledDocument.ElementSpec(a.copyAttributes(),
                  DefaultStyledDocument.ElementSpec.ContentType, altText, 0,
                  altText.length);
          parseBuffer.addElement(es);
        }
      });
    }

    @Override
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet attr1, int pos) {
      // Disallowed simple tags are dropped. With emoticons off, an IMG becomes its ALT text
      // through handleText, so it is still filtered and scanned for links; an IMG with no ALT
      // disappears.
      if ( isAllowedTag(t, attr1))
        if ( HTML.Tag.IMG == t && !isEmoticonsEnabled() ) {
          String altText = (String) attr1.getAttribute(HTML.Attribute.ALT);
          if ( null != altText )
            handleText(altText.toCharArray(), pos);
        } else
          super.handleSimpleTag(t, attr1, pos);
    }

    @Override
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
      if(isAllowedTag(t, a)) {
        Object style=a.getAttribute(HTML.Attribute.STYLE);
        // STYLE is removed and put back only in filtered form, so a style that filters to nothing
        // is dropped.
        if(null != style) {
          a.removeAttribute(HTML.Attribute.STYLE);
          Object attr1 = filterStyle(style);
          if ( null != attr1 )
            a.addAttribute(HTML.Attribute.STYLE, attr1);
        }
        if(HTML.Tag.A == t) {
          inLink = true;
          GtcHtmlDocument.this.onAnchor(a);
        }

        // If original tag opening is found ...
        if(!inOriginal) {
          if ( "original".equals(a.getAttribute("format"))) {
            originalDepth = 0;
            inOriginal = true;
          }

        }
        else
          originalDepth++;

        super.handleStartTag(t, a, pos);
      }
    }

    @Override
    public void handleEndTag(HTML.Tag t, int pos) {
      // Passing null attributes means an IMG end tag never passes the whitelist.
      if(isAllowedTag(t, null)) {
        super.handleEndTag(t, pos);
        if(HTML.Tag.A == t)
          inLink = false;
        if(inOriginal) {
          if(0 == originalDepth)
            inOriginal = false;
          else
            originalDepth--;
        }
      }
    }

    // HTML comments are ignored
    @Override
    public void handleComment(char[] data, int pos) {
    }

    @Override
    public void handleText(char[] data, int pos) {
      String str = new String(data);
      String padded = filterText(str, textOffset);
      if ( null != padded && padded.length() > 0 ) {
        List localTokens = null;
        // Text marked as 'original' doesn't change.
        if ( !inOriginal ) {
          // The token list is reused, so it is cleared before each scan; tokens come back in text
          // order, with offsets relative to padded.
          try {
            ((ReaderAnalyzer)analyzer).clearTokens();
            analyzeText(analyzer, 0, padded);
            localTokens = ((ReaderAnalyzer)analyzer).getTokens();
          } catch (BadLocationException e) {
            // On failure localTokens stays null and the text is added plain.
            GtcLog.logException(9, e);
          }
        }
        if ( null == localTokens || localTokens.size() == 0 )
          addPlainText(padded, pos);
        else {
          // Plain gaps and tokens are interleaved, and pos rises by one per piece. Trace: for "hi
          // :) there" with one emoticon token from 3 to 5, "hi " is added, then the emoticon, and
          // " there" after the loop.
          int offset = 0;
          Token t;
          java.util.Iterator it = localTokens.iterator();
          for ( ; it.hasNext(); pos++) {
            t = (Token)it.next();
            if ( offset < t.start ) {
              addPlainText(padded.substring(offset, t.start), pos);
              pos++;
            }
            addToken(t, pos);
            offset = t.end;
          }
          if ( offset < data.length )
            addPlainText(padded.substring(offset), pos);
        }
      }
    }

    // May be used for additional operations - to check or modify tokens
    @Override
    @SuppressWarnings("unchecked")
    public void flush() throws BadLocationException {
      // onTokens sees the queued element specs before super.flush writes them into the document,
      // so it can inspect or change them.
      Vector vector = parseBuffer;
      GtcHtmlDocument.this.onTokens(vector);
      super.flush();
    }

    private void addPlainText(String text, int pos) {
      // Uses HTMLReader's handleText rather than this class's, so the text is not filtered or
      // analyzed a second time.
      super.handleText(text.toCharArray(), pos);
      textOffset += text.length();
    }

    private void addToken(Token t, int pos) {
      // Emoticons go through this reader's handleSimpleTag and so must pass isAllowedTag.
      if ( t instanceof EmoticonToken )
        handleSimpleTag(t.tag, t.attributes, pos);
      else if ( t instanceof LinkToken )
        if ( !inLink ) {
          handleStartTag(t.tag, t.attributes, pos);
          addPlainText(t.text, pos);
          handleEndTag(t.tag, pos);
        } else {
          addPlainText(t.text, pos);
        }
    }

    // --------               Reader analyzer                  ---------
    private class ReaderAnalyzer  extends BaseAnalyzer {
      private final List tokens = new ArrayList();

      public ReaderAnalyzer(GtcStyle gtcStyle, GuiProperties properties) {
        super(gtcStyle, properties);
      }

      private void clearTokens() {
        tokens.clear();
      }

      private List getTokens() {
        return tokens;
      }

      @Override
      protected int removeRange(int pos, int len) throws BadLocationException {
        // Nothing is edited during parsing; returning 0 keeps change at 0, so token offsets stay
        // relative to the scanned string.
        return 0;
      }

      @Override
      protected int insertText(int offset, String text, AttributeSet attr) throws BadLocationException {
        return 0;
      }

      @Override
      protected int insertEmoticon(int startOffs, String emo, Icon icon, String id) throws BadLocationException {
        MutableAttributeSet attrs = (MutableAttributeSet) createEmoticonAttributes(emo, icon, id);
        EmoticonToken token = new EmoticonToken(emo, attrs, startOffs, startOffs + emo.length());
        tokens.add(token);
        return 0;
      }

      @Override
      protected int insertLink(int startOffs, String anchor, String proto) throws BadLocationException {
        // The token's href points at the resolved URL, while its visible text stays the word.
        MutableAttributeSet attrs = (MutableAttributeSet) HtmlFormatter.createHref(
            GtcHtmlDocument.resolveUrl(anchor, proto));
        LinkToken token = new LinkToken(anchor, attrs, startOffs, startOffs + anchor.length());
        tokens.add(token);
        return 0;
      }
    }

    private class LinkToken extends Token {
      public LinkToken(String text, MutableAttributeSet attr, int start, int end) {
        super(HTML.Tag.A, text, attr, start, end);
      }
    }

    private class EmoticonToken extends Token {
      public EmoticonToken(String text, MutableAttributeSet attr, int start, int end) {
        super(HTML.Tag.IMG, text, attr, start, end);
      }
    }

    /**
     * A detected word in the string given to handleText: start and end bound it, with end
     * exclusive; tag chooses how addToken emits it, and attributes become that tag's attributes.
     */
    private abstract class Token {
      final HTML.Tag tag;
      final String text;
      final MutableAttributeSet attributes;
      final int start;
      final int end;

      public Token(HTML.Tag tag, String text, MutableAttributeSet attr, int start, int end) {
        this.tag = tag;
        this.attributes = attr;
        this.text = text;
        this.start = start;
        this.end = end;
      }
    }
  }
}

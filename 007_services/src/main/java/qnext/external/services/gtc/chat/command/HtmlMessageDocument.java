/*
 * A Swing HTML document used as the scratch area for parsing one chat line. The builder clears it,
 * inserts the message wrapped in a pre block, and then reads back the plain text for command
 * matching and the HTML from an offset for the reply. Because getPlainText drops the document's
 * first character, getTextFrom shifts positive offsets by one so plain-text indices line up. The
 * tag, anchor and masking overrides tailor how the superclass filters the inserted HTML.
 */
package qnext.external.services.gtc.chat.command;

import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import qnext.external.services.core.text.html.template.TemplateFiller;
import qnext.external.services.gtc.chat.ChatResources;
import qnext.external.services.gtc.common.htmldoc.GtcHtmlDocument;
import qnext.external.services.gtc.common.htmldoc.HtmlColorWriter;
import qnext.external.services.gtc.common.htmldoc.HtmlFormatter;

final class HtmlMessageDocument extends GtcHtmlDocument
{
    private static final boolean KEEP_MARKUP = false;
    private static final boolean TRIM_TEXT = true;
    private static final boolean ALLOW_LINKS = false;

    private final HTMLEditorKit editorKit;
    /**
     * Becomes false once any tag is rejected during the current insertMessage, and is reset at the
     * start of each insertion.
     */
    private boolean tagsValid = true;

    private static final char[] WHITESPACE_CHARS = new char[] {'\n', '\r', '\t'};
    private static final char SPACE = ' ';

    public HtmlMessageDocument(ChatResources resources)
    {
        super(resources, null);
        editorKit = new HTMLEditorKit();
    }

    public String getPlainText() throws CommandParseException
    {
        try {
            // Drops the document's first character, so index i in this text is document offset i +
            // 1; the positions splitArguments computes rely on this.
            return getText(0, getLength()).substring(1);
        } catch(BadLocationException e) {
            throw new CommandParseException(0);
        }
    }

    public String getTextFrom(int offset) throws CommandParseException
    {
        try {
            // An offset of 0 stays 0, so the whole document is read; a positive plain-text
            // position moves by one to match getPlainText.
            offset = offset > 0 ? offset + 1 : offset;

            return HtmlFormatter.stripHtmlBody(HtmlColorWriter.toHtmlString(this, offset, getLength(), KEEP_MARKUP));
        } catch(IOException e) {
            throw new CommandParseException(0);
        } catch(BadLocationException e) {
            throw new CommandParseException(0);
        }
    }

    public String getAllText() throws CommandParseException
    {
        return getTextFrom(0);
    }

    public void insertMessage(String message) throws CommandParseException
    {
        try {
            // Resetting here means only the isAllowedTag calls made during this insertion decide
            // the flag.
            tagsValid = true;

            message = padImages(message);

            editorKit.insertHTML(this, 0, message, 0, 0, null);
        } catch(BadLocationException e) {
            throw new CommandParseException(0);
        } catch(IOException e) {
            throw new CommandParseException(0);
        }
    }

    @Override
    public String padImages(String text)
    {
        text = super.padImages(text);
        text = replaceNbsp(text);
        text = HtmlFormatter.stripHtmlBody(text);
        text = HtmlFormatter.stripParagraphMatch(text);

        // A pre block makes the HTML parser keep whitespace runs instead of collapsing them.
        return "<pre>" + text + "</pre>";
    }

    public void clear() throws CommandParseException
    {
        try {
            remove(0, getLength());
        } catch(BadLocationException e) {
            throw new CommandParseException(0);
        }
    }

    /**
     * Walks the element tree depth-first and returns the first BODY element, or the root when
     * there is none.
     */
    public Element findBodyElement()
    {
        Element defaultRootElement = getDefaultRootElement();

        ElementIterator elements = new ElementIterator(defaultRootElement);

        for(Element current = elements.next(); null != current; current = elements.next()) {
            AttributeSet attrs = current.getAttributes();

            Object name = attrs.getAttribute(StyleConstants.NameAttribute);

            if(HTML.Tag.BODY == name) {
                defaultRootElement = current;
                break;
            }
        }

        return defaultRootElement;
    }

    @Override
    protected String getProtocolName()
    {
        return "Parser";
    }

    @Override
    protected String maskText(String text)
    {
        text = super.maskText(text);

        return TemplateFiller.filterChars(text, 32, 65535);
    }

    @Override
    protected char[] getMaskVocabulary()
    {
        // Newline, carriage return and tab are the characters handed to the superclass masking,
        // together with the space from getMaskChar.
        return WHITESPACE_CHARS;
    }

    @Override
    protected char getMaskChar()
    {
        return SPACE;
    }

    @Override
    protected int getMaxChars()
    {
        // The limit is read from the properties under "CommandSymbolMax".
        return properties.getInt("CommandSymbolMax");
    }

    @Override
    protected boolean isAllowedTag(HTML.Tag tag, MutableAttributeSet attributes)
    {
        boolean allowed = super.isAllowedTag(tag, attributes);

        // A rejected tag is recorded but does not stop the insertion.
        if(false == allowed)
            tagsValid = false;

        return allowed;
    }

    @Override
	protected void onAnchor(MutableAttributeSet attributes)
    {
        // Every accepted anchor gets target "_blank".
        attributes.addAttribute(HTML.Attribute.TARGET, "_blank");
    }
}

/*
 * Serializes a range of a Swing HTMLDocument through HTMLWriter, passing every attribute set
 * through a color mapping. As a result, CSS color values are written in the form returned by
 * HtmlFormatter.normalizeRgbColor. toHtmlString collects the output into a string, while writeHtml
 * writes to a caller-supplied Writer; both build a fresh writer for each call.
 */
package qnext.external.services.gtc.common.htmldoc;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * <code>HTMLWriter</code> that normalizes CSS color attributes.
 */
public final class HtmlColorWriter
    extends HTMLWriter
{
    private final static boolean debug = false;

    private HtmlColorWriter(Writer out, HTMLDocument doc, int pos, int len, boolean isIndent)
    {
        super(out, doc, pos, len);

        // Line wrapping is always off, so long content is not broken across lines.
        setCanWrapLines(false);

        // Without indenting, an empty separator and zero indent put the whole output on a single
        // line.
        if (false == isIndent)
        {
            setLineSeparator("");
            setIndentSpace(0);
        }
    }

    /**
     * Writes the part of the HTML document starting at given position and
     * returns it as a string.
     */
    public final static String toHtmlString(HTMLDocument doc, int pos, int len, boolean isIndent)
        throws IOException, BadLocationException
    {
        StringWriter out = new StringWriter();
        HtmlColorWriter.writeHtml(out, doc, pos, len, isIndent);
        return out.getBuffer().toString();
    }

    public final static void writeHtml(Writer out, HTMLDocument doc, int pos, int len, boolean isIndent)
        throws IOException, BadLocationException
    {
        HtmlColorWriter writer = new HtmlColorWriter(out, doc, pos, len, isIndent);
        writer.write();
    }

    @Override
    protected void writeEmbeddedTags(AttributeSet attr)
        throws IOException
    {
        // Embedded tags and element attributes both pass through the mapping, so colors are
        // normalized in both output paths.
        attr = mapColorAttributes(attr);
        super.writeEmbeddedTags(attr);
    }

    @Override
    protected void writeAttributes(AttributeSet attr)
        throws IOException
    {
        attr = mapColorAttributes(attr);
        super.writeAttributes(attr);
    }

    private AttributeSet mapColorAttributes(AttributeSet attr)
    {
        // Only the CSS color attribute is inspected. Every other attribute is written as given.
        Object v = attr.getAttribute(CSS.Attribute.COLOR);
        if (null != v)
        {
            String value = v.toString();
            String mappedValue = HtmlFormatter.normalizeRgbColor(value);
            // A copy is made only when the normalized value differs ignoring case. Otherwise the
            // original set is returned, and the document's own attributes are never modified.
            if (false == mappedValue.equalsIgnoreCase(value))
            {
                attr = new SimpleAttributeSet(attr);
                ((MutableAttributeSet) attr).addAttribute(CSS.Attribute.COLOR, mappedValue);
            }
        }
        return attr;
    }
}

/*
 * An HTMLEditorKit for chat text that replaces standard views with its own, adjusts HTML on insert
 * and on write, and stops typing attributes from being taken from emoticon icons. GtcViewFactory
 * maps the default views to vertically centered, line-breaking or emoticon-aware subclasses, and
 * its two switches decide whether those replacements and image drawing are used. ImageIconView
 * resolves emoticon pictures from the style object instead of a URL, or draws alt text in their
 * place. createInputAttributes walks back over icon elements and then reports the resulting set to
 * the optional AttributeListener.
 */
package qnext.external.services.gtc.client.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.ParagraphView;

import qnext.external.services.gtc.common.core.GtcStyle;
import qnext.external.services.gtc.common.htmldoc.GtcHtmlDocument;
import qnext.external.services.gtc.common.htmldoc.HtmlColorWriter;
import qnext.external.services.gtc.common.htmldoc.HtmlFormatter;

@SuppressWarnings("serial")
public final class GtcHtmlEditorKit extends HTMLEditorKit {
	/**
	 * Vertical alignment shared by the centered views, so icons, images and inline text line up on
	 * their middles.
	 */
	private static final float centerAlignment = 0.5f;

	private final GtcViewFactory viewFactory;
	private static final boolean debugEnabled = false;

	/**
	 * Copy of the last input attributes computed for a non-icon element; restored when the walk
	 * back over icons reaches the start of a paragraph.
	 */
	private AttributeSet lastAttributes;

	public GtcHtmlEditorKit(GtcStyle resourceLoaderBase, String username) {
		viewFactory = new GtcViewFactory(resourceLoaderBase, username);
	}

	public interface AttributeListener {
		void accept(AttributeSet newAttributes);
	}

	/**
	 * Optional; while null, createInputAttributes notifies nobody.
	 */
	private AttributeListener attributeListener;

	public void setAttributeListener(AttributeListener listener) {
		attributeListener = listener;
	}

	protected static final class GtcViewFactory extends javax.swing.text.html.HTMLEditorKit.HTMLFactory {

		private final GtcStyle resourceLoaderBase;
		private final String name;

		private boolean customViews = true;
		private boolean imageViews = true;

		public GtcViewFactory(GtcStyle resourceLoaderBase, String username) {
			this.resourceLoaderBase = resourceLoaderBase;
			name = username;
		}

		@Override
		public View create(Element element) {
			View view;

			element.getAttributes().getAttribute(StyleConstants.NameAttribute);

			// With custom views off, paragraph and icon views keep their defaults; inline views
			// get visible false so they report no attributes, and images get visible false so they
			// show alt text.
			if (false == customViews) {
				view = super.create(element);
				if (view instanceof InlineView) {
					view = new BreakInlineView(element, customViews);
				} else if (view instanceof ImageView) {
					view = new ImageIconView(element, resourceLoaderBase, customViews && imageViews);
				}

				return view;
			}

			// With custom views on, each matching default view is swapped for its centered or
			// emoticon-aware subclass; any other view is returned as created.
			view = super.create(element);
			if (view instanceof ParagraphView) {
				view = new CenteredParagraphView(element);
			} else if (view instanceof ImageView) {
				// Images are drawn from their icon only when imageViews is also true; otherwise
				// the alt text is shown.
				view = new ImageIconView(element, resourceLoaderBase, customViews && imageViews);
			} else if (view instanceof IconView) {
				view = new CenteredIconView(element);
			} else if (view instanceof InlineView) {
				view = new BreakInlineView(element, customViews);
			}

			return view;
		}

		public void setCustomViews(boolean customViews) {
			this.customViews = customViews;
		}

		public void setImageViews(boolean imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public String toString() {
			return "ViewFactory " + name;
		}

	}

	protected static class CenteredIconView extends IconView {

		public CenteredIconView(Element element) {
			super(element);
		}

		/**
		 * Horizontal alignment is left to IconView; only the vertical one is forced to the middle.
		 */
		public float getAlignment(int axis) {
			switch (axis) {
				case View.X_AXIS:
					return super.getAlignment(axis);
				case View.Y_AXIS:
					return centerAlignment;
			}
			return super.getAlignment(axis);
		}
	}

	protected static class CenteredParagraphView extends ParagraphView {

		public CenteredParagraphView(Element element) {
			super(element);
		}

		@Override
		protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requirement) {
			// The preferred size is at least as big as the preferred span of the
			// layout pool.

			if (requirement == null) {
				requirement = new SizeRequirements();
			}

			// Example: a minimum span of 40 and a preferred span of 25.7 give minimum 40 and
			// preferred max(40, 25) = 40; maximum is unbounded and 0.5 centers the paragraph.
			final float span = layoutPool.getPreferredSpan(axis);

			requirement.minimum = (int) layoutPool.getMinimumSpan(axis);
			requirement.preferred = Math.max(requirement.minimum, (int) span);
			requirement.maximum = Integer.MAX_VALUE;
			requirement.alignment = 0.5f;
			return requirement;
		}

	}

	protected static class BreakInlineView extends InlineView {

		private final boolean isBreak;
		private final boolean visible;

		public BreakInlineView(Element element, boolean visible) {
			super(element);
			// Compared by identity against the shared HTML.Tag.BR constant that marks line-break
			// elements.
			isBreak = element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR;
			this.visible = visible;
		}

		@Override
		public AttributeSet getAttributes() {
			// When not visible the view reports a fresh empty set, so none of the element's
			// styling attributes reach it.
			return visible ? super.getAttributes() : new SimpleAttributeSet();
		}

		public float getAlignment(int axis) {
			return centerAlignment;
		}

		/**
		 * A BR element demands a break along the X axis, ending the line there; every other case
		 * uses the default weight.
		 */
		@Override
		public int getBreakWeight(int axis, float pos, float len) {
			if (isBreak) {
				if (axis == View.X_AXIS) {
					return View.ForcedBreakWeight;
				}
			}
			return super.getBreakWeight(axis, pos, len);
		}
	}

	/**
	 * Minimal Image wrapper that reports only the icon's size, so getImage can return a non-null
	 * image for icons that are not ImageIcons; pixel and graphics access throw.
	 */
	private static class IconImage extends Image {
		private final Icon icon;

		public IconImage(Icon icon) {
			this.icon = icon;
		}

		public int getWidth(ImageObserver observer) {
			return icon.getIconWidth();
		}

		public int getHeight(ImageObserver observer) {
			return icon.getIconHeight();
		}

		public ImageProducer getSource() {
			throw new UnsupportedOperationException("getSource is not supported of icon wrapped image");
		}

		public Graphics getGraphics() {
			throw new UnsupportedOperationException("getGraphics is not supported of icon wrapped image");
		}

		public Object getProperty(String arg0, ImageObserver arg1) {
			// Reports that no property is defined, whatever name is asked for.
			return UndefinedProperty;
		}

		/**
		 * Holds no image data, so there is nothing to release.
		 */
		public void flush() {
		}

	}

	protected static class ImageIconView extends ImageView {
		private Icon icon;

		private Image image;

		private final View altView;

		/**
		 * With visible false an alt-text view is built from the element's ALT text and used for
		 * sizing and painting. The icon is then resolved from the src emoticon id via the style
		 * object; an ImageIcon yields its image directly and any other icon is wrapped. If src or
		 * the id is missing, or no icon is found, icon and image stay null and nothing is drawn.
		 */
		public ImageIconView(Element element, GtcStyle resourceLoaderBase, boolean visible) {
			super(element);
			if (visible) {
				altView = null;
			} else {
				final String altString = getAltText();

				altView = new AltTextView(element, altString);
			}

			final String src = getSrc();
			if (null != src) {
				final String ids = HtmlFormatter.extractEmoticonId(src);
				if (null != ids) {
					icon = resourceLoaderBase.getEmoticonIcon(ids);
					image = null;
					if (null != icon) {
						if (icon instanceof ImageIcon) {
							image = ((ImageIcon) icon).getImage();
						} else {
							image = new IconImage(icon);
						}
					}
				}
			}
		}

		@Override
		public float getAlignment(int axis) {
			switch (axis) {
				case View.X_AXIS:
					return super.getAlignment(axis);
				case View.Y_AXIS:
					return centerAlignment;
			}
			return super.getAlignment(axis);
		}

		@Override
		public float getPreferredSpan(int axis) {
			// While alt text is shown, the view's size follows the text rather than the picture.
			if (null != altView) {
				return altView.getPreferredSpan(axis);
			} else {
				return super.getPreferredSpan(axis);
			}
		}

		protected final String getSrc() {
			return (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
		}

		/**
		 * No URL is exposed; the picture comes only from the emoticon icon through getImage.
		 */
		@Override
		public URL getImageURL() {
			return null;
		}

		@Override
		public Image getImage() {
			return image;
		}

		public void paint(Graphics g, Shape a) {
			final Rectangle r = a instanceof Rectangle ? (Rectangle) a : a.getBounds();
			final Rectangle clip = g.getClipBounds();

			// The clip is narrowed to this view's bounds only when one exists and is put back
			// afterwards, so drawing the icon cannot spill onto neighbouring views.
			if (clip != null) {
				g.clipRect(r.x, r.y, r.width, r.height);
			}

			if (null == altView) {
				if (null != icon) {
					icon.paintIcon(getContainer(), g, r.x, r.y);
				}
			} else {
				altView.paint(g, r);
			}

			if (clip != null) {
				g.setClip(clip.x, clip.y, clip.width, clip.height);
			}
		}

		/**
		 * Inline view that draws a fixed string instead of document text; its offsets run from 0
		 * to the string's length, so getText indexes into that string.
		 */
		private static class AltTextView extends InlineView {
			private Segment segment;
			private Color foreground;

			AltTextView(Element c, String text) {
				super(c);
				setText(text);
			}

			/**
			 * Sets the text string to display.
			 * 
			 * @param text
			 *            a string that contains the content to display in place
			 *            of the image
			 */
			public void setText(String text) {
				char[] chars = text.toCharArray();
				segment = new Segment(chars, 0, chars.length);
			}

			public void paint(Graphics g, Shape a) {
				checkPainter();
				GlyphPainter painter = getGlyphPainter();

				if (painter != null) {
					g.setColor(getForeground());
					painter.paint(this, g, a, getStartOffset(), getEndOffset());
				}
			}

			public Segment getText(int p0, int p1) {
				// Offsets outside the string mean the view no longer matches its text, and an
				// exception is thrown.
				if (p0 < 0 || p1 > segment.array.length) {
					throw new RuntimeException("KGTCEditorKit.AltView: Stale view");
				}
				// The same Segment is re-windowed and returned on every call, so callers must not
				// keep it across calls.
				segment.offset = p0;
				segment.count = p1 - p0;
				return segment;
			}

			public int getStartOffset() {
				return 0;
			}

			public int getEndOffset() {
				return segment.array.length;
			}

			/**
			 * Never splits, so the alt text always stays in one piece.
			 */
			public View breakView(int axis, int location, float pos, float len) {
				return this;
			}

			@Override
			public Color getForeground() {
				// Looked up from the parent view's attributes through the StyledDocument and
				// cached; it stays null when there is no parent or the document is not styled, and
				// a later call tries again.
				if (foreground == null) {
					View parent = getParent();
					if (parent != null) {
						Document doc = getDocument();
						AttributeSet attr = parent.getAttributes();

						if (attr != null && doc instanceof StyledDocument) {
							foreground = ((StyledDocument) doc).getForeground(attr);
						}
					}
				}
				return foreground;
			}

		}

	}

	@Override
	protected void createInputAttributes(Element element, MutableAttributeSet mutableAttributeSet) {
		super.createInputAttributes(element, mutableAttributeSet);

		// Only the kit's own input attribute set is adjusted and reported; sets filled for other
		// callers get just the default treatment.
		if (mutableAttributeSet != getInputAttributes()) {
			return;
		}

		// With the caret just after an icon, attributes are taken from the preceding element. This
		// repeats until a non-icon element or the start of the paragraph, so typed text does not
		// inherit icon attributes.
		if (mutableAttributeSet.getAttribute("$ename") == "icon") {
			// Example: paragraph at 0 with text [0,2), icon [2,3), icon [3,4); starting from the
			// icon at 3, the walk looks up the element holding 2, then the one holding 1, which is
			// text and ends the walk.
			final int offset = element.getStartOffset();
			final Element pElem = element.getParentElement();
			if (offset > pElem.getStartOffset()) {
				Element newElement = pElem.getElement(pElem.getElementIndex(offset - 1));
				createInputAttributes(newElement, mutableAttributeSet);
			} else {
				if (null != lastAttributes) {
					// Removing the set's own attributes clears it completely before the last text
					// attributes are copied back in.
					mutableAttributeSet.removeAttributes(mutableAttributeSet);
					mutableAttributeSet.addAttributes(lastAttributes);
				} else {
					// With no earlier text attributes, only the icon-specific keys are stripped
					// and the rest is kept.
					mutableAttributeSet.removeAttribute("$ename");
					mutableAttributeSet.removeAttribute(HTML.Attribute.ALT);
					mutableAttributeSet.removeAttribute(StyleConstants.IconAttribute);
					mutableAttributeSet.removeAttribute(HtmlFormatter.HASH_ATTRIBUTE);
				}
			}
		} else {
			// A copy is kept because the input set is changed in place on every later caret move.
			lastAttributes = mutableAttributeSet.copyAttributes();
		}

		notifyAttributes(mutableAttributeSet);

	}

	protected void notifyAttributes(AttributeSet mutableAttributeSet) {
		if (null != attributeListener) {
			attributeListener.accept(mutableAttributeSet);
		}
	}

	@Override
	public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
		super.read(in, doc, pos);
	}

	@Override
	public void insertHTML(HTMLDocument doc, int offset, String html, int popDepth, int pushDepth, HTML.Tag insertTag) throws BadLocationException, IOException {
		if (doc instanceof GtcHtmlDocument) {
			// HTML inserted into a GtcHtmlDocument first has its images padded by the document.
			html = ((GtcHtmlDocument) doc).padImages(html);
		}
		super.insertHTML(doc, offset, html, popDepth, pushDepth, insertTag);
	}

	@Override
	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		if (doc instanceof HTMLDocument) {
			// HTML documents are written through HtmlColorWriter; any other document falls back to
			// the default writer.
			HtmlColorWriter.writeHtml(out, (HTMLDocument) doc, pos, len, false);
		} else {
			super.write(out, doc, pos, len);
		}
	}

	@Override
	public GtcViewFactory getViewFactory() {
		return viewFactory;
	}

	public void setCustomViews(boolean customViews) {
		viewFactory.setCustomViews(customViews);
	}

	public void setImageViews(boolean imageViews) {
		viewFactory.setImageViews(imageViews);
	}

}

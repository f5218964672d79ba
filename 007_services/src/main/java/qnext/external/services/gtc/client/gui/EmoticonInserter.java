/*
 * Opens the client's emoticon menu next to an anchor component and puts the chosen emoticon at the
 * text pane's caret. showMenu fetches the menu from the emoticon manager and registers this object
 * as its listener. emoticonSelected passes the pick to insertEmoticon, which uses the document's
 * own emoticon insert when the document is an EmoticonDocument and otherwise inserts a
 * one-character string carrying image attributes.
 */
package qnext.external.services.gtc.client.gui;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.htmldoc.HtmlFormatter;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonMenu;
import qnext.services.emoticon.EmoticonMenuListener;

class EmoticonInserter implements EmoticonMenuListener {

	private final JTextPane textPane;

	private final JComponent anchor;

	protected final ClientContext context;

	private EmoticonMenu menu = null;

	public EmoticonInserter(ClientContext context, JEditorPane textPane, JComponent anchor) {
		// The cast means the pane passed in must really be a JTextPane; any other JEditorPane
		// makes the constructor throw ClassCastException.
		this.textPane = (JTextPane) textPane;

		this.anchor = anchor;
		this.context = context;
	}

	public void showMenu() {
		GtcLog.checkState();

		try {
			menu = context.getClientApi().getEmoticonManager().getEmoticonMenu();

			final Dimension d = anchor.getSize();
			// A synthetic release event placed at the anchor's bottom-right corner (x = width, y =
			// height), so the menu is positioned relative to the anchor rather than to a real
			// click.
			final MouseEvent e = new MouseEvent(anchor, MouseEvent.MOUSE_RELEASED, 0, 1024, d.width, d.height, 1, false);
			menu.display("Qnext", textPane, e, this);
		} catch (Exception ex) {
			GtcLog.logException(3, ex);
		}
	}

	public final void emoticonSelected(Emoticon emoticon) {
		insertEmoticon(emoticon.getTag(), emoticon.getIcon(), emoticon.getFilename());
	}

	protected void insertEmoticon(String tag, Icon icon, String filename) {
		final Document document = textPane.getDocument();
		try {
			final int offset = textPane.getCaretPosition();
			if (document instanceof EmoticonDocument) {
				// The kit's input attributes are the current typing style, so the emoticon picks
				// up the same formatting as text typed at that spot.
				final MutableAttributeSet inputAttributes = ((StyledEditorKit) textPane.getEditorKit()).getInputAttributes();
				((EmoticonDocument) document).insertEmoticon(offset, tag, icon, filename, inputAttributes);
			} else {
				// The single space is the content the image attributes attach to; the src value
				// carries the emoticon filename after "emoticonid=".
				final MutableAttributeSet attrs = (MutableAttributeSet) HtmlFormatter.createImageAttributes(".?emoticonid=" + filename, icon, tag);
				document.insertString(offset, " ", attrs);
			}
		} catch (BadLocationException ex) {
			GtcLog.logError(3, ex);
		}
	}

	/**
	 * Only drops the stored reference; nothing is done to the menu itself.
	 */
	public void closeMenu() {
		if (null != menu) {
			menu = null;
		}
	}

}

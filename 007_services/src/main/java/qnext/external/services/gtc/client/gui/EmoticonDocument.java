package qnext.external.services.gtc.client.gui;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;

import qnext.external.services.gtc.client.gui.properties.PropertiesModel;
import qnext.external.services.gtc.common.core.GtcStyle;
import qnext.external.services.gtc.common.htmldoc.GtcHtmlDocument;

/**
 * Chat document that shows emoticons as images while the Emoticons preference is on, else as
 * their text.
 */
class EmoticonDocument extends GtcHtmlDocument
{
	private final PropertiesModel settings;

	EmoticonDocument(GtcStyle style, PropertiesModel settings)
	{
		super(style, settings);
		this.settings = settings;
	}

	@Override
	protected boolean isEmoticonsEnabled()
	{
		// Read from the settings on every call; nothing is cached here.
		return this.settings.getBoolean("Emoticons");
	}

	public void insertEmoticon(int offset, String tag, Icon icon, String filename, MutableAttributeSet attributes) throws BadLocationException
	{
		// The cast picks the superclass overload taking AttributeSet. Without it this call would
		// resolve to this more specific method again and recurse without end.
		insertEmoticon(offset, tag, icon, filename, (javax.swing.text.AttributeSet) attributes);
	}
}

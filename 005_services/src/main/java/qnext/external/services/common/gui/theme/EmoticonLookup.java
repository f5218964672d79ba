package qnext.external.services.common.gui.theme;

import javax.swing.Icon;

/**
 * Emoticon lookup operations for swing peers.
 * Further resource lookup operations are available in the {@link ResourceProvider}
 * interface.
 * 
 * @see EmoticonPresenter
 * @see SkinEmoticonProvider
 */
public interface EmoticonLookup
{
	/** Minimum character length for an emoticon tag */
	static final int MIN_EMOTICON_LENGTH = 2;

	/** Maximum character length for an emoticon tag */
	static final int MAX_EMOTICON_LENGTH = 6;

	/**
	 * Get an icon for a specific emoticon filename.
	 * @param key emoticon filename to show icon for
	 * @return the icon for the emoticon, {@code null} if no such emoticon
	 */
	public Icon getEmoticonIcon(String key);

	/**
	 * Convert an emoticon tag to an emoticon file name.
	 * 
	 * @param tag text to find emoticon filename for
	 * @return filename of emoticon, {@code null} if no matches found - only first found emoticon will be returned
	 */
	public String getFilenameForTag(String tag);
}

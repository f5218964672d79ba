/*
 * Builds, once at construction, a map from emoticon tag to icon, holding only emoticons whose
 * protocol equals Qnext ignoring case; iconFor returns null for an unknown tag.
 */
package qnext.external.services.irc.qnext.misc;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import qnext.external.services.irc.core.EmoticonSource;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonManager;

public class EmoticonIcons implements EmoticonSource {

	private final Map icons = new HashMap();

	public EmoticonIcons( EmoticonManager emoticonManager ) {
		if ( emoticonManager != null ) {
			for ( int i = 0; i < emoticonManager.size(); i++ ) {
				Emoticon emoticon = emoticonManager.get( i );

				// A later emoticon with the same tag replaces the earlier icon.
				if ( "Qnext".equalsIgnoreCase( emoticon.getProtocol() ) ) {
					icons.put( emoticon.getTag(), emoticon.getIcon() );
				}
			}
		}
	}

	public Icon iconFor( String emoticon ) {
		return (Icon)icons.get( emoticon );
	}

	/**
	 * Returns the live map, so changes made by callers also change what iconFor returns.
	 */
	public Map getIcons() {
		return icons;
	}
}

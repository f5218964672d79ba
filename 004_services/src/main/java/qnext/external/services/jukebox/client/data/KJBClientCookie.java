package qnext.external.services.jukebox.client.data;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.xml.Dumpable;

/**
 * Class contains saved application cookie parts and handles reading them from
 * and writing them to cookie xml.
 */
public class KJBClientCookie implements Dumpable {

	/** Name of the cookie */
	public static final String COOKIE_NAME = "JBCookie";

	/** Playlist collection kept inside local cookie file */
	private PlaylistCollection playlists;

	/**
	 * Starts with an empty collection so getPlaylists never returns null unless setPlaylists is
	 * given null.
	 */
	public KJBClientCookie() {
		playlists = new PlaylistCollection();
	}

	public void readFromXml(Element element) {
		try {
			NodeList nodes = element.getElementsByTagName(PlaylistXmlKeys.PLAYLISTS_TAG);
			Element e = (Element) nodes.item(0);

			// The new-format playlists tag decides the reader; a cookie without it is parsed with
			// the legacy tag names instead.
			if ((null != nodes) && (0 < nodes.getLength())) {
				playlists.readFromXml(element);
			} else {
				playlists.readLegacyXml(element);
			}
		} catch (Exception e) {
			Debug.logException(e,
					"Can't read Playlists data from cookie xml.",
					Debug.ErrorLevel.INFO);
		}
	}

	/**
	 * Shared playlists are dropped on write, so after a save and reload only unshared playlists
	 * remain.
	 */
	public void writeToXml(Element element) {
		// only playlists that are not shared are written
		playlists.filterByShared(false).writeToXml(element);
	}

	/**
	 * @param playlists New value for playlists.
	 */
	public void setPlaylists(PlaylistCollection playlists) {
		this.playlists = playlists;
	}

	/**
	 * @return the playlist collection.
	 */
	public PlaylistCollection getPlaylists() {
		return playlists;
	}
} // end of KJBClientCookie

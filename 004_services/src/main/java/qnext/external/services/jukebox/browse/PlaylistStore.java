package qnext.external.services.jukebox.browse;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.jukebox.client.data.PlaylistCollection;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.external.services.lib.external.util.FileUtil;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.external.services.lib.external.util.xml.XmlUtil;

public class PlaylistStore
{
	private static final String JUKEBOX_DIR = "jukebox"; //$NON-NLS-1$
	private static final String PLAYLISTS_DIR = "playlists"; //$NON-NLS-1$
	private static final boolean DEBUG = false;

	private static synchronized PlaylistCollection loadPlaylistFile(File playlistFile)
	{
		// A zero-length file yields null instead of a parse attempt; File.length() also reports 0
		// for a file that does not exist.
		if (0 == playlistFile.length())
		{
			return null;
		} // if

		Document doc = XmlUtil.parseFile(playlistFile);
		PlaylistCollection result = new PlaylistCollection();
		Element root = doc.getDocumentElement();
		NodeList lists = root.getElementsByTagName("PlayLists");
		// The legacy reader is chosen when any element named PlayLists appears anywhere below the
		// root; otherwise the current format is read.
		if(null != lists && 0 < lists.getLength())
		{
			result.readLegacyXml(root);
		} // if
		else
		{
			result.readFromXml(root);
		} // else

		return result;
	} // loadPlaylistFile

	public static synchronized PlaylistCollection loadPlaylists(String path, KJBZoneConfiguration config)
	{
		File playlistFile = playlistFile(path, config);
		return loadPlaylistFile(playlistFile);
	} // loadPlaylists

	private static synchronized void savePlaylistFile(PlaylistCollection playlists, File playlistFile)
	{
		// The PLAYLISTS_DIR value also serves as the XML root element name, so saved files start
		// with a playlists element.
		Element root = XmlUtil.createRoot(PLAYLISTS_DIR);
		playlists.writeToXml(root);
		FileUtil.writeTextWithEncoding(LongParser.serialize(root.getOwnerDocument(), true), playlistFile, false, "UTF-8");
	} // savePlaylistFile

	public static synchronized void savePlaylists(PlaylistCollection playlists, String path, KJBZoneConfiguration config)
	{
		File playlistFile = playlistFile(path, config);
		savePlaylistFile(playlists, playlistFile);
	} // savePlaylists

	public static synchronized void exportPlaylists(String content, String path, KJBZoneConfiguration config)
	{
		File playlistFile = playlistFile(path, config);
		if (null != playlistFile)
		{
			FileUtil.writeTextWithEncoding(content, playlistFile, false, "UTF-8");
		}
	} // exportPlaylists

	private static synchronized File playlistFile(String path, KJBZoneConfiguration config)
	{
		// Without a configuration no file name can be formed, so null is returned, and
		// exportPlaylists then writes nothing.
		if (null != config)
		{
			String configName = config.getPlaylistFileName();
			return new File(path, JUKEBOX_DIR + File.separatorChar + configName);
		}

		return null;
	} // playlistFile
}

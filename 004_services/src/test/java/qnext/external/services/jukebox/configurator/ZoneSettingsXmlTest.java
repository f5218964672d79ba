package qnext.external.services.jukebox.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import qnext.external.services.common.state.ConfigurationHolder;
import qnext.external.services.common.state.ConfigurationParams;
import qnext.external.services.common.state.XmlStateHandler;
import qnext.external.services.jukebox.common.config.KJBClientServerZoneConfiguration;
import qnext.external.services.jukebox.configurator.data.KJBZoneConfiguration;
import qnext.services.DefaultConfiguration;

/**
 * The rules the zone's settings rest on: what the configurator saves as XML (folders, library id,
 * scan interval, encryption key) is what the zone reads back.
 */
public class ZoneSettingsXmlTest
{
	/** The host side of a configuration: it keeps the two XML strings. */
	static class Holder extends DefaultConfiguration implements ConfigurationHolder
	{
		/**
		 * These map onto DefaultConfiguration's data and serverData, so the test sets and reads
		 * the raw XML directly.
		 */
		public String getClientServerData() { return data; }
		public void setClientServerData(String d) { data = d; }
		public String getServerData() { return serverData; }
		public void setServerData(String d) { serverData = d; }
		/**
		 * No cookie state: always null, and writes are dropped.
		 */
		public String getCookieData() { return null; }
		public void setCookieData(String d) { }
	}

	private static XmlStateHandler handler(Holder holder)
	{
		// Both states use the root name JBConfiguration; a document with another root yields no
		// data, as the second test shows.
		return new XmlStateHandler(holder,
			new ConfigurationParams(KJBClientServerZoneConfiguration.class, "JBConfiguration"),
			new ConfigurationParams(KJBZoneConfiguration.class, "JBConfiguration"));
	}

	@Test
	public void savedSettingsAreReadBack()
	{
		Holder holder = new Holder();
		holder.serverData = "<JBConfiguration><FolderSelection><Folder><Path value=\"/music/a\"/></Folder>"
			+ "<Folder><Path value=\"/music/b\"/></Folder><MediaLibrary duid=\"42\"/></FolderSelection></JBConfiguration>";
		holder.data = "<JBConfiguration BackGrProc=\"true\"><MediaScanInterval value=\"3600000\"/>"
			+ "<AllowedQuality best=\"true\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>";
		XmlStateHandler first = handler(holder);
		first.loadAll();
		KJBZoneConfiguration zone = (KJBZoneConfiguration) first.getServerState();
		KJBClientServerZoneConfiguration shared = (KJBClientServerZoneConfiguration) first.getClientState();
		assertEquals(Arrays.asList("/music/a", "/music/b"), zone.getPlaylists());
		// The file name comes from the library id: duid 42 gives pl42.xml.
		assertEquals("pl42.xml", zone.getPlaylistFileName());
		assertEquals("secret", shared.getDecodedKey());

		// saved as the configurator saves them, and loaded again by a new handler
		holder.serverData = holder.data = null;
		first.saveAll();
		XmlStateHandler second = handler(holder);
		second.loadAll();
		zone = (KJBZoneConfiguration) second.getServerState();
		shared = (KJBClientServerZoneConfiguration) second.getClientState();
		assertEquals(Arrays.asList("/music/a", "/music/b"), zone.getPlaylists());
		assertEquals("42", zone.getPlaylistId());
		assertEquals(3600000L, shared.getMediaScanInterval());
		assertEquals(true, shared.isBackgroundProcessingAttr());
		assertEquals("secret", shared.getDecodedKey());
	}

	@Test
	public void scanIntervalIsClampedAndForeignRootIgnored()
	{
		Holder holder = new Holder();
		// 5 ms is below the floor and is read back as 60000 ms.
		holder.data = "<JBConfiguration><MediaScanInterval value=\"5\"/><Key value=\"c2VjcmV0\"/></JBConfiguration>";
		// Root is Other, not JBConfiguration, so no folders and no library id are taken.
		holder.serverData = "<Other><FolderSelection><Folder><Path value=\"/x\"/></Folder></FolderSelection></Other>";
		XmlStateHandler h = handler(holder);
		h.loadAll();
		assertEquals(60000L, ((KJBClientServerZoneConfiguration) h.getClientState()).getMediaScanInterval());
		KJBZoneConfiguration zone = (KJBZoneConfiguration) h.getServerState();
		assertEquals(0, zone.getPlaylists().size());
		assertNull(zone.getPlaylistId());
	}
}

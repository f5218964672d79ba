package qnext.external.services.jukebox.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.common.network.search.SearchQuery;
import qnext.external.services.common.network.search.SearchResult;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;
import qnext.external.services.lib.core.Consumer;
import qnext.services.api.LiveExtensionAPI;

/**
 * Job 12: the live extension, switched on by the EnableLiveJukebox property. With a saved live
 * configuration the launcher's zone starts the shared live library on the folder it names, and
 * the global song search answers the queries sent to it.
 */
public class LiveJukeboxTest
{
	@Test
	public void sharesTheLibraryAndAnswersTheSearch() throws Exception
	{
		File dir = Files.createTempDirectory("livejukebox").toFile();
		File props = new File(dir, "prop");
		File music = new File(dir, "music");
		props.mkdirs();
		music.mkdirs();
		Files.write(new File(props, "kdbg.properties").toPath(), "EnableLiveJukebox=true\n".getBytes("UTF-8"));
		System.setProperty("qnext.dev.prop", props.getPath());
		File account = new File(dir, "account");
		account.mkdirs();
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		String settings = "<JBConfiguration><MediaScanInterval value=\"3600000\"/><AllowedQuality best=\"true\"/>"
			+ "<Key value=\"c2VjcmV0\"/></JBConfiguration>";
		String folders = "<FolderSelection><Folder><Path value=\"" + music.getPath() + "\"/></Folder>";
		// the zone's settings as the host keeps them
		Files.write(new File(account, "jukebox.data.xml").toPath(), settings.getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration>" + folders
			+ "<MediaLibrary duid=\"1301\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		// the live configuration the host keeps for the extension
		new LiveExtensionAPI(null, "Ann", 0).setConfiguration(new KJBLive().getIdentification(),
			"<LiveJBConfiguration>" + folders + "<MediaLibrary duid=\"1302\"/></FolderSelection>" + settings
			+ "</LiveJBConfiguration>");
		ZoneHost host = ZoneHost.open("jukebox", false);
		KJBLiveServer live = KJBLiveServer.getInstance();
		assertTrue(live.isStarted());
		for (int i = 0; i < 100 && live.getSessionData().getCount() < 1; i++) {
			Thread.sleep(200);
		}
		assertEquals(1, live.getSessionData().getCount());

		final List answers = new ArrayList();
		live.getNetworkNode().nextUid(new SearchQuery("Title", "rain"), false, new Consumer() {
			public void handle(Object result) {
				answers.add(result);
			}
		});
		assertEquals(1, answers.size());
		assertTrue(answers.get(0) instanceof SearchResult);
		host.close();
	}
}

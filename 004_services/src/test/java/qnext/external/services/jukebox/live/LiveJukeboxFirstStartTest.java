package qnext.external.services.jukebox.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.client.implement.LiveZonePanel;
import qnext.external.services.common.gui.dnd.FileDropTransferHandler;
import qnext.external.services.jukebox.KJBLive;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;

/**
 * On a fresh account: with no live configuration kept, Import in the Live Jukebox window
 * opens its folder page, a music folder dropped on the window is shared there, OK builds the live
 * library from it, and closing the window keeps that first configuration, its key included.
 */
public class LiveJukeboxFirstStartTest
{
	@Test
	public void importAndOkMakeTheFirstConfiguration() throws Exception
	{
		// A fresh directory on each run, so no live configuration is kept and the first-start path
		// runs.
		File dir = Files.createTempDirectory("livefirst").toFile();
		File props = new File(dir, "prop");
		final File music = new File(dir, "music");
		File account = new File(dir, "account");
		props.mkdirs();
		music.mkdirs();
		account.mkdirs();
		// kdbg.properties in the qnext.dev.prop folder switches the live extension on.
		Files.write(new File(props, "kdbg.properties").toPath(), "EnableLiveJukebox=true\n".getBytes("UTF-8"));
		System.setProperty("qnext.dev.prop", props.getPath());
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		ZoneHost host = ZoneHost.open("jukebox", false);
		String id = new KJBLive().getIdentification();
		LiveZonePanel window = host.live.api.create(id, null);
		JComponent importButton = null;
		// find returns only showing buttons, so this polls up to 100 × 200 ms = 20 s until Import
		// is on screen.
		for (int i = 0; i < 100 && null == importButton; i++) {
			Thread.sleep(200);
			importButton = find(window.getZonePanel(), "Import");
		}
		// With null text, find returns the first component whose handler is a
		// FileDropTransferHandler.
		final JComponent dropTarget = find(window.getZonePanel(), null);
		final AbstractButton importAction = (AbstractButton) importButton;
		final String[] title = new String[1];
		final boolean[] offered = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				importAction.doClick();
				// the live folder page offers only what works there: its OK, not Update library or Finish
				for (Window w : Window.getWindows()) {
					if (null != find(w, "OK")) {
						// True if the page offers Update library or an enabled Finish; either
						// fails the test.
						offered[0] = null != find(w, "Update library") || find(w, "Finish").isEnabled();
					}
				}
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				dropTarget.getTransferHandler().importData(new TransferHandler.TransferSupport(dropTarget, new Transferable() {
					public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
					public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
					public Object getTransferData(DataFlavor flavor) { return Collections.singletonList(music); }
				}));
				// Only the folder page's window has an OK; its title is read before OK is clicked.
				for (Window w : Window.getWindows()) {
					AbstractButton ok = (AbstractButton) find(w, "OK");
					if (null != ok) {
						title[0] = ((Dialog) w).getTitle();
						ok.doClick();
					}
				}
			}
		});
		KJBLiveServer live = KJBLiveServer.getInstance();
		// Polls up to 100 × 200 ms = 20 s until the live library holds a session.
		for (int i = 0; i < 100 && live.getSessionData().getCount() < 1; i++) {
			Thread.sleep(200);
		}
		assertEquals(1, live.getSessionData().getCount());
		assertFalse(offered[0]);
		// the folder page's window is titled with the skin's text, not its key
		assertEquals("Music folders", title[0]);
		// Closing the window writes id.live.xml into the account folder, read back below.
		window.close();
		String kept = new String(Files.readAllBytes(new File(account, id + ".live.xml").toPath()), "UTF-8");
		assertTrue(kept.contains("<Path value=\"" + music.getPath() + "\"/>"));
		assertTrue(kept.contains("<Key value="));
		host.close();
	}

	/** The showing button of that text, or with no text the component that takes dropped files. */
	private static JComponent find(Component c, String text)
	{
		// The drop target is matched without a visibility check; buttons must also be showing, so
		// a hidden button with the same text is skipped.
		if (null == text && c instanceof JComponent && ((JComponent) c).getTransferHandler() instanceof FileDropTransferHandler) {
			return (JComponent) c;
		}
		if (null != text && c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing()) {
			return (JComponent) c;
		}
		// Depth-first; the first match wins.
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
			JComponent found = find(((Container) c).getComponent(i), text);
			if (null != found) {
				return found;
			}
		}
		return null;
	}
}

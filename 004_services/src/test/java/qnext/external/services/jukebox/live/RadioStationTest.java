package qnext.external.services.jukebox.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.client.implement.LiveZonePanel;
import qnext.external.services.jukebox.client.gui.stations.StationTableModel;
import qnext.external.services.jukebox.configurator.genre.ConfiguratorPanel;
import qnext.external.services.jukebox.configurator.genre.GenreListModel;
import qnext.external.services.jukebox.configurator.genre.PlaylistDialog;
import qnext.external.services.jukebox.common.debug.MediaLibraryBuildTest;

/**
 * Genre radio stations of the live jukebox, edited and created in the station dialog that
 * the station list and its New station button open, and saved with the live configuration when
 * the live zone closes.
 */
public class RadioStationTest
{
	@Test
	public void editsAndSavesAStation() throws Exception
	{
		File dir = Files.createTempDirectory("radiostation").toFile();
		File props = new File(dir, "prop");
		File music = new File(dir, "music");
		File account = new File(dir, "account");
		props.mkdirs();
		music.mkdirs();
		account.mkdirs();
		Files.write(new File(props, "kdbg.properties").toPath(), ("EnableLiveJukebox=true\nMLExportPath=" + props + "/MLExport_\n").getBytes("UTF-8"));
		System.setProperty("qnext.dev.prop", props.getPath());
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		String settings = "<JBConfiguration><MediaScanInterval value=\"3600000\"/><AllowedQuality best=\"true\"/>"
			+ "<Key value=\"c2VjcmV0\"/></JBConfiguration>";
		String folders = "<FolderSelection><Folder><Path value=\"" + music.getPath() + "\"/></Folder>";
		Files.write(new File(account, "jukebox.data.xml").toPath(), settings.getBytes("UTF-8"));
		Files.write(new File(account, "jukebox.server.xml").toPath(), ("<JBConfiguration>" + folders
			+ "<MediaLibrary duid=\"1301\"/></FolderSelection></JBConfiguration>").getBytes("UTF-8"));
		String id = "qnext.external.services.jukebox.common.Jukebox.Client";
		// the live configuration the host keeps, with two stations
		Files.write(new File(account, id + ".live.xml").toPath(), ("<LiveJBConfiguration>" + folders
			+ "<MediaLibrary duid=\"1302\"/></FolderSelection>" + settings
			+ "<radiostations><radiostation name=\"Evening\" genre=\"Jazz,\"/><radiostation name=\"Weekend\" genre=\"Pop,\"/></radiostations></LiveJBConfiguration>")
			.getBytes("UTF-8"));
		final ZoneHost host = ZoneHost.open("jukebox", false);
		final LiveZonePanel live = host.live.api.create(id, new Hashtable());

		// the station list's edit key opens the station dialog
		final JTable[] stations = new JTable[1];
		final Window[] dialog = new Window[1];
		final String[] menu = { "" };
		// waits for the station list and the live tree's My Radio row (the tree takes its rows on the event thread)
		final TreePath[] radio = new TreePath[1];
		// Up to 100 passes of 100 ms. The lookups run on the event thread because the tree fills
		// its rows there.
		for (int i = 0; i < 100 && (null == stations[0] || null == radio[0]); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// With a model type, find returns the JTable whose model is a
					// StationTableModel.
					stations[0] = (JTable) find(live.getZonePanel(), StationTableModel.class, null);
					JTree tree = (JTree) find(live.getZonePanel(), JTree.class, null);
					radio[0] = null == tree || 0 == tree.getRowCount() ? null : tree.getNextMatch("My Radio", 0, Position.Bias.Forward);
				}
			});
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Row 0 is the Evening station: the final check expects it renamed Morning and
				// still with its Jazz genre.
				stations[0].setRowSelectionInterval(0, 0);
				// Goes through the table's startEditing action, the one its edit key is bound to,
				// rather than a key event.
				stations[0].getActionMap().get("startEditing").actionPerformed(new ActionEvent(stations[0], 0, ""));
				for (Window w : Window.getWindows()) {
					if (w instanceof PlaylistDialog && w.isVisible()) {
						((ConfiguratorPanel) ((PlaylistDialog) w).getSkinContentPanel()).getStationNameField().setText("Morning");
						((AbstractButton) find(w, null, "Save")).doClick();
					}
				}
				// the row's menu shows the skin's texts, with My Radio selected
				JTree tree = (JTree) find(live.getZonePanel(), JTree.class, null);
				tree.setSelectionPath(tree.getNextMatch("My Radio", 0, Position.Bias.Forward));
				// Right-click on the first station row while My Radio is selected in the tree.
				stations[0].dispatchEvent(new MouseEvent(stations[0], MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
				// Menu items are buttons, so find sees them in the popup's window. A text found in
				// two windows would be counted twice.
				for (String text : new String[] { "Play station", "Edit station", "Remove station" }) {
					for (Window w : Window.getWindows()) {
						menu[0] += null != find(w, null, text) ? text + ";" : "";
					}
				}
				MenuSelectionManager.defaultManager().clearSelectedPath();
				((AbstractButton) find(live.getZonePanel(), null, "New station")).doClick();
				for (Window w : Window.getWindows()) {
					if (w instanceof PlaylistDialog && w.isVisible()) {
						ConfiguratorPanel form = (ConfiguratorPanel) ((PlaylistDialog) w).getSkinContentPanel();
						// A name with no genre: Save does nothing, and the final check confirms
						// Night is never kept.
						form.getStationNameField().setText("Night");
						((AbstractButton) find(w, null, "Save")).doClick();
						// nor after its last genre is removed
						((GenreListModel) form.getGenresList().getModel()).addGenre("Pop");
						form.getGenresList().setSelectedIndex(0);
						((AbstractButton) find(w, null, "Add >")).doClick();
						form.getChosenList().setSelectedIndex(0);
						((AbstractButton) find(w, null, "< Remove")).doClick();
						((AbstractButton) find(w, null, "Save")).doClick();
						// with a genre, a name in use is refused
						form.getGenresList().setSelectedIndex(0);
						((AbstractButton) find(w, null, "Add >")).doClick();
						// Weekend is the second station of the live configuration, so this name is
						// already in use.
						form.getStationNameField().setText("Weekend");
						// Kept for the later passes that press Save again.
						dialog[0] = w;
					}
				}
			}
		});
		// the refusal is a modal dialog, so Save is pressed on a later pass of the event queue
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((AbstractButton) find(dialog[0], null, "Save")).doClick();
			}
		});
		final String[] error = new String[1];
		// Up to 50 passes of 100 ms. The modal refusal runs its own event loop, so these
		// invokeAndWait passes still run while the delayed Save is blocked. Pressing OK lets that
		// Save return.
		for (int i = 0; i < 50 && null == error[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Window w : Window.getWindows()) {
						// find gives null for windows with no OK button, and getAncestorOfClass
						// then gives null as well.
						JOptionPane pane = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, find(w, null, "OK"));
						if (w.isShowing() && null != pane) {
							// The window holding the pane is taken to be a Dialog for its title.
							error[0] = ((Dialog) w).getTitle() + ": " + pane.getMessage();
							((AbstractButton) find(w, null, "OK")).doClick();
						}
					}
				}
			});
		}
		// shown with the skin's texts, not their keys
		assertEquals("My Radio: A station with this name already exists. Choose another name.", error[0]);
		assertEquals("Play station;Edit station;Remove station;", menu[0]);
		// the old name of the renamed station is free again
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((ConfiguratorPanel) ((PlaylistDialog) dialog[0]).getSkinContentPanel()).getStationNameField().setText("Evening");
				((AbstractButton) find(dialog[0], null, "Save")).doClick();
			}
		});
		// Waits up to 5 s for the dialog to close once the free name is accepted.
		for (int i = 0; i < 50 && dialog[0].isVisible(); i++) {
			Thread.sleep(100);
		}
		// Closing the live zone saves the configuration, which is then read back as text.
		host.live.api.close(live);
		String kept = host.live.api.getConfiguration(id);
		// a new station with a name and no genre is not saved: Save stays disabled
		assertTrue(kept, kept.contains("name=\"Morning\"") && kept.contains("genre=\"Jazz,\"")
			&& false == kept.contains("name=\"Night\"") && kept.contains("name=\"Evening\""));
		host.close();
	}

	/** The component or the table of the model's type, or the button of the text when no type is given **/
	static Component find(Component c, Class model, String text)
	{
		// With a type, matches an instance of it or a JTable whose model is one. Without one,
		// matches a button of exactly that text, so the text must then be non-null. The search is
		// depth-first, and the first match in component order wins.
		if (null != model ? model.isInstance(c) || c instanceof JTable && model.isInstance(((JTable) c).getModel())
			: c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return c;
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++) {
			Component found = find(((Container) c).getComponent(i), model, text);
			if (null != found) {
				return found;
			}
		}
		return null;
	}
}

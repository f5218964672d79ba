package qnext.external.services.jukebox.common.debug;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.test.connector.UpdateConnector;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.external.services.jukebox.common.library.NodeRegistry;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.lib.core.PairConsumer;

/**
 * The debug tools that the DebugMediaLibrary and UpdateConnector1 properties switch on.
 * The library query dialog (the debug key's dialog) lists the artists of the built library, and the
 * node viewer shows a client's node set, whose chunk the node dump viewer writes to the folder given.
 */
public class DebugToolsTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void queriesTheLibraryAndDumpsAChunk() throws Exception
	{
		File props = temp.newFolder("prop");
		// The properties file and the system property are set before MediaLibraryConfig is first
		// used here. The assert checks that the debug switch took effect.
		Files.write(new File(props, "kdbg.properties").toPath(), "DebugMediaLibrary=true\nUpdateConnector1=true\n".getBytes("UTF-8"));
		System.setProperty("qnext.dev.prop", props.getPath());
		assertTrue(MediaLibraryConfig.DEBUG_MEDIA_LIBRARY);
		File music = temp.newFolder("music");
		MediaLibraryBuildTest.writeMp3(new File(music, "rain.mp3"), "Rain Song", "The Testers", "First Album", "(17)");
		final CountDownLatch built = new CountDownLatch(1);
		MediaLibraryManager manager = new MediaLibraryManager(new PairConsumer() {
			public void accept(Object key, Object value) {
				built.countDown();
			}
		}, temp.newFolder("account").getPath());
		manager.initialize("1001", Collections.singletonList(music), 60000L);
		assertTrue(built.await(20, TimeUnit.SECONDS));
		// An empty task run with invokeAndWait returns only after the events already queued have
		// run.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// what the debug key (ctrl alt shift Q) shows
		MediaLibraryDebugPanels.show(null, manager.getCurrent());
		final StringBuilder output = new StringBuilder();
		// Searched on the event thread after the dialog's queued work has run. The last visible
		// dialog with this title is used.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Container dialog = null;
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && "Debug Media Libraries".equals(((JDialog) w).getTitle()) && w.isVisible()) {
						dialog = (JDialog) w;
					}
				}
				JTree tree = (JTree) all(dialog, JTree.class).get(0);
				// "By Name" is selected in every combo box.
				for (Object box : all(dialog, JComboBox.class)) {
					((JComboBox) box).setSelectedItem("By Name");
				}
				// Row 0 is skipped. Each other row is requested in turn, and the text area is read
				// after the last request.
				for (int row = 1; row < tree.getRowCount(); row++) {
					tree.setSelectionRow(row);
					button(dialog, "Request").doClick();
				}
				output.append(((JTextArea) all(dialog, JTextArea.class).get(0)).getText());
			}
		});
		// The text is passed as the failure message, so a failing run shows what the dialog
		// printed.
		assertTrue(output.toString(), output.toString().contains("The Testers"));
		manager.close();

		// the client's node set, attached as the client attaches it, shows in the node viewer; the
		// view registered for a chunk (the node dump viewer) writes its audio to the folder given
		new NodeRegistry();
		NodeCache nodes = new NodeCache(null);
		nodes.init();
		// The chunk is the root's only child, so it is at row 1 in the viewer.
		ChunkNode chunk = new ChunkNode(new NodeParams(new Duid(77), null, null, null));
		chunk.setData(new byte[] {1, 2, 3});
		nodes.addNode(chunk);
		nodes.createRoot().getChildList().addChild(chunk, -1);
		// Connector 1 is the one the UpdateConnector1 property switched on.
		UpdateConnector.get(1).attach(nodes, null);
		final File dumps = temp.newFolder("dumps");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					// Every node viewer window found gets the same selection, folder and click.
					if (w instanceof JFrame && "KJBNodeViewer".equals(((JFrame) w).getTitle())) {
						((JTree) all((JFrame) w, JTree.class).get(0)).setSelectionRow(1);
						((JTextField) all((JFrame) w, JTextField.class).get(0)).setText(dumps.getPath());
						button((JFrame) w, "Dump data").doClick();
					}
				}
			}
		});
		// The dump is named by the chunk's duid and holds exactly its data.
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dumps, chunk.getDuid().toString()).toPath()));
	}

	/**
	 * Depth first, covering every container, including ones that matched. A parent comes before
	 * its children.
	 */
	private static List all(Container root, Class type)
	{
		List found = new ArrayList();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(c);
			}
			if (c instanceof Container) {
				found.addAll(all((Container) c, type));
			}
		}
		return found;
	}

	/**
	 * Matches on the action command, not the label. The first match wins.
	 */
	private static AbstractButton button(Container root, String command)
	{
		for (Object b : all(root, AbstractButton.class)) {
			if (command.equals(((AbstractButton) b).getActionCommand())) {
				return (AbstractButton) b;
			}
		}
		throw new AssertionError("no button " + command);
	}
}

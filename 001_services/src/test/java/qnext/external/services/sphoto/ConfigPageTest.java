/*
 * Drives the photo zone's properties dialog through Swing on a fresh temporary account, then
 * checks what reaches the server once the dialog is finished and saved. Before each test,
 * openProperties points the account property at a temp directory and the HTTP port property at 0,
 * opens the host, records the windows already open, and shows the properties dialog on the event
 * thread. Components are then looked up by type, and buttons also by label, only in windows opened
 * after that record. finish clicks Finish, saves and keeps the configuration in one event-thread
 * task, and returns the server; the tests assert on its shared content or protection settings.
 */
package qnext.external.services.sphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.sphoto.albumshare.AlbumTreeEditorListener;
import qnext.external.services.sphoto.albumshare.PhotoListView;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.dialogs.KPSPhotoBrowseDialog;
import qnext.external.services.sphoto.dialogs.WatermarkDialog;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.photomenu.PhotoPanel;
import qnext.external.services.sphoto.photomenu.QCastSelectionMenu;
import qnext.external.services.sphoto.ui.view.browse.BrowseSkin;

/**
 * The album page of the properties dialog and its protection and browse dialogs, as the launcher
 * opens them on a new account: what the page saves is what the server then shares.
 */
public class ConfigPageTest
{
	/**
	 * Per-test temporary directory that holds the account path and every image the tests write.
	 */
	private File dir;
	/**
	 * Opened in setup and closed after each test; the tests drive its configuration and read its
	 * server.
	 */
	private ZoneHost host;
	/** The windows that were open before the dialog, which the look-ups pass over **/
	private List<Window> others;

	@Before
	public void openProperties() throws Exception
	{
		// A new directory per test keeps each test's account and images apart from the others'.
		dir = Files.createTempDirectory("photoconfig").toFile();
		// Both properties are set before ZoneHost.open is called, so they are already in place
		// when the host opens.
		System.setProperty("qnext.account", new File(dir, "account").getPath());
		System.setProperty("qnext.http.port", "0");
		host = ZoneHost.open("photos", false);
		// The windows open before the dialog is shown; find(Class, String) skips these, so it
		// searches the properties dialog and anything opened from it later.
		others = Arrays.asList(Window.getWindows());
		// Runs on the event thread and is waited for, so showProperties has returned before the
		// test body starts.
		SwingUtilities.invokeAndWait(() -> host.configuration.showProperties(new JFrame()));
	}

	@After
	public void close() throws Exception
	{
		// Only the host is closed; the temp directory and the system properties stay as they are.
		host.close();
	}

	/**
	 * The showing component of the type in the dialogs, with the text when one is given.
	 */
	private Component find(Class type, String text)
	{
		// Searches each window not in the setup snapshot, in Window.getWindows order, and returns
		// the first match; returns null when no new window holds one.
		for(Window w : Window.getWindows())
		{
			Component c = others.contains(w) ? null : find(w, type, text);
			if(null != c)
			{
				return c;
			}
		}
		return null;
	}

	/**
	 * Depth-first search from c, checking a parent before its children, for a component of the
	 * type that is showing and, when text is given, has that button text. The text check casts to
	 * AbstractButton, so text must only be passed with button types.
	 */
	static Component find(Component c, Class type, String text)
	{
		if(type.isInstance(c) && c.isShowing() && (null == text || text.equals(((AbstractButton)c).getText())))
		{
			return c;
		}
		// Leaves get an empty array, so the loop is skipped for them.
		for(Component child : c instanceof Container ? ((Container)c).getComponents() : new Component[0])
		{
			Component found = find(child, type, text);
			if(null != found)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Finishes the dialog and saves as the host does: the running server takes up what was saved.
	 */
	private KPSService finish() throws Exception
	{
		// One event-thread task, in this order: the Finish click comes first so the save sees the
		// finished dialog, and keepConfiguration runs after saveConfiguration.
		SwingUtilities.invokeAndWait(() -> {
			((AbstractButton)find(AbstractButton.class, "Finish")).doClick();
			host.configuration.saveConfiguration();
			host.keepConfiguration();
		});
		// Read after invokeAndWait returns, so the kept configuration is in place; the cast
		// expects the photos zone's server to be a KPSService.
		return (KPSService)host.server;
	}

	@Test
	public void albumsMadeOnThePageAreShared() throws Exception
	{
		// A 640 x 480 JPEG written into the temp directory by the image helper shared with
		// PhotoWebTest.
		final File jpg = PhotoWebTest.image(new File(dir, "beach.jpg"), 640, 480, "jpg");
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = (JTree)find(JTree.class, null);
			// A right-button press with the popup flag set, at (5, 5) on the tree, comes before
			// the New album lookup, because find only returns a showing item.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			((AbstractButton)find(AbstractButton.class, "New album")).doClick();
			// The new album is taken to be row 0 of the tree; starting an edit there puts the
			// editor's text field inside the tree, where find reaches it.
			tree.startEditingAtPath(tree.getPathForRow(0));
			((JTextField)find(tree, JTextField.class, null)).setText("Garden");
			// Ends the edit so the typed name Garden is taken in.
			tree.stopEditing();
			// Offers only the Java file list flavour and carries the one JPEG, as a file drop
			// would.
			Transferable dropped = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
				public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
				public Object getTransferData(DataFlavor flavor) { return Arrays.asList(jpg); }
			};
			// the same photo dropped twice is held once
			tree.getTransferHandler().importData(tree, dropped);
			tree.getTransferHandler().importData(tree, dropped);
		});
		// The server's content search data is the text the assertion below looks through.
		String shared = finish().getContentSearchData();
		// Two drops of the same file must still give count 1, with one item keyed by
		// PhotoWebTest.key of the JPEG.
		assertTrue(shared, shared.contains("<album count=\"1\" name=\"Garden\"><item duid=\"" + PhotoWebTest.key(jpg) + "\" name=\"beach.jpg\"/>"));
	}

	@Test
	public void photosDroppedWithNoAlbumJoinANewAlbum() throws Exception
	{
		// No album is made before this drop, so the drop alone must produce the album named New
		// album.
		final File png = PhotoWebTest.image(new File(dir, "dune.png"), 200, 100, "png");
		SwingUtilities.invokeAndWait(() -> {
			JTree tree = (JTree)find(JTree.class, null);
			tree.getTransferHandler().importData(tree, new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
				public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
				public Object getTransferData(DataFlavor flavor) { return Arrays.asList(png); }
			});
		});
		String shared = finish().getContentSearchData();
		assertTrue(shared, shared.contains("<album count=\"1\" name=\"New album\"><item duid=\"" + PhotoWebTest.key(png) + "\" name=\"dune.png\"/>"));
	}

	@Test
	public void protectionChosenInTheDialogIsApplied() throws Exception
	{
		// Queued rather than waited for, so this thread is free to poll while the click runs on
		// the event thread.
		SwingUtilities.invokeLater(() -> ((AbstractButton)find(AbstractButton.class, "Protection")).doClick());
		// Polls up to 100 times, 50 ms apart (about five seconds), until a showing slider appears
		// in a new window; the loop itself raises no error if none appears.
		for(int i = 0; i < 100 && null == find(JSlider.class, null); i++)
		{
			Thread.sleep(50);
		}
		// Choosing the size limit, then the slider, then the watermark and its text, then OK, all
		// in one event-thread task so no repaint or event falls between them.
		SwingUtilities.invokeAndWait(() -> {
			((AbstractButton)find(AbstractButton.class, "Limit photo sizes, no downloads of originals")).doClick();
			((JSlider)find(JSlider.class, null)).setValue(0);
			((AbstractButton)find(AbstractButton.class, "Draw a watermark on shared photos")).doClick();
			((JTextField)find(JTextField.class, null)).setText("(c) Ann");
			((AbstractButton)find(AbstractButton.class, "OK")).doClick();
		});
		KPSService limited = finish();
		// With the slider at 0 and sizes limited, the kept protection size must read 640 x 480.
		assertEquals(new Dimension(640, 480), limited.getDRMConfiguration().getSize());
		assertEquals("(c) Ann", limited.getDRMConfiguration().getText());
		// The watermark text and the active flag come from the same protection configuration as
		// the size.
		assertTrue(limited.getDRMConfiguration().isActive());
	}

	@Test
	public void theProtectionDialogStaysConfirmedAfterOk() throws Exception
	{
		SwingUtilities.invokeLater(() -> ((AbstractButton)find(AbstractButton.class, "Protection")).doClick());
		Component dialog = null;
		// Same polling as above, but it waits for the WatermarkDialog window itself; find matches
		// the window first before looking at its children.
		for(int i = 0; i < 100 && null == (dialog = find(WatermarkDialog.class, null)); i++)
		{
			Thread.sleep(50);
		}
		final WatermarkDialog protection = (WatermarkDialog)dialog;
		// Searching only inside this dialog means an OK button in another window cannot be clicked
		// instead.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton)find(protection, AbstractButton.class, "OK")).doClick());
		// the hiding of the dialog is handled by now
		SwingUtilities.invokeAndWait(() -> assertTrue(protection.isConfirmed()));
	}

	@Test
	public void shareToggleFlipsTheAlbumSharing() throws Exception
	{
		final File jpg = PhotoWebTest.image(new File(dir, "lake.jpg"), 320, 240, "jpg");
		SwingUtilities.invokeAndWait(() -> {
			// The photo panel is reached through the list view's item controller, cast to
			// AlbumTreeEditorListener, whose host is the PhotoPanel.
			PhotoPanel photos = (PhotoPanel)((AlbumTreeEditorListener)((PhotoListView)find(PhotoListView.class, null)).getItemController()).getHost();
			// One photo is put at index 0 of the selection menu before the toggle is clicked.
			photos.getSelectionMenu().insertPhotos(new LinkedList(Arrays.asList(new PhotoItem("lake.jpg", jpg.getPath()))), 0);
			((JToggleButton)find(JToggleButton.class, null)).doClick();
			// After a single click, the list view's selection state must read 2.
			assertEquals(2, photos.getPhotoMenu().getListView().getSelectionState().getState());
		});
	}

	@Test
	public void photosAddedFromTheSelectionMenuJoinTheShare() throws Exception
	{
		final File jpg = PhotoWebTest.image(new File(dir, "hill.jpg"), 320, 240, "jpg");
		SwingUtilities.invokeAndWait(() -> {
			PhotoPanel photos = (PhotoPanel)((AlbumTreeEditorListener)((PhotoListView)find(PhotoListView.class, null)).getItemController()).getHost();
			QCastSelectionMenu source = photos.getSelectionMenu();
			source.insertPhotos(new LinkedList(Arrays.asList(new PhotoItem("hill.jpg", jpg.getPath()))), 0);
			// Index 0 is the photo just inserted; the added menu item acts on the selected photos.
			source.getListView().setIndexSelected(0, true);
			// A popup that is never shown; addExtraMenuItems fills it, so its items can be clicked
			// directly.
			JPopupMenu popup = new JPopupMenu();
			source.addExtraMenuItems(popup);
			// the first item adds the selected photos to the share
			((JMenuItem)popup.getComponent(0)).doClick();
			// The first photo of the share must carry the same path as the inserted file.
			assertEquals(jpg.getPath(), ((PhotoItem)photos.getPhotoMenu().getPhotos().get(0)).getPath());
		});
	}

	@Test
	public void photosPickedInTheBrowseDialogJoinTheAlbum() throws Exception
	{
		// no album made yet on the new account: a new album takes the photos picked
		final File pics = new File(dir, "pics");
		// Both images go into this folder, so the browse dialog lists two photos once the folder
		// is chosen.
		pics.mkdir();
		PhotoWebTest.image(new File(pics, "a.jpg"), 320, 240, "jpg");
		final File png = PhotoWebTest.image(new File(pics, "b.png"), 200, 100, "png");
		// Queued so this thread can poll for the browse dialog while the click is handled.
		SwingUtilities.invokeLater(() -> ((AbstractButton)find(AbstractButton.class, "Add photos")).doClick());
		Component dialog = null;
		for(int i = 0; i < 100 && null == (dialog = find(KPSPhotoBrowseDialog.class, null)); i++)
		{
			Thread.sleep(50);
		}
		final KPSPhotoBrowseDialog browse = (KPSPhotoBrowseDialog)dialog;
		SwingUtilities.invokeAndWait(() -> {
			// the folder chosen in the dialog's folder tree, one of its photos picked and turned
			JTree folders = (JTree)find(browse, JTree.class, null);
			// The tree path runs from the filesystem root down to pics, with the model's root put
			// in front; for a folder /t/pics it is [root, /, /t, /t/pics].
			LinkedList<Object> path = new LinkedList<>();
			for(File f = pics; null != f; f = f.getParentFile())
			{
				path.addFirst(f);
			}
			path.addFirst(folders.getModel().getRoot());
			folders.setSelectionPath(new TreePath(path.toArray()));
			PhotoView menu = ((BrowseSkin)browse.getSkinLayout()).getSelectionMenu();
			// Every listed photo is deselected except b.png, so only b.png is rotated and added,
			// and a.jpg is left out.
			for(int i = 0; i < menu.getPhotos().size(); i++)
			{
				menu.getListView().setIndexSelected(i, png.getPath().equals(((PhotoItem)menu.getPhotos().get(i)).getPath()));
			}
			((AbstractButton)find(browse, AbstractButton.class, "Rotate right")).doClick();
			((AbstractButton)find(browse, AbstractButton.class, "Add to album")).doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			PhotoPanel photos = (PhotoPanel)((AlbumTreeEditorListener)((PhotoListView)find(PhotoListView.class, null)).getItemController()).getHost();
			// One Rotate right click must leave the first photo of the album at rotation 90; the 0
			// passed to getInt is the fallback.
			assertEquals(90, ((PhotoImage)photos.getPhotoMenu().getPhotos().get(0)).getInt(PhotoImage.ROTATION, 0));
		});
		String shared = finish().getContentSearchData();
		// Only b.png is in the new album, so the count is 1.
		assertTrue(shared, shared.contains("<album count=\"1\" name=\"New album\"><item duid=\"" + PhotoWebTest.key(png) + "\" name=\"b.png\"/>"));
	}

	@Test
	public void theWizardKeepsOnlyTheAlbumsMadeInIt() throws Exception
	{
		final File jpg = PhotoWebTest.image(new File(dir, "trip.jpg"), 320, 240, "jpg");
		SwingUtilities.invokeAndWait(() -> {
			// The wizard is opened on the event thread and searched as a whole window, apart from
			// the properties dialog.
			Window wizard = (Window)host.showWizard(null).getSkinFrame();
			JTree tree = (JTree)find(wizard, JTree.class, null);
			tree.getTransferHandler().importData(tree, new Transferable() {
				public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
				public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
				public Object getTransferData(DataFlavor flavor) { return Arrays.asList(jpg); }
			});
			((AbstractButton)find(wizard, AbstractButton.class, "Finish")).doClick();
		});
		// the album the photo was dropped into, and no default album beside it
		assertTrue(host.configuration.serverData, host.configuration.serverData.contains("<Album name=\"New album\"><Photo"));
		// No album in the saved server data may carry a default attribute.
		assertFalse(host.configuration.serverData, host.configuration.serverData.contains("default=\"true\""));
	}

	@Test
	public void theWizardShowsItsAddPhotosButtonWhole() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			Window wizard = (Window)host.showWizard(null).getSkinFrame();
			Component add = find(wizard, AbstractButton.class, "Add photos");
			// The button's bounds are converted into the wizard's coordinates so they can be
			// compared with the wizard's own size.
			Rectangle bounds = SwingUtilities.convertRectangle(add.getParent(), add.getBounds(), wizard);
			// The button must lie wholly inside the wizard and be no narrower than its minimum
			// width.
			assertTrue(bounds.toString(), new Rectangle(wizard.getSize()).contains(bounds) && add.getWidth() >= add.getMinimumSize().width);
		});
	}
}

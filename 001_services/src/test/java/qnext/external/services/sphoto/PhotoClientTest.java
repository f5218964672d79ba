/*
 * Opens a photos zone whose server shares an album written into a temp account, then drives the
 * client's viewer window and dialogs and checks what they draw, save and send. openAlbum writes
 * the server configuration, opens the host and returns the thumbnail panel once its first cell
 * shows the photo. Each test starts there and closes the host at the end. Drawing is checked by
 * painting a component into an image and probing pixels for red or blue, retrying every 100 ms up
 * to 100 times. The test images are red on the left and blue on the right, so probe positions show
 * whether a photo is turned or zoomed.
 */
package qnext.external.services.sphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

import qnext.client.ZoneHost;
import qnext.external.services.common.command.DataCommand;
import qnext.external.services.common.data.NodeData;
import qnext.external.services.common.data.node.NodeConstants;
import qnext.external.services.common.data.packet.BytesPacket;
import qnext.external.services.common.data.packet.PairPacket;
import qnext.external.services.common.data.value.Setting;
import qnext.external.services.common.gui.FilePackageGui;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.cell.ThumbnailPanel;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.core.PhotoClient;
import qnext.external.services.sphoto.core.command.ActionCommand;
import qnext.external.services.sphoto.core.command.ImageCommand;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.dialogs.KPSSaveReducedDialog;
import qnext.external.services.sphoto.dialogs.KPSSlideShowDialog;
import qnext.external.services.sphoto.viewer2.PhotoViewPanel;
import qnext.external.services.sphoto.viewer2.ViewerContext;
import qnext.external.services.sphoto.viewer2.ViewerItem;
import qnext.external.services.sphoto.viewer3.PhotoViewerController;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;

/**
 * Opening a peer's photo zone: the client's window shows the thumbnails of the peer's album, their
 * pictures sent by the server over the link.
 */
public class PhotoClientTest
{
	/**
	 * Depth-first search that returns the first instance of the type, the root included; unlike
	 * the search in ConfigPageTest, it does not require the component to be showing.
	 */
	static Component find(Component c, Class type)
	{
		if(type.isInstance(c))
		{
			return c;
		}
		if(c instanceof Container)
		{
			for(Component child : ((Container)c).getComponents())
			{
				Component found = find(child, type);
				if(null != found)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The values of the second column of the tables in the component.
	 */
	static String cells(Component c)
	{
		String values = "";
		// Only tables with two or more columns add values: each row's column-1 value followed by a
		// semicolon. For example, rows holding beach.jpg and 640 x 480 give "beach.jpg;640 x
		// 480;". The search still goes on into every child.
		if(c instanceof JTable && 1 < ((JTable)c).getColumnCount())
		{
			for(int row = 0; row < ((JTable)c).getRowCount(); row++)
			{
				values += ((JTable)c).getValueAt(row, 1) + ";";
			}
		}
		if(c instanceof Container)
		{
			for(Component child : ((Container)c).getComponents())
			{
				values += cells(child);
			}
		}
		return values;
	}

	/**
	 * Red means a red channel above 200 and a blue channel below 60, with green ignored; 0xFF2020
	 * counts as red, 0xFF00FF does not.
	 */
	static boolean isRed(int rgb)
	{
		Color c = new Color(rgb);
		return c.getRed() > 200 && c.getBlue() < 60;
	}

	/** The viewer controller of the window that shows the thumbnails. */
	static PhotoViewerController controllerOf(Container thumbnails)
	{
		// Climbs to the nearest PhotoViewerSkin ancestor; the cast expects its item controller to
		// be a PhotoViewerController.
		return (PhotoViewerController)((PhotoViewerSkin)SwingUtilities.getAncestorOfClass(
			PhotoViewerSkin.class, thumbnails)).getItemController();
	}

	/**
	 * Opens the zone sharing the album "Holiday" with beach.jpg (640 x 480), then the others (320 x
	 * 240), and waits until the client's first thumbnail shows the photo; returns the thumbnail panel.
	 */
	static Container openAlbum(ZoneHost[] opened, String... others) throws Exception
	{
		File dir = Files.createTempDirectory("photoclient").toFile();
		File account = new File(dir, "account");
		// Created here because the server configuration is written into it before the host opens.
		account.mkdirs();
		System.setProperty("qnext.account", account.getPath());
		System.setProperty("qnext.http.port", "0");
		File jpg = PhotoWebTest.image(new File(dir, "beach.jpg"), 640, 480, "jpg");
		// The first photo is always beach.jpg at index 0, so the others start at index 1 in the
		// order given.
		String xml = "<Configuration><Album name=\"Holiday\"><Photo name=\"beach.jpg\" path=\"" + jpg.getPath()
			+ "\" rotation=\"0\"/>";
		for(String other : others)
		{
			xml += "<Photo name=\"" + other + "\" path=\"" + PhotoWebTest.image(new File(dir, other), 320, 240, "jpg").getPath()
				+ "\" RotationDegree=\"" + (other.startsWith("turned") ? 90 : 0) + "\"/>";
		}
		xml += "</Album></Configuration>";
		// Written as photos.server.xml in the account directory before ZoneHost.open, so the file
		// is there when the host opens.
		Files.write(new File(account, "photos.server.xml").toPath(), xml.getBytes("UTF-8"));
		ZoneHost host = ZoneHost.open("photos", true);
		// The host goes back through the caller's one-element array, because the return value is
		// the thumbnail panel.
		opened[0] = host;
		host.settle();
		// The thumbnail panel is looked for in the first client's component.
		final Container thumbnails = (Container)find(host.clients.get(0).component, ThumbnailPanel.class);
		// The panel must exist, and its parent must have a width above zero, before any painting
		// is checked.
		assertTrue(null != thumbnails && thumbnails.getParent().getWidth() > 0);
		assertShowsPhoto(thumbnails, 0);
		return thumbnails;
	}

	/**
	 * The photo, red on its left and blue on its right, is drawn in the cell of the index.
	 */
	static void assertShowsPhoto(final Container thumbnails, final int index) throws Exception
	{
		// The cell paints into this 140 x 140 image from its own origin, so the probes are in cell
		// coordinates.
		final BufferedImage shot = new BufferedImage(140, 140, BufferedImage.TYPE_INT_RGB);
		// Retries until (35, 30) reads red; the cell is painted only once the panel has that many
		// components.
		for(int i = 0; i < 100 && false == isRed(shot.getRGB(35, 30)); i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				if(index < thumbnails.getComponentCount())
				{
					thumbnails.getComponent(index).paint(shot.getGraphics());
				}
			} });
		}
		assertTrue(isRed(shot.getRGB(35, 30)));
		// Four fifths of the cell width lands in the blue half: a 100 px cell gives 80. The cell
		// must be under 175 px wide for the probe to stay inside the 140 px image.
		int right = thumbnails.getComponent(index).getWidth() * 4 / 5;
		assertTrue(new Color(shot.getRGB(right, 30)).getBlue() > 200);
	}

	/**
	 * A photo stored turned shows turned and square: its red left half above its blue right half.
	 */
	@Test
	public void clientWindowShowsTheThumbnails() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		// turned.jpg follows beach.jpg, so its cell is at index 1.
		final Container thumbnails = openAlbum(host, "turned.jpg");
		final BufferedImage shot = new BufferedImage(140, 140, BufferedImage.TYPE_INT_RGB);
		// Starts at 4 x 4, so the first probes, at (3, 1) and (1, 3), fall inside the blank image
		// before anything is painted.
		final int[] size = {4, 4};
		// A photo turned a quarter has red on top and blue below, so red is probed at three
		// quarters of the width and a quarter of the height, and blue at the opposite point; a 100
		// x 100 cell is probed at (75, 25) and (25, 75).
		for(int i = 0; i < 100 && false == (isRed(shot.getRGB(size[0] * 3 / 4, size[1] / 4)) && new Color(shot.getRGB(size[0] / 4, size[1] * 3 / 4)).getBlue() > 200); i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				size[0] = thumbnails.getComponent(1).getWidth();
				size[1] = thumbnails.getComponent(1).getHeight();
				thumbnails.getComponent(1).paint(shot.getGraphics());
			} });
		}
		assertTrue(isRed(shot.getRGB(size[0] * 3 / 4, size[1] / 4)) && new Color(shot.getRGB(size[0] / 4, size[1] * 3 / 4)).getBlue() > 200);
		host[0].close();
	}

	/**
	 * The properties dialog of the selected photo shows what the server read of it.
	 */
	@Test
	public void propertiesOfThePeersPhoto() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		Container thumbnails = openAlbum(host);
		final PhotoViewerSkin skin = (PhotoViewerSkin)SwingUtilities.getAncestorOfClass(PhotoViewerSkin.class, thumbnails);
		// Selection is enabled before showProperties, so the dialog opens for the selected first
		// photo.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((PhotoActionController)skin.getItemController()).setSelectionEnabled();
			((PhotoActionController)skin.getItemController()).showProperties(null);
		} });
		host[0].settle();
		String values = "";
		// Tables are collected from every visible window, since the properties dialog is a window
		// of its own.
		for(Window w : Window.getWindows())
		{
			values += w.isVisible() ? cells(w) : "";
		}
		// The file name and the 640 x 480 size of beach.jpg must both appear among the collected
		// cells.
		assertTrue(values, values.contains("beach.jpg;") && values.contains("640 x 480"));
		host[0].close();
	}

	/**
	 * A folder of this computer dropped on the viewer: its pictures join the peer's photos, and
	 * one of them is shown in the image panel and turned like those, in the slideshow too.
	 */
	@Test
	public void opensALocalFolder() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		final Container thumbnails = openAlbum(host);
		File folder = Files.createTempDirectory("localphotos").toFile();
		PhotoWebTest.image(new File(folder, "local.png"), 300, 400, "png");
		final Transferable dropped = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
			// The drop carries the folder itself, not the files inside it.
			public Object getTransferData(DataFlavor flavor) { return Arrays.asList(new File[] {folder}); }
		};
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			JComponent pane = (JComponent)thumbnails;
			// importData must accept the drop.
			assertTrue(pane.getTransferHandler().importData(pane, dropped));
		} });
		// The local picture follows the peer's beach.jpg, so it is drawn in cell 1.
		assertShowsPhoto(thumbnails, 1);
		assertTrue(2 == thumbnails.getComponentCount());
		final PhotoViewerSkin skin = (PhotoViewerSkin)SwingUtilities.getAncestorOfClass(PhotoViewerSkin.class, thumbnails);
		final PhotoViewerController controller = (PhotoViewerController)skin.getItemController();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			controller.setSelectionEnabled();
			// Zoom view is opened on the first photo, and nextPhoto then moves to the local
			// picture.
			controller.showInZoomView();
			controller.nextPhoto();
		} });
		final BufferedImage shot = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		final int[] size = {400, 300};
		// Probes 10 px on either side of the painted area's centre, with the area capped at 400 x
		// 300 so the probes stay inside the shot.
		for(int i = 0; i < 100 && false == isRed(shot.getRGB(size[0] / 2 - 10, size[1] / 2)); i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				size[0] = Math.min(400, skin.getImagePanel().getWidth());
				size[1] = Math.min(300, skin.getImagePanel().getHeight());
				skin.getImagePanel().paint(shot.getGraphics());
			} });
		}
		assertTrue(isRed(shot.getRGB(size[0] / 2 - 10, size[1] / 2)) && new Color(shot.getRGB(size[0] / 2 + 10, size[1] / 2)).getBlue() > 200);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Runs on the event thread before the rotation is read below.
			controller.onActivate();
		} });
		List photos = controller.getHost().getView().getPhotos();
		// The local picture at index 1 must read rotation 90.
		assertTrue(90 == ((ViewerItem)photos.get(1)).getPhotoImage().getInt(PhotoImage.ROTATION, 0));
		// the slideshow shows it turned too: its red left half above its blue right half
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Started from the current selection, so the slideshow begins on the turned local
			// picture.
			controller.getHost().getView().startSlideShowFromSelection();
		} });
		boolean turned = false;
		for(int i = 0; i < 100 && false == turned; i++)
		{
			Thread.sleep(100);
			for(Window w : Window.getWindows())
			{
				if(w instanceof KPSSlideShowDialog && w.isVisible())
				{
					// the slideshow draws straight on the screen
					BufferedImage slide = new Robot().createScreenCapture(w.getBounds());
					// At 10 px left of centre, red at one third of the height above blue at two
					// thirds means the picture is drawn turned.
					turned |= isRed(slide.getRGB(w.getWidth() / 2 - 10, w.getHeight() / 3)) && new Color(slide.getRGB(w.getWidth() / 2 - 10, w.getHeight() * 2 / 3)).getBlue() > 200;
				}
			}
		}
		assertTrue(turned);
		// back one photo with the Left key and closed, the viewer shows the photo the slideshow showed last
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			for(Window w : Window.getWindows())
			{
				if(w instanceof KPSSlideShowDialog && w.isVisible())
				{
					// The Left key goes to the visible slideshow before it is hidden, so it steps
					// back from index 1 to index 0.
					w.dispatchEvent(new KeyEvent(w, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
					w.setVisible(false);
				}
			}
		} });
		host[0].settle();
		// The same item object as photos.get(0) must be the one displayed, which identity
		// comparison checks.
		assertTrue(photos.get(0) == ((ViewerContext)controller.getHost().getView().getHost()).getViewerState().getDisplayedItem());
		host[0].close();
	}

	/**
	 * The selected photo is shown on its own, fitted in the viewer's image panel.
	 */
	@Test
	public void viewsOnePhoto() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		Container thumbnails = openAlbum(host);
		final PhotoViewerSkin skin = (PhotoViewerSkin)SwingUtilities.getAncestorOfClass(PhotoViewerSkin.class, thumbnails);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((PhotoActionController)skin.getItemController()).setSelectionEnabled();
			((PhotoViewerController)skin.getItemController()).showInZoomView();
		} });
		host[0].settle();
		final BufferedImage shot = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		final int[] size = {400, 300};
		// Same centre probes as in opensALocalFolder, capped at 400 x 300.
		for(int i = 0; i < 100 && false == isRed(shot.getRGB(size[0] / 2 - 10, size[1] / 2)); i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				size[0] = Math.min(400, skin.getImagePanel().getWidth());
				size[1] = Math.min(300, skin.getImagePanel().getHeight());
				skin.getImagePanel().paint(shot.getGraphics());
			} });
		}
		assertTrue(isRed(shot.getRGB(size[0] / 2 - 10, size[1] / 2)));
		assertTrue(new Color(shot.getRGB(size[0] / 2 + 10, size[1] / 2)).getBlue() > 200);
		host[0].close();
	}

	/**
	 * After stepping to the next photo, rotating turns the photo on display, in the image
	 * panel too: its red left half is drawn above its blue right half.
	 */
	@Test
	public void rotatesThePhotoShownAfterNext() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		Container thumbnails = openAlbum(host, "pier.jpg");
		final PhotoViewerController controller = controllerOf(thumbnails);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			controller.setSelectionEnabled();
			controller.showInZoomView();
			// The order matters: selection, then zoom view, then a step to the second photo,
			// pier.jpg.
			controller.nextPhoto();
		} });
		host[0].settle();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Runs on the event thread before the rotations are read below.
			controller.onActivate();
		} });
		List photos = controller.getHost().getView().getPhotos();
		// Only the photo shown after the step reads 90; the first one stays at 0.
		assertTrue(90 == ((ViewerItem)photos.get(1)).getPhotoImage().getInt(PhotoImage.ROTATION, 0));
		assertTrue(0 == ((ViewerItem)photos.get(0)).getPhotoImage().getInt(PhotoImage.ROTATION, 0));
		final PhotoViewerSkin skin = (PhotoViewerSkin)SwingUtilities.getAncestorOfClass(PhotoViewerSkin.class, thumbnails);
		final BufferedImage shot = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		boolean turned = false;
		for(int i = 0; i < 100 && false == turned; i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				skin.getImagePanel().paint(shot.getGraphics());
			} });
			int h = Math.min(300, skin.getImagePanel().getHeight());
			// Scans every column at a quarter and three quarters of the height, so the check does
			// not depend on where across the panel the photo is placed; one column with red above
			// blue is enough.
			for(int x = 0; x < Math.min(400, skin.getImagePanel().getWidth()); x++)
			{
				turned |= isRed(shot.getRGB(x, h / 4)) && new Color(shot.getRGB(x, h * 3 / 4)).getBlue() > 200;
			}
		}
		assertTrue(turned);
		host[0].close();
	}

	@Test
	public void zoomsInOnThePhotosTiles() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		Container thumbnails = openAlbum(host);
		final PhotoViewerSkin skin = (PhotoViewerSkin)SwingUtilities.getAncestorOfClass(PhotoViewerSkin.class, thumbnails);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			((PhotoActionController)skin.getItemController()).setSelectionEnabled();
			((PhotoViewerController)skin.getItemController()).showInZoomView();
		} });
		host[0].settle();
		// A 2000 x 2000 image, which holds the painted panel only while it stays within that size.
		final BufferedImage shot = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
		// Starts at 0 x 0, so the first probe reads (0, 0) of a blank image and the loop begins.
		final int[] size = new int[2];
		final int[] zoomed = {0};
		// zoomed in twice on the red left of the photo, the panel is red where the blue was
		for(int i = 0; i < 100 && false == isRed(shot.getRGB(size[0] * 3 / 4, size[1] / 2)); i++)
		{
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				size[0] = skin.getImagePanel().getWidth();
				size[1] = skin.getImagePanel().getHeight();
				// Zooms at most twice, each time at the left-quarter point and only when the
				// previous paint left that point red.
				if(2 > zoomed[0] && isRed(shot.getRGB(size[0] / 4, size[1] / 2)))
				{
					((PhotoViewerController)skin.getItemController()).zoomInAt(size[0] / 4, size[1] / 2);
					// Counted inside the event-thread task so that later passes see how many zooms
					// have been done.
					zoomed[0]++;
				}
				skin.getImagePanel().paint(shot.getGraphics());
			} });
		}
		// After zooming in on the red left, the three-quarter point, which was blue, must read
		// red.
		assertTrue(isRed(shot.getRGB(size[0] * 3 / 4, size[1] / 2)));
		host[0].close();
	}

	/**
	 * Downloading originals: the viewer's file package brings the peer's photo into the
	 * folder through the host's file transfer.
	 */
	@Test
	public void downloadsTheOriginal() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		Container thumbnails = openAlbum(host);
		PhotoViewerSkin skin = (PhotoViewerSkin)SwingUtilities.getAncestorOfClass(PhotoViewerSkin.class, thumbnails);
		PhotoView view = ((PhotoActionController)skin.getItemController()).getHost().getView();
		// The file named by the first viewer item's path is the one downloaded and compared.
		File photo = new File(((ViewerItem)view.getPhotos().get(0)).getPhotoItem().getPath());
		File saved = new File(Files.createTempDirectory("originals").toFile(), photo.getName());
		FilePackageGui gui = ((ViewerContext)view.getHost()).getFilePackageGui();
		// beginPackage, addFile and endPackage are called in that order, with the PathConverter
		// set to the target folder.
		gui.beginPackage(new PathConverter(saved.getParentFile()));
		gui.addFile(photo, 0);
		gui.endPackage();
		// Waits until the saved file is as long as the original; File.length gives 0 while the
		// file is missing.
		for(int i = 0; i < 100 && saved.length() < photo.length(); i++)
		{
			Thread.sleep(50);
		}
		// The copy must match the original byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved.toPath()));
		host[0].close();
	}

	/**
	 * Saving reduced images: from the viewer's menu action, the peer's photos fitted to the
	 * download size are written as JPEG into the folder picked in the chooser, a photo stored turned
	 * turned as the viewer shows it; the row of one that cannot be written reads failed.
	 */
	@Test
	public void savesTheReducedImages() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		// Album order is beach.jpg, turned.jpg, blocked.jpg, at indices 0, 1 and 2.
		Container thumbnails = openAlbum(host, "turned.jpg", "blocked.jpg");
		final PhotoViewerController controller = controllerOf(thumbnails);
		// Queued so this thread can poll for the folder chooser that the action opens.
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			controller.applyPhotoList(controller.getHost().getView().getPhotos(), false);
		} });
		JTree tree = null;
		for(int i = 0; i < 100 && null == tree; i++)
		{
			Thread.sleep(50);
			for(Window w : Window.getWindows())
			{
				// Keeps the tree of the last visible window that has one, over all windows on each
				// pass.
				tree = (w.isVisible() && null != find(w, JTree.class)) ? (JTree)find(w, JTree.class) : tree;
			}
		}
		final LinkedList path = new LinkedList();
		File folder = Files.createTempDirectory("reduced").toFile();
		// a folder stands where blocked.jpg would be written
		new File(folder, "blocked.jpg").mkdir();
		// The path is built from the absolute folder up to the root, then the chooser's model root
		// is put in front.
		for(File f = folder.getAbsoluteFile(); null != f; f = f.getParentFile())
		{
			path.addFirst(f);
		}
		path.addFirst(tree.getModel().getRoot());
		final JTree chooser = tree;
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			chooser.setSelectionPath(new TreePath(path.toArray()));
			((JButton)((Container)((JDialog)SwingUtilities.getWindowAncestor(chooser)).getContentPane().getComponent(1)).getComponent(0)).doClick();
		} });
		File saved = new File(folder, "beach.jpg");
		File turned = new File(folder, "turned.jpg");
		// Waits until both files exist and ImageIO reads an image from each.
		for(int i = 0; i < 100 && (null == (saved.exists() ? ImageIO.read(saved) : null) || null == (turned.exists() ? ImageIO.read(turned) : null)); i++)
		{
			Thread.sleep(50);
		}
		BufferedImage image = ImageIO.read(saved);
		// beach.jpg keeps its 640 px width, and its left side reads red.
		assertTrue(640 == image.getWidth() && isRed(image.getRGB(10, 240)));
		// 320 x 240 turned a quarter: its red left half on top
		image = ImageIO.read(turned);
		// The turned file is 240 x 320, red near the top at (120, 10) and not red near the bottom
		// at (120, 310).
		assertTrue(240 == image.getWidth() && 320 == image.getHeight() && isRed(image.getRGB(120, 10)) && false == isRed(image.getRGB(120, 310)));
		final boolean[] failed = new boolean[1];
		for(int i = 0; i < 100 && false == failed[0]; i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				for(Window w : Window.getWindows())
				{
					// Row 2 of the save dialog's model is blocked.jpg, whose target path is a
					// folder, so its progress must show failed.
					failed[0] |= w.isVisible() && w instanceof KPSSaveReducedDialog && ((KPSSaveReducedDialog)w).getModel().getFileAt(2).getFileProgress().isFailed();
				}
			} });
		}
		assertTrue(failed[0]);
		host[0].close();
	}

	/**
	 * Synchronised viewing: the peer's viewer shows, turns and zooms the photo as the viewer
	 * that took control does, the commands passed on by the server.
	 */
	@Test
	public void peerFollowsTheViewerInControl() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		Container thumbnails = openAlbum(host);
		final PhotoViewerController controller = controllerOf(thumbnails);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// Control is taken before selecting, zooming and rotating, so the later actions happen
			// while this viewer is in control.
			controller.takeControl();
			controller.setSelectionEnabled();
			controller.showInZoomView();
			((PhotoViewPanel)controller.getHost().getView()).rotateSelected(90);
		} });
		host[0].settle();
		// The second client of the host is the peer whose viewer should follow.
		PhotoViewerSkin peer = (PhotoViewerSkin)find(host[0].clients.get(1).component, PhotoViewerSkin.class);
		ViewerItem shown = ((ViewerContext)((PhotoActionController)peer.getItemController()).getHost().getView().getHost())
			.getViewerState().getDisplayedItem();
		// The peer's displayed item must exist and carry the rotation of 90.
		assertTrue(null != shown && 90 == shown.getPhotoImage().getInt(PhotoImage.ROTATION, 0));
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			// The call is passed (-1, -1) as the point to zoom at.
			controller.zoomInAt(-1, -1);
		} });
		host[0].settle();
		// The peer's viewport zoom must rise above 1 once the host settles.
		assertTrue(1 < shown.getPhotoPanel().getViewState().getViewport().getZoom());
		host[0].close();
	}

	/**
	 * The message of synchronised viewing that carries the command serialised.
	 */
	static Object[] sync(Object command) throws Exception
	{
		// The command is written with Java serialisation, and the bytes are put in a BytesPacket.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(command);
		out.close();
		BytesPacket data = new BytesPacket();
		data.setData(bytes.toByteArray());
		// Two parts: a PairPacket with PhotoClient.SYNC and a root-key node, then the data packet,
		// which is the layout onMessage is handed below.
		return new Object[] {new PairPacket(PhotoClient.SYNC, new NodeData(NodeConstants.ROOT_KEY)), data};
	}

	/**
	 * The client reads the commands the peer's viewer sends, and refuses a message made of other
	 * classes.
	 */
	@Test
	public void readsOnlyTheCommandsOfSynchronisedViewing() throws Exception
	{
		ZoneHost[] host = new ZoneHost[1];
		Container thumbnails = openAlbum(host);
		// The client is looked up in the viewer's build registry rather than created, so it is the
		// one the viewer uses.
		PhotoClient client = (PhotoClient)((ViewerContext)controllerOf(thumbnails).getHost().getView().getHost())
			.getBuildGraph().getRegistry().lookup(PhotoClient.class);
		ImageCommand image = new ImageCommand();
		// An image command covering the top-left quarter of the photo, from 0 to 0.5 on each axis,
		// with 512 as the region's second argument.
		image.setImage(new ImageRegion(new Rectangle2D.Double(0, 0, 0.5, 0.5), 512));
		ActionCommand action = new ActionCommand();
		action.setSetting(new Setting(PhotoImage.ROTATION, "90"));
		DataCommand other = new DataCommand();
		// A DataCommand holding a list, whose message must be refused.
		other.setData(new ArrayList());
		// The first three onMessage arguments are null, null and 0; only the message array differs
		// between the three calls.
		assertTrue(client.onMessage(null, null, 0, sync(image)));
		assertTrue(client.onMessage(null, null, 0, sync(action)));
		// The message built from the other class must be refused, so onMessage returns false.
		assertFalse(client.onMessage(null, null, 0, sync(other)));
		host[0].close();
	}
}

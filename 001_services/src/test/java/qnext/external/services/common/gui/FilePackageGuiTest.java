/*
 * Checks that a file sent through FilePackageGui is copied byte for byte into the chosen folder
 * and that the visible transfer dialog reports it as completed, and that a folder taken from the
 * default file system view counts as a directory and not a floppy. The first test polls both the
 * saved file and the dialog, and it reads the dialog's model only on the event thread, through
 * isCompleted.
 */
package qnext.external.services.common.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

import org.junit.Test;

import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.services.api.ClientAPI;

/**
 * Downloading originals: the peer's files are copied into the chosen folder by the host's
 * file transfer and followed in the transfer dialog.
 */
public class FilePackageGuiTest
{
	@Test
	public void filesOfThePackageArriveInTheFolder() throws Exception
	{
		File from = Files.createTempDirectory("peer").toFile();
		File to = Files.createTempDirectory("saved").toFile();
		File photo = new File(from, "a.jpg");
		// Only the last byte is set, so a copy that is cut short or left as zeros differs from the
		// source in its length or its final byte.
		byte[] data = new byte[30000];
		data[29999] = 9;
		Files.write(photo.toPath(), data);

		FilePackageGui gui = new FilePackageGui(new ClientAPI(null, "viewer", 2), null, 1);
		gui.beginPackage(new PathConverter(to));
		gui.addFile(photo, 0);
		gui.endPackage();

		FileTransferDialog dialog = null;
		for(Window w : Window.getWindows())
		{
			if(w instanceof FileTransferDialog && w.isVisible())
			{
				dialog = (FileTransferDialog) w;
			}
		}
		File saved = new File(to, "a.jpg");
		// Polls up to 100 times at 50 ms, about five seconds, and stops early once the saved file
		// has the full 30000 bytes and the dialog's first file is completed.
		for(int i = 0; i < 100 && !(saved.length() == data.length && isCompleted(dialog)); i++)
		{
			Thread.sleep(50);
		}
		assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
		assertTrue(isCompleted(dialog));
		dialog.destroy();
	}

	@Test
	public void theChosenFolderIsAFolderAndNoFloppy()
	{
		// the folder as the folder chooser hands it over
		PathConverter folder = new PathConverter(FileSystemView.getFileSystemView().getDefaultDirectory());
		assertTrue(folder.isDirectory());
		assertFalse(folder.isFloppy());
	}

	private static boolean isCompleted(final FileTransferDialog dialog) throws Exception
	{
		// A one-element array carries the answer out of the Runnable, because the anonymous class
		// can only capture final locals.
		final boolean[] done = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				done[0] = dialog.getModel().getFileAt(0).getFileProgress().isCompleted();
			}
		});
		return done[0];
	}
}

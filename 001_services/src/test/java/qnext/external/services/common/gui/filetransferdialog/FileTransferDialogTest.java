package qnext.external.services.common.gui.filetransferdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import qnext.external.services.common.gui.filetransferdialog.model.FileTransferTableModel;
import qnext.external.services.common.gui.filetransferdialog.model.values.TransferStatusRow;
import qnext.external.services.common.gui.filetransferdialog.skin.FileTransferDialogLayout;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.services.api.SkinAPI;

/**
 * The transfer progress dialog over its skin layout and table model, and the rules of its
 * rows.
 */
public class FileTransferDialogTest
{
	private FileTransferDialog dialog;
	private FileTransferTableModel model;
	private JTable table;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void open() throws Exception
	{
		FileTransferDialogLayout layout = new FileTransferDialogLayout();
		layout.setSkin(new SkinAPI());
		dialog = new FileTransferDialog(layout);
		// The listener logs each callback in order, so tests can compare the exact sequence.
		assertTrue(dialog.jbInit(new FileTransferListener() {
			public void removeFiles(long[] fileIds, boolean withFile)
			{
				calls.add("remove " + Arrays.toString(fileIds) + " " + withFile);
			}

			public void downloadFiles(long[] fileIds)
			{
				calls.add("download " + Arrays.toString(fileIds));
			}

			public void shareFiles(long[] fileIds)
			{
				calls.add("share " + Arrays.toString(fileIds));
			}

			public void onDialogClosed()
			{
				calls.add("closed");
			}
		}, FileTransferDialog.PHOTO_SHARING));
		model = dialog.getModel();
		table = dialog.getTableView();
	}

	@After
	public void close()
	{
		dialog.destroy();
	}

	private long add(String name, long size, int state) throws TableException
	{
		return model.addFile(name, 0, "image", size, 0, 0, -1, state, name);
	}

	/**
	 * An empty invokeAndWait returns only after the events queued before it have run.
	 */
	private static void flush() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
			}
		});
	}

	/** Transfers are listed, followed, acted on and the ended ones cleared on close. */
	@Test
	public void followsTransfers() throws Exception
	{
		long a = add("a.jpg", 2048, 2);
		long b = add("b.png", 4096, 2);
		assertEquals(2, table.getRowCount());
		// the photo dialog does not show the description column
		assertEquals(5, table.getColumnCount());

		// State 11 shows "Failed" even at progress 1.0: the state, not the fraction, picks the
		// label.
		model.updateFileProgress(a, 1.0, 11, 1000);
		assertEquals("Failed", model.getFileById(a).getFileProgress().toString());

		// Row 1 is b, still in state 2: share and pause are off and remove is on.
		table.setRowSelectionInterval(1, 1);
		assertFalse(dialog.getShareButton().isEnabled());
		assertFalse(dialog.view.getPauseButton().isEnabled());
		assertTrue(dialog.view.getRemoveButton().isEnabled());
		table.setRowSelectionInterval(0, 0);
		assertTrue(dialog.getShareButton().isEnabled());
		// On the failed row the pause button asks for the file again through downloadFiles.
		dialog.view.getPauseButton().doClick();
		assertEquals("download [" + a + "]", calls.get(0));

		dialog.setVisible(true);
		dialog.setVisible(false);
		// Flushed twice so that work queued while the first batch ran has also run.
		flush();
		flush();
		// Hiding the dialog drops the ended transfer without its file (false), then reports the
		// close; b, still in state 2, stays.
		assertEquals(Arrays.asList("download [" + a + "]", "remove [" + a + "] false", "closed"), calls);
		assertEquals(1, model.getRowCount());
		assertEquals(b, model.getFileAt(0).getId());
	}

	@Test
	public void removeButtonDropsSelectedRows() throws Exception
	{
		add("a.jpg", 1, 2);
		long b = add("b.jpg", 1, 2);
		table.setRowSelectionInterval(1, 1);
		dialog.view.getRemoveButton().doClick();
		// The remove button passes true, unlike the cleanup on close.
		assertEquals(Arrays.asList("remove [" + b + "] true"), calls);
		assertEquals(1, model.getRowCount());
		// A removed id maps to -1.
		assertEquals(-1, model.indexOfRowId(b));
	}

	@Test
	public void stateLabelsAndEnds()
	{
		// -101 and -102 have their own labels; other unknown codes, below or above the known ones,
		// read "Unknown".
		assertEquals("Error", new TransferStatusRow(new SkinAPI(), 0, -101).toString());
		assertEquals("Removed", new TransferStatusRow(new SkinAPI(), 0, -102).toString());
		assertEquals("Unknown", new TransferStatusRow(new SkinAPI(), 0, -5).toString());
		assertEquals("Unknown", new TransferStatusRow(new SkinAPI(), 0, 15).toString());
		// State 2 counts as active, 3 and -102 do not; 12 is terminal and 2 is not.
		assertTrue(new TransferStatusRow(null, 0, 2).isActive());
		assertFalse(new TransferStatusRow(null, 0, 3).isActive());
		assertFalse(new TransferStatusRow(null, 0, -102).isActive());
		assertTrue(new TransferStatusRow(null, 0, 12).isTerminal());
		assertFalse(new TransferStatusRow(null, 0, 2).isTerminal());
	}
}

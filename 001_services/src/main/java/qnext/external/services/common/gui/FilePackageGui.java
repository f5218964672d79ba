package qnext.external.services.common.gui;

import com.qnext.common.dialog.choosers.folder.FolderChooserDialog;
import com.qnext.skin.SkinException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.FileTransferListener;
import qnext.external.services.common.gui.filetransferdialog.skin.FileTransferDialogLayout;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.network.filetransfer.FileTransferInfo;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.peernode.transfer.FileEvent;
import qnext.services.api.CommonAPI;

/**
 * Brings a package of the peer's files into a folder the user picks: the folder chooser gives the
 * folder, the host's file transfer copies each file of the package into it and the file transfer
 * dialog follows them.
 */
public class FilePackageGui implements FileTransferListener, KFileTransfer.TransferListener
{
	private final CommonAPI api;
	private final JFrame owner;
	/**
	 * The peer the files come from.
	 */
	private final int peerId;
	private KFileTransfer fileTransfer;
	private FileTransferDialog dialog;
	private PathConverter destination;
	private File lastFolder;
	/**
	 * The row of each file sent, by its path.
	 */
	private final Map rows = new HashMap();
	/**
	 * The file and the folder of each row, by the row.
	 */
	private final Map transfers = new HashMap();

	public FilePackageGui(CommonAPI api, JFrame owner, int peerId)
	{
		this.api = api;
		this.owner = owner;
		this.peerId = peerId;
	}

	/**
	 * Asks for the folder the files go to.
	 * 
	 * @return the folder, or null when the user cancels
	 */
	public PathConverter getPathConverter()
	{
		FolderChooserDialog chooser = new FolderChooserDialog(api.skin, owner, null, false, false, false,
			new File[] {lastFolder}, false);
		chooser.show(0);
		File folder = chooser.isConfirmed() ? chooser.getChooser().getSelectedFolder() : null;
		// Disposed before returning, whatever the user chose.
		chooser.dispose();
		if(null == folder)
		{
			return null;
		}
		// Remembered only when a folder was picked, so a cancel keeps the previous start folder.
		lastFolder = folder;
		return new PathConverter(folder);
	}

	/**
	 * Starts a package of files going to the folder.
	 */
	public synchronized void beginPackage(PathConverter destination)
	{
		this.destination = destination;
		// One transfer and one dialog serve all packages; a later package only changes the
		// destination.
		if(null == fileTransfer)
		{
			fileTransfer = new KFileTransfer();
			fileTransfer.init(api);
			fileTransfer.setFileListener(this);
		}
		if(null == dialog)
		{
			FileTransferDialogLayout layout = new FileTransferDialogLayout();
			layout.setSkin(api.skin);
			try
			{
				dialog = new FileTransferDialog(layout);
				dialog.jbInit(this, FileTransferDialog.PHOTO_SHARING);
			}
			catch(SkinException e)
			{
				// The failure is logged; dialog stays null, and the next beginPackage tries again.
				ErrorLog.log(e);
			}
		}
	}

	/**
	 * Sends the file of the peer to the folder of the package and lists it in the dialog.
	 * 
	 * @param index the place of the file in the package, and of its row in the dialog
	 */
	public synchronized void addFile(File file, int index) throws TableException
	{
		// The id the model gives the row keys both maps.
		long id = dialog.getModel().addFile(file.getName(), 0, "image", file.length(), 0, 0, index, 0, file);
		// The folder is taken now, so a later package with another destination does not move this
		// file.
		File[] transfer = new File[] {file, destination.getFile()};
		transfers.put(Long.valueOf(id), transfer);
		// A file added again under the same path points the lookup at its newest row.
		rows.put(new KPath(file.getPath()).getFullName(), Long.valueOf(id));
		send(transfer);
	}

	/**
	 * Shows the dialog following the files of the package.
	 */
	public void endPackage()
	{
		dialog.setVisible(true);
	}

	private void send(File[] transfer)
	{
		fileTransfer.sendFileAbsolute(peerId, new KPath(transfer[0].getPath()), new KPath(transfer[1].getPath()),
			KFileTransfer.AUTO_REPLACE);
	}

	private FileTransferInfo findTransfer(File[] transfer)
	{
		return fileTransfer.findAbsoluteEvent(peerId, new KPath(transfer[0].getPath()), false);
	}

	/**
	 * Stops the files the user removed that are still going.
	 */
	public synchronized void removeFiles(long[] fileIds, boolean withFile)
	{
		for(int i = 0; i < fileIds.length; i++)
		{
			// Dropped from both maps, so later updates of the file no longer reach the dialog.
			File[] transfer = (File[]) transfers.remove(Long.valueOf(fileIds[i]));
			if(null == transfer)
			{
				continue;
			}
			rows.remove(new KPath(transfer[0].getPath()).getFullName());
			FileTransferInfo info = findTransfer(transfer);
			// Stopped only when withFile is asked and it is still running; otherwise it goes on
			// unseen.
			if(withFile && null != info && info.isActive())
			{
				info.cancel();
			}
		}
	}

	/**
	 * Sends the files again.
	 */
	public synchronized void downloadFiles(long[] fileIds)
	{
		for(int i = 0; i < fileIds.length; i++)
		{
			File[] transfer = (File[]) transfers.get(Long.valueOf(fileIds[i]));
			if(null != transfer)
			{
				send(transfer);
			}
		}
	}

	/**
	 * Opens the received files.
	 */
	public synchronized void shareFiles(long[] fileIds)
	{
		for(int i = 0; i < fileIds.length; i++)
		{
			File[] transfer = (File[]) transfers.get(Long.valueOf(fileIds[i]));
			if(null != transfer)
			{
				// The received file has the source's name inside the destination folder.
				fileTransfer.confirmView(new File(transfer[1], transfer[0].getName()));
			}
		}
	}

	public void onDialogClosed()
	{
	}

	public synchronized void onUpdate(FileTransferInfo info, boolean added)
	{
		// Updates for files not listed, or already removed, are ignored.
		Long id = (Long) rows.get(info.getFilePath().getFullName());
		if(null != id)
		{
			// the host's done status is the dialog's completed state (its 11 reads failed)
			int status = (FileEvent.DONE == info.getStatus()) ? 12 : info.getStatus();
			// The model takes a fraction: 45 percent becomes 0.45.
			dialog.getModel().updateFileProgress(id.longValue(), info.getPercent() / 100.0, status, info.getBps());
		}
	}

	public void onFinished(FileTransferInfo info)
	{
	}

	public boolean confirmFile(FileTransferInfo info)
	{
		// Every incoming file is accepted without asking.
		return true;
	}
}

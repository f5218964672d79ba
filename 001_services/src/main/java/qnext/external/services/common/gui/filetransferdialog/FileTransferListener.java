package qnext.external.services.common.gui.filetransferdialog;

/**
 * FileTransfer listener.
 */
public interface FileTransferListener {
	/**
	 * Called when files need be removed.
	 * 
	 * @param fileIds
	 *            array of file IDs.
	 * @param withFile
	 *            true when removed by the user, false when finished files
	 *            are cleared on close.
	 */
	public void removeFiles(long[] fileIds, boolean withFile);
	
	/**
	 * Called when files need be downloaded.
	 * 
	 * @param fileIds
	 *            array of file IDs.
	 */
	public void downloadFiles(long[] fileIds);
	
	/**
	 * Called when files need be shared.
	 * 
	 * @param fileIds
	 *            array of file IDs.
	 */
	public void shareFiles(long[] fileIds);
	
	/**
	 * Called when dialog closed.
	 */
	public void onDialogClosed();
}

/*
 * Wraps a non-null FileEvent in a read-only view for file transfer listeners. The constructor
 * fixes the local and destination paths once, so those paths never change afterwards. The other
 * getters read the live event on every call, so their values can change over time. cancel, pause
 * and unpause pass the request on to the event, logging it first when FileTransferManager.TRACE is
 * set.
 */
package qnext.external.services.common.transfer;

import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;
import qnext.peernode.transfer.FileEvent;

public class TransferInfo
{
	private final FileEvent event;
	private final SystemPath localPath;
	private final KPath destinationPath;

	public TransferInfo(final FileEvent event)
	{
		this.event = event;

		// A null event throws here, before any of its methods are called.
		if (event == null)
			throw new NullPointerException("event cannot be null");

		// A sending event uses its send path as the local path, and a receiving event uses its
		// receive path.
		if (event.isSender())
			localPath = new SystemPath(event.getSendPath());
		else
			localPath = new SystemPath(event.getReceivePath());
			
		destinationPath = new KPath(event.getDestinationPath());
	}
	

	public SystemPath getLocalPath() {
		return localPath;
	}

	public KPath getDestinationPath() {
		return destinationPath;
	}

	public int getPercent() {
		return event.getPercent();
	}

	public int getUid() {
		return event.getUID();
	}

	public int getBps() {
		return event.getBPS();
	}

	public long getSize() {
		return event.getSize();
	}

	public int getStatus() {
		return event.getStatus();
	}

	public int getReason() {
		return event.getReason();
	}

	public boolean isSender() {
		return event.isSender();
	}

	public boolean isActive() {
		return event.isActive();
	}

	public boolean isProcessing() {
		return event.isProcessing();
	}

	public boolean isPaused() {
		return event.isPaused();
	}

	public long getBytesProcessed() {
		return event.getBytesProcessed();
	}

	public long getBytesExisting() {
		return event.getBytesExisting();
	}

	public boolean isReceiveFileOpened() {
		return event.getReceiveFileOpened();
	}

	/**
	 * For example, status 10 gives true. FileTransferManager then unregisters a receiver's path
	 * and calls onStatusChanged.
	 */
	public boolean isDone()
	{
		return isFinished(getStatus());
	}
	
	public void cancel()
	{
		if (true == FileTransferManager.TRACE)
			log("Request CANCEL");
			
		event.cancel();
	}

	public void pause()
	{
		if (true == FileTransferManager.TRACE)
			log("Request PAUSE");
			
		event.pause();
	}

	public void unpause()
	{
		if (true == FileTransferManager.TRACE)
			log("Request UNPAUSE");
			
		event.unpause();
	}

	// Status codes 11, 10 and 3 mark a transfer that has ended
	public static boolean isFinished(final int status)
	{
		// Any other status, such as 0, counts as not finished.
		return status == 11 || status == 10 || status == 3;
	}

	@Override
	public String toString()
	{
		return "src=" + getLocalPath() + "; dst=" + getDestinationPath() + "; status=" + getStatus() + "; reason=" +
				getReason() + "; active=" + isActive() +  "; processing=" + isProcessing() + "; progress=" + getPercent() +
				"; bytes=" + getBytesProcessed() + "; sender=" + isSender();
	}

	private void log(final String text)
	{
		// Each trace line ends with toString, which reads the event's current state.
		if (FileTransferManager.TRACE)
			DebugLog.println("FTAPI " + text + ": " + this);
	}
}

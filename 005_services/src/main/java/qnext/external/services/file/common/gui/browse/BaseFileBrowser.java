package qnext.external.services.file.common.gui.browse;

import java.util.Vector;

import javax.swing.Timer;

import qnext.external.services.file.common.connection.CommandSender;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.OperationCallback;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * A browser of one folder at a time: it keeps the items of the current folder for its view and
 * locks the view while a request runs, until the answer comes or the request times out.
 */
public abstract class BaseFileBrowser implements FileSource {

	/** Time a request may take before the view is unlocked again, in ms. */
	private static final int REQUEST_TIMEOUT = 30000;

	protected final FileExplorerView explorer;

	protected CommandSender sender;

	/** The items of the current folder, as PersistentFile. */
	protected final Vector contents = new Vector();

	private KPath currentFolder;

	private Timer requestTimer;

	protected BaseFileBrowser(FileExplorerView explorer) {
		this.explorer = explorer;
	}

	protected abstract void sendCommand(int operationType, Object data);

	public abstract void browse(KPath path, boolean useCache);

	public abstract void setIncomingData(Object data, int operationType);

	public abstract KPath getDefaultPath();

	public abstract PersistentFile createFile(VirtualPath virtualPath, BaseResource resourceValue);

	public KPath getCurrentFolder() {
		return currentFolder;
	}

	protected void setCurrentFolder(KPath path) {
		currentFolder = path;
	}

	public Vector getFiles() {
		return contents;
	}

	/**
	 * Locks the view with the status of the request and starts its timeout.
	 *
	 * @return false while another request still runs
	 */
	protected synchronized boolean startRequestTimeout(final KMessageStatus status) {
		// Only one request at a time: a second one is refused without locking the view or showing
		// its status.
		if (null != requestTimer) {
			return false;
		}
		explorer.showStatus(status);
		// A Swing timer fires on the event thread. A timeout unlocks the view through the same
		// method an answer uses.
		requestTimer = new Timer(REQUEST_TIMEOUT, e -> enableFileExplorer());
		requestTimer.setRepeats(false);
		requestTimer.start();
		return true;
	}

	/** The answer came (or the request timed out): unlocks the view of the running request. */
	protected synchronized void enableFileExplorer() {
		// The null check makes this run once per request. A late answer after a timeout, or a
		// second call from dispose, does nothing.
		if (null != requestTimer) {
			requestTimer.stop();
			requestTimer = null;
			explorer.unlock();
		}
	}

	/**
	 * Shows an item of the current folder (an upload in progress) with the resource the callback
	 * carries, in place of the item of the same name.
	 */
	public void addItem(OperationCallback callback) {
		BaseResource resource = (BaseResource) callback.getData();
		// The current folder must be a VirtualPath here, because it is cast.
		VirtualPath path = new VirtualPath((VirtualPath) currentFolder, resource.getName());
		// Walks backwards so removing an item does not skip the next one. Every item with the same
		// path goes, and the new one is appended at the end.
		for (int i = contents.size() - 1; i >= 0; i--) {
			if (((PersistentFile) contents.get(i)).getFullName().equals(path)) {
				contents.remove(i);
			}
		}
		contents.add(explorer.createPersistentFile(path, resource));
		explorer.getListView().updateContents();
	}

	public void dispose() {
		// Unlocks the view if a request still runs, so the timer cannot fire after disposal.
		enableFileExplorer();
		contents.clear();
	}
}

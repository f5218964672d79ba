package qnext.external.services.common.desktop;

import java.net.URL;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.api.actions.DesktopActions;
import qnext.external.services.platform.system.info.ProtocolChecker;
import qnext.external.services.api.model.core.explorer.ExplorerItem;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.BaseAPI;

/**
 * Base implementation of the DesktopActions interface. This class uses api interfaces for
 * some desktop actions.
 */
public class DesktopLauncher implements DesktopActions{
	
	/** The api object used by this launcher. */
	private final BaseAPI api;
	
	/**
	 * Creates new instance using the specified BaseAPI.
	 * @param baseAPI
	 * @throws NullPointerException if baseAPI is null.
	 */
	public DesktopLauncher(BaseAPI baseAPI){
		// Fails at construction so a missing api surfaces here rather than as a later
		// NullPointerException inside an open call.
		if(null==baseAPI){
			throw new NullPointerException("baseAPI");
		}
		api = baseAPI;
	}

	@Override
	public boolean openFolder(ExplorerItem folder) {
		if (true == folder.isDirectory()) {
			try {
				// Any failure from the api is logged and reported as false, so callers never see
				// an exception from this method.
				return api.exploreDirectory(folder.getFile().getAbsolutePath());
			} catch (Throwable e) {
				AppLogger.log(e, AppLogger.LogLevel.ERROR);
			}
		} else {
			AppLogger.log("Only folders can be open: " + folder, AppLogger.LogLevel.WARNING, true);
		}
		return false;
	}

	@Override
	public boolean openFile(ExplorerItem file) {
		if (true == file.isFile()) {
			try {
				// The lookup key must match the name the peer node registered; the cast throws if
				// another type is returned, which the catch turns into false.
				FileTransferAPI fta = (FileTransferAPI) api.accessPeerNodeAPI("File Transfer");
				fta.confirmView(file.getFile());
				// True means the view was handed to file transfer, not that the file was actually
				// shown.
				return true;
			} catch (Throwable t) {
				AppLogger.log(t, AppLogger.LogLevel.ERROR);
			}
		} else {
			AppLogger.log("Only files can be open: " + file, AppLogger.LogLevel.WARNING, true);
		}
		return false;
	}

	@Override
	public boolean openUrl(URL url) {
		// Unsupported protocols are rejected before the browser is called and logged at error
		// level, unlike the warnings for wrong item kinds.
		if (true == ProtocolChecker.isSupported(url)) {
			try {
				return api.activateBrowser(url.toExternalForm());
			} catch (Throwable t) {
				AppLogger.log(t, AppLogger.LogLevel.ERROR);
			}
		} else {
			AppLogger.log("Unknown/unsupported protocol of url: " + url, AppLogger.LogLevel.ERROR, true);
		}
		return false;
	}

	/** The default toggle flag. */
	private static final boolean DEBUG = false;

}

package qnext.external.services.common.transfer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import qnext.client.implement.PeerNodeAPI;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;
import qnext.peernode.transfer.FileEvent;
import qnext.peernode.transfer.FileTransferAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.CommonAPI;
import qnext.services.api.ServiceAPI;

/**
 * Wraps the file transfer API taken from the peer node API. It forwards FileEvents to a single
 * listener as TransferInfo and tracks registered file names so closeAll can release any left over.
 */
public class FileTransferManager implements FileTransferAPI.FileTransferMonitor
{
	public static final int MODE_SEND = 0;
	public static final int MODE_RECEIVE = 1;

	private static final boolean VALIDATE_THREAD =
		DebugLog.getBooleanProperty("FileTransferValidateThread", false);

	static final boolean TRACE =
		DebugLog.getBooleanProperty("FileTransfer", false);

	/**
	 * Holds the full names passed to registerFile, guarded by the list's own monitor. A name
	 * leaves the list when it is unregistered, when a received transfer finishes, or in closeAll.
	 */
	private final LinkedList registeredFiles = new LinkedList();
	/**
	 * Keeps updateEvent calls from overlapping. registerLock does the same for confirmReceive.
	 */
	private final Object eventLock = new Object();
	private final Object registerLock = new Object();

	private FileTransferAPI api;
	private FileTransferCallback listener;
	private boolean isServer;


	/**
	 * Called when there is a file to be received; asks the listener to confirm it.
	 */
	public boolean confirmReceive(final FileEvent fe)
	{
		// With no listener, or a listener that throws, the file is accepted.
		boolean ret = true;

		synchronized (registerLock)
		{
			if (listener != null)
			{
				try
				{
					final TransferInfo info = wrapEvent(fe);

					ret = listener.onConfirmReceive(info);

					if (TRACE)
						log("confirmFileReceive: " + DebugLog.identityString(fe) + " " + info + " returns ");
				}
				catch (Throwable e)
				{
					DebugLog.logException(e, DebugLog.Level.ERROR);
				}
			}
		}

		return ret;
	}


	/**
	 * Returns false unless the API is a ClientAPI or ServiceAPI and its peer node API is a
	 * FileTransferAPI. Which of the two types it is decides isServer.
	 */
	public boolean initialize(final CommonAPI api)
	{
		boolean ret = false;
		try
		{
			PeerNodeAPI ap = null;
			
			if (api instanceof ClientAPI)
			{
				ap = ((ClientAPI)api).accessPeerNodeAPI("File Transfer");
				isServer = false;
			}
			else if (api instanceof ServiceAPI)
			{
				ap = ((ServiceAPI)api).accessPeerNodeAPI("File Transfer");
				isServer = true;
			}

			// Casting through Object keeps the instanceof test legal whatever the declared
			// relation between the two types.
			if ((Object)ap instanceof FileTransferAPI)
			{
				this.api = (FileTransferAPI)(Object)ap;

				ret = true;
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e);
		}
		return ret;
	}

	public boolean isServer()
	{
		return isServer;
	}

	public void setListener(final FileTransferCallback l)
	{
		listener = l;
	}

	public void updateEvent(final FileEvent fe, final boolean fromServer)
	{
		synchronized (eventLock)
		{
			if (fe != null)
			{
				final TransferInfo info = wrapEvent(fe);
		
				if (TRACE)
					log("updateEvent: " + DebugLog.identityString(fe) + " " + info);

				// Off the event dispatch thread, the listener call is queued and runs after
				// eventLock is released. On it, the call runs inline with the lock held. The
				// listener is read when the call runs, not when it is queued.
				if (!SwingUtilities.isEventDispatchThread())
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								if (listener != null)
									listener.onEventUpdated(info, fromServer);
							}
							catch (Throwable e)
							{
								DebugLog.logException(e, DebugLog.Level.ERROR);
							}
						}
					});
				}
				else
				{
					if (listener != null)
						listener.onEventUpdated(info, fromServer);
				}
			
				// For a finished transfer, the receiving side unregisters the received path before
				// onStatusChanged is delivered. invokeLater keeps onEventUpdated ahead of
				// onStatusChanged.
				if (info.isDone())
				{
					if (!info.isSender())
						unregisterFileName(fe.getReceivePath());

					if (!SwingUtilities.isEventDispatchThread())
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								try
								{
									if (listener != null)
										listener.onStatusChanged(info);
								}
								catch (Throwable e)
								{
									DebugLog.logException(e, DebugLog.Level.ERROR);
								}
							}
						});
					}
					else
					{
						if (listener != null)
							listener.onStatusChanged(info);
					}
				}
			}
		}
	}
	
	/**
	 * Sends one file from given channel to serviceApi/peerNode.
	 *
	 * @param channel - Communication channel.
	 * @param source - Local source path.
	 * @param destination Destination directory.
	 * @param mode - Passed on to the file transfer API.
	 * @return true if sending was started, false otherwise.
	 */
	public boolean sendFileAbsolute(final int channel, final KPath source, final KPath destination, final int mode)
	{
		boolean ret = false;
		
		if (true == TRACE)
			log("sendFileAbsolute: " + source + "; dest: " + destination);
			
		if (api != null)
		{
			if (true == VALIDATE_THREAD)
			{
				checkThread();
			}

			String baseStr = source.getParentName();
			
			// A source with no parent name uses the root as its base, so the base passed on is
			// never empty.
			if (baseStr.length() == 0)
			{
				baseStr = KPath.getRoot();
			}
			
			destination.ensureEndsWithSeparator();

			// If initialize did not succeed, api is null and this returns false.
			ret = api.sendFile(channel, source.getFullName(), baseStr, destination.getFullName(), this,
				true, mode);
		}

		return ret;
	}

	/**
	 * Register the file needed to do the send.
	 * @param source source file path
	 * @see FileTransferAPI#registerFile
	 */
	public void registerFile(final KPath source)
	{
		if (api != null)
		{
			// The file is registered with the API first and only then tracked locally.
			api.registerFile(source.getFullName(), this);

			synchronized (registeredFiles)
			{
				if (true == TRACE)
					log("Register file: " + source.getFullName());
					
				registeredFiles.add(source.getFullName());
			}
		}
	}


    /**
     * Unregister the file when finished with the file.
	 * @param dst
	 */
	public void unregisterFile(final KPath dst)
	{
		unregisterFileName(dst.getFullName());
	}

	public TransferInfo findAbsoluteEvent(final int channel, final KPath path, boolean destination)
	{
		FileEvent fe = null;

		if (api != null)
		{
			if (true == VALIDATE_THREAD)
			{
				checkThread();
			}

			if ((fe = api.findAbsoluteEvent(channel, path.getFullName(), destination)) != null)
				return wrapEvent(fe);
		}

		return null;
	}

	/**
	 * Adds a "virtual path" on a given transfer channel:
	 * This method forwards the mapping (a virtual path -> a "system path")
	 * to the file transfer API for the channel.
	 * @param channel
	 * @param tagName
	 * @param dir
	 */
	public void addTagName(final int channel, final String tagName, final SystemPath dir)
	{
		final String fullName = dir.getFullName(false);

		if (true == TRACE)
			log("addTagName: " + fullName + " -> " + tagName);
			
		if (true == VALIDATE_THREAD)
		{
			checkThread();
		}
		
		// The mapping is per channel. getSystemPathFromTag and hasTag look it up by the tag's root
		// name.
		api.addVirtual(channel, tagName, fullName);
	}

	/**
	 * Removes the virtual path from the file transfer API mapping for the channel and
	 * "tag".
	 * @param channel
	 * @param tag
	 * @see #addTagName
	 */
	public void removeTagName(final int channel, final String tag)
	{
		if (true == TRACE)
			log("removeTagName: " + tag);
			
		if (true == VALIDATE_THREAD)
		{
			checkThread();
		}

		api.removeVirtual(channel, tag);
	}

	public SystemPath getSystemPathFromTag(final int channel, final KPath tag)
	{
		final String tagRoot = tag.getRootName();
		final String tagFullPath = tag.getFullName();
		SystemPath path = null;

		try
		{
			if (true == VALIDATE_THREAD)
			{
				checkThread();
			}
			
			// Resolve the tag's root through the virtual mapping, then append the rest of the tag
			
			final String virtualPath = api.getVirtual(channel, tagRoot);
			
			if (null != virtualPath)
			{
				path = new SystemPath(virtualPath);
				
				// Everything after the root name is appended, which assumes the full name begins
				// with the root name. For example, a root name of 4 characters in a 12-character
				// full name leaves the last 8 characters.
				path.addChild(tagFullPath.substring(tagRoot.length()));
	
			}
			else
			{
				 // An unmapped root, or any exception, leaves path null.
				 DebugLog.log("Can't find virtual path from FTAPI, it is allready removed : " + tag, DebugLog.Level.INFO, false);
			}			

		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		if (true == TRACE)
			log("getSystemPathFromTag: " + channel + ": '" + tag + "' -> '" + path + '\'');

		return path;
	}

	public boolean hasTag(final int channel, final KPath tag)
	{
		final String tagRoot = tag.getRootName();

		try
		{
			if (true == VALIDATE_THREAD)
			{
				checkThread();
			}
			
			// Only the root name is checked, and any exception counts as no tag.
			if (null == api.getVirtual(channel, tagRoot))
				return false;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}


	/**
	 * Forwards a view confirmation for the file to the file transfer API.
	 * @param filename the file name
	 */
	public void confirmView(final File filename)
	{
		if (true == VALIDATE_THREAD)
		{
			checkThread();
		}
		
		api.confirmView(filename);
	}

	private TransferInfo wrapEvent(final FileEvent event)
	{
		return new TransferInfo(event);
	}

	private void log(final String text)
	{
		if (TRACE)
			DebugLog.println("FTAPI " + getSide() + " " + text);
	}

	/**
	 * Lists names registered but not yet unregistered, and only when TRACE is on.
	 */
	public void dumpRegisteredFiles()
	{
		if (TRACE) // if enabled
		{
			synchronized (registeredFiles)
			{
				if (registeredFiles.size() > 0)
				{
					DebugLog.println("==================== " + getSide() + " - dumpRegisteredFiles() ====================");
					DebugLog.println("!!! There are " + registeredFiles.size() + " unregistered files left:");

					for (final Iterator it = registeredFiles.iterator(); it.hasNext(); )
					{
						final String name = (String)it.next();

						DebugLog.println("   " + name);
					}

					DebugLog.println("========================== dumpRegisteredFiles() =======================");
				}
				else
					DebugLog.println("==================== " + getSide() + " - dumpRegisteredFiles() - NO ===============");
			}
		}
	}


	/*==============================================================================
	 * Init / shutdown
	 *============================================================================*/

	public void closeAll()
	{
		if (api != null)
		{
			synchronized (registeredFiles)
			{
				// Each name is unregistered with the API and removed through the iterator while
				// the list lock is held, so the list ends empty.
				for (final Iterator it = registeredFiles.iterator(); it.hasNext(); )
				{
					final String name = (String)it.next();
					api.unregisterFile(name);
					it.remove();

					if (true == TRACE)
						log("Removing on close: " + name);
				}
			}
		}
	}


	/*==============================================================================
	 * Private functions
	 *============================================================================*/

	private void unregisterFileName(final String dst)
	{
		// The API is told even if the name was never tracked here. LinkedList.remove drops only
		// the first match, so a name registered twice needs two calls.
		if (api != null)
			api.unregisterFile(dst);

		synchronized (registeredFiles)
		{
			if (true == TRACE)
				log("Unregister file: " + dst);
				
			registeredFiles.remove(dst);
		}
	}


	private String getSide()
	{
		return isServer() ? "Server" : "Client";
	}
	
	/**
	 * Only logs a warning and never throws. Server-side calls are not checked.
	 */
	private final void checkThread()
	{
		if (true == VALIDATE_THREAD)
		{
			// only the client side is expected to call from the AWT event dispatch thread
			
			if (false == isServer && false == SwingUtilities.isEventDispatchThread())
			{
				DebugLog.log("Not event dispatch thread in FTAPI. Possible deadlock!",
					DebugLog.Level.WARNING, true);
			}
		}
	}


	/**
	 * Interface to implement in order to react on the asynchronous events of
	 * the file transfer processes.
	 */
	public static interface FileTransferCallback
	{
		/**
		 * Called on every update of the transfer process.
		 * @param fte The info associated with the event.
		 * @param fromServer the flag passed along with the update.
		 */
		public void onEventUpdated(TransferInfo fte, boolean fromServer);

		/**
		 * Called when the transfer has finished.
		 *
		 * @param fte The info associated with this status update.
		 */	
		public void onStatusChanged(TransferInfo fte);
	 
		/**
		 * Called when there is a file to be received.
		 * @return true to accept the file
		 */
		public boolean onConfirmReceive(TransferInfo fte);
	}
}

package qnext.external.services.sphoto.core.sharing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.Picture;
import qnext.external.services.sphoto.KPSService;
import qnext.external.services.sphoto.library.tree.nodes.Album;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;

/**
 * Reads the shared photos ahead of the first requests, on its own thread: for each album given it
 * reads every photo's properties and pyramid and decodes its thumbnail tile.
 */
public class Preprocessor
{
	/**
	 * Shared by all preprocessors. Only cleanup stops the registered ones, and a preprocessor
	 * registered after a cleanup is not stopped by it.
	 */
	private static final List running = new ArrayList();

	private final KPSService service;
	private SharerConfiguration config;
	private Collection albumDuids = new ArrayList();
	private Thread thread;
	private volatile boolean stopped;
	private volatile boolean active;
	private int processed;

	public Preprocessor(KPSService service)
	{
		this.service = service;
	}

	/**
	 * Prepares preprocessing for the service of the API; nothing is kept per API.
	 */
	public static void initialize(Object api)
	{
	}

	public static void register(Preprocessor preprocessor)
	{
		synchronized(running)
		{
			running.add(preprocessor);
		}
	}

	public static void release(Preprocessor preprocessor)
	{
		synchronized(running)
		{
			running.remove(preprocessor);
		}
	}

	/**
	 * Stops every registered preprocessor.
	 */
	public static void cleanup(Object api)
	{
		List all;
		synchronized(running)
		{
			// The list is copied and emptied under the lock, and the preprocessors are stopped
			// outside it, since each stop may wait up to 5 seconds.
			all = new ArrayList(running);
			running.clear();
		}
		for(Iterator it = all.iterator(); it.hasNext();)
		{
			((Preprocessor)it.next()).stop();
		}
	}

	public void setConfig(SharerConfiguration config)
	{
		this.config = config;
	}

	/**
	 * @param duids the keys (NodeKey) of the albums to preprocess
	 */
	public void setPhotoDuids(Collection duids)
	{
		// A copy, so later changes to the caller's collection do not change what is read.
		this.albumDuids = new ArrayList(duids);
	}

	public synchronized void start()
	{
		// A preprocessor runs once: its thread is never cleared, so a second start does nothing,
		// even after the work has ended.
		if(null != thread)
		{
			return;
		}
		active = true;
		thread = new Thread("Photo preprocessor")
		{
			@Override
			public void run()
			{
				try
				{
					process();
				}
				catch(Throwable t)
				{
					ErrorLog.log(t, ErrorLog.ErrorLevel.ERROR);
				}
				finally
				{
					active = false;
				}
			}
		};
		// A daemon thread, so unfinished preprocessing does not keep the program running.
		thread.setDaemon(true);
		thread.start();
	}

	private void process()
	{
		// Without a configuration or any album keys the thread ends at once.
		if(null == config || albumDuids.isEmpty())
		{
			return;
		}
		SendNodeSet send = service.getSendNodeSet();
		for(Iterator a = config.getSharerNode().getAlbums().iterator(); a.hasNext() && false == stopped;)
		{
			Album album = (Album)a.next();
			if(false == albumDuids.contains(album.getDuid()))
			{
				continue;
			}
			// Walks a copy of the album's photos, so photos added to the album meanwhile are not
			// read in this run.
			for(Iterator p = new ArrayList(album.getPhotos()).iterator(); p.hasNext() && false == stopped;)
			{
				NodeKey key = ((PhotoItem)p.next()).getKey();
				if(false == send.isExtractable())
				{
					// When the node set cannot extract, the whole run ends, not just this album.
					return;
				}
				try
				{
					StaticConnection connection = (StaticConnection)send.getConnection();
					connection.getInfo(key);
					connection.getTile(key, Picture.thumbnail());
					processed++;
				}
				finally
				{
					// Each photo's extraction is ended even when reading the photo throws.
					send.endExtract();
				}
			}
		}
	}

	/**
	 * Ends the work after the photo being read; waits up to 5 seconds for that.
	 */
	public void stop()
	{
		stopped = true;
		Thread t;
		synchronized(this)
		{
			t = thread;
		}
		// The preprocessor is not joined from its own thread, which would then wait on itself.
		if(null != t && t != Thread.currentThread())
		{
			try
			{
				t.join(5000L);
			}
			catch(InterruptedException e)
			{
				// stops waiting
			}
		}
	}

	/**
	 * True while photos are being read.
	 */
	public boolean isActive()
	{
		return active;
	}
}

package qnext.external.services.sphoto.ui.loader.image;

import java.util.LinkedList;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.image.decoder.ImageCache;

/**
 * Loads images on its own thread, one job after another, with one cache of open image files.
 */
public class ImageLoaderThread
{
	private final ImageCache imageCache = new ImageCache();
	private final LinkedList jobs = new LinkedList();
	private Thread thread;
	private boolean stopped;

	/**
	 * The open image files, shared by the jobs.
	 */
	public ImageCache getImageCache()
	{
		return imageCache;
	}

	/**
	 * Queues a job; jobs given after stop are dropped.
	 */
	public synchronized void execute(Runnable job)
	{
		if(stopped)
		{
			return;
		}
		jobs.addLast(job);
		// The thread starts with the first job only; after stop, execute returns early, so none is
		// started again.
		if(null == thread)
		{
			thread = new Thread("Photo image loader")
			{
				@Override
				public void run()
				{
					work();
				}
			};
			// Daemon, so a waiting loader never keeps the JVM running.
			thread.setDaemon(true);
			thread.start();
		}
		// Wakes the worker waiting in work().
		notifyAll();
	}

	private void work()
	{
		while(true)
		{
			Runnable job;
			synchronized(this)
			{
				// A loop, not an if, so a spurious wakeup goes back to waiting.
				while(jobs.isEmpty() && false == stopped)
				{
					try
					{
						wait();
					}
					catch(InterruptedException e)
					{
						// An interrupt counts as a stop: the loop ends and later jobs are dropped.
						stopped = true;
					}
				}
				if(stopped)
				{
					thread = null;
					return;
				}
				job = (Runnable)jobs.removeFirst();
			}
			try
			{
				// Runs outside the lock, so execute and stop are not held up while a job runs.
				job.run();
			}
			catch(Throwable t)
			{
				// A failing job is logged and the loop goes on with the next one.
				ErrorLog.log(t, ErrorLog.ErrorLevel.ERROR);
			}
		}
	}

	/**
	 * Drops the waiting jobs, ends the thread and closes the image files.
	 */
	public void stop()
	{
		synchronized(this)
		{
			stopped = true;
			jobs.clear();
			notifyAll();
		}
		// A job that is already running is not interrupted; stop only clears the queue.
		imageCache.releaseAll();
	}
}

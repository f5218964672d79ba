package qnext.external.services.lib.task.view;

import javax.swing.SwingUtilities;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;

/**
 * A view that renders through a background task: the task is started on a worker once the view
 * is built and stopped when the view is destroyed; the view is active in between.
 */
public abstract class TaskView implements TaskOwner, Destroyable
{
	private Task task;
	private boolean active;
	private boolean destroyed;

	protected TaskView()
	{
		// started after the subclass constructors have run
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Runs on its own thread, so createRenderTask and onStart never block the event
				// thread.
				Thread worker = new Thread("Photo render task")
				{
					@Override
					public void run()
					{
						TaskView.this.start();
					}
				};
				worker.setDaemon(true);
				worker.start();
			}
		});
	}

	protected abstract Task createRenderTask();

	public synchronized boolean isActive()
	{
		return active;
	}

	private void start()
	{
		Task started;
		synchronized(this)
		{
			// A view destroyed before the worker ran never starts its task, and a second start is
			// ignored.
			if(destroyed || null != task)
			{
				return;
			}
			task = createRenderTask();
			active = true;
			started = task;
		}
		// Called outside the lock, so destroy can proceed while onStart works.
		started.onStart();
	}

	public void destroy()
	{
		Task stopped;
		synchronized(this)
		{
			// destroyed stays true, so a later start does nothing.
			destroyed = true;
			active = false;
			stopped = task;
			task = null;
		}
		if(null != stopped)
		{
			stopped.onStop();
		}
	}
}

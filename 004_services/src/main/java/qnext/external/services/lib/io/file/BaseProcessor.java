package qnext.external.services.lib.io.file;

import java.util.Vector;

import qnext.external.services.lib.core.ContainerAccessor;
import qnext.external.services.lib.core.EventSink;
import qnext.external.services.lib.core.IndexedAssigner;
import qnext.external.services.lib.core.Lifecycle;

/**
 * Base ContainerAccessor that reports each processed item to the handler and the
 * callback, and keeps a cancel state.
 */
public class BaseProcessor
	implements ContainerAccessor
{
	protected final IndexedAssigner handler;
	protected final EventSink callback;
	
	/** volatile, since the processing might run for a long time, and we may want to
	 * reset this independend of time.
	 */
	private volatile boolean cancelled = false;
	private final Lifecycle parent;
	
	protected final static boolean DEBUG = false;
	protected final static String typeCode = "D";
	
	public BaseProcessor(
		final IndexedAssigner handler,
		final EventSink callback)
	{
		this(handler, callback, null);
	}
	
	/**
	 * 
	 * @param handler
	 * @param callback
	 * @param parent if not null, this is the Lifecycle that controls us. We derive
	 * to it behaviour for ourselves, like cancel state. 
	 */
	public BaseProcessor(
		final IndexedAssigner handler,
		final EventSink callback,
		final Lifecycle parent)
	{
		this.handler = handler;
		this.callback = callback;
		this.parent = parent;
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.lib.core.ContainerAccessor#getAt(java.lang.Object, int)
	 */
	public Object getAt(Object o2, int lvl)
	{
		// getAt starts a run, so it clears any earlier cancel.
		this.cancelled = false;
		return null;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.core.ContainerAccessor#setAt(java.lang.Object, int, java.lang.Object)
	 */
	public Object setAt(Object o2, int lvl, Object val)
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.core.ContainerAccessor#insertAt(java.lang.Object, int, java.lang.Object)
	 */
	public Object insertAt(Object o2, int lvl, Object val)
	{
		this.notifyHandler(o2);
		this.notifyResult(o2);
		return null;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.core.ContainerAccessor#transform(java.lang.Object, java.util.Vector, int, java.lang.Object)
	 */
	public Object transform(Object o2, Vector v, int lvl, Object val)
	{
		this.notifyHandler(o2);
		this.notifyResult(o2);
		return null;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.core.ContainerAccessor#reset()
	 */
	public void reset()
	{
		// Cancelling also resets the parent, so the cancel moves up the Lifecycle chain.
		this.cancelled = true;
		if (null != this.parent)
		{
			this.parent.reset();
		}
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.core.ContainerAccessor#isReady()
	 */
	public boolean isReady()
	{
		// Ready means stop: true once this processor or its parent has been cancelled.
		return this.cancelled || (null != this.parent && this.parent.isReady());
	}

	public IndexedAssigner getHandler()
	{
		return this.handler;
	}
	
	/**
	 * Passes every item to the handler with 2 as the epoch argument.
	 */
	protected void notifyHandler(Object o2)
	{
		if (null != this.handler)
		{
			this.handler.assign(o2, 2);
		}
	}
	
	/**
	 * Sends every item to the callback with 4 as the event argument.
	 */
	protected void notifyResult(Object val)
	{
		if (null != this.callback)
		{
			this.callback.dispatch(4, val);
		}
	}
}

package qnext.external.services.common.base;

import java.util.LinkedHashMap;
import java.util.Map;

import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

/**
 * The client threads connected to a server service: which are open, whether each is shared, when
 * each last sent data; the data is handed to the service when it takes packets.
 */
public class ThreadHandler
{
	/**
	 * A service that answers the data its client threads send.
	 */
	public interface PacketListener
	{
		void packetReceived(BroadcastNode node, Object data);
	}

	/**
	 * One connected thread.
	 */
	public static class Session
	{
		private final boolean shared;
		private long lastActivity = System.currentTimeMillis();

		Session(boolean shared)
		{
			this.shared = shared;
		}

		public boolean isShared()
		{
			return shared;
		}

		public long getLastActivity()
		{
			return lastActivity;
		}
	}

	private final CommonAPI api;
	private final Object service;
	private final Map sessions = new LinkedHashMap();

	public ThreadHandler(CommonAPI api, Object service)
	{
		this.api = api;
		this.service = service;
	}

	public synchronized void addThread(boolean shared, BroadcastNode node, Object owner)
	{
		sessions.put(node, new Session(shared));
	}

	public synchronized void removeThread(BroadcastNode node)
	{
		sessions.remove(node);
	}

	public synchronized Session getSession(BroadcastNode node)
	{
		return (Session)sessions.get(node);
	}

	public synchronized int getThreadCount()
	{
		return sessions.size();
	}

	/**
	 * Notes the activity of the thread and hands the data to the service.
	 */
	public void handleData(BroadcastNode node, Object data)
	{
		synchronized(this)
		{
			Session session = (Session)sessions.get(node);
			if(null != session)
			{
				session.lastActivity = System.currentTimeMillis();
			}
		}
		if(service instanceof PacketListener)
		{
			((PacketListener)service).packetReceived(node, data);
		}
	}

	/**
	 * Forgets all threads.
	 */
	public synchronized void destroy()
	{
		sessions.clear();
	}
}

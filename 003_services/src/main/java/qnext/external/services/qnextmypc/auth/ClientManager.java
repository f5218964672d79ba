/*
 * Keeps the list of Client objects for users who are connecting or connected, with list access
 * guarded by locking the list itself. connect authenticates through the AccountManager, then
 * creates a Client with a fresh redirect session and returns that session's id. validateSession
 * later authorizes that session or the HTTP one, and registerConnection gives the client a
 * connection uid. Ids are random but checked against existing clients of the same type.
 * Registering and validating also sweep out clients whose isInvalid() is false, and removeClient
 * moves each removed client to STATE_CLOSED.
 */
package qnext.external.services.qnextmypc.auth;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.qnextmypc.MyPCSession;
import qnext.external.services.qnextmypc.MyPCSessionConnection;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;

/** List of all users who are accessing current application. */
public final class ClientManager
{
	/**
	 * Criteria for getClients and countClients. They are compared by identity, so callers must
	 * pass these objects.
	 */
	public static final Integer	CRITERION_ACTIVE	= new Integer(1);
	public static final Integer	CRITERION_PENDING	= new Integer(2);

	private final AccountManager	accounts;
	/** List of users. */
	private final LinkedList			clients						= new LinkedList();
	/**
	 * Cap checked by createClient, and also the bound for random connection uids, which lie in 1
	 * to 199.
	 */
	public static final int				MAX_CLIENTS				= 200;
	
	public static final int NO_UID=0;
	public static final int UID_SESSION=1;
	public static final int UID_HTTP=2;

	public ClientManager(AccountManager accounts)
	{
		this.accounts = accounts;
	}

	/** Authenticate the user and create a client with a new redirect session.
	 * 
	 * @param uidStr
	 * @param password
	 * @return redirect session's UID
	 * @throws AuthException
	 */
	public final int connect(String uidStr, String password) throws AuthException
	{
		Account account = accounts.authenticate(uidStr,password);
		Client c = createClient(account);
		return c.getSession().getSessionId();
	}

	private Client createClient(Account account) throws AuthException
	{
		// The count is taken before the clients lock. Creation is refused once 200 clients exist.
		if (MAX_CLIENTS <= countClients(null))
		{
			throw new MyPCException(MyPCException.tooManyClients, countClients(null) + ">" + MAX_CLIENTS);
		}
		// The session id is unique among the current clients' redirect sessions, through
		// generateUid.
		int sessionId = generateUid(UID_SESSION);
		MyPCSession sid = new MyPCSession(sessionId);
		Client client = new Client(sid, account);
		return registerClient(client);
	}

	private Client registerClient(Client client)
	{
		synchronized(clients)
		{
			// Clients whose state no longer matches are swept out before each addition, inside the
			// same lock.
			removeInvalidClients();
			if(false==clients.add(client))AppLogger.log("Cannot add client: " + client,LogLevel.ERROR,true);
		}
		if (true == MyPCTrace.TRACE_AUTH) MyPCTrace.trace("Add client: " + client);
		return client;
	}

	public Client findClient(int uid, int uidType)
	{
		Client ret = null;
		// 0 is the connection uid an unregistered client holds, so lookups by 0 are refused.
		if(uid==ClientManager.NO_UID)throw new IllegalArgumentException("Invalid CUID: " + this);
		synchronized(clients)
		{
			// A linear scan that stops at the first match. An unknown uidType throws only once a
			// client is examined, so with an empty list it just returns null. The lock is
			// reentrant, so callers already holding it can call this.
			for (int i = 0; i < clients.size() && null == ret; i++)
			{
				Client c = (Client) clients.get(i);
	
				if (UID_SESSION == uidType)
				{
					MyPCSession session = c.getSession();
					if (null != session) if (session.getSessionId() == uid) ret = c;
				}
				else if (UID_HTTP == uidType)
				{
					MyPCSessionConnection httpSession = c.getHttpSession();
					if (null != httpSession) if (httpSession.getSessionId() == uid) ret = c;
				}
				else if (Client.UID_CONNECTION == uidType)
				{
					if (c.getConnectionUid() == uid) ret = c;
				}
				else
					throw new IllegalArgumentException("Invalid type of uid: "+uidType);
			}
		}
		return ret;
	}

	public void sendToAll(SharedApplication app)
	{
		synchronized(clients)
		{
			for (int i = 0; i < clients.size(); i++)
			{
				Client c = (Client) clients.get(i);
				SharedItemSet rights = c.getRights();
				// Removes the application from each client's current rights set.
				rights.removeItem(app);
			}
		}
	}

	public Client disconnectClient(int uid, int uidType)
	{
		Client client;
		synchronized (clients)
		{
			// The lookup and the removal share one lock, so no other thread can remove the client
			// between them. A client that is not found gives null after a warning.
			client = findClient(uid,uidType);
			if(null==client)
			{
				AppLogger.log("Cannot find client for removing: "+uid+"; type="+uidType+" contains: "+this,LogLevel.WARNING,true);
			}
			else
			{
				removeClient(client);
			}
		}
		return client;
	}

	/**
	 * Removes every client of this account, with names compared ignoring case. An
	 * IllegalArgumentException from removeClient ends the loop and reaches the caller.
	 */
	public void removeClientsByAccount(UserId uid)
	{
		synchronized (clients)
		{
			for(int i = 0; i < clients.size(); i++)
			{
				Client client = (Client) clients.get(i);
				if(true==client.getAccount().equals(uid))
				{
					// the list shrinks, so the next client moves to the current index
					if (removeClient(client)) i--;
				}
			}
		}
	}

	public boolean removeClient(Client client) throws IllegalArgumentException
	{
		// isInvalid() true means the client's sessions match its state. Such a client is refused
		// if it holds a connection uid, and is removed with a warning if it does not.
		if (true == client.isInvalid())
		{
			if (Client.UID_NONE != client.getConnectionUid()) throw new IllegalArgumentException(
					"Cannot remove connected client: " + client);
			AppLogger.log("Remove valid client", LogLevel.WARNING, true);
		}
		boolean ok;
		synchronized(clients)
		{
			ok=clients.remove(client);
		}
		if(false==ok)
		{
			AppLogger.log("Cannot remove properly a client: "+client,LogLevel.ERROR,true);
		}
		else
		{
			if (true == MyPCTrace.TRACE_AUTH) MyPCTrace.trace("Remove client: \n" + client);
			// Only a client that was actually removed is closed. changeState throws if its current
			// state may not move to STATE_CLOSED.
			client.changeState(Client.STATE_CLOSED);
		}
		return ok;
	}


	/** Activate client's session. Transform pending session to active session.
	 * 
	 * @param uid
	 * @param uidType
	 * @throws IllegalArgumentException
	 */
	public Client validateSession(int uid,int uidType) throws AuthException, IllegalArgumentException
	{
		// Only redirect and HTTP session ids can be validated here, so connection uids are
		// rejected.
		if(ClientManager.UID_SESSION!=uidType && ClientManager.UID_HTTP!=uidType)
			throw new IllegalArgumentException("Invalid type UID for session validate: "+uid);
		Client client;
		synchronized(clients)
		{
			client = findClient(uid,uidType);
			if (null == client)
			{
				int errCode = uidType==UID_SESSION?MyPCException.redirectSessionFailed:MyPCException.httpSessionFailed;
				if (true == MyPCTrace.TRACE_AUTH)
					MyPCTrace.trace("Cannot find client on session validate type="+uidType+"="+uid+"Current list: " + this);
				throw new MyPCException(errCode,String.valueOf(uid));
			}

			MyPCSession session;
			// For UID_HTTP the HTTP session is checked the same way through the MyPCSession type,
			// so it must already exist.
			if(UID_SESSION==uidType)
				session=client.getSession();
			else
				session=client.getHttpSession();

			// A session can be validated only once.
			if (true == session.isAuthorized())
				throw new MyPCException(1020, "Session is already used for this client: " + client);

			// An expired session removes the whole client. A failure to remove is logged, so the
			// expiry error is still thrown, carrying the current time in seconds.
			if (true == session.isExpired())
			{
				//try to remove session from the list of user connections
				try
				{
					removeClient(client);
				}
				catch(IllegalArgumentException ex)
				{
					AppLogger.log(ex,LogLevel.ERROR);
				}
				throw new MyPCException(MyPCException.clientSessionExpired, "Client is not valid: " + client + "; time="
						+ (System.currentTimeMillis() / 1000));			
			}

			// The account may have been removed since connect, so it is checked again before
			// authorizing.
			if(false==accounts.hasAccount(client.getAccount()))
			{
				throw new MyPCException(MyPCException.invalidCredentials,"Try to validate no existing account: "+client);
			}
			client.authorize(uidType);
			// Sweeping after the authorization drops clients whose state no longer matches their
			// sessions.
			removeInvalidClients();
		}
		return client;
	}

	/**
	 * Has no lock of its own. It is only called from getClients, which holds the clients lock.
	 */
	private Collection findClientsByAccount(UserId uid)
	{
		Collection ret = new LinkedList();
		for (int i = 0; i < clients.size(); i++)
		{
			Client client = (Client) clients.get(i);
			if (true == client.getAccount().equals(uid))
			{
				ret.add(client);
			}
		}
		return ret;
	}

	private Collection selectClients(Integer criterion) throws IllegalArgumentException
	{
		Collection toReturn = new LinkedList();
		for (Iterator i = clients.iterator(); i.hasNext();)
		{
			Client client = (Client) i.next();

			MyPCSession session = client.getSession();
			MyPCSessionConnection httpSession = client.getHttpSession();
			if (null == session && null != httpSession)
			{
				AppLogger.log("Invalid redirect session on valid http session:" + httpSession, LogLevel.ERROR,true);
			}

			// PENDING selects STATE_CONNECTED clients and ACTIVE selects STATE_REGISTERED ones.
			// Any other Integer throws, but only when the list is non-empty.
			if (CRITERION_PENDING == criterion)
			{
				if(client.getState()==Client.STATE_CONNECTED) toReturn.add(client);
			}
			else if (CRITERION_ACTIVE == criterion)
			{
				if(client.getState()==Client.STATE_REGISTERED) toReturn.add(client);
			}
			else
			{
				throw new IllegalArgumentException("Invalid criterion: " + criterion);
			}
		}
		return toReturn;
	}

	/** Get collection of clients according the criterion.
	 * 
	 * @param criterion if it is Integer:<p>
	 * 		{@link #CRITERION_PENDING} - clients in {@link Client#STATE_CONNECTED} state.<br>
	 * {@link #CRITERION_ACTIVE} - clients in {@link Client#STATE_REGISTERED} state.<br>
	 * If it is {@link UserId} - get all clients of the account with this uid.<br>
	 * If it is null - get all clients.
	 * @return unmodifiable collection of the selected clients
	 * @throws IllegalArgumentException the criterion is not recognized
	 */
	public Collection getClients(Object criterion) throws IllegalArgumentException
	{
		synchronized(clients)
		{
			Collection collectionToReturn;
			// Each branch builds a new collection, the null case by cloning the list, so the
			// returned view does not follow later changes.
			if (null == criterion)
				collectionToReturn = (Collection) clients.clone();
			else if (criterion instanceof Integer)
				collectionToReturn = selectClients((Integer) criterion);
			else if (criterion instanceof UserId)
				collectionToReturn = findClientsByAccount((UserId) criterion);
			else
				throw new IllegalArgumentException("Invalid input criterion:" + criterion);
			return Collections.unmodifiableCollection(collectionToReturn);
		}
	}

	/** Returns count of clients by the criterion.
	 * 
	 * @param criterion see {@link #getClients(Object)}
	 * @return count of the selected clients
	 */
	public int countClients(Object criterion)
	{
		synchronized(clients)
		{
			// Builds the whole selection just to take its size.
			return getClients(criterion).size();
		}
	}

	/** Attach a new connection uid to the client with the given HTTP session.
	 * 
	 * @param sessionId uid of the client's HTTP session
	 * @return client with the attached connection
	 */

	public Client registerConnection(int sessionId) throws AuthException
	{
		Client client;
		synchronized (clients)
		{
			// The connection uid is drawn from 1 to 199 and checked against other clients'
			// connection uids before it is attached.
			client = findClient(sessionId,UID_HTTP);
			if (null == client) throw new MyPCException(MyPCException.unknownSessionError, "No registered client. Current list: " + this);
			client.attachConnection(generateUid(Client.UID_CONNECTION));
		}
		return client;
	}

	public boolean containsClient(Client client)
	{
		// A null client is rejected outright rather than searched for.
		if (null == client) throw new NullPointerException("Client manager does not contains null client");
		synchronized(clients)
		{
			return clients.contains(client);
		}
	}

	
	

	/** Attach updated rights to the client.
	 * @param client
	 * @param rights new rights.
	 * @param properties
	 * @throws PermissionException update failed.
	 */
	public void updateClientRights(Client client, SharedItemSet rights, HostInfo properties) throws PermissionException
	{
		synchronized(clients)
		{
			if (false == containsClient(client))
				throw new PermissionException(MyPCResources.getString(MyPCResources.accountNotFoundKey));

			// A null rights set is refused after the membership check, which leaves the client
			// unchanged.
			if (null == rights) throw new NullPointerException();

			client.setRights(rights);
			if (MyPCTrace.TRACE_MANAGE) MyPCTrace.trace("Update client: " + client + " with new permissions: \n" + rights);
		}
	}

	/**
	 * Makes up to 1000 draws, each checked with findClient against ids of the same type.
	 * Connection uids have only 199 possible values, so a nearly full list can use up every try
	 * and throw IllegalStateException.
	 */
	private int generateUid(int uidType) throws IllegalStateException
	{
		for (int i = 0; i < 1000; i++)
		{
			int uid = Client.generateUid(uidType);
			Client existing = findClient(uid,uidType);
			if (null == existing) return uid;
		}
		throw new IllegalStateException("Cannot generate uid after 1000 iterations:" + clients.size());
	}

	private void removeInvalidClients()
	{
		try
		{
			synchronized (clients)
			{
				// Invalid clients are collected first and removed afterwards, because removing
				// from a LinkedList while its iterator runs would throw
				// ConcurrentModificationException.
				List invalidClients = new LinkedList();
				Client client;
				for (Iterator i = clients.iterator(); i.hasNext();)
				{
					client = (Client) i.next();
					if (false == client.isInvalid())
					{
						if (true == MyPCTrace.TRACE_AUTH)
							MyPCTrace.trace("Add invalid client for removing: " + client);
						invalidClients.add(client);
					}
				}
	
				for (Iterator i = invalidClients.iterator(); i.hasNext();)
				{
					// Each removal is guarded on its own, so one failure is logged and the rest
					// are still removed.
					try
					{
						client = (Client) i.next();
						removeClient(client);
					}
					catch (RuntimeException ex)
					{
						AppLogger.log(ex, LogLevel.ERROR);
					}
				}
			}
		}
		catch (RuntimeException ex)
		{
			// Errors from the sweep are logged and never reach the callers that register or
			// validate clients.
			AppLogger.log(ex, LogLevel.ERROR);
		}
	}


	public String toString()
	{
		synchronized(clients)
		{
			return AppLogger.describe("Client list: ",clients,1);
		}
	}

}

/*
 * Tracks one user connection as it moves through a redirect session, then an HTTP session, then a
 * connection uid, and holds the account's UserId and shared-item rights. ClientManager drives it:
 * authorize marks a session as validated, startHttpSession creates the HTTP session and
 * attachConnection stores the connection uid. changeState enforces which state may follow which.
 * Moving to STATE_CLOSED drops the uid and closes the HTTP session.
 */
package qnext.external.services.qnextmypc.auth;

import java.security.SecureRandom;

import qnext.client.http.HTTPConnect;
import qnext.external.services.qnextmypc.MyPCSession;
import qnext.external.services.qnextmypc.MyPCSessionConnection;
import qnext.external.services.qnextmypc.MyPCTrace;

public class Client
{
	/** Client just started to connect to server. */
	public static final int						STATE_CREATED					= 1;
	/** Client is validated on MyPC */
	public static final int						STATE_SESSION_VALIDATED			= 2;
	/** Client is connected to MyPC Messages */
	public static final int						STATE_HTTP_CREATED				= 3;
	/** Client is validated on MyPC Messages */
	public static final int						STATE_HTTP_VALIDATED			= 4;
	/** Client has a registered connection. */
	public static final int						STATE_REGISTERED				= 5;
	public static final int						STATE_CONNECTED					= 6;
	public static final int						STATE_DISCONNECTING				= 7;
	/** Client can be removed from the clients list by client manager */
	public static final int						STATE_CLOSED					= 8;
	
	public static final int						UID_SESSION=ClientManager.UID_SESSION;
	public static final int						UID_HTTP=ClientManager.UID_HTTP;
	/**
	 * Connection uids use type 3, one past UID_HTTP, so findClient and generateUid can tell them
	 * from the session types 1 and 2. UID_NONE (0) means no uid.
	 */
	public static final int						UID_CONNECTION=ClientManager.UID_HTTP+1;
	public static final int						UID_NONE=ClientManager.NO_UID;
	private final HostInfo					properties;
	private final UserId	account;

	private int													connectionUid;
	private final MyPCSession							session;
	private MyPCSessionConnection					httpSession						= null;
	private int													state							= Client.STATE_CREATED;

	private SharedItemSet										rights;

	Client(MyPCSession sessionId,Account account)
	{
		// The account is read before the session check, so a null account fails with a
		// NullPointerException rather than the IllegalStateException.
		this.rights = account.getSharedItems();
		this.properties = new HostInfo();
		this.account=account.getOwner();
		connectionUid = UID_NONE;
		if (null == sessionId) throw new IllegalStateException("Invalid Redirect session");
		session=sessionId;
	}

	void attachConnection(int cuid) throws AuthException,IllegalArgumentException
	{
		// A client can get only one connection uid. changeState then requires
		// STATE_HTTP_VALIDATED, the only state allowed to become STATE_REGISTERED.
		if (connectionUid != UID_NONE) throw new MyPCException(1020, "Client is already registered");
		if (cuid == UID_NONE) throw new IllegalArgumentException("Invalid connection UID: "+cuid);
		connectionUid = cuid;
		changeState(STATE_REGISTERED);
	}

	public HostInfo getProperties()
	{
		return properties;
	}

	public UserId getAccount()
	{
		return account;
	}

	public MyPCSession getSession()
	{
		return session;
	}

	/** Returns the HTTP session or null if it has not been started.
	 * @return Remote session info.
	 */
	public MyPCSessionConnection getHttpSession()
	{
		return httpSession;
	}

	public int getConnectionUid()
	{
		return connectionUid;
	}

	public void startHttpSession(HTTPConnect httpConnection) throws IllegalStateException
	{
		if (null != httpSession)
			throw new IllegalStateException("sessionHttp is already set to " + httpSession);
		// The id is a random positive int from generateUid, and the state is not changed here.
		int sessionId = generateUid(UID_HTTP);
		httpSession = new MyPCSessionConnection(sessionId, httpConnection);
		if (true == MyPCTrace.TRACE_AUTH) MyPCTrace.trace("Generate HTTP Session: " + httpSession);
	}

	public String getAccountName()
	{
		return account.getName();
	}

	/**
	 * Loops until the value is positive. Connection uids come from nextInt(200), where 0 is
	 * redrawn, so they lie in 1 to 199. Other types draw any int and keep 1 to Integer.MAX_VALUE.
	 */
	static final int generateUid(int uidType)
	{
		SecureRandom random = new SecureRandom();
		int ret = 0;
		while (ret == 0 || ret < 0)
		{
			if (uidType == UID_CONNECTION)
				ret = random.nextInt(ClientManager.MAX_CLIENTS);
			else
				ret = random.nextInt();
		}
		return ret;
	}

	void authorize(int uidType) throws IllegalArgumentException
	{
		// UID_SESSION needs STATE_CREATED. UID_HTTP needs startHttpSession to have run and the
		// state to be STATE_HTTP_CREATED, otherwise changeState throws.
		if(uidType==UID_SESSION)
		{
			session.authorize();
			changeState(STATE_SESSION_VALIDATED);
		}
		else if(UID_HTTP == uidType)
		{
			httpSession.authorize();
			changeState(STATE_HTTP_VALIDATED);
		}
		else
		{
			throw new IllegalArgumentException("Invalid authorization type:"+uidType);
		}
	}

	public String toString()
	{
		String ret = "";
		ret += "Account:"+account+"; state:"+state+"(sid="+session+"; hid="+httpSession+"; cid="+connectionUid+"; props= "+properties+")";
		return ret;
	}

	public int getState()
	{
		return state;
	}

	/**
	 * Allowed moves: CREATED to SESSION_VALIDATED, SESSION_VALIDATED to HTTP_CREATED, HTTP_CREATED
	 * to HTTP_VALIDATED, HTTP_VALIDATED to REGISTERED, and each of these four states may also go
	 * to CLOSED. REGISTERED goes to CONNECTED or DISCONNECTING, CONNECTED to DISCONNECTING or
	 * CLOSED, and DISCONNECTING to CLOSED. Nothing leaves CLOSED.
	 */
	public synchronized void changeState(int newState)
	{
		boolean ok = false;
		if(STATE_CREATED==state)
		{
			if (STATE_SESSION_VALIDATED == newState || STATE_CLOSED == newState) ok = true;
		}
		else if(STATE_SESSION_VALIDATED==state)
		{
			if (STATE_HTTP_CREATED == newState || STATE_CLOSED == newState) ok = true;
		}
		else if (STATE_HTTP_CREATED == state)
		{
			if (STATE_HTTP_VALIDATED == newState || STATE_CLOSED == newState) ok = true;
		}
		else if (STATE_HTTP_VALIDATED == state)
		{
			if (STATE_REGISTERED == newState || STATE_CLOSED == newState) ok = true;
		}
		else if(Client.STATE_REGISTERED==state)
		{
			if(STATE_CONNECTED==newState || STATE_DISCONNECTING==newState) ok=true;
		}
		else if(state==Client.STATE_CONNECTED)
		{
			if(newState==Client.STATE_DISCONNECTING || newState==Client.STATE_CLOSED) ok=true;
		}
		else if(state==Client.STATE_DISCONNECTING)
		{
			if(newState==Client.STATE_CLOSED)ok=true;
		}

		if (false == ok)
			throw new IllegalArgumentException("Cannot change state from: " + state + " to: " + newState);

		state = newState;

		// Closing resets the connection uid to UID_NONE, so findClient by connection uid no longer
		// matches this client, and closes any HTTP session.
		if (Client.STATE_CLOSED == state)
		{
			connectionUid = UID_NONE;
			if (null != httpSession) httpSession.close();
		}
	}

	/** Check if the sessions and the connection uid of the client match its
	 * state. Informative method.
	 * @return true if the client matches its state
	 */
	boolean isInvalid()
	{
		// STATE_DISCONNECTING and STATE_CLOSED always give false, and so does a STATE_CREATED
		// client whose redirect session has expired. STATE_CONNECTED skips the HTTP expiry test.
		// ClientManager.removeInvalidClients removes the clients that give false here.
		boolean invalid = false;
		if (state == Client.STATE_CREATED)
		{
			invalid = (null != session && false == session.isExpired() && false == session.isAuthorized()
					&& null == httpSession && connectionUid == UID_NONE);
		}
		else if (state == Client.STATE_SESSION_VALIDATED)
		{
			invalid = (null != session && true == session.isAuthorized() && null == httpSession && connectionUid == UID_NONE);
		}
		else if (state == Client.STATE_HTTP_CREATED)
		{
			invalid = (null != session && true == session.isAuthorized() && null != httpSession
					&& false == httpSession.isExpired() && false == httpSession.isAuthorized() && connectionUid == UID_NONE);
		}
		else if (state == Client.STATE_HTTP_VALIDATED)
		{
			invalid = (null != session && true == session.isAuthorized() && null != httpSession
					&& false == httpSession.isExpired() && true == httpSession.isAuthorized() && connectionUid == UID_NONE);
		}
		else if(state==Client.STATE_REGISTERED)
		{
			invalid = (null != session && true == session.isAuthorized() && null != httpSession
					&& false == httpSession.isExpired() && true == httpSession.isAuthorized() && connectionUid != UID_NONE);
		}
		else if (state == Client.STATE_CONNECTED)
		{
			invalid = (null != session && true == session.isAuthorized() && null != httpSession
					&& true == httpSession.isAuthorized() && connectionUid != UID_NONE);
		}
		return invalid;
	}

	public SharedItemSet getRights()
	{
		return rights;
	}

	public void setRights(SharedItemSet rights)
	{
		this.rights=rights;
	}
}

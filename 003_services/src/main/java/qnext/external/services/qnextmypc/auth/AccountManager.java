/*
 * Keeps the accounts that may log in, stored in a Hashtable keyed by the owner's UserId and
 * guarded by locking that table. authenticate checks a name and password against the stored
 * password hash. Each failure is fed into a BlackList, which can block the account, and a success
 * resets the account's count. Accounts are kept as XML: saveAccounts writes one Account element
 * per entry with UID and Rights children, and loadAccounts clears the table and rebuilds it
 * through the inner AccountLoader. getAccounts hands out a copied list, which broadcast walks
 * without holding the lock.
 */
package qnext.external.services.qnextmypc.auth;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.security.guard.BlackList;
import qnext.external.services.common.xml.dom.util.ElementHandler;
import qnext.external.services.common.xml.dom.util.XmlStorable;
import qnext.external.services.base.xml.dom.util.XmlUtil;
import qnext.external.services.qnextmypc.MyPCTrace;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.DigestUtil;
import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;

public class AccountManager implements XmlStorable
{
	/**
	 * Criterion values for countAccounts, which compares them by identity, so only these two
	 * objects are accepted and equal Integers are not.
	 */
	public static final Integer	ONLINE							= new Integer(1);
	public static final Integer	OFFLINE								= new Integer(2);

	private final static String	ACCOUNT_TAG						= "Account";
	private final static String	UID_TAG								= "UID";
	private final static String	RIGHTS_TAG						= "Rights";

	/**
	 * Limits read from configuration with defaults: 5 failed passwords, and 10 * 60 * 1000 =
	 * 600000 ms for both the black-list timeout and the delta time. All three are passed to the
	 * BlackList below.
	 */
	private static final int		MAX_INVALID_PASSWORD	= AppLogger.getConfigValue("MyPCMaxInvalidPassword",5);
	private static final long	BLACK_LIST_TIMEOUT		= AppLogger.getConfigValue("MyPCBlackListTimeOut",10 * 60 * 1000); //10 min
	private static final long	BLACK_LIST_DELTA_TIME	= AppLogger.getConfigValue("MyPCBlackListDeltaTime",10 * 60 * 1000);	//10 min

	/**
	 * Maps UserId to Account. UserId equality ignores case, so "Bob" and "BOB" are one key.
	 */
	private final Hashtable		accounts							= new Hashtable();
	/**
	 * Shared by every authenticate call on this manager. A manager made by snapshot gets a fresh
	 * one of its own.
	 */
	private final BlackList	blackList							= new BlackList(
																									2, BLACK_LIST_TIMEOUT, BLACK_LIST_DELTA_TIME, MAX_INVALID_PASSWORD);

	/** Add account to the list of accounts.
	 * @param account account which is added to existing repository. */
	public void addAccount(Account account)
	{
		synchronized (accounts)
		{
			// Owners must be unique. An account whose owner differs from an existing one only by
			// case is also refused, since UserId ignores case.
			if (true == accounts.containsKey(account.getOwner())) throw new IllegalArgumentException("Cannot add existing account!");
			accounts.put(account.getOwner(), account);
		}
		if (true == MyPCTrace.TRACE_MANAGE) MyPCTrace.trace("Add account: " + account);
	}

	/**
	 * Update existing account.
	 * 
	 * @param oldAccount
	 * @param newAccount new account which must replace old account.
	 */
	public void updateAccount(Account oldAccount, Account newAccount)
	{
		if (null == oldAccount || null == newAccount) throw new IllegalArgumentException("Cannot update with null account!");
		synchronized (accounts)
		{
			// The old entry is removed by its owner and the new one is stored under its own owner,
			// so the key may change. If the new owner is already another entry's key, that entry
			// is replaced.
			Account old = (Account) accounts.remove(oldAccount.getOwner());
			if (null == old) throw new IllegalArgumentException("Cannot update unexistring account!");
			accounts.put(newAccount.getOwner(), newAccount);
			if (MyPCTrace.TRACE_MANAGE) MyPCTrace.trace("Replace account: \n\t" + old + "\nwith: \n\t" + newAccount);
		}
	}

	/** Remove account from the list of accounts.
	 * @param account account which is removed from existing repository. */
	public void removeAccount(Account account)
	{
		Account old;
		synchronized (accounts)
		{
			old = (Account) accounts.remove(account.getOwner());
		}
		if (null == old) throw new IllegalArgumentException("Cannot remove unexisting account!");
		if (true == MyPCTrace.TRACE_MANAGE) MyPCTrace.trace("Remove account: " + account);
	}

	/** Remove the shared application from all accounts. */
	public void broadcast(SharedApplication app)
	{
		Account acc;
		// getAccounts returns a copied list, so the loop runs without the table lock and does not
		// see accounts added meanwhile.
		for (Iterator i = getAccounts().iterator(); i.hasNext();)
		{
			acc = (Account) i.next();
			acc.removeSharedItem(app);
		}
	}

	/** Create a snapshot made of copies of the accounts with visible items.
	 * Accounts without such a copy are left out.
	 * 
	 * @return snapshot of the accounts
	 */
	public AccountManager snapshot()
	{
		AccountManager snapshot = new AccountManager();
		Account acc;
		Account oldAcc = null;
		UserId owner = null;

		synchronized (accounts)
		{
			for (Enumeration i = accounts.keys(); i.hasMoreElements();)
			{
				owner = (UserId) i.nextElement();
				oldAcc = (Account) accounts.get(owner);
				// copyWithVisibleItems may return null, and such accounts are skipped, so the
				// snapshot can hold fewer entries than this manager.
				acc = oldAcc.copyWithVisibleItems();
				if (null != acc) snapshot.accounts.put(owner, acc);
			}
		}
		return snapshot;
	}

	public int size()
	{
		synchronized (accounts)
		{
			return accounts.size();
		}
	}

	/** Replace <code>accounts</code> with the accounts stored as children of
	 * <code>element</code>.
	 * 
	 * @param element
	 */
	public void loadAccounts(Element element)
	{
		synchronized (accounts)
		{
			// The table is emptied first, so accounts missing from the XML are gone afterwards.
			accounts.clear();
			XmlUtil.readElements(element, null, ACCOUNT_TAG, new AccountLoader());
		}
	}

	/** Store accounts contained by <code>accounts</code> as children of
	 * <code>element</code>.
	 * 
	 * @param element
	 */
	public void saveAccounts(Element element)
	{
		synchronized (accounts)
		{
			// Uses the same Account, UID and Rights tag names that AccountLoader reads, so
			// exportXml output has the layout that importXml loads.
			XmlUtil.writeElements(element, accounts, null, ACCOUNT_TAG, UID_TAG, RIGHTS_TAG, false);
		}
	}

	public String exportXml()
	{
		// Builds a fresh document with an AccountManager root, fills it with the accounts and
		// serializes that document.
		Element element = XmlUtil.createRootElement("AccountManager");
		saveAccounts(element);
		return XmlUtil.toXml(element.getOwnerDocument());
	}

	/** Replace all existing accounts with the users contained in the input xml.
	 * Errors are logged.
	 * 
	 * @param xml
	 */
	public void importXml(String xml)
	{
		try
		{
			// If parsing throws, loadAccounts is not reached and the current accounts stay as they
			// were. The exception is only logged, never passed to the caller.
			Document doc = XmlUtil.parseXml(xml);
			loadAccounts(doc.getDocumentElement());
		}
		catch (Exception ex)
		{
			AppLogger.log(ex, LogLevel.ERROR);
		}
	}

	/** Check the user name and password against the stored accounts. If they
	 * match, the account is returned. Failed attempts are counted by the black
	 * list.
	 * 
	 * @param username
	 * @param password
	 * @throws AuthException authentication failed
	 * @return account
	 */
	public final Account authenticate(String username, String password) throws AuthException
	{
		try
		{
			// These format checks run before the try below, so a malformed name or password is
			// refused without adding a black-list failure.
			Account.validateUsername(username);
			Account.validatePassword(password);
		}
		catch (CredentialException ex)
		{
			if (true == MyPCTrace.TRACE_AUTH)
			{
				AppLogger.log("Invalid user name/pass: " + username, LogLevel.WARNING, false);
				AppLogger.log(ex,LogLevel.WARNING);
			}
			throw new MyPCException(MyPCException.invalidParams,username);
		}

		// From here on, an AuthException raised in the block adds a failure for this name, even
		// when no account has that name.
		UserId userId = new UserId(username);
		try
		{
			Account account;
			synchronized (accounts)
			{
				account = (Account) accounts.get(userId);
				if (account == null)
				{
					if (true == MyPCTrace.TRACE_AUTH)
						AppLogger.log("Attempt to connect from not existing user: " + username, LogLevel.WARNING, false);
					throw new MyPCException(MyPCException.invalidCredentials);
				}
				if (false == account.getOwner().equals(userId))
					throw new IllegalStateException("Different account uids: " + userId + "/" + account.getOwner());

				// The block is checked before the password, so a blocked account is refused even
				// when the password is right.
				if (true == blackList.isBlocked(userId)) throw new MyPCException(MyPCException.accountBlacklisted,username);

				byte[] passwordHash = account.getPasswordHash();
				if (null == passwordHash)
				{
					if (true == MyPCTrace.TRACE_AUTH)
						AppLogger.log("Invalid pass hash: " + account, LogLevel.WARNING, false);
					throw new MyPCException(MyPCException.invalidCredentials);
				}
				// The supplied password is digested and compared byte by byte with the stored
				// hash. Arrays.equals also gives false when the lengths differ.
				byte[] expectedHash = DigestUtil.computeDigest(password);
				if (true != Arrays.equals(expectedHash, passwordHash))
				{
					if (true == MyPCTrace.TRACE_AUTH)
						AppLogger.log("Attempt to connect with invalid pass: " + username, LogLevel.WARNING, false);
					throw new MyPCException(MyPCException.invalidCredentials);
				}
				// A successful login clears the account's failure count while the lock is still
				// held.
				blackList.reset(userId);
			}
			return account;

		}
		catch (AuthException ex)
		{
			if (true == MyPCTrace.TRACE_AUTH) MyPCTrace.trace("Add account in Black list: " + userId);
			blackList.addFailure(userId);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			// Other runtime errors are logged and rethrown as AuthException without counting a
			// failure.
			AppLogger.log(ex, LogLevel.ERROR);
			throw new AuthException(ex);
		}
	}

	public boolean hasAccount(UserId account)
	{
		synchronized (accounts)
		{
			return accounts.containsKey(account);
		}
	}

	public Collection getAccounts()
	{
		synchronized (accounts)
		{
			Collection values = accounts.values();
			// The values are copied into a Vector while the table is locked, and the copy is
			// wrapped read-only, so later changes to the table do not show in it.
			return Collections.unmodifiableList(new Vector(values));
		}
	}

	public int countAccounts(Object criterion)
	{
		synchronized (accounts)
		{
			// null counts every account. A ControlRights counts the accounts whose control equals
			// it. ONLINE or OFFLINE counts accounts by whether their shared items have a selected
			// item.
			if (null == criterion) return accounts.size();

			if ((criterion instanceof ControlRights) || (criterion instanceof Integer))
			{
				int ret = 0;
				for (Iterator i = accounts.values().iterator(); i.hasNext();)
				{
					Account account = (Account) i.next();
					if (criterion instanceof ControlRights)
					{
						if (true == account.getControl().equals(criterion)) ret++;
					}
					else
					{
						// This is an identity test, so a new Integer(1) is rejected even though it
						// equals ONLINE. With no accounts the loop never runs, and any Integer
						// then returns 0.
						if (ONLINE != criterion && OFFLINE != criterion)
							throw new IllegalArgumentException("Unrecognizable int criterion: " + criterion);
						boolean online = account.getSharedItems().hasSelectedItem();
						if (online == (ONLINE == criterion)) ret++;
					}
				}
				return ret;
			}
		}
		// Reached only for non-null criteria of other types, after the lock has been released.
		throw new IllegalArgumentException("Unrecognizable criterion: " + criterion);
	}

	/**
	 * Turns one Account element into a table entry. It writes straight into accounts and takes no
	 * lock of its own.
	 */
	private class AccountLoader implements ElementHandler
	{
		public void handle(Element element)
		{
			NodeList list = element.getChildNodes();
			Node node;
			Node idNode = null;
			Node rightsNode = null;

			// Only element children count. Tag names match case-insensitively, and if a tag
			// repeats, the last one wins.
			for (int i = 0; i < list.getLength(); i++)
			{
				node = list.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					if (node.getNodeName().equalsIgnoreCase(UID_TAG))
						idNode = node;
					else if (node.getNodeName().equalsIgnoreCase(RIGHTS_TAG)) rightsNode = node;
				}
			}

			if (null == idNode || null == rightsNode)
			{
				AppLogger.log("Invalid key/value pair: " + idNode + "/" + rightsNode, LogLevel.WARNING, false);
				return;
			}

			String uidStr = XmlUtil.getText(idNode, null);

			try
			{
				// A name that fails validation is logged and set to null, so the entry is skipped
				// below.
				Account.validateUsername(uidStr);
			}
			catch (CredentialException ex)
			{
				AppLogger.log(ex,LogLevel.ERROR);
				uidStr = null;
			}

			if (null != uidStr)
			{
				try
				{
					UserId uid = new UserId(uidStr);
					Account acc = new Account(uid, (Element) rightsNode);
					// Accounts whose isFullHash is false are dropped. A later entry with the same
					// name, ignoring case, replaces an earlier one.
					if (acc.isFullHash()) accounts.put(uid, acc);
				}
				catch (Exception ex)
				{
					// Errors while building one account are logged as warnings and do not leave
					// handle, so the remaining entries can still load.
					AppLogger.log(ex, LogLevel.WARNING);
				}
			}
			else
			{
				AppLogger.log("Cannot find a key: " + idNode, LogLevel.WARNING, false);
			}
		}
	};

	public String toString()
	{
		return AppLogger.describe("Accounts list", accounts, 1);
	}

}

/*
 * Contract between the settings dialogs and the model they edit. Attributes are read and written
 * by integer key, StateListeners register for change notices, and account and client entries are
 * swapped, added and checked against access codes. The ATTR_ constants are attribute keys; the
 * ACCESS_ constants are the access codes passed to swapEntries, addEntry and isAllowed.
 */
package qnext.external.services.qnextmypc.dialogs;

import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.qnextmypc.MyPCResourceKeys;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.Client;
import qnext.external.services.qnextmypc.auth.HostInfo;
import qnext.external.services.qnextmypc.auth.PermissionException;
import qnext.external.services.qnextmypc.auth.SharedItemSet;

public interface EmailSender
{
	/**
	 * Attribute keys; AbstractConfigPage reads ATTR_ENABLED as a Boolean and the three count keys
	 * as Integers.
	 */
	static final int ATTR_ENABLED = 0x01;
	static final int ATTR_LAUNCH = 0x02;
	static final int ATTR_ACCEPT_NO_ASK = 0x03;
	static final int ATTR_ONLINE_ACCOUNTS = 0x04;
	static final int ATTR_OFFLINE_ACCOUNTS = 0x05;
	static final int ATTR_PENDING_CLIENTS = 0x06;
	static final int ACCESS_READ = 0x01;
	static final int ACCESS_WRITE = 0x02;
	static final int ACCESS_ADMIN = 0x01;
	static final int ACCESS_DELETE = 0x02;
	static final int ACCESS_SHARE = 0x03;
	static final int ACCESS_EXPORT = 0x04;
	static final int ACCESS_IMPORT = 0x05;
	static final int ACCESS_NONE = 0x01;
	
	/**
	 * Values must match the type each key expects; callers cast ATTR_ENABLED to Boolean and count
	 * keys to Integer.
	 */
	void setAttribute(int key, Object value) throws IllegalArgumentException, IllegalStateException, ClassCastException;
	Object getAttribute(int key) throws IllegalArgumentException;
	void registerListener(StateListener listener);
	void removeListener(StateListener listener);
	/**
	 * The settings dialog calls this with status 2; an empty result while ATTR_ENABLED is true
	 * makes closing the dialog ask for confirmation first.
	 */
	Collection getSelectedItems(int status);
	void swapEntries(Account account1, Account account2, int access) throws PermissionException;
	void addEntry(Client client, SharedItemSet services, HostInfo server, int access) throws PermissionException;
	boolean isAllowed(Account account, int access);
	Iterator iterator();
	MyPCResourceKeys getSettings();
}

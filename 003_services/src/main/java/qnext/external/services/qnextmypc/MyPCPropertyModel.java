/*
 * Exposes MyPC state to the dialogs as numbered attributes and forwards changes to the manager,
 * settings, accounts and clients it is given. Reads query those sources on each call rather than
 * stored copies. Writes are accepted only for the enabled, launch and accept-without-asking flags.
 * Account add, edit and delete requests are validated here and then applied to the account manager
 * or through the manager's change and removal hooks. Registered StateListeners receive event 1
 * after each accepted change.
 */
package qnext.external.services.qnextmypc;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.logging.AppLogger.LogLevel;
import qnext.external.services.qnextmypc.dialogs.EmailSender;
import qnext.external.services.qnextmypc.dialogs.StateListener;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.AccountManager;
import qnext.external.services.qnextmypc.auth.Client;
import qnext.external.services.qnextmypc.auth.ClientManager;
import qnext.external.services.qnextmypc.auth.MyPCSettings;
import qnext.external.services.qnextmypc.auth.HostInfo;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.auth.PermissionException;
import qnext.external.services.qnextmypc.auth.SharedItemSet;
import qnext.external.services.qnextmypc.auth.UserId;

final class MyPCPropertyModel implements EmailSender {

  private final MyPCResourceKeys source;

  private final MyPCSettings settings;
  private final MyPCManager controller;
  private final AccountManager accounts;
  private final ClientManager clients;

  /**
   * Notified in insertion order by notifyListeners; a listener added twice is kept twice and
   * notified twice.
   */
  protected List listeners = new LinkedList();

  public MyPCPropertyModel(MyPCResourceKeys source, MyPCSettings settings, MyPCManager controller,
      AccountManager accounts, ClientManager clients) {
    super();

    this.source = source;
    this.settings = settings;
    this.controller = controller;
    this.accounts = accounts;
    this.clients = clients;
  }

  /**
   * The early return compares by reference. Passing the very object that getAttribute returns does
   * nothing and sends no event, while an equal but distinct object goes through. A non-Boolean
   * value for a writable id raises ClassCastException.
   */
  public final void setAttribute(int id, Object attribute) throws IllegalArgumentException,
      IllegalStateException, ClassCastException {
    if (getAttribute(id) == attribute) {
      return;
    }

    // Every accepted change is reported as event 1.
    int event = 1;
    switch (id) {
      case ATTR_ENABLED: // server enabled
        // True enables the server through the manager; false disables it.
        if (((Boolean) attribute).booleanValue()) {
          controller.enableServer(true);
        } else {
          controller.disableServer();
        }
        break;

      case ATTR_LAUNCH: // launch on startup
        settings.setLaunch(((Boolean) attribute).booleanValue());
        break;

      case ATTR_ACCEPT_NO_ASK: // accept without asking
        settings.setAcceptNoAsk(((Boolean) attribute).booleanValue());
        break;

      // These counts are derived from the accounts and clients, so they can only be read.
      case ATTR_ONLINE_ACCOUNTS:
      case ATTR_OFFLINE_ACCOUNTS:
      case ATTR_PENDING_CLIENTS:
        throw new IllegalStateException("Try to set read only property: " + id);

      default:
        throw new IllegalArgumentException("Invalid property id: " + id);
    }

    notifyListeners(event, null);
  }

  public final Object getAttribute(int id) throws IllegalArgumentException {
    Object result = null;
    switch (id) {
      case ATTR_ENABLED:
        result = controller.isServerEnabled();
        break;

      case ATTR_LAUNCH:
        result = settings.isLaunch();
        break;

      case ATTR_ACCEPT_NO_ASK:
        result = settings.isAcceptNoAsk();
        break;

      case ATTR_ONLINE_ACCOUNTS:
        // Counts are boxed as Integer; the online and offline counts both come from the same
        // account manager.
        result = new Integer(accounts.countAccounts(AccountManager.ONLINE));
        break;

      case ATTR_OFFLINE_ACCOUNTS:
        result = new Integer(accounts.countAccounts(AccountManager.OFFLINE));
        break;

      case ATTR_PENDING_CLIENTS:
        result = new Integer(clients.countClients(ClientManager.CRITERION_PENDING));
        break;

      default:
        throw new IllegalArgumentException("Invalid property id: " + id);
    }
    return result;
  }

  public final void registerListener(StateListener listener) {
    listeners.add(listener);
  }

  public final void removeListener(StateListener listener) {
    listeners.remove(listener);
  }

  /**
   * Type 2 returns the manager's accounts and type 1 the pending clients; any other value throws.
   */
  public final Collection getSelectedItems(int type) {
    Collection result = null;
    if (type == 2) {
      result = controller.getAccounts();
    } else if (type == 1) {
      result = clients.getClients(ClientManager.CRITERION_PENDING);
    } else {
      throw new IllegalArgumentException("Unknown parameter [type]");
    }
    return result;
  }

  /**
   * Errors from updating the client are logged rather than thrown, and listeners are notified
   * either way.
   */
  public final void addEntry(Client client, SharedItemSet shares, HostInfo attributes, int permission) {
    try {
      controller.updateClient(client, shares, attributes, permission);
    } catch (Exception ex) {
      AppLogger.logException(ex, LogLevel.SEVERE);
    }
    notifyListeners(1, null);
  }

  /**
   * Action 1 adds newElement and needs oldElement to be null. Action 3 replaces oldElement with a
   * different newElement. Action 2 deletes oldElement and needs newElement to be null. Adding
   * refuses an owner the manager already knows, while editing and deleting refuse an unknown one.
   */
  public final void swapEntries(Account oldElement, Account newElement, int action)
      throws PermissionException, IllegalArgumentException {
    int event = 1;
    if (action == 1) { // add

      if (null == newElement) {
        throw new IllegalArgumentException("Cannot add null account: " + oldElement + "/"
            + newElement);
      }
      if (null != oldElement) {
        throw new IllegalArgumentException("Cannot add 2 accounts simultaneously.");
      }

      // isAllowed with bit 1 is true here when the owner is already known, so the add is refused
      // as a duplicate.
      if (true == isAllowed(newElement, 1)) {
        throw new PermissionException(MyPCResources.getString(MyPCResources.accountExistKey));
      }
      // Adds go straight to the account manager, whereas edits and deletes go through the
      // manager's hooks.
      final int size_old = accounts.size();
      accounts.addAccount(newElement);
      if ((0 == size_old) && (1 == accounts.size())) {
      }
    } else if (action == 3) { // edit

      if ((null == oldElement) || (null == newElement)) {
        throw new IllegalArgumentException("Cannot update null account: " + oldElement + "/"
            + newElement);
      }
      if (oldElement == newElement) {
        throw new IllegalArgumentException("Cannot update with the same account: " + oldElement);
      }

      if (false == isAllowed(oldElement, 1)) {
        throw new PermissionException("Cannot update unexistring account!");
      }
      controller.onAccountChanged(oldElement, newElement);
    } else if (action == 2) { // delete
      if (null == oldElement) {
        throw new IllegalArgumentException("Cannot remove null account.");
      }
      if (null != newElement) {
        throw new IllegalArgumentException("Cannot remove 2 accounts simultaneously.");
      }
      if (false == isAllowed(oldElement, 1)) {
        throw new PermissionException("Cannot remove unexisting account");
      }
      controller.onAccountRemoved(oldElement);

      if (0 == accounts.size()) {
      }
    } else {
      throw new IllegalArgumentException("Invalid action");
    }
    notifyListeners(event, null);
  }

  /**
   * Only bit 1 of permission is tested. For 1 or 3 the owner must be known to the manager; for 0
   * or 2 the result is always true. A null account with bit 1 set throws NullPointerException.
   */
  public final boolean isAllowed(Account account, int permission) {
    boolean result = true;
    if (1 == (permission & 1)) {
      // cannot update non-existent element
      UserId owner = account.getOwner();
      boolean contains = controller.containsAccount(owner);
      result = result && contains;
    }
    return result;
  }

  /**
   * Iterates over the manager's applications, not over the accounts.
   */
  public final Iterator iterator() {
    return controller.getApplications();
  }

  final void notifyListeners(int event, Object target) {
    for (int i = 0; i < listeners.size(); i++) {
      ((StateListener) listeners.get(i)).onEvent(event, target);
    }
  }

  /**
   * Returns the resource key source passed in at construction.
   */
  public MyPCResourceKeys getSettings() {
    return source;
  }

}

package qnext.external.services.qnextmypc.auth;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.AbstractAccountEditor;
import qnext.external.services.qnextmypc.account.AccountController;
import qnext.external.services.qnextmypc.account.UserDetailsGui;
import qnext.external.services.qnextmypc.gui.connection.ConnectionView;
import qnext.external.services.qnextmypc.dialogs.sharedapps.SharedAppsState;
import qnext.external.services.qnextmypc.dialogs.sharedapps.SharedAppsSection;

/**
 * MyPC specific implementation which extends the abstract
 * <code>AbstractAccountEditor</code>.
 */
public class AccountEditor extends AbstractAccountEditor
{
  private AccountController accountInfoPanel;

  private SharedAppsState appSharePanel;

  /**
   * Set at most once through setEditedAccount.
   */
  private Account editedAccount;
  private Account currentAccount;
  private boolean editing = false;

  /**
   * Constructs the editor.
   */
  public AccountEditor(){
    super();
    accountInfoPanel = new AccountController(this);
    appSharePanel = new SharedAppsState(this);
  }

  public void setEnabled(boolean enabled){
    accountInfoPanel.onEnabledChanged(enabled);
    appSharePanel.onEnabledChanged(enabled);
  }

  /**
   * Connects the account view with the account info panel.
   */
  public void handleChange(UserDetailsGui gui){
    gui.setConfiguration(accountInfoPanel);
    gui.addListener(accountInfoPanel);
    accountInfoPanel.setUserDetails(gui);
  }

  /**
   * Connects the share view with the app share panel.
   */
  public void handleShareChange(SharedAppsSection view){
    view.setSectionState(appSharePanel);
    view.addListener(appSharePanel);
    appSharePanel.setSection(view);
  }

  /**
   * Intentionally empty; connection views are not wired to any controller.
   */
  public void handleConnectionChange(ConnectionView view){
  }

  // Default implementation do nothing
  public void readFromXml(Element parent){
  }

  public void writeToXml(Element parent){
  }

  /**
   * Sets the user information details.
   *
   * @param isNew <code>true</code> if the account is new.
   * @param account Information details of the edited account. The
   * created empty account should be not modified and passed as
   * argument.
   */
  public void setEditedAccount(boolean isNew, Account account){
    // Throws on a second call once a non-null account has been set; passing null leaves it
    // settable again.
    if (null != editedAccount){
      throw new IllegalStateException(
          "The account to be edited must be set only once!");
    }
    editedAccount = account;
    // isNew is stored as-is in the editing flag.
    editing = isNew;
  }

  /**
   * Checks if the account is edited (not new account).
   *
   * @return <code>false</code> for creating edited account.
   */
  public boolean isEditing(){
    return this.editing;
  }

  public void setCurrentAccount(Account accounts){
    this.currentAccount = accounts;
  }

  /**
   * Returns the information for the edited account.
   *
   * @return The information for the edited account.
   */
  public Account getEditedAccount(){
    return editedAccount;
  }

  /**
   * Returns the account which is now with its information.
   *
   * @return The edited account if edited account.
   */
  public Account getCurrentAccount(){
    return currentAccount;
  }

  /**
   * Checks if an account is created.
   *
   * @return <code>true</code> if a new account is created.
   */
  public boolean isAccountEnabled(){
    // Returns the controller's new-account flag, not an enabled state.
    return accountInfoPanel.isNewAccount();
  }

  /**
   * Returns the user info panel.
   *
   * @return The user info panel.
   */
  public  AccountController getAccountInfoPanel(){
    return accountInfoPanel;
  }

  /**
   * Gets <code>userName</code> of the user.
   *
   * @return <code>userName</code> of the user.
   */
  public  String getUserName(){
    return accountInfoPanel.getUserName();
  }

  /**
   * Gets the password.
   *
   * @return The password.
   */
  public  String getPassword(){
    return accountInfoPanel.getPassword();
  }

  /**
   * Gets the user display name.
   *
   * @return The display name.
   */
  public  String getDisplayName(){
    // Returns the confirm-password field from the panel under the display-name accessor.
    return accountInfoPanel.getConfirmPassword();
  }

  /**
   * Gets the email.
   *
   * @return The email.
   */
  public  String getDescription(){
    // Returns the email field under the description accessor.
    return accountInfoPanel.getEmail();
  }

  /**
   * Gets the set access level of the account.
   *
   * @return The access level.
   */
  public  ControlRights getControlRights(){
    return accountInfoPanel.getAccessLevel();
  }
}

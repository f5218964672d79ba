/*
 * Connects the account panel's widgets to the AccountEditor session. onEnabledChanged takes the
 * edited account from the session and pushes its name, email, password text and access settings
 * into the UserDetailsGui. The getters read the user's current entries back out of that same GUI.
 * The session's isEditing flag picks the path: false shows an existing account with a masked
 * password; true prepares a new account, prefilled from an edited account if there is one, or else
 * blank. setUserDetails must be called before onEnabledChanged or any getter, since each of them
 * dereferences userDetails.
 */
package qnext.external.services.qnextmypc.account;

import org.w3c.dom.Element;

import qnext.external.services.common.state.ConfigurationState;
import qnext.external.services.qnextmypc.auth.AccountEditor;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.ControlRights;

/**
 * This class defines controller for the &quot;account Panel.&quot;, KMyPCUserDetailsGui
 */
public class AccountController
    extends ConfigurationState
{

    public static final String ACCOUNT_TYPE = "Account";

    /**
     * Shown in both password fields for an existing account, so no stored password is loaded into
     * the widgets; the GUI clears it on the first key press.
     */
    private static final String MASK_PASSWORD = "********";

    //  AbstractController methods

    public void onEnabledChanged(boolean reset) {
        // A reset call leaves the fields untouched; only a non-reset enable fills them.
        if( reset == false ) {
            String password;
            String userName;
            String email;
            boolean fullAccess;
            ControlRights controlRights;

            Account editAccount = session.getEditedAccount();
            if( session.isEditing() == false ) {
                // Editing existing user.
                newAccount = false;
                password = MASK_PASSWORD;
                userName = editAccount.getOwner().getName();
                email = editAccount.getEmail();
                fullAccess = editAccount.getSharedItems().hasSelectedItem();
                controlRights = editAccount.getSharedItems().getControl();

                userDetails.applyAccess(fullAccess, controlRights);
            } else {
                // Account for a new user.
                password = "";

                if( editAccount != null ) {
                    userName = editAccount.getOwner().getName();
                    email = editAccount.getEmail();
                    fullAccess = editAccount.getSharedItems().hasSelectedItem();
                    controlRights = editAccount.getSharedItems().getControl();
                } else {
                    userName = "";
                    email = "";
                    // Defaults for a blank new account: full access with view-only control rights.
                    fullAccess = true;
                    controlRights = ControlRights.viewOnly;
                }
            }

            userDetails.setUserName(userName);
            userDetails.setEmail(email);
            userDetails.setPasswords(password);
            // applyAccess updates the panel's skin properties and the GUI's own access flags
            // together, so both reflect the same choice.
            userDetails.applyAccess(fullAccess, controlRights);
        }
    }

    // No element data to read or write...
    public void readFromXml(Element element) { }
    public void writeToXml(Element element) { }

    //  Public methods

    /**
     * Sets user details instance on the controller.
     *
     * @param userDetails the user details instance to set on the controller
     */
    public void setUserDetails( UserDetailsGui userDetails) {
        this.userDetails = userDetails;
    }

    public void setNewAccount( boolean newAccount) {
        this.newAccount = newAccount;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public String getPassword() {
        return userDetails.getPassword();
    }

    public String getConfirmPassword() {
        return userDetails.getConfirmPassword();
    }

    public String getUserName() {
        return userDetails.getUserName();
    }

    public String getEmail() {
        return userDetails.getEmail();
    }

    public ControlRights getAccessLevel() {
        return userDetails.getAccessLevel();
    }

    //  Package access methods

    public AccountController( AccountEditor session) {
        this.session = session;
    }

    Account getUser()  {
        return session.getEditedAccount();
    }

    void setUser( Account user) {
        session.setCurrentAccount(user);
    }

    boolean isSessionActive() {
        return session.isEditing();
    }

    //   Data members...

    private UserDetailsGui userDetails;
    private boolean newAccount = false;
    private AccountEditor session;

}

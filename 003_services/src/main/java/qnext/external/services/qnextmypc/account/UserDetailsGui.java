/*
 * Swing configuration section for creating or editing a MyPC account. It builds an AccountPanel,
 * binds its fields once buildPanel has cast the configuration to an AccountController, and
 * validates entries against the EmailSender store. Access choices arrive two ways:
 * AccountController pushes them in through applyAccess, and skin button callbacks in
 * AccessChangeHandler update the fullAccess, appAccessOnly and controlEnabled flags. Those flags
 * in turn drive the custom target and the target of the configuration state. A transfer handler on
 * the user name field fills the name and email from a dropped contact.
 */
package qnext.external.services.qnextmypc.account;

import com.qnext.skin.InstancePassword;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTextField;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.configuration.ConfigurationDataException;
import qnext.external.services.common.gui.configuration.ConfigurationException;
import qnext.external.services.common.gui.configuration.ConfigurationSection;
import qnext.external.services.common.gui.menu.AbstractApplicationCallback;
import qnext.external.services.common.gui.transfer.PeerNodeTransferHandler;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.ControlRights;
import qnext.external.services.qnextmypc.auth.CredentialException;
import qnext.external.services.qnextmypc.auth.MyPCResources;
import qnext.external.services.qnextmypc.auth.PermissionException;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.auth.UserId;
import qnext.external.services.qnextmypc.dialogs.EmailSender;
import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.SkinAPI;

/**
 * This class defines GUI for the &quot;account Panel.&quot;
 */
public class UserDetailsGui extends ConfigurationSection {

    /**
     * The panel is created here, but its fields are bound only later, in buildPanel.
     */
    public UserDetailsGui(SkinAPI api, EmailSender accountStore) {
        super(api);
        initComponents();
        setStore(accountStore);
    }

    /**
     * Creates the panel definition and registers the access change handler.
     */
    protected void initComponents() {
        // A failure is logged rather than thrown, so construction always completes.
        try {
            panelDefinition = new AccountPanel();
            panel = panelDefinition.getSkinContext();
            panel.setSkinApi(skinApi);

            // Routes skin button actions to the access flags; see AccessChangeHandler.
            AccessChangeHandler callback = new AccessChangeHandler();
            panel.setCallback(callback);

        } catch (Exception e) {
            AppLogger.log("KMyPCUserDetailsGui not initializred", AppLogger.LogLevel.ERROR, true);
        }
    }

    /* Overwritten from super-class. */
    @Override
    public void buildPanel() throws Exception {
        super.buildPanel();
        // The configuration must be an AccountController; every later method that uses
        // accountController depends on this cast.
        accountController = (AccountController)this.configuration;

        userNameField = ((AccountPanel)panelDefinition).getUserNameField();
        emailField = ((AccountPanel)panelDefinition).getEmailField();
        passwordField = ((AccountPanel)panelDefinition).getPasswordField();

        confirmPasswordField = ((AccountPanel)panelDefinition).getConfirmPasswordField();

        // A key press in the password field clears both fields, replacing the mask that an
        // existing account shows. After the first time it does nothing, because clearPasswords
        // sets the controller's newAccount flag.
        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed( KeyEvent evt ) {
                clearPasswords();
            }
        });

        // Define handler for users dropped onto the user name field.
        userNameField.setTransferHandler( new UserDropHandler());
    }

    @Override
    public String getStatusMessage()
        throws ConfigurationException
    {
        String message = super.getStatusMessage();

        // Set focus to the passwordField if we're in a session, but assign
        // focus to the userNameField otherwise.

        Account user = accountController.getUser();
        JComponent component;
        // An active session with a named owner means the name is already filled in, so focus goes
        // to the password; otherwise the user name comes first.
        if( accountController.isSessionActive() && user != null &&
            user.getOwnerName().length() > 0 ) {
            component = passwordField;
        } else {
            component = userNameField;
        }

        component.requestFocusInWindow();

        return message;
    }

  /**
     * This dialog has no data to be applied
     */
    @Override
    public void applyConfiguration() throws Exception {

    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public int runValidation() throws ConfigurationDataException {
        // current is the account being edited; for a new account it is replaced by null before the
        // store is changed.
        Account current = accountController.getUser();
        try {
            // Full access writes to the store. App-only access only checks for a duplicate name.
            // With neither flag set, validation fails.
            if (fullAccess == true){
                Vector sharedItems = new Vector();
                // Full-access accounts carry the default shared application as their only shared
                // item.
                sharedItems.add(SharedApplication.DEFAULT);
                 Account editedUser;
                int actionFlag;

                 // An active session means a new account: it is rejected with the account-exists
                 // message if isAllowed(editedUser, 1) returns true, and is otherwise swapped in
                 // with actionFlag 1.
                 if (accountController.isSessionActive() == true) {
                     // Adding new user.
                     current = null;
                     actionFlag = 1;
                    editedUser = new Account (getUserName(), getPassword(), getConfirmPassword(), getAccessLevel(), getEmail(), sharedItems);
                    if (accountStore.isAllowed(editedUser, 1)) {
                        throw new ConfigurationDataException(MyPCResources.getString(MyPCResources.accountExistKey));
                    }
                 } else {
                     // Editing existing user.
                     actionFlag = 3;
                    // Once a password key has been pressed (newAccount is true), the account is
                    // rebuilt from all fields, including the passwords. Otherwise copyAccount gets
                    // current plus the name, access level, email and shared items, but no password
                    // text.
                    if (accountController.isNewAccount() == true){
                    editedUser = new Account (getUserName(), getPassword(), getConfirmPassword(), getAccessLevel(), getEmail(), sharedItems);
                    }else{
                    editedUser = Account.copyAccount(current, getUserName(), getAccessLevel(), getEmail(), sharedItems);
                    }

                    UserId currentId = current.getOwner();

                    // Check for user name change.
                    if ( false == editedUser.getOwner().equals(currentId) &&
                            true == accountStore.isAllowed(editedUser, 1)) {
                        throw new ConfigurationDataException(MyPCResources.getString(MyPCResources.accountExistKey));
                    }
                 }

                // Apply the changes to the store...
                try {
                    // current is null for a new account and the existing account otherwise; a
                    // PermissionException is reported as a bad-parameters configuration error.
                    accountStore.swapEntries( current, editedUser, actionFlag);
                } catch( PermissionException pe ) {
                    // Translate to a configuration exception...
                    throw new ConfigurationDataException(MyPCResources.getString(MyPCResources.accountBadInParamsKey), pe);
                }
            } else if (appAccessOnly == true){
                // App-only validation writes nothing. It fails only when isAllowed returns true
                // and the name is not already owned by the current account, or when there is no
                // current account.
                Account editedUser = new Account (getUserName(), getPassword(), getConfirmPassword(), getAccessLevel(), getEmail(), null);

                if ( true == accountStore.isAllowed(editedUser, 1) &&
                        (null == current || false == current.getOwner().equals(editedUser.getOwner()))) {
                    throw new ConfigurationDataException(MyPCResources.getString(MyPCResources.accountExistKey));
                }
            } else {
                 throw new ConfigurationDataException (MyPCResources.getString(MyPCResources.noAccessType));
                }
        } catch (CredentialException ce) {
            // Credential problems from building or copying the account keep their own message.
            throw new ConfigurationDataException(ce.getMessage(), ce);
        }
        return 50;
    }

    @Override
    public String getTitle() {
        int titleKey;
        // An active session gives the create title; otherwise the edit title.
        if (accountController.isSessionActive() == true) {
            titleKey = MyPCResources.createAccountTitle;
        } else {
            titleKey  = MyPCResources.editAccountTitle;
        }

        return MyPCResources.getString(titleKey);
    }

    @Override
    public boolean hasCustomTarget()  {
        // setFullAccess always sets appAccessOnly to the negation of fullAccess, so this is false
        // only until applyAccess or an access callback has run.
        return fullAccess == true || appAccessOnly == true;
    }

    @Override
    public int getCustomTarget() {
        // These are the same targets that setFullAccess gives the configuration state; with
        // neither flag set there is no target, and this throws.
        if (fullAccess == true) {
            return 7;
        } else if (appAccessOnly == true ){
            return 1;
        } else {
            throw new IllegalStateException ("Illegal state!");
        }
    }

    //   Package access methods

    private void setStore(EmailSender accountStore) {
        this.accountStore = accountStore;
    }

    void applyAccess(boolean fullAccess, ControlRights controlRights){
        // Only ControlRights.full enables control, and getAccessLevel maps back to full or
        // viewOnly, so any other right reads back as viewOnly.
        boolean controlEnabled = false;

        if (true == controlRights.equals(ControlRights.full)){
            controlEnabled = true;
        }
        ((AccountPanel)panelDefinition).setAccessState(fullAccess, controlEnabled);
        setFullAccess(fullAccess);
        setControlEnabled(controlEnabled);
    }

    boolean isFullAccess() {
        return fullAccess;
    }

    void setEmail(String email){
        emailField.setText(email);
    }

    String getEmail(){
        return emailField.getText();
    }

    void setUserName (String userName) {
        userNameField.setText(userName);
    }

    String getUserName() {
        return userNameField.getText();
    }

    /**
     * Goes through the panel's getters, so it does not depend on buildPanel having bound
     * passwordField.
     */
    void setPasswords(String password) {
        ((AccountPanel)panelDefinition).getPasswordField().setText(password);
        ((AccountPanel)panelDefinition).getConfirmPasswordField().setText(password);
    }

    String getPassword() {
        char [] pwd = passwordField.getPassword();
        return new String(pwd );
    }

    String getConfirmPassword() {
        char[] pwd = confirmPasswordField.getPassword();
        return new String(pwd );
    }

    ControlRights getAccessLevel() {
        // Derived only from controlEnabled: true gives full, false gives viewOnly.
        ControlRights result = ControlRights.viewOnly;
        int accessLevel = 0;
        if (controlEnabled == true){
        result = ControlRights.full;
    }
        return result;
    }

    //   Private methods...

    private void setFullAccess(boolean fullAccess) {
        // Keeps the two flags opposite. If a configuration state is attached, its target is set to
        // 7 for full access or 1 for app-only access.
        this.fullAccess = fullAccess;
        this.appAccessOnly = !fullAccess;

        if (configurationState != null){
            if (this.fullAccess == true) {
                configurationState.setTarget(7);
            } else {
                configurationState.setTarget(1);
            }
        }
    }

    private void setControlEnabled(boolean controlEnabled) {
        this.controlEnabled = controlEnabled;
    }

    /**
     * Clears both password fields when a key is first pressed in the
     * {@link #passwordField} while the account is not yet marked as new.
     */
    private void clearPasswords() {
        // Acts once per masked display: after the first key press newAccount is true, and later
        // presses keep the typed text.
        if( accountController.isNewAccount() == false)  {
            passwordField.setText("");
            confirmPasswordField.setText("");
            accountController.setNewAccount(true);
        }
    }

    //   Inner classes ~

    private final class UserDropHandler
        extends PeerNodeTransferHandler
    {

        @Override
        protected void importContact(JComponent target, ContactInfo contactInfo) {
            // Names that are empty after trimming are logged and ignored.
            String userName = contactInfo.getName().trim();
            if (userName.length() <= 0) {
                String text = "Invalid user: "+contactInfo;
                AppLogger.log(text, AppLogger.LogLevel.WARNING, false);
                return;
            }
            try {
                // The trimmed name goes through Account.encodePassword and then validateUsername.
                // A CredentialException from either leaves the fields unchanged and is only
                // logged.
                String userName2 = Account.encodePassword(userName);

                Account.validateUsername(userName2);

                userNameField.setText(userName2);
                // Email is copied only when the contact has one, so an existing email entry is not
                // blanked.
                if (null != emailField &&  null != contactInfo.getEmail() ){
                    emailField.setText(contactInfo.getEmail());
                }
                // Brings the dialog to the front after a drop from another window; focus then
                // moves to the password.
                Window owner = SwingUtilities.getWindowAncestor(userNameField);
                if (owner != null) {
                owner.toFront();
                }

                // Target next component field to be edited.
                passwordField.requestFocusInWindow();
            } catch (CredentialException ce) {
                // Fail quietly for invalid userName.
                AppLogger.log(ce.toString(), AppLogger.LogLevel.WARNING, false);
            }
        }
    }

    private class AccessChangeHandler
        extends AbstractApplicationCallback
    {

        @Override
        protected void handleAction(InstanceQuery source, Collection args) {
            // Starts as an empty string so the error log below has a value even when args is
            // empty.
            Object action = "";
            Iterator it = args.iterator();
            try {
                action = it.next();
                // Only the first argument is read as the action token. The source is cast to a
                // button whose selection gives the new state.
                if (action.equals(CHANGE_APP_ACCESS)){
                    // Selecting app access means no full access, so the selection is inverted
                    // before setFullAccess.
                    boolean appAccessOnly = ((AbstractButton)source).isSelected();
                    boolean appAccess = !appAccessOnly;
                    setFullAccess(appAccess);
                } else if (action.equals(CHANGE_FULL_ACCESS)){
                    boolean fullAccess = ((AbstractButton)source).isSelected();
                    setFullAccess(fullAccess);
            } else if (action.equals(ENABLE_CONTROL)){
                    boolean controlEnabled = ((AbstractButton)source).isSelected();
                    setControlEnabled(controlEnabled);
                } else {
                AppLogger.log("Invalid action token: "+action, AppLogger.LogLevel.ERROR, true);
            }
            } catch( NoSuchElementException e ) {
                // Inappropriate set of arguments specified!
                AppLogger.logException(e, AppLogger.LogLevel.ERROR);
                AppLogger.log("Last valid token: "+action, AppLogger.LogLevel.ERROR, false);
            }
        }

        private static final String CHANGE_APP_ACCESS = "ChangeAppAccess";

        private static final String CHANGE_FULL_ACCESS = "ChangeFullAccess";
        private static final String ENABLE_CONTROL = "EnableControl";

        @Override
        protected String getActionName()  {
            // Ties the callback to the account panel's name from AccountConfig.
            return AccountConfig.getInstance().getName();
        }
    }

   //   Data Members

    private boolean fullAccess, appAccessOnly;
    private boolean controlEnabled;

    private InstanceTextField emailField;

    /**
     *  Component for re-entering the password.
     *
     */
    private InstancePassword confirmPasswordField;

    /**
     *  Component for entering the password.
     *
     */
    private InstancePassword passwordField;

    private InstanceTextField userNameField;

    private AccountController accountController;

    private EmailSender accountStore;

}

/*
 * Skin-backed panel that finds the four text widgets of the account dialog by the keys
 * AccountConfig builds, and hands them to UserDetailsGui. The getters return null until
 * initComponents has run.
 */
package qnext.external.services.qnextmypc.account;

import com.qnext.skin.InstancePassword;
import com.qnext.skin.InstanceTextField;

import qnext.external.services.common.gui.configuration.panel.AbstractConfigPanel;
import qnext.external.services.common.gui.menu.MenuItemBase;

class AccountPanel extends AbstractConfigPanel {

    @Override
    protected MenuItemBase createSkin() {
        return AccountConfig.getInstance();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Assumes config is the AccountConfig singleton that createSkin supplies; the key fields
        // are read from it.
        AccountConfig keys = (AccountConfig) config;

        userNameField =  (InstanceTextField) findComponent(keys.userNameKey);
        emailField =  (InstanceTextField) findComponent(keys.emailKey);
        passwordField =  (InstancePassword) findComponent(keys.passwordKey);
        confirmPasswordField = (InstancePassword) findComponent(keys.confirmPasswordKey);
    }

    InstanceTextField getUserNameField() {
        return userNameField;
    }

    InstancePassword getPasswordField() {
        return passwordField;
    }

    InstancePassword getConfirmPasswordField() {
        return confirmPasswordField;
    }

    InstanceTextField getEmailField() {
        return emailField;
    }

    /**
     * Encodes the access choices as skin properties. For example, (true, false) sets AccessState
     * to FullAccess and ControlEnabled to "false". It then refreshes the skin so the change shows.
     */
    void setAccessState(boolean fullAccess, boolean controlEnabled) {
        setProperty(AccountConfig.ACCESS_STATE, fullAccess ? AccountConfig.FULL_ACCESS : AccountConfig.APP_ACCESS);
        setProperty(AccountConfig.CONTROL_ENABLED, String.valueOf(controlEnabled));

        refreshSkin();
    }

    // TextField acting as the user name...
    private InstanceTextField userNameField;

    // Password fields...
    private InstancePassword passwordField;
    private InstancePassword confirmPasswordField;

    // Email field;
    private InstanceTextField emailField;

 }

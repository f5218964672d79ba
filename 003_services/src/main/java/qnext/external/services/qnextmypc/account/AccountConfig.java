package qnext.external.services.qnextmypc.account;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.gui.configuration.panel.PanelConfigKeys;
import qnext.external.services.qnextmypc.MyPCConfig;

/**
 * Panel keys for the account section; each key is the superclass prefix plus a component suffix,
 * so the field names here must match the panel definition.
 */
class AccountConfig extends PanelConfigKeys {

    // Private constructor for singleton implementation...
    private AccountConfig() { }

    // Static method to get a single instance of this class...
    public static synchronized AccountConfig getInstance() {
        // Synchronized so concurrent callers never create two instances.
        if (null == instance) {
            instance = new AccountConfig();
        }

        return instance;
    }

    // Override of the superclass method...
    @Override
    protected MenuContext getContext() {
        return MyPCConfig.getInstance();
    }

    // Override of the superclass method...
    @Override
    protected String getSuffix() {
        return "Account";
    }

    // Dialog component keys...
    final String userNameKey = getKeyPrefix() + "TextEdit.UserName";
    /**
     * These instance fields are set during construction, so getKeyPrefix must not depend on state
     * that is not yet set.
     */
    final String passwordKey = getKeyPrefix() + "TextEdit.PassEnter";
    final String confirmPasswordKey = getKeyPrefix() + "TextEdit.PassConfirm";
    final String emailKey = getKeyPrefix() + "TextEdit.Email";

   /**
    * Property name and values passed to the panel by AccountPanel.setAccessState.
    */
   public static final String ACCESS_STATE = "AccessState";

   public static final String FULL_ACCESS = "FullAccess";

   public static final String APP_ACCESS = "AppAccess";

   public static final String CONTROL_ENABLED = "ControlEnabled";

   private static AccountConfig instance;

}

package qnext.external.services.games.go;

import com.qnext.skin.Wizard;

import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.external.services.ui.dialog.CellSizes;
import qnext.external.services.games.go.setup.options.GameSetupPanel;
import qnext.external.services.games.go.setup.options.GameWizardPane;
import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileXmlCodec;
import qnext.external.services.games.go.session.GameScreen;
import qnext.external.services.games.go.ui.board.BoardPanel;
import qnext.services.DefaultConfiguration;
import qnext.wizard.newzone.CreateWizard;

/**
 * Main Configuration class class
 */
public class GoConfiguration
        extends DefaultConfiguration {

    private static final boolean TRACE = false;
    /**
     * Main content panel for the configuration
     */
    private GameScreen gameScreen;
    /**
     * Properties dialog panel for the configuration
     */
    private GameSetupPanel propertiesDialog;
    /**
     * Model for the settings for the Go board
     */
    private BoardPanel gameBoard;
    /**
     * instance of ProfileXmlCodec to get the xml data as string
     */
    private ProfileXmlCodec profileStore;
    /**
     * instance of Profile to store the settings that are set in the properties dialog
     */
    private Profile profile;
    private GameWizardPane wizardPanel;

    /**
     * @return the name of the configuration module
     */
    public String getName() {
        return GoGameInfo.getInstance().getModuleName(1);			// Configuration module
    }

    /**
     * @return the identification of the configuration module
     */
    public String getIdentification() {
        return GoGameInfo.getInstance().getConfigurationIdentification();		// Configuration module
    }

    public Insets getDefaultLocation() {
        return GoGameInfo.getInstance().getDefaultLocation();		// Configuration module
    }

    /**
     * @return the version of the configuration module
     */
    public String getVersion() {
        return GoGameInfo.getInstance().getConfigurationVersion();			// Configuration module
    }

    /**
     * Mandatory method to initialize the configuration.
     *
     * @param layoutPanel
     * @param config profile data
     * @param extraParams
     */
    public boolean initializeConfiguration(JPanel layoutPanel, String config, String extraParams) {
        // Both currentTimeMillis calls discard their results and have no effect.
        System.currentTimeMillis();
        this.profileStore = new ProfileXmlCodec();
        Profile tmp = null;
        // to initialize an object with data set in the advanced options
        try {
            if (config != null && config.length() > 0) {
                tmp = this.profileStore.parseProfile(config);
            }

            // On a parse failure, profile falls back to a new Profile, and that
            // value is passed on to GameScreen.
            if (tmp != null) {
                if (tmp instanceof Profile) {
                    this.profile = tmp;
                }
            } else {
                this.profile = new Profile();
            }
        } catch (Exception x) {
            x.printStackTrace();
            this.profile = new Profile();
        }
        try {
            // 11 is passed to GameScreen here, while GoClient passes 10.
            this.gameScreen = new GameScreen(layoutPanel, this.api, GameScreen.MODE_STANDALONE, this.profile);
            this.gameBoard = this.gameScreen.getBoardPanel();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        System.currentTimeMillis();

        // pass OK
        return true;
    }

    /**
     * Called whenever the properties button is pressed
     */
    public void showProperties(JFrame frame) {
        try {
            // The dialog is created once and then reused; later calls only show it again.
            if (null == this.propertiesDialog) {
                this.propertiesDialog = new GameSetupPanel(frame, this.api.skin);
                this.propertiesDialog.setProfile(this.profile);
                this.propertiesDialog.setGameBoard(this.gameBoard);
                this.propertiesDialog.setDialogController(this.gameScreen.getDialogController());
            }
            this.propertiesDialog.setDialogVisible(true);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Stores the profile as XML data
     */
    public void saveConfiguration() {
        if (null != this.propertiesDialog) {
            // string is xml file with the profile settings
            String tmp = this.profileStore.toXml(this.profile);
            if (null != tmp) {
                this.data = tmp;
            }
            this.propertiesDialog.setDialogVisible(false);
        }
    }

    /**
     * Called before your configuration is closed.
     */
    @Override
    public void closeConfiguration() {
        // call thread cleanup
        if (null != this.gameScreen) {
            this.gameScreen.dispose();
            this.gameScreen = null;
        }
        if (null != this.propertiesDialog) {
            this.propertiesDialog.dispose();
            this.propertiesDialog = null;
        }
        // The chat container is put back only after the superclass has closed.
        super.closeConfiguration();
        // put chat container back
        this.api.skin.getUtility().removeChildTemplate(this.api.skin.getSkinFrame(2), this.layoutComponent);
    }

    /**
     * Determines whether this component should get a set of configuration properties
     *
     * @return true if the component has properties
     */
    public boolean hasProperties() {
        // hasProperties, isMainService, isSupportingService and isInstancedService test flags 16,
        // 1, 2 and 4 of GoGameInfo.
        return GoGameInfo.getInstance().hasFlag(16);
    }

    /**
     * Determines whether this component is a main service A main service appears in the main menu, has its own tab and fills the whole space
     * under the tool
     * bar.
     *
     * @return boolean true for a main service
     */
    public boolean isMainService() {
        return GoGameInfo.getInstance().hasFlag(1);
    }

    /**
     * Determines whether this component is a supporting service A supporting service does not create a tab and runs in parallel with the main service
     *
     * @return boolean true for a supporting service
     */
    public boolean isSupportingService() {
        return GoGameInfo.getInstance().hasFlag(2);
    }

    /**
     * Determines whether this component is an Instanced client A component of this type will be instanced (copied) every time someone opens a tab for the
     * owner id if this value is false then only one component of this id will exist.
     *
     * @return boolean true if this component is an Instanced client.
     */
    public boolean isInstancedService() {
        return GoGameInfo.getInstance().hasFlag(4);
    }

    // Wizard Support
    /**
     * Shows the configuration from the wizard
     *
     * @param parentWizard
     * @param contactWizard
     */
    public boolean showWizardConfiguration(Wizard parentWizard, CreateWizard contactWizard) {
        if (null == this.profileStore) {
            this.profileStore = new ProfileXmlCodec();
        }
        Profile tmp = null;
        // getData is called before the null check on contactWizard, so a null wizard throws here,
        // outside the try.
        String data = contactWizard.getData();
        try {
            if (contactWizard != null && contactWizard.getData().length() > 0) {
                tmp = this.profileStore.parseProfile(data);
            }

            if (tmp != null) {
                if (tmp instanceof Profile) {
                    this.profile = tmp;
                }
            } else {
                this.profile = new Profile();
            }
        } catch (Exception x) {
            // Unlike initializeConfiguration, a parse failure here falls back to a new Profile.
            this.profile = new Profile();
        }
        try {
            this.wizardPanel = new GameWizardPane(parentWizard, contactWizard, this.api.skin);
            this.wizardPanel.setupPane(this.profile);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /* Multi-string resources support  **************************************************************************/
    /**
     *
     * @param key String
     * @param required boolean
     * @return String
     */
    private final String lookupString(String key, boolean required) {
        String answer = null;
        if (null != this.api && null != this.api.skin) {
            // Force request string table, so skin can load strings locale
            CellSizes.loadStringTable(this.api);
            answer = this.api.skin.getSkin().findStringTableEntry(key, true);
            if (required && null == answer) {
                Log.trace(Log.CONFIGURATION, "Cannot find string: " + key);
            }
        } else {
            Log.logVerbose(Log.CONFIGURATION, "Skin API is still not initialized");
        }
        return answer;
    }

    /**
     *
     * @param base String
     * @return String
     */
    private String resourceKey(String base) {
        // The key is built as "IDS_" + prefix + '_' + base; with prefix GO and base CATEGORY this
        // gives "IDS_GO_CATEGORY".
        return "IDS_" + GoGameInfo.getInstance().getResourcePrefix() + '_' + base;
    }

    /**
     * @return category
     */
    public final String getInstancedCategory() {
        String answer = null;
        // The category is looked up only for instanced services; otherwise, or when no entry is
        // found, "Games" is returned.
        if (true == GoGameInfo.getInstance().hasFlag(4)) {
            answer = this.lookupString(resourceKey("CATEGORY"), false);
        }
        if (null == answer) {
            answer = "Games";
        }
        return answer;
    }

    /**
     * @return short description
     */
    @Override
    public String getShortDescription() {
        // A missing entry is traced, because it is required, and then the superclass text is used.
        String answer = this.lookupString(resourceKey("DESCR_SHORT"), true);
        boolean done = null != answer;
        if (!done) {
            answer = super.getShortDescription();
        }
        return answer;
    }

    /**
     * @return long description
     */
    @Override
    public String getLongDescription() {
        String answer = this.lookupString(resourceKey("DESCR_LONG"), true);
        boolean done = null != answer;
        if (!done) {
            answer = super.getLongDescription();
        }
        return answer;
    }
}

package qnext.external.services.games.go;

import javax.swing.Icon;

import qnext.external.services.games.go.common.GoGameInfo;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.config.ProfileXmlCodec;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.MessageDecryptor;
import qnext.external.services.games.go.session2.GameController;
import qnext.services.DefaultServer;
import qnext.services.api.BroadcastNode;

/**
 * Main Server class class
 */
public class GoService
        extends DefaultServer {

    private static final boolean DEBUG_FLAG = false;
    private GameController gameServer;
    private ProfileXmlCodec profileStore;

    /**
     * @return the name of the server module
     */
    public String getName() {
        return GoGameInfo.getInstance().getModuleName(3);			// Server module
    }

    public String getIdentification() {
        return GoGameInfo.getInstance().getServerIdentification();			// Server module
    }

    public String getVersion() {
        return GoGameInfo.getInstance().getServerVersion(); 				// Server module
    }

    public String getClientIdentification() {
        return GoGameInfo.getInstance().getClientIdentification(); 				// Client module
    }

    public String getClientVersion() {
        return GoGameInfo.getInstance().getClientVersion(); 				// Client module
    }

    public String getConfigurationIdentification() {
        return GoGameInfo.getInstance().getConfigurationIdentification(); 				// Configuration module
    }

    public String getConfigurationVersion() {
        return GoGameInfo.getInstance().getConfigurationVersion(); 				// Configuration module
    }

    public Icon getConfigurationIcon() {
        return this.loadIcon(1);
    }

    public Icon getWizardIcon() {
        return this.loadIcon(2);
    }

    public Icon getContactIcon() {
        return this.loadIcon(3);
    }

    private Icon loadIcon(int iconIndex) {
        return GoGameInfo.getInstance().loadIcon(this.getClass(), iconIndex);
    }

    /**
     * Mandatory method to initialize the server.
     *
     * @param config profile data
     * @param extraParams
     * @return boolean
     */
    public boolean initializeService(String config, String extraParams) {
        this.profileStore = new ProfileXmlCodec();
        Profile tmp = null;
        Profile profile = null;
        try {
            if (config != null && config.length() > 0) {
                tmp = this.profileStore.parseProfile(config);
            }

            if (tmp != null) {
                if (tmp instanceof Profile) {
                    // If parsing gives null or throws, a fresh Profile is used; the server never
                    // starts without one.
                    profile = tmp;
                }
            } else {
                profile = new Profile();
            }
        } catch (Exception x) {
            x.printStackTrace();
            profile = new Profile();
        }

        try {
            // If construction fails, gameServer stays null, and the later handlers throw
            // NullPointerException, which they only print.
            this.gameServer = new GameController(this.api, profile);
        } catch (Exception x) {
            x.printStackTrace();
        }
        return true;
    }

    /**
     * Called whenever the server receives a data from a client.
     *
     * @param data Object
     * @return boolean
     */
    public boolean parseData(BroadcastNode node, Object data) {
        try {
            MessageDecryptor decryptor = new MessageDecryptor(node);
            Object message = decryptor.decode(data);
            if (message instanceof Message) {
                // pass the message to handle the message
                Message gomsg = (Message) message;
                this.gameServer.handleMessage(node, gomsg);
            } else if (message instanceof Profile) {
                this.gameServer.updateProfile(node, (Profile) message);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        // Always true, so the server keeps receiving data even after an error.
        return true; // we need to re-launch the server
    }

    /**
     * Called by the server when a client thread is added.
     *
     * @param node
     * @param threadId ID of the added thread
     */
    @Override
    public void threadAdded(BroadcastNode node, int threadId) {
        try {
            // The superclass is notified first, then the game controller.
            super.threadAdded(node, threadId);
            this.gameServer.processMove(node, threadId);
        } // catch anything
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called by the server after the removal of a client.
     *
     * @param node
     * @param threadId ID of the removed thread
     */
    @Override
    public void threadRemoved(BroadcastNode node, int threadId) {
        try {
            super.threadRemoved(node, threadId);
            // Every removed thread is passed to handleLeave after the superclass has removed it.
            this.gameServer.handleLeave(node, threadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the server to remove all clients.
     */
    public void closeService() {
    }
}

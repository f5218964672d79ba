package qnext.external.services.file.client.gui;

import java.io.Serializable;

import qnext.external.services.lib.external.util.path.SystemPath;

/**
 * What the client window keeps between sessions: its divider locations, the view of each
 * explorer and the local folder shown; -1 (or null) where nothing was kept.
 */
public class ClientGuiState implements Serializable {

    /**
     * Fixed so state files written before a compatible change of this class still load.
     */
    private static final long serialVersionUID = 1L;

    private int mainDividerLocation = -1;
    private int localRemoteDividerLocation = -1;
    /**
     * View states are the modes 0..3 of the views menu.
     */
    private int localViewState = -1;
    private int remoteViewState = -1;
    /**
     * Must itself be serializable when set, or writing the state fails.
     */
    private SystemPath localPath;

    public int getMainDividerLocation() {
        return mainDividerLocation;
    }

    public void setMainDividerLocation(int location) {
        mainDividerLocation = location;
    }

    public int getLocalRemoteDividerLocation() {
        return localRemoteDividerLocation;
    }

    public void setLocalRemoteDividerLocation(int location) {
        localRemoteDividerLocation = location;
    }

    public int getLocalViewState() {
        return localViewState;
    }

    public void setLocalViewState(int state) {
        localViewState = state;
    }

    public int getRemoteViewState() {
        return remoteViewState;
    }

    public void setRemoteViewState(int state) {
        remoteViewState = state;
    }

    public SystemPath getLocalPath() {
        return localPath;
    }

    public void setLocalPath(SystemPath path) {
        localPath = path;
    }
}

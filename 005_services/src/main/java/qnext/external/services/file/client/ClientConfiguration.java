package qnext.external.services.file.client;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import qnext.external.services.file.client.gui.ClientGuiState;

/**
 * What the client keeps between sessions: the state of its window and the transfer queue of
 * each queue id (saved and restored, so transfers resume).
 */
public class ClientConfiguration implements Serializable {

    private ClientGuiState guiState = new ClientGuiState();
    /**
     * Integer queue id to the List saved for it; the List is kept as given and must be
     * serializable.
     */
    private final Hashtable queues = new Hashtable();

    public ClientGuiState getGuiState() {
        return guiState;
    }

    public void setGuiState(ClientGuiState state) {
        guiState = state;
    }

    /**
     * Null when nothing is kept for the queue id.
     */
    public List getQueueState(int queueId) {
        return (List) queues.get(Integer.valueOf(queueId));
    }

    public void setQueueState(int queueId, List state) {
        // Null drops the entry, so a queue with nothing to resume is not written to the file.
        if (null == state) {
            queues.remove(Integer.valueOf(queueId));
        } else {
            queues.put(Integer.valueOf(queueId), state);
        }
    }
}

/*
 * Fills a NodeListView with the children of one node and reports load progress. After the config
 * store wires it, launch starts a ListTask that looks up the progress display, asks outSelectList
 * for the root duid's children and sends the column names. Dispatch events then arrive through
 * UpdateHandler. An entry with offset -1 gives a new child count, other entries are placed as rows
 * and counted, and error nodes are removed through the NodesManager. Progress is the share of
 * distinct updated duids in totalCount, and stopping the task marks it complete and resets the
 * tally.
 */
package qnext.external.services.jukebox.client.control;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import qnext.external.services.common.data.DispatchEvent;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.interf.Emitter;
import qnext.external.services.common.data.interf.Responder;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.gui.NodeListView;
import qnext.external.services.jukebox.client.gui.PlaybackProgressDisplay;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ConfigStore;
import qnext.external.services.lib.framework.component.ServiceRegistry;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

public class JukeboxListModel
extends ComponentBase {

    private Duid rootDuid = Duid.ONE;

    private Responder outSelectList;
    private Emitter inUpdateList = new UpdateHandler();

    private NodeListView view;
    private PlaybackProgressDisplay progressPanel;
    /**
     * Class key for looking up the progress display in the service registry, taken from an
     * instance made once when the class loads.
     */
    private final static Class PROGRESS_DISPLAY_CLASS =
        new PlaybackProgressDisplay(null).getClass();

    private NodesManager jukeboxHandler;

    /**
     * A set, so a child reported twice counts only once toward progress.
     */
    private Set updatedDuids = new HashSet();
    private int totalCount;
    /**
     * Child count of a larger earlier list, kept until the new list completes so the extra
     * trailing rows can be removed; 0 means there is nothing to trim.
     */
    private int previousTotal;

    private NodesManager.NodeCounter offsetCalculator;
    /**
     * Parent entry from the last offset -1 message; each later child entry asks the NodesManager
     * for a new totalCount based on it.
     */
    private DispatchNode currentItem;

    public JukeboxListModel(Duid rootDuid, NodeListView view) {
        this.rootDuid = rootDuid;
        this.view = view;
    }

    public void setJukeboxHandler(NodesManager jukeboxHandler) {
        this.jukeboxHandler = jukeboxHandler;
    }

    public void setOffsetCalculator(NodesManager.NodeCounter offsetCalculator) {
        this.offsetCalculator = offsetCalculator;
    }

    public void initialize() {
        ConfigStore query = getConfigStore();

        // The method names let the store wire inUpdateList and outSelectList; launch comes last
        // because ListTask.onStart sends through outSelectList.
        query.bind(this, "getInUpdateList", "setOutSelectList");
        query.attach(this);

        launch();
    }

    public void setActive(boolean active) {
        // Unregisters in both cases; only activation clears the view.
        getConfigStore().unregister(this);
        if (active) view.clear();
    }

    public void activate() {
        this.setActive(true);
    }

    public NodeListView getView() {
        return view;
    }

    @Override
    protected Task createRequestFactory() {
        return new ListTask(this);
    }

    public void setOutSelectList(Responder responder) {
        outSelectList = responder;
    }

    public Emitter getInUpdateList() {
        return inUpdateList;
    }

    private void updateProgress() {
        double progress;

        // With totalCount 0 and nothing updated this branch is taken, so no division by zero
        // occurs.
        if (updatedDuids.size() == totalCount) {
            progress = 1;

            // Drop the rows left over from a larger previous list
            if (0 != this.previousTotal) {
                // With previousTotal 10 and totalCount 6, rows 9, 8, 7 and 6 are removed, working
                // back from the end.
                for (int index = this.previousTotal; index > this.totalCount; --index) {
                    this.view.removeRow(index - 1);
                }

                this.previousTotal = 0;
            }
        }
        else {
            // For example, 3 of 4 children updated gives 0.75.
            progress = (double)updatedDuids.size() / (double)totalCount;
        }

        progressPanel.setProgress(this, progress, totalCount);
    }

    public Duid getRootDuid() {
        return rootDuid;
    }

    private class ListTask
    extends Task {

        public ListTask(ComponentBase templates) {
            super(templates);
        }

        @Override
        public State onStart() {
            final ServiceRegistry options = JukeboxListModel.this.getServices();
            progressPanel = (PlaybackProgressDisplay)options.lookup(PROGRESS_DISPLAY_CLASS);

            String[] columnNames = new String[] { "Name" };

            outSelectList.onMessage(rootDuid);
            outSelectList.respond(new ValueHolder(columnNames));

            return super.onStart();
        }

        /**
         * Completes the progress display if not every child was updated.
         */
        @Override
        public State onStop() {
            if (updatedDuids.size() != totalCount) {
                progressPanel.setProgress(JukeboxListModel.this,
                    1, totalCount);
            }

            // Cleared so the next run counts updates from zero.
            updatedDuids.clear();

            return super.onStop();
        }
    }

    private class UpdateHandler
    implements Emitter {

        /**
         * Handle children selected events
         */
        public void emit(ValueHolder arguments) {
            synchronized(getLock()) {
                // Events are dropped unless the component is running, and the lock is held while
                // the counters and rows change.
                if (false == isRunning()) return;

                DispatchEvent event =
                    (DispatchEvent)arguments.getValue();

                DispatchNode[] selectParam =
                    event.getNodes();
                for (int index = 0; index < selectParam.length; index++) {
                    DispatchNode dispatchNode = selectParam[index];
                    Duid duid = dispatchNode.getNodeId().getDuid();

                    int offset = dispatchNode.getOffset();
                    // An offset of -1 announces the new child count
                    if (-1 == offset) {

                        // previousTotal is set only when the list shrinks; a list that grows
                        // leaves it as it was.
                        if (dispatchNode.getChildCount() < totalCount) {
                            previousTotal = totalCount;
                        }

                        currentItem = dispatchNode;
                        totalCount = dispatchNode.getChildCount();
                        // A new count starts a fresh tally of updated children.
                        updatedDuids.clear();

                        updateProgress();

                        if ((null != jukeboxHandler) && Root.ROOT_DUID.equals(duid)) {
                            // Only the top-level root's count is passed on to the NodesManager.
                            jukeboxHandler.setRootChildrenCount(dispatchNode.getChildCount());
                        }
                    }
                    else {
                        if (null != jukeboxHandler) {
                            // On every child entry, totalCount is replaced by the NodesManager's
                            // index for the current parent.
                            totalCount = jukeboxHandler.getNodeIndex(currentItem);
                        }

                        updatedDuids.add(duid);

                        if (null != offsetCalculator) {
                            try {
                                final int rootOffset = offsetCalculator.getOffset(getRootDuid());
                                // Rows are placed after the root's offset, so root offset 20 and
                                // child offset 3 give row 23. If the root offset throws
                                // IllegalStateException the row is skipped, but the child still
                                // counts toward progress.
                                view.setRow(dispatchNode, rootOffset + offset);
                            } catch (IllegalStateException e) {
                                // ignored
                            }
                        } else {
                            view.setRow(dispatchNode, offset);
                        }

                        // should delete error nodes
                        if (null != jukeboxHandler) {
                            if (NodesManager.isErrorNode(dispatchNode)) {
                                Collection strayDuids = new LinkedList();
                                strayDuids.add(dispatchNode.getNodeId());

                                // The error node is removed from under rootDuid, passed as a
                                // one-element collection.
                                jukeboxHandler.removeTracksFrom(strayDuids, rootDuid);
                            }
                        }

                        updateProgress();
                    }
                }
            }
        }
    }
}

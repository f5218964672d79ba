/*
 * Client graph for the jukebox tree. It builds the GUI when the graph is ready. Once the task
 * starts and the browser panel is built, it wires the node cache from the registry, a list model
 * rooted at Root.ROOT_DUID and a NodesManager into the GUI. Commands reach the GUI through the
 * shared JukeboxCommandHandler set on the dispatcher. Node-cache updates pass through one
 * ApplierImpl to applyRelations, which removes fixed category subtrees and the current root with
 * its children from the cache and from the change set; it relies on onStart having set dataSource
 * and loader.
 */
package qnext.external.services.jukebox.client.control;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.ClientGraph;
import qnext.external.services.common.data.dispatch.Dispatcher;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.dispatch.NotificationManager;
import qnext.external.services.common.data.node.DuidParentNodeRelation;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.jukebox.client.gui.CategoryTreeUpdater;
import qnext.external.services.jukebox.client.gui.ClientGuiController;
import qnext.external.services.jukebox.client.gui.JukeboxTreeNode;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.library.CategoryNode;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;

public class TreeController extends ClientGraph
{
    /**
     * Created with the controller; it receives the GUI in onGraphReady and is set as the
     * dispatcher's command target in createDispatcher.
     */
    private final JukeboxCommandHandler registrar = new JukeboxCommandHandler();

    private KJBClientGui gui; 
    private JukeboxListModel playback;
    private NodesManager loader;
    private NodeCache dataSource;
    private ApplierImpl applier;

    /**
     * Class key used to look up the shared NodeCache in the registry; it is taken from an instance
     * built with a null argument.
     */
    private static final Class dataSourceClass = new NodeCache(null).getClass();

    public TreeController(Class relationClass)
    {
        super(relationClass);

        addRepresenterClass(new AudioMediaRepresenter().getClass());
    }

    @Override
    public boolean isLoadOnStart()
    {
        return true;
    }
    
    @Override
    protected void onGraphReady()
    {
        // The GUI is built here, before any task starts, because onStart reads its browser panel,
        // tree and live mode.
        gui = new KJBClientGui();
        gui.setModel(this);
        gui.setSettings(getConfigStore());
        getRegistry().register(gui);
        getRegistry().register(gui);
        gui.registerServices();
        registrar.setGui(gui);
    }

    public NodesManager getLoader()
    {
        return loader;
    }

    @Override
    protected Task createRequestFactory()
    {
        return new TreeTask(this);
    }

    protected class TreeTask extends ClientGraphDestroyer
    {
        public TreeTask(ComponentBase parent)
        {
            super(parent);
        }

        @Override
        public State onPrepare()
        {
            return super.onPrepare();
        }

        @Override
        public State onStart()
        {
            State result = super.onStart();
            if (State.READY == result)
            {
                // If the browser panel is not built yet, the task still reports READY but creates
                // no loader or list model, so loader stays null.
                if (false == gui.getBrowserPanel().isBuilt())
                {
                    return result;
                }
                boolean isLiveMode = gui.isLiveMode();
                dataSource = (NodeCache)TreeController.this.getRegistry().lookup(dataSourceClass);
               
                JTree tree = gui.getTree();
                JukeboxTreeNode root = (JukeboxTreeNode)tree.getModel().getRoot();
                CategoryTreeUpdater updater = new CategoryTreeUpdater(gui, root, tree, gui.getBrowserPanel());
                // The list model and the NodesManager refer to each other: the model is passed
                // into the manager, and setJukeboxHandler gives the model the manager back.
                playback = new JukeboxListModel(Root.ROOT_DUID, updater);
                loader = new NodesManager(playback, dataSource, gui, isLiveMode);
                playback.setJukeboxHandler(loader);

                ClientGuiController guiContainer = (ClientGuiController)gui.getServiceContainer();
                guiContainer.setModel(loader);
                guiContainer.activate(playback);               
            }
            return result;
        }

        @Override
        public State onStop()
        {
            // The loader exists only if onStart ran after the panel was ready.
            if (null != loader)
            {
                loader.onIdle();
            }
            dataSource = null;
            return super.onStop();
        }
    }

    @Override
    public NotificationManager.NodeCacheCallback createSyncAction()
    {
        // One applier is created on first use and returned on every later call.
        if (null == applier)
        {
            applier = new ApplierImpl();
        }
        return applier;
    }

    private class ApplierImpl implements NotificationManager.NodeCacheCallback
    {
        public void onNodeCacheUpdate(NodeContainer container, Map changeSet)
        {
            applyRelations(container, changeSet);
        }
    }

    @Override
    protected Dispatcher createDispatcher()
    {
        // Commands dispatched to this graph go to the same handler that was given the GUI.
        Dispatcher result = super.createDispatcher();
        result.setCommandable(registrar);
        return result;
    }

    protected void applyRelations(NodeContainer container, Map changeSet)
    {
        container.getChildList().getCount();
        DuidParentNodeRelation relation = dataSource.getDuidParentNodeRelation();
        Duid rootDuid = loader.getCurrentRoot();

        // Removal starts from three fixed category nodes, and every node found below them is
        // appended.
        LinkedList nodersForRemove = new LinkedList();
        nodersForRemove.add(CategoryNode.DUID_2);
        nodersForRemove.add(CategoryNode.DUID_3);
        nodersForRemove.add(CategoryNode.DUID_4);

        // collect every node that hangs below one already marked for removal
        Set entries = relation.asMap().entrySet();
        boolean foundSome = true;
        // Repeats full passes over the relation map until a pass adds nothing, so all descendants
        // are found whatever the map order. For example, with DUID_2 above A and A above B, B may
        // only be added in the pass after A, and one more pass with no additions ends the loop.
        while (true == foundSome)
        {
            foundSome = false;
            Iterator it = entries.iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                Duid key = (Duid)entry.getKey();
                Collection list = relation.getParents(key);
                Iterator listIt = list.iterator();
                while (listIt.hasNext())
                {
                    Duid duid = (Duid)listIt.next();
                    if (true == nodersForRemove.contains(duid))
                    {
                        if (false == nodersForRemove.contains(key))
                        {
                            nodersForRemove.add(key);
                            foundSome = true;
                        }
                        break;
                    }
                }
            }
        }

        // children of the current root
        ChildList rootTree = ((CategoryNode)dataSource.duidToNode(rootDuid)).getChildList();
        
        for (int i = 0; i < rootTree.getCount(); ++i)
        {
            nodersForRemove.add(rootTree.getDuid(i));
        }

        // The current root and its direct children are removed as well, after the subtrees.
        nodersForRemove.add(rootDuid);

        // Each listed node loses its child and parent links, is dropped from the cache and marked
        // uncached, and is taken out of the caller's change set, which is changed in place.
        Iterator nodeIt = nodersForRemove.iterator();
        while (nodeIt.hasNext())
        {
            Duid duid = (Duid)nodeIt.next();
            relation.removeChildLinks(duid);
            relation.removeParentLinks(duid);
            dataSource.removeNode(duid, false);
            changeSet.remove(duid);
            dataSource.setCached(duid, false);
        }
    }
}

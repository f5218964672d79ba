/*
 * Runs a static initializer on class load that prepares the jukebox data tree types. It creates
 * throwaway instances so each node class registers its type id, and maps a few names to classes in
 * the class manager. It then registers the media and category type ids with notification and
 * dispatch, and the media, chunk container and chunk ids with NodeSet. It also creates helper
 * objects, whose effects are not visible here.
 */
package qnext.external.services.jukebox.common.library;

import qnext.external.services.common.data.dispatch.DispatchTable;
import qnext.external.services.common.data.dispatch.NotificationManager;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.test.nodeview.KCachedNodeSet;
import qnext.external.services.common.data.test.nodeview.LimitedRangeView;
import qnext.external.services.develop.KClassManager;
import qnext.external.services.jukebox.common.format.dump.NodeDumpViewer;
import qnext.external.services.jukebox.common.nodecache.NodeSetCache;
import qnext.external.services.jukebox.common.library.proxy.ProxyDispatcher;
import qnext.external.services.jukebox.common.library.volume.DummyVolumeName;
import qnext.external.services.jukebox.common.library.volume.DummyVolumePath;
import qnext.external.services.jukebox.common.library.volume.DummyVolumeSize;
import qnext.external.services.jukebox.common.library.volume.DummyVolumeState;
import qnext.external.services.jukebox.common.library.volume.DummyVolumeType;

public class NodeRegistry extends NodeFactory
{
    static
    {        
		// Created first, before any node class is touched.
		new NodeSetCache();
                
        // Load the node classes so their static type registration runs
        NodeParams params=new NodeParams(null,null,null,null);
        // With null params the chunk and chunk container constructors skip their parent lookups,
        // since there is no data tree.
        new CategoryNode(params);
        new MediaNode(params);
		new ChunkNode(params);
		new ChunkContainerNode(params);

		KClassManager manager=KClassManager.getSingleton();
            
		// Each name maps to the class of an instance created just for that lookup.
		manager.registerClass("NodeFactory",new NodeFactory().getClass());		      
		manager.registerClass("NodeSide",NodeSide.UDEFINED.getClass());
		manager.registerClass("NodeConstructParam",params.getClass());		
        
		// Only media and category types are registered for notification and dispatch.
		NotificationManager.registerTuid(MediaNode.tuid);
		NotificationManager.registerTuid(CategoryNode.tuid);                
        DispatchTable.registerTuid(MediaNode.tuid);
        DispatchTable.registerTuid(CategoryNode.tuid);
        
        new KCachedNodeSet(null,null);
        new LimitedRangeView(null,null);
        new NodeDumpViewer();
        
        new ProxyDispatcher();

        NodeSet.registerTuid(MediaNode.tuid);
        NodeSet.registerTuid(ChunkContainerNode.tuid);        
        // The chunk type is registered as observed, while the media and chunk container types use
        // the plain registration above.
        NodeSet.registerObservedTuid(ChunkNode.tuid);
        
        new DummyVolumeSize();
        new DummyVolumeName();        
        new DummyVolumePath();
        new DummyVolumeType();
        new DummyVolumeState();        
    }
	
}

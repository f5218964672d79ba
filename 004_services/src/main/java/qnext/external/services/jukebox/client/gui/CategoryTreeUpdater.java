package qnext.external.services.jukebox.client.gui;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import qnext.external.services.common.gui.TreeUpdater;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.library.CategoryNode;

/**
 * Keeps the jukebox category tree in step with dispatch changes; only top-level category and
 * search-result nodes are handled here.
 */
public class CategoryTreeUpdater extends TreeUpdater {
	
    private JukeboxTreeNode root; 
    private DefaultTreeModel treeModel;
    private JTree tree;
    private JukeboxBrowserPanel categoryContext;
    private KJBClientGui gui;
    private boolean suppressAutoSelect;
    private int[] selectedRows;
    
	/**
	 * Sentinel meaning no predicted removal is pending; chosen far outside any real child index.
	 */
	private final static int NO_SELECTION = -32000;
    private int removedIndex = NO_SELECTION;
    
	public CategoryTreeUpdater(KJBClientGui gui, JukeboxTreeNode root, JTree tree, 
							   JukeboxBrowserPanel context) {
		this.gui = gui;
		this.root = root;
		this.tree = tree;
		this.treeModel = (DefaultTreeModel)tree.getModel();
		this.categoryContext = context;
		
		// Local clients never set the pending select or expand flags below.
		this.suppressAutoSelect = gui.isLocalClient();
	}

	/*
	 * @param changeObj				DispatchMessage object
	 * @param selectionBaseline		The standard selection index.
	 */
	@Override
	public void onItemChanged(final Object changeObj, int selectionBaseline) 
	{
		DispatchNode change = (DispatchNode)changeObj;
		
		// Only process categories here, not nodes within the categories.
		if (CategoryNode.tuid != change.getNodeId().getTuid() &&
			SearchResultsNode.searchTuid != change.getNodeId().getTuid()) {
			return;
		}
		
		// The top-level list categories are ignored at the root.
		String ctname = change.getProperties().getString("CategoryName");
		// When this updater's root is the model root, the list categories are dropped rather than
		// inserted.
		if (null != ctname && root == treeModel.getRoot() &&
			(ctname.equals("ListAlbum") ||
			 ctname.equals("ListArtist") ||
			 ctname.equals("ListGenre"))) {
			return;
		}
		
		if (null != ctname &&
			false == this.suppressAutoSelect) {
			
			if (ctname.equals("ListArtist")) {
				gui.setSelectPending(true);
			}
			if (ctname.equals("Artist")) {
				gui.setExpandPending(true);
			}
		}

		// Shared playlist lists set the current root and stop here; the base class never sees
		// these messages.
		if (null != ctname && ctname.equals("SListPlaylist")) {
			// Set the current root directly, based on the dispatch node of
			//   this playlist.
			
			Duid pDuid = change.getNodeId().getDuid();
			this.gui.getClientState().setCurrentRoot(pDuid);
			
			// For category nodes, get the count and set it in the gui for later use.
			NodeId itemid = change.getNodeId();
			if (itemid instanceof CategoryNode == true) {
				
				CategoryNode cnode = (CategoryNode)itemid;
				// The child count is handed to the gui as a pending offset before the tree
				// repaint.
				int countval = cnode.getChildList().getCount();
				
				this.gui.setPendingOffset(countval);
				// Refresh before finishing.
				this.refreshTree();
			}
			
			return;
		}
		super.onItemChanged(changeObj, selectionBaseline);
	}
	
	@Override
	public synchronized void saveSelection(int baseline) {
		
		// Remember the selection whenever the playlists are being updated.
		if (this.root.getNodeType().equals(MediaCategory.listPlaylist)) {
			// Rows are captured only for the playlist list so removeCategory can restore a nearby
			// selection after a delete.
			this.selectedRows = tree.getSelectionRows();
		}
		super.saveSelection(baseline);
	}

	@Override
	protected void clearChildren() {
		
        // Ask all nodes except the root to cancel any pending load, enumerate
        //     over the root's children.
        Enumeration resultChildren = this.root.depthFirstEnumeration();
        // The depth-first walk returns the root last, so it is skipped explicitly and only
        // descendants cancel their loads.
        while (true == resultChildren.hasMoreElements()) {
        	JukeboxTreeNode child = (JukeboxTreeNode)resultChildren.nextElement();
        	if (this.root == child) {
        		continue;
        	}
            child.cancelLoad();
        }
        // Children are removed only after every pending load is cancelled, then the model is
        // reloaded so the view drops the old rows.
        this.root.removeAllChildren();
        this.treeModel.reload(this.root);
	}


	@Override
	protected void insertCategory(Object changeObj, int index) {
		
		DispatchNode change = (DispatchNode)changeObj;
		
		// Add this category node.
        JukeboxTreeNode tnode = 
        	new JukeboxTreeNode(change, this.categoryContext);

        int nIndex = index;

        // Shared playlists go to the top of the list.
        String ctname = change.getProperties().getString("CategoryName");
        
        // Shared playlists always go to index 0 whatever index the caller passed, so later indexes
        // shift by one.
        if ("SPlaylist".equals(ctname)) {
        	nIndex = 0;
        	// The base class entries list is kept in step with the tree children.
        	entries.add(nIndex, entries.remove(index));
        }
    	insertNode(tnode, nIndex);

	}

	@Override
	protected void removeCategory(final int indexToRemove) {
		
		// The tree lays out its rows on the event thread, so its model changes there too.
		if (false == SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					removeCategory(indexToRemove);
				}
			});
			return;
		}

		// A removal already done by removeLastCategory must not remove a second node.
		if (NO_SELECTION != this.removedIndex) {
		
			// Check to see if this was a predicted removal.  This is important for
			//   maintaining selection in the tree after a delete is performed.
			if (indexToRemove == (-this.removedIndex) -  1) {
				// We already removed this one.
				return;
			}
		}

		boolean updatingPlaylists = 
			this.root.getNodeType().equals(MediaCategory.listPlaylist);
		
		int childCount = 0;
		
		// The child count is read before the removal, so it counts the node about to go.
		if (true == updatingPlaylists) {
			childCount = this.root.getChildCount();
		}
		
		// Out-of-range indexes are logged at INFO and skipped instead of throwing, but the
		// structure change is still fired.
		if (indexToRemove >= 0 && this.root.getChildCount() > indexToRemove) {
			// Remove the category node.
			this.root.remove(indexToRemove);
		} else {
			Debug.printMessage("JB CategoryTreeUpdater: Invalid indexToRemove: " + indexToRemove +
								 "   count: " + this.root.getChildCount(),
								 Debug.ErrorLevel.INFO, false);
		}

        this.treeModel.nodeStructureChanged(this.root);
        
        if (true == updatingPlaylists && null != selectedRows && selectedRows.length > 0) {
        	
        	// Check to determine if the root was selected.
           	TreePath rootPath = new TreePath(this.root.getPath());
            
            // Find the path for the selected ancestor at this indentation.
        	TreePath pTree;
        	// Walks up from the first saved row to the root's row; i ends as the root row, or -1
        	// if the root row is never found.
        	int i = this.selectedRows[0];
        	for (; i >= 0; --i) {
        		pTree = tree.getPathForRow(i);
        		if (null != pTree) {
        			if (pTree.equals(rootPath)) {
        				break;
        			}
        		}
        	}

        	// If the selected row was the last child (row offset from root equals the old count),
        	// select the row above, since that row no longer exists.
        	if (childCount == (selectedRows[0] -  i)) {
        		tree.setSelectionRow(selectedRows[0]-1);
        	} else {
        		tree.setSelectionRow(selectedRows[0]);
        	}
        	
        }
	}


	@Override
	protected void replaceCategory(Object changeObj, int index) {
		
		DispatchNode change = (DispatchNode)changeObj;
		
		// The old node is removed through the model so listeners see the removal before the
		// replacement is inserted.
		removeNode(index);

		// Start with index as the base location for this category in the tree.
        JukeboxTreeNode tnode = 
        	new JukeboxTreeNode(change, this.categoryContext);

        int nIndex = index;

        // Shared playlists go to the top of the list.
        String ctname = change.getProperties().getString("CategoryName");
        if ("SPlaylist".equals(ctname)) {
        	nIndex = 0;
        	entries.add(nIndex, entries.remove(index));
        }
		
        insertNode(tnode, nIndex);
	}

	/**
	 * Inserts the node among the root's children on the event thread, where the tree lays out its
	 * rows; the entries list keeps the caller's order.
	 */
	private void insertNode(final JukeboxTreeNode tnode, final int index) {
		if (false == SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					insertNode(tnode, index);
				}
			});
			return;
		}
		this.treeModel.insertNodeInto(tnode, this.root, index);
	}

	/**
	 * Removes the root's child of the index on the event thread, in turn with the insertions.
	 */
	private void removeNode(final int index) {
		if (false == SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					removeNode(index);
				}
			});
			return;
		}
		this.treeModel.removeNodeFromParent((JukeboxTreeNode)this.root.getChildAt(index));
	}

	@Override
	protected void refreshTree() {
		// Repaint the tree to show the new categories list.
		try {
			// Repaint failures are logged and swallowed so a dispatch update is never aborted by
			// the gui.
			this.gui.onTreeRepaint(tree);
		} catch (Exception e) {
			Debug.logException(e);
		}
	}

	
	/**
	 * Removes the last child at once and records its index so the matching removeCategory dispatch
	 * is ignored; throws if the root has no children.
	 */
	public void removeLastCategory() {
		
		// Immediately update the removedIndex to indicate what the last value removed
		//   from the tree actually was.
		this.removedIndex = this.root.getChildCount() - 1;
		JukeboxTreeNode removedNode = 
			(JukeboxTreeNode)this.root.getChildAt(removedIndex);
		this.treeModel.removeNodeFromParent(removedNode);
		// The base class entries list is kept in step with the tree children.
		entries.remove(this.removedIndex);
	}

}

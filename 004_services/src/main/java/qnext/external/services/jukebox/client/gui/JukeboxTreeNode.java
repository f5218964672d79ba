/*
 * Tree node for the jukebox browser, filled from a DispatchNode with its id, category,
 * sub-category, icon and display name. Leaf status is decided by category instead of by child
 * count. Fixed top-level categories take a localized label; all other nodes take the "Name"
 * property. Children load asynchronously: loadChildren starts at most one JukeboxListModel task,
 * which is fed to a CategoryTreeUpdater and activated through the controller. stopLoad and
 * cancelLoad clear that task so a later loadChildren can start a new one.
 */
package qnext.external.services.jukebox.client.gui;

import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.jukebox.client.control.JukeboxListModel;
import qnext.external.services.jukebox.client.gui.actions.JukeboxBrowserPanel;
import qnext.external.services.jukebox.common.media.MediaCategory;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.services.api.SkinAPI;

public class JukeboxTreeNode extends DefaultMutableTreeNode {
	private NodeId data;
	private JukeboxListModel loadTask;
	private String name;
	private boolean usedDefaultName;
	
	private boolean leaf;
	private MediaCategory nodeType;
	private MediaCategory subType;
	private ImageIcon icon;
	
	/**
	 * A node built only from a NodeId has no category, so isRoot is true, and it has no name, so
	 * toString returns null.
	 */
	public JukeboxTreeNode(NodeId data) {
		this.data = data;
	}
	
	public JukeboxTreeNode(DispatchNode dispatchItem, JukeboxBrowserPanel browserPanel) {
		load(dispatchItem, browserPanel);
	}
	
	public void load(DispatchNode dispatchItem, JukeboxBrowserPanel browserPanel) {
		data = new NodeId(dispatchItem.getNodeId());
		nodeType = MediaCategory.getCategory(dispatchItem);
		subType = MediaCategory.getCategoryByName(dispatchItem);
		
		// These categories never show as expandable in the tree; other categories such as
		// listArtist or myLibrary can be expanded.
		if (MediaCategory.nowPlaying == nodeType
			|| MediaCategory.playlistItem == nodeType
			|| MediaCategory.splaylist == nodeType
			|| MediaCategory.searchResults == nodeType
			|| MediaCategory.album == nodeType
			|| MediaCategory.myRadio == nodeType
			|| MediaCategory.findMusic == nodeType)
			leaf = true;
		
		icon = MediaCategory.getIcon(dispatchItem, browserPanel);

		// -1 means the category has no fixed localized label.
		int id = -1;
		if (nodeType == MediaCategory.listArtist)
			id = SkinLocale.categoryArtistId;
		else if (nodeType == MediaCategory.listAlbum)
			id = SkinLocale.categoryAlbumId;
		else if (nodeType == MediaCategory.listGenre)
			id = SkinLocale.categoryGenreId;
		else if (nodeType == MediaCategory.myLibrary)
			id = SkinLocale.categoryMyLibraryId;
		else if (nodeType == MediaCategory.myRadio)
			id = SkinLocale.categoryMyRadioId;
		else if (nodeType == MediaCategory.findMusic)
			id = SkinLocale.categoryFindNewMusicId;
		
		SkinAPI skinApi = browserPanel.getSkinApi();
		if (-1 != id) { // then use a localized category label string
			this.name = SkinLocale.getString(skinApi, id);
		}
		else {	
			this.name = dispatchItem.getProperties().getString("Name");
			// A null or empty name is passed to resolveSkinText, and the node records that a
			// default name was used.
			if ((null == name) || (0 == name.length())) {
				name = SkinLabels.resolveSkinText(skinApi, name);
				usedDefaultName = true;

				}
		}


	}
	
	public boolean isNameDefault() {
		return usedDefaultName;
	}
	public NodeId getData() {
		return data;
	}
	
	/**
	 * Overrides the child-count test in DefaultMutableTreeNode, so an unloaded folder still
	 * appears expandable.
	 */
	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * The root is identified by a missing category, not by having no parent.
	 */
	public boolean isRoot() {
		return (null == nodeType);
	}

	public MediaCategory getNodeType() {
		return nodeType;
	}
	
	public MediaCategory getSubType() {
		return subType;
	}
	public ImageIcon getIcon() {
		return icon;
	}	
	


	public String toString() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void loadChildren(ClientGuiController gui, KJBClientGui kjbGui, JTree tree, JukeboxBrowserPanel browserPanel) {
		// While a task is pending, repeated expand requests start nothing new.
		if (null != loadTask) // load already in progress
			return;

		CategoryTreeUpdater creator = new CategoryTreeUpdater(kjbGui, this, tree, browserPanel);
		loadTask = new JukeboxListModel(data.getDuid(), creator);
		
		gui.activate(loadTask);
	}
	
	/**
	 * The field is cleared before setActive so that the next loadChildren starts a new task.
	 * cancelLoad passes true here.
	 */
	public void stopLoad(boolean isReadAhead) {
		if (null == loadTask)
			return;

		JukeboxListModel listModel = loadTask;
		loadTask = null;
		listModel.setActive(isReadAhead);
	}
	
	public void cancelLoad() {
		stopLoad(true);
	}

	/**
	 * Scans only direct children, skips any child that is not a JukeboxTreeNode, and returns the
	 * first child whose Duid equals node, or null. A null node throws a NullPointerException when
	 * any child is checked.
	 */
	public TreeNode findChild(Duid node) {
		TreeNode found = null;
		Enumeration<TreeNode> children = children();
		TreeNode child = null;
		while (children.hasMoreElements()) {
			child = children.nextElement();
			if (!(child instanceof JukeboxTreeNode))
				continue;
			if (node.equals(((JukeboxTreeNode)child).getData().getDuid())) {
				found = child;
				break;
			}
		}
		return found;
	}
}

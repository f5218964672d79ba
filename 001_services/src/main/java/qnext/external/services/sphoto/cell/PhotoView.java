/*
 * Abstract base for a photo album view that keeps an ordered list of photo items and shows it in a
 * thumbnail pane or an optional detail table, each backed by the same list. Subclasses supply both
 * panes, the side menu, `canSelect` and `updateView`; `setMode` picks the current pane and, when
 * leaving the table, carries its items and selection over. Most mutators lock on this object,
 * change `photos`, update the current pane where needed and end in `markChanged`, which sets
 * `needsRefresh` and calls `updateView` through `onChanged`. A right-click popup offers
 * thumbnail-size and selection items, and a slideshow builds a skin, a viewer model and a dialog
 * that `releaseResources`, `releaseDialogs` and `destroy` tear down.
 */
package qnext.external.services.sphoto.cell;

import com.qnext.skin.InstanceMenuItem;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinPopupMenu;
import com.qnext.skin.SkinUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.files.listing.FileLister;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.filesystem.PathConverter;
import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.graph.build.BuildGraphProvider;
import qnext.external.services.lib.image.decoder.ImageCache;
import qnext.external.services.sphoto.core.photo.image.PhotoImage;
import qnext.external.services.sphoto.core.model.photo.PhotoSource;
import qnext.external.services.sphoto.client.gui.skin.PhotoActionController;
import qnext.external.services.sphoto.client.gui.skin.SlideshowPanel;
import qnext.external.services.sphoto.viewer.PhotoViewer;
import qnext.external.services.sphoto.dialogs.KPSPhotoBrowseDialog;
import qnext.external.services.sphoto.dialogs.KPSSlideShowDialog;
import qnext.external.services.sphoto.ui.album.items.PhotoExporter;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.photomenu.PhotoMenu;
import qnext.external.services.sphoto.photomenu.PhotoSideMenu;
import qnext.external.services.sphoto.photomenu.QCastSelectionMenu;
import qnext.external.services.sphoto.photo.menu.layout.PhotoSkinLayout;
import qnext.external.services.sphoto.albumshare.PhotoQCastPanel;

public abstract class PhotoView implements Destroyable {
	private static final boolean enabled = true;
	
	/**
	 * Backing list of photo items shared by both panes; the mutating methods below change it only
	 * inside `synchronized(this)`.
	 */
	protected LinkedList photos = new LinkedList();
	protected ThumbnailPane listView;
	protected PhotoTablePanel detailView;
	protected AbstractSelectionPanel currentView;
	protected PhotoSideMenu viewHelper;
	protected SkinContext host;
	/**
	 * Set by `markChanged`: true after any edit, false after a load or an export.
	 */
	protected boolean needsRefresh = false;
	protected File folder;
	protected PhotoViewer slideShowModel;
	
	private InstanceMenuItem smallThumbsItem;
	private InstanceMenuItem mediumThumbsItem;
	private InstanceMenuItem largeThumbsItem;
	private InstanceMenuItem hugeThumbsItem;
	private InstanceMenuItem detailsItem;
	private InstanceMenuItem selectAllItem;
	private InstanceMenuItem selectNoneItem;
	private boolean focused;
	private boolean popupEnabled = true;
	private KPSSlideShowDialog slideShowDialog = null;
	private SlideshowPanel skin;
	private Destroyable childPanel;
	
	/**
	 * The three create methods run from this constructor, before any subclass constructor body.
	 * `createDetailView` may return null, and every use of `detailView` checks for it. The final
	 * `setMode` always takes effect because `mode` starts at -1, and it makes `listView` the
	 * current pane.
	 */
	public PhotoView(SkinContext host) {
		this.host = host;
		
		this.viewHelper = createViewHelper();
		this.listView = createListView();
		this.listView.setDataModel(this);
		this.detailView = createDetailView();
		
		listView.panel.addFocusListener(focusListener);
		if(null != detailView) {
			detailView.setDataModel(this);
			detailView.table.addFocusListener(focusListener);
		}
		
		setMode(MODE_THUMBNAILS);
	}
	
	public void resetSkinState() {
		((PhotoSkinLayout)this.host.getThumbnailView()).reset();
	}
	
	public abstract ThumbnailPane createListView();
	public abstract PhotoTablePanel createDetailView();
	public abstract PhotoSideMenu createViewHelper();
	public abstract boolean canSelect(Object object);
	
	public static final int MODE_NONE = -1;
	public static final int MODE_THUMBNAILS = 0;
	public static final int MODE_LIST = 1;
	public static final int MODE_DETAILS = 2;
	public static final int MODE_SLIDESHOW = 3;
	
	/**
	 * Starts at `MODE_NONE` so the constructor's first `setMode` call is not skipped as a repeat.
	 */
	private int mode = -1;
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * `mode` is updated first, so `getMode` already reports the new mode inside the callbacks
	 * below. Thumbnails, list and slideshow all use `listView` and differ only in the stored mode;
	 * details uses `detailView` when it exists, and leaves `currentView` as it is when it does
	 * not. Items and selection are copied only when the old pane was the table. For example,
	 * details to thumbnails repopulates `listView` from `photos` and restores the selection, while
	 * thumbnails to details only calls `onBeforeSelect` and `refreshView`.
	 */
	public void setMode(int newMode) {
		if(mode == newMode)
			return;
		
		mode = newMode;
		
		List movingItems = null;
		List selIndices = null;
		Object firstSelected = null;
		boolean showListPane = newMode == MODE_THUMBNAILS ||
			newMode == MODE_LIST ||
			newMode == MODE_SLIDESHOW;
		
		listView.getScrollPane().setVisible(showListPane);
		if(null != detailView)
			detailView.getScrollPane().setVisible(!showListPane);
		
		boolean changeAppearance = false;
		if(currentView != null) {
			if(currentView != listView) {
				// transfer items & selection from the detail pane
				movingItems = getCurrentView().getSelectionList();
				selIndices = getCurrentView().getSelectedItems();
				firstSelected = currentView.getFirstSelected();
				changeAppearance = true;
			}
		}
		
		if(showListPane) {
			if(currentView != listView) {
				currentView = listView;
				currentView.onBeforeSelect();
			}
		}
		else if(null != detailView && currentView != detailView) {
			currentView = detailView;
			currentView.onBeforeSelect();
		}
		
		// Runs only when leaving the table: the new pane is refilled from `photos` before the
		// saved selection is applied, so the selected entries exist when they are reselected.
		if(changeAppearance == true) {
			currentView.endUpdate();
			currentView.moveItems(photos, -1);
			
			currentView.setFocusable(false);
			currentView.setSelectedItems(movingItems);
			currentView.selectItems(selIndices, true);
			
			currentView.onAfterSelect();
			onModeChanged(showListPane);
			
			if(null != firstSelected)
				currentView.selectItem(firstSelected);
			host.refresh();
		}
		
		refreshView();
	}
	
	public AbstractSelectionPanel getCurrentView() {
		return currentView;
	}
	
	public String getString(String id) {
		if(null != host) {
			return host.getString(id);
		}
		return null;
	}
	
	private final MenuActionListener menuListener = new MenuActionListener();
	
	/**
	 * One instance is shared by every menu item; `owner` is set by `buildMenu` and
	 * `addSelectionItems` and cleared in `destroy`. `newValue` starts at the current thumbnail
	 * size, and the size items set it to 0, 1, 2 or 3. The details item switches mode and returns.
	 * Select all and select none keep the size unchanged. Any size item chosen while the table is
	 * showing first returns to thumbnails. The list is refreshed only when the size actually
	 * changes, and `updateView` always runs.
	 */
	private static class MenuActionListener implements ActionListener {
		public PhotoView owner;
		
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			int newValue = owner.getListView().getSelectionState().getValue();
			
			if(source == owner.smallThumbsItem) {
				if(owner instanceof QCastSelectionMenu)
					((QCastSelectionMenu)owner).unselectAndResize();
				
				newValue = 0;
			}
			else if(source == owner.mediumThumbsItem) {
				newValue = 1;
			}
			else if(source == owner.largeThumbsItem) {
				if(owner instanceof QCastSelectionMenu)
					((QCastSelectionMenu)owner).selectAndResize();
				
				newValue = 2;
			}
			else if(source == owner.hugeThumbsItem) {
				newValue = 3;
			}
			else if(source == owner.detailsItem) {
				if(false == owner.getCurrentView() instanceof PhotoTablePanel) {
					owner.setMode(MODE_DETAILS);
				}
				return;
			}
			else if(source == owner.selectAllItem) {
				((PhotoActionController)owner.host.getThumbnailView().getItemController()).setSelectionEnabled();
			}
			else if(source == owner.selectNoneItem) {
				((PhotoActionController)owner.host.getThumbnailView().getItemController()).clearSelectionEnabled();
			}
			
			if(owner.getCurrentView() instanceof PhotoTablePanel && source != owner.selectAllItem && source != owner.selectNoneItem)
				owner.setMode(MODE_THUMBNAILS);
				
			if(owner.getListView().getSelectionState().getValue() != newValue) {
				owner.getListView().getSelectionState().setValue(newValue);
				owner.refreshListView();
			}
			
			owner.updateView();
		}
	}
	
	public void onPopupShowing() {}
	
	/**
	 * `showAll` is always true, so each `false == showAll || ...` test reduces to its right side;
	 * because `&&` binds tighter than `||`, the details test means "neither a `QCastSelectionMenu`
	 * nor a `PhotoMenu`". The first call constructs the items against `popup`, and later calls
	 * re-add the cached items to the new popup. `smallThumbsItem` is set only for non-`PhotoMenu`
	 * instances, so only those reach the re-add branch.
	 */
	public void buildMenu(JPopupMenu popup) {
		boolean showAll = true;
		if(null == smallThumbsItem) {
			SkinMenu m = host.getSkin().getUtility().getSkinMenu();
			menuListener.owner = this;
			int flag = 0;

			if(false == this instanceof PhotoMenu) {
				smallThumbsItem = m.constructMenuItem("Photo.MenuItem.SmallThumbnails", null, menuListener, popup, flag);
				if(false == showAll || false == this instanceof QCastSelectionMenu)
					mediumThumbsItem = m.constructMenuItem("Photo.MenuItem.MediumThumbnails", null, menuListener, popup, flag);
				largeThumbsItem = m.constructMenuItem("Photo.MenuItem.LargeThumbnails", null, menuListener, popup, flag);
				if(false == showAll || false == this instanceof QCastSelectionMenu)
					hugeThumbsItem = m.constructMenuItem("Photo.MenuItem.HugeThumbnails", null, menuListener, popup, flag);
			}
			
			if(false == showAll || false == this instanceof QCastSelectionMenu && false == this instanceof PhotoMenu)
				detailsItem = m.constructMenuItem("Photo.MenuItem.DetailsView", null, menuListener, popup, flag);
		}
		else {
			popup.add(smallThumbsItem);
			
			if(false == showAll || false == this instanceof QCastSelectionMenu && false == this instanceof PhotoMenu)
				popup.add(mediumThumbsItem);
			
			popup.add(largeThumbsItem);
			
			if(false == showAll || false == this instanceof QCastSelectionMenu && false == this instanceof PhotoMenu) {
				popup.add(hugeThumbsItem);
				popup.add(detailsItem);
			}
			
			SkinUtility.resetPopup(popup);
		}
	}
	
	/**
	 * Does nothing until `buildMenu` has built the size items. Medium and huge are built under the
	 * same condition, so a non-null `mediumThumbsItem` implies `hugeThumbsItem` exists too. The
	 * checked size item is the one matching the pane's size value, and only while the thumbnail
	 * pane is current.
	 */
	public void updateMenuStates() {
		if(null == smallThumbsItem)
			return;
		
		boolean listMode = getCurrentView() instanceof ThumbnailPane;
		int thumbnailMode = getListView().getSelectionState().getValue();
		
		smallThumbsItem.setState(listMode && 0 == thumbnailMode);
		
		if(null != mediumThumbsItem) {
			mediumThumbsItem.setState(listMode && 1 == thumbnailMode);
			hugeThumbsItem.setState(listMode && 3 == thumbnailMode);
		}
		largeThumbsItem.setState(listMode && 2 == thumbnailMode);
		
		if(null != detailsItem)
			detailsItem.setState(!listMode);
		
		List list = getPhotos();
		int count = list == null ? 0 : list.size();
		smallThumbsItem.setEnabled(count > 0);
		largeThumbsItem.setEnabled(count > 0);
	}
	
	/**
	 * Builds new select-all and select-none items on each call and replaces the earlier
	 * references, so `updateSelectionItems` always acts on the latest popup.
	 */
	public void addSelectionItems(JPopupMenu popup) {
		SkinMenu m = host.getSkin().getUtility().getSkinMenu();
		menuListener.owner = this;
		int flag = 0;
		selectAllItem = m.constructMenuItem("Photo.MenuItem.SelectAll", null, menuListener, popup, flag);
		selectNoneItem = m.constructMenuItem("Photo.MenuItem.SelectNone", null, menuListener, popup, flag);
	}
	
	/**
	 * Needs `addSelectionItems` to have run first. For example, with 5 photos all selected, select
	 * all is disabled and select none is enabled.
	 */
	public void updateSelectionItems() {
		List list = getPhotos();
		int count = list == null ? 0 : list.size();
		int selectedCount = getSelectedPhotos().size();
		selectAllItem.setEnabled(count > 0 && selectedCount < count);
		selectNoneItem.setEnabled(count > 0 && selectedCount > 0);
	}
	
	public void addExtraMenuItems(JPopupMenu popup) {}
	
	/**
	 * Only a real change is forwarded to the current pane.
	 */
	public void setPopupEnabled(boolean enabled) {
		if(enabled == popupEnabled)
			return;
		
		this.popupEnabled = enabled;
		getCurrentView().setVisibleFlag(enabled);
	}
	
	/**
	 * The popup is built fresh on each trigger; subclasses add entries through
	 * `addExtraMenuItems`, and the item states are refreshed before it is shown. The mouse
	 * position is shifted by the scroll offset; for example, y = 400 with the vertical bar at 150
	 * gives popupY = 250. In a thumbnail pane whose layout mode is not 3, the horizontal offset
	 * from `getActiveScrollBar` is subtracted from x instead, and y is left as it is.
	 */
	private void showPopup(int x, int y) {		
		if(!popupEnabled)
			return;
		
		SkinPopupMenu popupMenu = new SkinPopupMenu();
		host.getSkin().getUtility().getSkinMenu().initializePopup(popupMenu);
		
		addExtraMenuItems(popupMenu);
		
		updateMenuStates();
		updateSelectionItems();
		onPopupShowing();
		
		int popupX = x;
		int popupY = y - getCurrentView().getScrollPane().getVerticalScrollBar().getValue();
		
		if(getCurrentView() instanceof ThumbnailPane) {
			ThumbnailPane pane = (ThumbnailPane)getCurrentView();
			
			if(pane.getLayoutMode() != 3) {
				popupX = x - pane.getActiveScrollBar().getValue();
				popupY = y;
			}
		}
		
		// the table header sits above the rows
		if(getCurrentView() instanceof PhotoTablePanel)
			popupY += detailView.table.getTableHeader().getHeight();
		
		popupMenu.show(getCurrentView().getScrollPane(), popupX, popupY);
	}
	
	/**
	 * Both the press and the release are checked because Swing platforms differ on which event
	 * reports `isPopupTrigger`.
	 */
	private MouseListener popupMouseListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e.getX(), e.getY());
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e.getX(), e.getY());
            }
        }
	};
	
	public void installPopupTrigger(JComponent comp) {
		comp.addMouseListener(popupMouseListener);
	}
	
	public void uninstallPopupTrigger(JComponent comp) {
		comp.removeMouseListener(popupMouseListener);
	}
	
	public void onPathChanged(String path) {
		refreshView();
	}
	
	/**
	 * Returns null when the listing fails; otherwise it returns only regular files whose path
	 * `ImageCache.isSupported` accepts, which may be an empty list.
	 */
	public static List listImageFiles(File targetFolder) {
		File[] entries = FileLister.listFiles(targetFolder, 2);
		
		if(null == entries)
			return null;
		
		List files = new LinkedList();
		for(int i = 0; i < entries.length; i++) {
			if(true == ImageCache.isSupported(entries[i].toString())) {
				if(true == entries[i].isFile()) {
					files.add(entries[i]);
				}
			}
		}
		
		entries = null;
		return files;
	}
	
	public List collectImageFiles(List aImageFiles, BuildGraph graph) {
		return collectImageFilesInto(aImageFiles, graph, true);
	}
	
	/**
	 * Returns null for an empty input, and otherwise a list of `PhotoItem` objects built from each
	 * file's name and path. A directory is expanded by one level, files only, through a recursive
	 * call; an empty directory yields null and adds nothing. `graph` is passed down unchanged.
	 */
	public List collectImageFilesInto(List aImageFiles, BuildGraph graph, boolean groupLevel) {
		if(true == aImageFiles.isEmpty())
			return null;
		
		if(false == aImageFiles.get(0) instanceof File)
			System.out.println("List must contain File objects!");
		
		List arstrResultBasePaths = new LinkedList();
		
		for(Iterator it = aImageFiles.iterator(); it.hasNext();) {
			File entry = (File)it.next();
		
			if(entry.isDirectory()) {
				// expand the directory one level, files only
				List vInputList = new LinkedList();
				File[] files = entry.listFiles();
			
				for(int i = 0; i < files.length; i++) {
					File file = files[i];
				
					if(file.isFile() == true)
						vInputList.add(file);
				}
				
				List arstrExpandedBasePaths = collectImageFilesInto(vInputList, graph, false);
				if(null != arstrExpandedBasePaths)
					arstrResultBasePaths.addAll(arstrExpandedBasePaths);
			}
			else {
				String path = entry.getPath();
				String name = entry.getName();
				PhotoItem item = new PhotoItem(name, path);
				arstrResultBasePaths.add(item);
			}
		}
		
		return arstrResultBasePaths;
	}
	
	/**
	 * Replaces the album contents with the supported images in `targetFolder`, appending them at
	 * position -1. The path handed to `onPathChanged` comes from `PathConverter` for shell folders
	 * and from the `File` itself otherwise.
	 */
	public void openFolder(File targetFolder) {
		folder = targetFolder;
		
		clearPhotos();
		
		List imageFiles = listImageFiles(folder);
		if(null != imageFiles && imageFiles.size() > 0) {
			List photoFiles = collectImageFiles(imageFiles, ((BuildGraphProvider)host).getBuildGraph());
			imageFiles = null;
			
			if(null != photoFiles && photoFiles.size() > 0) {
				insertPhotos(photoFiles, -1);
			}
			photoFiles = null;
		}
		
		String path;
		if(PathConverter.isShellFolder(targetFolder))
			path = PathConverter.pathString(targetFolder, false);
		else
			path = targetFolder.toString();
		
		onPathChanged(path);
	}
	
	public String getFolderPath() {
		if(null != folder)
			return folder.getPath();
		return null;
	}
	
	public void refreshView() {
		currentView.onAfterSelect();
	}
	
	/**
	 * Skipped while the table is current, since only the thumbnail pane's items depend on the
	 * thumbnail size.
	 */
	public void refreshListView() {
		if(currentView != listView)
			return;
		
		listView.refreshItems();
	}
	
	public void clearPhotos() {
		synchronized(this) {
			photos.clear();
			
			currentView.endUpdate();
			
			markChanged(true);
		}
	}
	
	/**
	 * `destIndex` counts positions after the removal; for example, [A,B,C,D] with 0 to 2 becomes
	 * [B,C,A,D].
	 */
	public void movePhoto(int srcIndex, int destIndex) {
		synchronized(this) {
			Object obj = photos.get(srcIndex);
			photos.remove(srcIndex);
			photos.add(destIndex, obj);
			markChanged(true);
		}
	}
	
	/**
	 * `items` holds `Integer` indices into `photos`, and out-of-range indices are ignored. The
	 * loop walks the index list from last to first and inserts each removed item at the front of
	 * `targetItems`, so the moved items keep their list order. `srcIndexCheck` counts the removed
	 * indices below `destIndex`, which shift the target down. `append` stays true only if every
	 * removed index was below `destIndex`, and then the block goes after that slot. For example,
	 * [A,B,C,D,E] with indices [0,1] and destIndex 3: dest = 3 - 2 + 1 = 2, giving [C,D,A,B,E].
	 */
	public void moveItems(List items, int destIndex) {
		synchronized(this) {
			// 1: remove the valid indices, last to first
			Vector targetItems = new Vector();
			int srcIndexCheck = 0;
			boolean append = true;
			for(int i = items.size() - 1; i > -1; i--) {
				Integer itemIndex = (Integer)items.get(i);
				int index = itemIndex.intValue();
				if(index > -1 && index < photos.size()) {
					Object obj = photos.remove(index);
					
					if(index < destIndex)
						srcIndexCheck++;
					else
						append = false;
					
					targetItems.add(0, obj);
				}
			}

			// 2: add
			int dest = destIndex - srcIndexCheck;
			if(append)
				dest++;
			for(int i = 0; i < targetItems.size(); i++) {
				Object obj = targetItems.elementAt(i);
				photos.add(dest, obj);
				
				dest++;
			}
			
			markChanged(true);
		}
	}
	
	/**
	 * Re-inserts only when `image` was present; `destIndex` counts positions after its removal.
	 */
	public void moveObject(PhotoImage image, int destIndex) {
		synchronized(this) {
			if(photos.remove(image)) {
				photos.add(destIndex, image);
				markChanged(true);
			}
		}
	}
	
	/**
	 * `newItems` must be a `LinkedList`, because it is cast in order to clone it. Items already in
	 * `photos` (by `equals`) are dropped before inserting, and only the remaining new items are
	 * passed to the current pane at the same `pos`. The caller's list is then restored from the
	 * clone. For example, photos [A,B] with newItems [B,C] gives photos [A,B,C], the pane receives
	 * [C], and the caller still holds [B,C].
	 */
	public void insertPhotos(List newItems, int pos) {
		if(null == newItems) {
			try {
				throw new Exception("Invalid input image list!!!");
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return;
		}
		
		synchronized(this) {
			LinkedList backupList = (LinkedList)((LinkedList)newItems).clone();
			
			newItems.removeAll(photos); // skip photos that are already in the album
			
			if(-1 == pos)
				photos.addAll(newItems);
			else
				photos.addAll(pos, newItems);
			
			currentView.moveItems(newItems, pos);
			
			// restore the caller's list
			newItems.clear();
			newItems.addAll(backupList);
			
			markChanged(true);
		}
	}
	
	/**
	 * Removes from `photos` every item that the current pane reports as selected.
	 */
	public void removeSelectedPhotos() {
		synchronized(this) {
			List selItems = currentView.getSelectedItems();
			currentView.beginUpdate();
			photos.removeAll(selItems);
			markChanged(true);
		}
	}
	
	public List getSelectedPhotos() {
		return currentView.getSelectedItems();
	}
	
	/**
	 * The pane and the model are given the same index, and the pane is updated first.
	 */
	public void removePhoto(int index) {
		synchronized(this) {
			currentView.removeItemAt(index);
			photos.remove(index);
			markChanged(true);
		}
	}
	
	/**
	 * Calls `removePhoto` while already holding this object's lock, which Java monitors allow
	 * because they are reentrant.
	 */
	public void removeObject(Object object) {
		synchronized(this) {
			int index = photos.indexOf(object);
			if(-1 < index)
				removePhoto(index);
		}
	}
	
	/**
	 * The indices are collected before `removeAll`, so they refer to positions in the list as it
	 * was before the removal, and they are in `photoList` order.
	 */
	public void removePhotos(List photoList) {
		synchronized(this) {			
			List list = new LinkedList();
			
			for(Iterator it = photoList.iterator(); it.hasNext();) {
				Object obj = it.next();
				int index = photos.indexOf(obj);
				
				if(-1 != index)
					list.add(new Integer(index));
			}
			
			photos.removeAll(photoList);
			
			getCurrentView().removeItems(list);
			markChanged(true);
		}
	}
	
	/**
	 * Sorts the caller's list in place. Each earlier removal shifts later items down by one; for
	 * example, [4,1] is sorted to [1,4], so index 1 is removed and then index 4 - 1 = 3.
	 */
	public void removeIndices(List indexList) {
		Collections.sort(indexList);
		
		// each removal shifts the following indices down by one
		int removalShift = 0;
		for(Iterator it = indexList.iterator(); it.hasNext(); ) {
			Integer index = (Integer)it.next();
			removePhoto(index.intValue() - removalShift);
			removalShift++;
		}
	}
	
	/**
	 * Returns the backing list itself, so changes a caller makes go straight into the model.
	 */
	public List getPhotos() {
		return photos;
	}
	
	/**
	 * Marks the album unchanged after loading, so a freshly loaded source has `needsRefresh`
	 * false; `updateView` still runs through `onChanged`.
	 */
	public void loadFromSource(PhotoSource dataSource) {
		clearPhotos();
		insertPhotos(dataSource.getItems(), -1);	
		
		markChanged(false);
	}
	
	public void exportPhotos(PhotoExporter exporter) {
		synchronized(this) {
			exporter.export(photos);
			
			markChanged(false);
		}
	}
	
	/**
	 * If setup throws, the error is logged and the partly set up dialog is still returned.
	 */
	private KPSSlideShowDialog createSlideShowDialog() {
		KPSSlideShowDialog dialog = (KPSSlideShowDialog)getSlideShowSkin().createDialog(KPSSlideShowDialog.class);
		
		try {
			dialog.setPhotoViewPanel(this);
			dialog.jbInit();
		}
		catch (Exception e) {
			ErrorLog.log(e);
		}
		
		return dialog;
	}
	
	private Destroyable createChildPanel() {
		return null;
	}
	
	public void startSlideShowFromSelection() {
		startSlideShow(true);
	}
	
	/**
	 * Earlier slideshow objects are released first, so `getSlideShowSkin` builds a new skin. With
	 * two or more photos selected, only the selection is shown. With exactly one selected, every
	 * photo is shown, starting at that one; for example, photos [A,B,C] with B selected shows a
	 * copy of all three, starting at B. With none selected, it starts at the first photo. The
	 * lists are cloned so the viewer gets a snapshot of the album, and any throwable is printed
	 * and ends the attempt.
	 */
	public void startSlideShow(boolean fromSelection) {
		releaseResources();
		releaseDialogs();
		
		try {
			List imgs = null;
			Object startImg = null;

			if (fromSelection) {
				imgs = getSelectedPhotos();
			
				if (null == imgs || imgs.size() < 2) {
					if (null != imgs && imgs.size() == 1) {
						startImg = imgs.get(0);
					}
					imgs = (List)((LinkedList)getPhotos()).clone();
				}
			}
			else 
				imgs = (List)((LinkedList)getPhotos()).clone();

			if (null == imgs || 0 == imgs.size()) {
				ErrorLog.log("Cannot start SlideShow: No photos in the album", ErrorLog.ErrorLevel.INFO, false);
				return;
			}

			if(startImg == null)
				startImg = imgs.get(0);

			setMode(MODE_SLIDESHOW);
			
			if(getSlideShowSkin() instanceof SlideshowPanel)
				slideShowDialog = createSlideShowDialog();
			
			slideShowModel = createSlideShowModel();
			slideShowModel.setPhotos(imgs);
			slideShowModel.selectPhoto(startImg);
			
			if(slideShowDialog != null) {
				slideShowDialog.setModel(slideShowModel);
				slideShowDialog.setVisible(true);
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built on first use and cached until `releaseResources` destroys it. Hosts of type
	 * `PhotoQCastPanel` or `KPSPhotoBrowseDialog` get a skin marked ready before it is
	 * initialized.
	 */
	protected SlideshowPanel getSlideShowSkin() {
		if(null == skin) {
			skin = new SlideshowPanel();
			
			if((true == host instanceof PhotoQCastPanel || true == host instanceof KPSPhotoBrowseDialog) && skin instanceof SlideshowPanel)
				skin.setReady(true);
			
			// Loads the host's skin and the slideshow's layout file.
			skin.initialize(host.getSkin());
		}
		
		return skin;
	}
	
	/**
	 * Returns null if construction throws. The viewer receives the build graph only when the host
	 * provides one.
	 */
	protected PhotoViewer createSlideShowModel() {
		PhotoViewer viewer = null;
		
		try {
			SkinComponent skinObj = getSlideShowSkin();
			
			viewer = new PhotoViewer(skinObj, this);
			if(host instanceof BuildGraphProvider)
				viewer.setInfo(((BuildGraphProvider)host).getBuildGraph());
		} 
		catch (Exception e) {
			ErrorLog.log(e);
		}

		return viewer;
	}
	
	public void onSlideShowAction() {
		startSlideShowFromSelection();
	}
	
	/**
	 * Every mutator ends here, so each edit leads to `updateView` through `onChanged`.
	 */
	public void markChanged(boolean status) {
		needsRefresh = status;
		
		onChanged();
	}
	
	public boolean isNeedsRefresh() {
		return needsRefresh;
	}
	
	public ThumbnailPane getListView() {
		return listView;
	}
	
	public List getListPhotos() {
		return getListView().getVisibleItems();
	}
	
	public PhotoTablePanel getDetailView() {
		return detailView;
	}
	
	public SkinContext getHost() {
		return host;
	}
	
	public abstract void updateView();
	
	/**
	 * The default hooks all funnel into `updateView`; subclasses can override each one separately.
	 */
	public void onFocusGained() {
		updateView();
	}
	
	public void onModeChanged(boolean listModeEntered) {
		updateView();
	}
	
	public void onChanged() {
		updateView();
	}
	
	public void onRefresh() {
		updateView();
	}
	
	/**
	 * Losing focus to a `JComboBox` keeps `focused` true, except when this view is a
	 * `QCastSelectionMenu`.
	 */
	private final FocusListener focusListener = new FocusListener() {
		public void focusGained(FocusEvent e) {			
			setFocused(true);
			onFocusGained();
		}
		
		public void focusLost(FocusEvent e) {
			if(e.getOppositeComponent() instanceof JComboBox && false == PhotoView.this instanceof QCastSelectionMenu)
				return;
			
			setFocused(false);
		}
	};
	
	/**
	 * `viewHelper` is told only on an actual change of state.
	 */
	public void setFocused(boolean enabled) {
		if(focused != enabled) {
			if(viewHelper != null)
				viewHelper.setFocused(enabled);
			
			focused = enabled;
		}
	}
	
	/**
	 * Both references are cleared, so the next slideshow builds a fresh viewer and skin.
	 */
	public void releaseResources() {
		if(null != slideShowModel) {
			slideShowModel.destroy();
			slideShowModel = null;
		}
		
		if(skin != null) {
			skin.destroy();
			skin = null;
		}
	}
	
	/**
	 * Does nothing when no slideshow dialog is open.
	 */
	public void updateSlideShowTitle(String fileName) {
		if(slideShowDialog != null)
			slideShowDialog.setFileNameInTitle(fileName);
	}
	
	public void releaseDialogs() {
		if(null != slideShowDialog) {
			slideShowDialog.destroy();
			slideShowDialog = null;
		}
		
		if(null != childPanel) {
			childPanel.destroy();
			childPanel = null;
		}
	}
	
	public void closeDialogs() {
		releaseDialogs();
	}
	
	/**
	 * The focus listeners are detached before the panes are destroyed. `photos` is set to null, so
	 * this view must not be used after `destroy`.
	 */
	public void destroy() {
		// Let's remove our references to skin before destruction
		menuListener.owner = null;
		
		closeDialogs();
		releaseResources();
		
		if(null != detailView)
			detailView.table.removeFocusListener(focusListener);
		listView.panel.removeFocusListener(focusListener);
		
		if(null != detailView)
			detailView.destroy();
		listView.destroy();
		
		photos.clear();
		photos = null;
		
		if(null != viewHelper)
			viewHelper.destroy();
	}
}

/*
 * Accepts drops on the album share panel and adds the dropped photos to the panel's selected
 * album. Dropped files pass through the photo view and the panel's build graph to become photo
 * items. Drags of the item flavor do not read the transferable; they take the photo view's current
 * selection instead. Each photo joins the album only if the album's list lacks it, and the panel
 * then refreshes the view for that album node. Dragging out never starts, because no transferable
 * is made.
 */
package qnext.external.services.sphoto.albumshare;

import com.qnext.common.dialog.util.DnDTransferableListFile;
import com.qnext.common.dialog.util.FileTransferHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.transfer.swing.items.ItemTransferable;
import qnext.external.services.sphoto.photo.model.item.PhotoItem;
import qnext.external.services.sphoto.core.image.album.AlbumItem;
import qnext.external.services.sphoto.cell.PhotoView;

public class AlbumDropHandler extends TransferHandler {
	private PhotoQCastPanel albumPanel;
	private PhotoView albumCollection;
	
	/**
	 * The photo view is fetched once here, so the handler keeps using this instance for the rest
	 * of its life.
	 */
	public AlbumDropHandler(PhotoQCastPanel compatPanel) {
		this.albumPanel = compatPanel;
		this.albumCollection = compatPanel.getPhotoView();
	}
	 
	 
	 @Override
	 protected Transferable createTransferable(JComponent c) {
		 // A null transferable makes Swing start no export, so this handler only ever receives
		 // drops.
		 return null;
	 }
		
	 @Override
	 public boolean importData(JComponent comp, Transferable t) {
		 if (true == DnDTransferableListFile.isFileFlavorSupported(t)) {

			 File[] files = FileTransferHandler.getFiles(t);
			 List<File> filesList = Arrays.asList(files);
				List<PhotoItem> newPhotos;

			BuildGraph buildGraph = albumPanel.getBuildGraph();
				newPhotos = albumCollection.collectImageFiles(filesList, buildGraph);

				AlbumItem photoSet = null;	
				// With no album selected, a new album of the page takes the dropped photos.
				if (null == albumPanel.getSelectedAlbum())
					albumPanel.createAlbum();
				AlbumTreeNode selectedItemsCollection = albumPanel.getSelectedAlbum();
				photoSet = selectedItemsCollection.getAlbum();
				for (PhotoItem newPhoto : newPhotos) {
				
					// The contains check skips photos already in the album, so dropping the same
					// files twice adds no duplicates.
					if (false == photoSet.getPhotos().contains(newPhoto))
					photoSet.getPhotos().add(newPhoto);
				}
					// The photo view gets the new items directly only when the target set is the
					// one on display.
					if (albumPanel.getCurrentPhotoSet() == photoSet)
						albumPanel.getPhotoView().insertPhotos(newPhotos, -1);	
			
				albumPanel.refreshPhotoView(selectedItemsCollection);
			}
			else if (true == t.isDataFlavorSupported(ItemTransferable.ITEM_FLAVOR)) {
				AlbumItem photoSet = null;	
				AlbumTreeNode selectedItemsCollection = albumPanel.getSelectedAlbum();
				// With no album selected the photos have no album to join, and the drop is refused.
				if (null == selectedItemsCollection)
					return false;
				// The photos selected in the view are what gets added, not the dragged data
				// itself.
				for (PhotoItem photoItem : (List<PhotoItem>) albumPanel.getPhotoView().getSelectedPhotos()) {			
					photoSet = selectedItemsCollection.getAlbum();
					if (false == photoSet.getPhotos().contains(photoItem))
					photoSet.getPhotos().add(photoItem);
				}
					albumPanel.refreshPhotoView(selectedItemsCollection);
				}
			return true;
		}
	 
	 
		
		@Override
		public boolean canImport(JComponent arg0, DataFlavor[] flavors) {
			// Accepts as soon as any offered flavor is a file flavor or the item flavor; an empty
			// flavor array is refused.
			for (int i = 0; i < flavors.length; i++) {
				DataFlavor flavor = flavors[i];
				if (true == DnDTransferableListFile.isFileFlavor(flavor)) {
					return true;
				}
				else if (true == ItemTransferable.ITEM_FLAVOR.equals(flavor)) {
					return true;			
				}
			}
			
			return false;
		}
		 
		
		 @Override
		 public int getSourceActions(JComponent a) {
		     return COPY_OR_MOVE;
		    }

}

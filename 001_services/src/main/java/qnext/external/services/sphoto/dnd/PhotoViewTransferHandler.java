package qnext.external.services.sphoto.dnd;

import com.qnext.common.dialog.util.DnDTransferableListFile;
import com.qnext.common.dialog.util.FileTransferHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.graph.build.BuildGraphProvider;
import qnext.external.services.sphoto.cell.PhotoView;
import qnext.external.services.sphoto.viewer2.ViewerContext;

/**
 * Takes files and folders dropped on a photo view: their pictures are added to the view's photos.
 */
public class PhotoViewTransferHandler extends TransferHandler
{
	private final PhotoView view;

	public PhotoViewTransferHandler(PhotoView view)
	{
		this.view = view;
	}

	@Override
	public boolean canImport(JComponent component, DataFlavor[] flavors)
	{
		// Accepts when any offered flavor carries files; the files themselves are checked on
		// import.
		for(int i = 0; i < flavors.length; i++)
		{
			if(DnDTransferableListFile.isFileFlavor(flavors[i]))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean importData(JComponent component, Transferable t)
	{
		if(false == DnDTransferableListFile.isFileFlavorSupported(t))
		{
			return false;
		}
		File[] files = FileTransferHandler.getFiles(t);
		if(null == files || 0 == files.length)
		{
			return false;
		}
		// The build graph is passed only when the host provides one, and null otherwise.
		BuildGraph graph = (view.getHost() instanceof BuildGraphProvider) ? ((BuildGraphProvider)view.getHost()).getBuildGraph() : null;
		List photos = view.collectImageFiles(Arrays.asList(files), graph);
		// A drop without any picture is refused.
		if(null == photos || photos.isEmpty())
		{
			return false;
		}
		if(view.getHost() instanceof ViewerContext)
		{
			// the viewer shows its photos as viewer items, those of this computer too
			((ViewerContext)view.getHost()).addPhotos(photos);
			return true;
		}
		// Other hosts get the photos inserted directly, with -1 as the position.
		view.insertPhotos(new LinkedList(photos), -1);
		return true;
	}
}

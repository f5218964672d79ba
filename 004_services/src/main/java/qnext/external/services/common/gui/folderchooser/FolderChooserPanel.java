/*
 * Extends the FolderChooser by building its tree into a given panel, exposing mouse and
 * transfer-handler hooks on the inherited folder tree, and converting the selection between File
 * objects and path strings. Paths pass through FilePath in both directions, always with false as
 * the second argument.
 */
package qnext.external.services.common.gui.folderchooser;

import com.qnext.common.dialog.choosers.folder.FolderChooser;
import com.qnext.common.dialog.util.PathUtils;

import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.TransferHandler;

import qnext.external.services.lib.external.util.path.FilePath;
import qnext.services.api.SkinAPI;

public class FolderChooserPanel extends FolderChooser
{
    /**
     * Creates the chooser GUI in the given panel and expands the default directory.
     *
	 * @param skin the skin API used to assist in loading resources
     */
    public FolderChooserPanel(SkinAPI skin, JPanel panel)
    {
        
		// call the super-class constructor to create a default TreeModel
		super(skin);
	
		// Builds the chooser into the caller's panel, after which the tree is opened at the
		// default directory.
		createGUI(panel);
		
        expandFolder(PathUtils.getDefaultDirectory());
    }
	
    public void selectDefaultFolder() 
    { 
        this.setSelectedFolder(PathUtils.getDefaultDirectory());
    }
    
    public void addTreeMouseListener(MouseListener listener)
    {
        folderTree.addMouseListener(listener);
    }

    public void removeTreeMouseListener(MouseListener listener)
    {
        folderTree.removeMouseListener(listener);
    }
    
    public String[] getSelectedFolderPaths()
    {
        File [] files = this.getSelectedFolders();
        // No selection comes back as null rather than an empty array, while an empty selection
        // gives a zero-length array.
        if(files == null)
            return null;
        String [] ret = new String[files.length];
        for(int i=0;i<ret.length;i++)
            ret[i] = FilePath.toPathString(files[i], false);
        return ret;
    }

    public void setSelectedFolderPaths(String[] paths)
    {
        File[] files;
        // A null array passes null on to setSelectedFolders; otherwise each path becomes one File,
        // in the same order.
        if(paths == null)
        	files = null;
        else
        {
	        files = new File[paths.length];
	        for(int i=0;i<files.length;i++)
	            files[i] = FilePath.toFile(paths[i], false);
        }
        this.setSelectedFolders(files);
    }

    public void setFolderTreeTransferHandler(TransferHandler the_handler)
    {
        // Replaces the tree's transfer handler instead of adding one.
        folderTree.setTransferHandler(the_handler);
    }
	
}

/*
 * Folder chooser panel with an options panel that opens on the default directory and exchanges
 * selections as path strings. getSelectedFolderPaths turns each selected File into its full path
 * through PathConverter. setSelectedFolderPaths turns each string back into a File before
 * selecting. A null array is passed through as null both ways. The remaining methods attach mouse
 * listeners and a transfer handler directly to the inherited folder tree.
 */
package qnext.external.services.common.gui.folder;

import com.qnext.common.dialog.choosers.folder.FolderChooser;
import com.qnext.common.dialog.util.PathUtils;

import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.TransferHandler;

import qnext.external.services.lib.filesystem.PathConverter;
import qnext.services.api.SkinAPI;

public class FolderChooserPanel extends FolderChooser
{
    public FolderChooserPanel( SkinAPI skinApi, JPanel optionsPanel )
    {
        super( skinApi );
        createGUI( optionsPanel );
        // The tree starts expanded at the default directory, but nothing is selected until
        // selectDefaultFolder is called.
        expandFolder( PathUtils.getDefaultDirectory() );
    }

    public void selectDefaultFolder()
    {
        setSelectedFolder( PathUtils.getDefaultDirectory() );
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
        File[] folders = getSelectedFolders();

        // No selection gives null, not an empty array.
        if (folders == null)
        {
            return null;
        }

        String[] result = new String[folders.length];

        for (int i = 0; i < result.length; i++)
        {
            // The full path round-trips with setSelectedFolderPaths.
            result[i] = new PathConverter(folders[i]).getFullPath();
        }

        return result;
    }

    public void setSelectedFolderPaths(String[] folderPaths)
    {
        // A null argument stays null, so setSelectedFolders receives null.
        File[] folders = null;

        if (folderPaths != null)
        {
            folders = new File[folderPaths.length];

            for (int i = 0; i < folders.length; i++)
            {
                folders[i] = PathConverter.toFile(folderPaths[i]);
            }
        }

        setSelectedFolders(folders);
    }

    public void setTreeTransferHandler(TransferHandler dragAndDrop)
    {
        folderTree.setTransferHandler(dragAndDrop);
    }
}

package qnext.external.services.common.gui.folderselector;

import com.qnext.common.dialog.choosers.folder.FolderChooser;
import com.qnext.common.dialog.util.PathUtils;

import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.TransferHandler;

import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.services.api.SkinAPI;

/**
 * Personalized version of {@link FolderChooser}.
 * It is possible to add a {@link MouseListener} to the folder tree.
 */
public class FolderSelectorPanel extends FolderChooser {

    /**
     * @param targetPanel  the panel of which this folder chooser will be a part of.
     * @param skinApi      the skin api.
     */
    public FolderSelectorPanel(SkinAPI skinApi, JPanel targetPanel) {
        // The superclass must be built before createGUI, because createGUI attaches the chooser's
        // components to targetPanel.
        super(skinApi);

        // build the UI
        createGUI(targetPanel);
        // The tree is expanded down to the default directory only once, at construction;
        // resetToDefaultFolder selects that directory again later but does not expand anything.
        expandFolder(com.qnext.common.dialog.util.PathUtils.getDefaultDirectory());
    }

    /**
     * Selects the default directory in the folder tree.
     */
    public void resetToDefaultFolder() {
        // Only the selection changes here; folders the user has already expanded stay open.
        setSelectedFolder(PathUtils.getDefaultDirectory());
    } // end resetToDefaultFolder


    /**
     * Will add the specified listener to the underlying JTree.
     *
     * @param listener the {@link MouseListener} to be added.
     */
    public void addFolderTreeMouseListener(MouseListener listener) {
        // folderTree is inherited from FolderChooser and exists only after createGUI has run in
        // the constructor.
        folderTree.addMouseListener(listener);
    } // end addFolderTreeMouseListener

    /**
     * @param listener the {@link MouseListener} to be removed.
     * @see #addFolderTreeMouseListener
     */
    public void removeFolderTreeMouseListener(MouseListener listener) {
        folderTree.removeMouseListener(listener);
    } // end removeFolderTreeMouseListener

    /**
     * Will return the paths of the folders that were selected in the folder tree.
     *
     * @return String[] with the folder paths, null if there is no selection
     */
    public String[] getSelectedFolderPaths() {
        File[] folders = getSelectedFolders();
        if (folders == null) {
            // A null selection is passed on as null, not as an empty array, so callers must check
            // for null.
            return null;
        } // end if

        String[] result = new String[folders.length];
        for (int i = 0; i < result.length; i++) {
            // Paths keep the order of getSelectedFolders, so result[i] always matches folders[i].
            result[i] = SystemPath.toPathString(folders[i], false);
        } // end for

        return result;
    } // end getSelectedFolderPaths

    /**
     * Will set the selected folders from the specified paths.
     *
     * @param folderPaths a String[]
     */
    public void setSelectedFolderPaths(String[] folderPaths) {
        File[] folders;
        // no paths given?
        if (folderPaths == null) {
            // A null argument is forwarded as a null folder array, with the meaning
            // setSelectedFolders gives it.
            folders = null;
        } // end if
        else {
            folders = new File[folderPaths.length];

            for (int i = 0; i < folders.length; i++) {
            	folders[i] = SystemPath.toFile(folderPaths[i], false);
            } // end for
        } // end else

        // The whole selection is replaced in one call rather than added folder by folder.
        setSelectedFolders(folders);
    } // end setSelectedFolderPaths

    /**
     * Will set the transfer handler of the folder tree. This is to allow for instance Drag'n'Drop support.
     *
     * @param dndHandler the TransferHandler instance to be used.
     */
    public void setFolderTreeTransferHandler(TransferHandler dndHandler) {
        // Applies only to the tree, not to the rest of the panel.
        folderTree.setTransferHandler(dndHandler);
    } // end setFolderTreeTransferHandler

} // end class FolderSelectorPanel

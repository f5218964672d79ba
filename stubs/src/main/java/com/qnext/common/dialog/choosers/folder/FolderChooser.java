package com.qnext.common.dialog.choosers.folder;

import java.awt.BorderLayout;
import java.io.File;
import java.util.*;
import javax.swing.*;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.*;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: a tree of the machine's folders (roots, then sub folders by name)
 * in which the user selects folders.
 */
public class FolderChooser
{
    private static final String COMPUTER = "Computer";
    protected final SkinAPI skinAPI;
    protected JTree folderTree;
    protected int fileSystemActions;

    public FolderChooser(SkinAPI skinAPI)
    {
        this.skinAPI = skinAPI;
    }

    /** Builds the folder tree into the panel. */
    public void createGUI(JPanel panel)
    {
        folderTree = new JTree(new FolderModel());
        folderTree.setRootVisible(false);
        folderTree.setShowsRootHandles(true);
        folderTree.setCellRenderer(new DefaultTreeCellRenderer()
        {
            @Override
            public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean focus)
            {
                String name = value instanceof File ? ((File) value).getName() : "";
                return super.getTreeCellRendererComponent(tree, name.isEmpty() ? value : name, selected, expanded, leaf, row, focus);
            }
        });
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(folderTree), BorderLayout.CENTER);
    }

    /** The selected folders; null when none is selected. */
    public File[] getSelectedFolders()
    {
        TreePath[] paths = folderTree.getSelectionPaths();
        if (paths == null || paths.length == 0)
            return null;
        File[] files = new File[paths.length];
        for (int i = 0; i < paths.length; i++)
            files[i] = (File) paths[i].getLastPathComponent();
        return files;
    }

    /** Which file system actions (new folder, rename, delete) the tree offers; this chooser offers none. */
    public void setFileSystemActions(int actions)
    {
        fileSystemActions = actions;
    }

    /** The listener is told each time the selection of the tree changes. */
    public void setSelectionChangeListener(final javax.swing.event.ChangeListener listener)
    {
        folderTree.addTreeSelectionListener(e -> listener.stateChanged(new javax.swing.event.ChangeEvent(this)));
    }

    public File getSelectedFolder()
    {
        File[] files = getSelectedFolders();
        return files == null ? null : files[0];
    }

    public void setSelectedFolders(File[] folders)
    {
        folderTree.clearSelection();
        if (folders != null)
            for (File f : folders)
                folderTree.addSelectionPath(path(f));
    }

    public void setSelectedFolder(File folder)
    {
        setSelectedFolders(folder == null ? null : new File[] {folder});
        if (folder != null)
            folderTree.scrollPathToVisible(path(folder));
    }

    public void expandFolder(File folder)
    {
        folderTree.expandPath(path(folder));
    }

    private static TreePath path(File f)
    {
        LinkedList<Object> nodes = new LinkedList<>();
        for (File p = f.getAbsoluteFile(); p != null; p = p.getParentFile())
            nodes.addFirst(p);
        nodes.addFirst(COMPUTER);
        return new TreePath(nodes.toArray());
    }

    /** The folders of the file system as a tree model. */
    private static class FolderModel implements TreeModel
    {
        private final Map<Object, File[]> children = new HashMap<>();

        private File[] children(Object node)
        {
            return children.computeIfAbsent(node, n -> {
                File[] list = n == COMPUTER ? File.listRoots() : ((File) n).listFiles(File::isDirectory);
                if (list == null)
                    return new File[0];
                Arrays.sort(list);
                return list;
            });
        }

        public Object getRoot()
        {
            return COMPUTER;
        }

        public Object getChild(Object parent, int index)
        {
            return children(parent)[index];
        }

        public int getChildCount(Object parent)
        {
            return children(parent).length;
        }

        public boolean isLeaf(Object node)
        {
            return false;
        }

        public void valueForPathChanged(TreePath path, Object newValue)
        {
        }

        public int getIndexOfChild(Object parent, Object child)
        {
            return Arrays.asList(children(parent)).indexOf(child);
        }

        public void addTreeModelListener(TreeModelListener l)
        {
        }

        public void removeTreeModelListener(TreeModelListener l)
        {
        }
    }
}

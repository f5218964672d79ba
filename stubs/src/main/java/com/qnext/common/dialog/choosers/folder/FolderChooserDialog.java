package com.qnext.common.dialog.choosers.folder;

import com.qnext.common.dialog.base.AbstractShowable;
import java.awt.*;
import java.io.File;
import javax.swing.*;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: a dialog around a {@link FolderChooser} with OK and Cancel.
 */
public class FolderChooserDialog extends AbstractShowable
{
    private final FolderChooser chooser;
    private final String title;
    private final File[] selected;
    private final boolean multiple;
    private boolean confirmed;

    public FolderChooserDialog(SkinAPI skinAPI, JFrame parent, String title, boolean showFiles, boolean showHidden,
        boolean allowCreate, File[] selected, boolean multiple)
    {
        super(parent);
        chooser = new FolderChooser(skinAPI);
        this.title = title;
        this.selected = selected;
        this.multiple = multiple;
    }

    public FolderChooser getChooser()
    {
        return chooser;
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }

    @Override
    protected JDialog createDialog(Window owner)
    {
        JDialog d = new JDialog(owner, title);
        JPanel tree = new JPanel();
        chooser.createGUI(tree);
        chooser.folderTree.getSelectionModel().setSelectionMode(multiple
            ? javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        if (selected != null && selected.length > 0 && selected[0] != null)
            chooser.setSelectedFolders(selected);
        JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            confirmed = chooser.getSelectedFolder() != null;
            d.setVisible(false);
        });
        cancel.addActionListener(e -> d.setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        d.add(tree, BorderLayout.CENTER);
        d.add(buttons, BorderLayout.SOUTH);
        d.setSize(400, 450);
        d.setLocationRelativeTo(owner);
        return d;
    }
}

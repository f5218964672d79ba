package com.qnext.common.dialog.choosers.file;

import com.qnext.common.dialog.base.AbstractShowable;
import java.awt.*;
import java.io.File;
import javax.swing.*;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: a dialog around a JFileChooser.
 */
public class FileChooserDialog extends AbstractShowable
{
    private final JFileChooser chooser;
    private final String title;
    private boolean confirmed;

    public FileChooserDialog(SkinAPI skinAPI, JFrame parent, String title, String approveText, File folder,
        boolean multiple, java.io.FileFilter[] filters, Object accessory)
    {
        super(parent);
        this.title = title;
        chooser = new JFileChooser(folder);
        chooser.setMultiSelectionEnabled(multiple);
        if (approveText != null)
            chooser.setApproveButtonText(approveText);
        if (filters != null)
            for (java.io.FileFilter f : filters)
                if (f instanceof javax.swing.filechooser.FileFilter)
                    chooser.setFileFilter((javax.swing.filechooser.FileFilter) f);
    }

    public JFileChooser getChooser()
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
        chooser.addActionListener(e -> {
            confirmed = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand());
            d.setVisible(false);
        });
        d.add(chooser);
        d.pack();
        d.setLocationRelativeTo(owner);
        return d;
    }
}

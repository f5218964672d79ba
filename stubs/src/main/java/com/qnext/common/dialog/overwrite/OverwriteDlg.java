package com.qnext.common.dialog.overwrite;

import com.qnext.common.dialog.base.AbstractShowable;
import java.awt.*;
import javax.swing.*;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: asks what to do with a file that exists. Answer codes: 0 overwrite,
 * 1 skip, 2 rename (see {@link #getNewName}), 3 overwrite all, 4 skip all, 5 cancel.
 */
public class OverwriteDlg extends AbstractShowable
{
    private static final String[] ANSWERS = {"Overwrite", "Skip", "Rename", "Overwrite all", "Skip all", "Cancel"};
    private final OverwriteItemFile existing, incoming;
    private int answer = 5;
    private String newName;

    /** The parent is the window (or a component in it) the dialog belongs to; any other object gives none. */
    public OverwriteDlg(SkinAPI skinAPI, Object parent, OverwriteItemFile existing, OverwriteItemFile incoming)
    {
        super(parent instanceof Component ? (Component) parent : null);
        this.existing = existing;
        this.incoming = incoming;
    }

    public int getAnswerCode()
    {
        return answer;
    }

    public String getNewName()
    {
        return newName;
    }

    @Override
    protected JDialog createDialog(Window owner)
    {
        JTextField name = new JTextField(new java.io.File(incoming.name).getName());
        JOptionPane pane = new JOptionPane(new Object[] {"The file exists:", existing.toString(), "Incoming file:",
            incoming.toString(), "New name (for Rename):", name}, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION,
            null, ANSWERS, ANSWERS[0]);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            answer = java.util.Arrays.asList(ANSWERS).indexOf(e.getNewValue());
            answer = answer < 0 ? 5 : answer;
            newName = name.getText();
        });
        return pane.createDialog(owner, "File exists");
    }
}

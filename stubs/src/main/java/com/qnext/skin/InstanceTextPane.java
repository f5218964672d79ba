package com.qnext.skin;

import java.awt.Insets;
import javax.swing.*;

/**
 * Stand-in for the host client: a skinned textpane, a plain Swing JTextPane.
 */
public class InstanceTextPane extends JTextPane implements InstanceQuery
{
    public InstanceTextPane()
    {
    }

    /** A widget of the given template and frame component; the owner is a Skin or a SkinFrame. */
    public InstanceTextPane(Object owner, ComponentTemplate template, FrameComponent frame, Insets insets)
    {
        FrameComponent.bind(this, template, frame);
    }

    private final UndoListener undo = new UndoListener();

    {
        getDocument().addUndoableEditListener(undo);
        addPropertyChangeListener("document", e -> {
            if (e.getOldValue() != null)
                ((javax.swing.text.Document) e.getOldValue()).removeUndoableEditListener(undo);
            ((javax.swing.text.Document) e.getNewValue()).addUndoableEditListener(undo);
        });
    }

    /** False when a skin state turned wrapping off: long lines then widen the pane. */
    private boolean wrap = true;

    public void setWrap(boolean wrap)
    {
        this.wrap = wrap;
        revalidate();
    }

    @Override
    public boolean getScrollableTracksViewportWidth()
    {
        return wrap ? super.getScrollableTracksViewportWidth()
            : getParent() == null || getUI().getPreferredSize(this).width <= getParent().getWidth();
    }

    public UndoListener getUndoListener()
    {
        return undo;
    }

    /** The pane's undo history; edits made while ignoring are not recorded. */
    public static class UndoListener extends javax.swing.undo.UndoManager
    {
        private boolean ignore, coalesce;

        public void setIgnore(boolean ignore)
        {
            this.ignore = ignore;
        }

        private javax.swing.undo.CompoundEdit group;

        /** While coalescing, the edits made form one undo step. */
        public void setCoalesce(boolean coalesce)
        {
            this.coalesce = coalesce;
            if (coalesce && group == null) {
                group = new javax.swing.undo.CompoundEdit();
                addEdit(group);
            } else if (!coalesce && group != null) {
                group.end();
                group = null;
            }
        }

        /** Records an edit made outside the document. */
        public void add(javax.swing.undo.UndoableEdit edit)
        {
            addEdit(edit);
        }

        @Override
        public void undoableEditHappened(javax.swing.event.UndoableEditEvent e)
        {
            if (ignore)
                return;
            if (group != null)
                group.addEdit(e.getEdit());
            else
                addEdit(e.getEdit());
        }
    }
}

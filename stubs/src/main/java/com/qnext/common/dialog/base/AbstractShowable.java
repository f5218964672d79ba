package com.qnext.common.dialog.base;

import java.awt.*;
import java.awt.event.*;
import java.util.*;
import java.util.List;
import javax.swing.*;

/**
 * Stand-in for the host client: a dialog that can be shown and hidden (plain Swing JDialog). Shown
 * without a hide listener it is modal and show returns once it hides; with one, show returns at
 * once and the listener is told when it hides.
 */
public abstract class AbstractShowable
{
    private static final List<AbstractShowable> open = new ArrayList<>();
    protected final Component parent;
    private JDialog dialog;
    private IHideListener listener;
    private String title;

    protected AbstractShowable(Component parent)
    {
        this.parent = parent;
    }

    /** Builds the dialog to show. */
    protected abstract JDialog createDialog(Window owner);

    protected JDialog getDialog()
    {
        return dialog;
    }

    public void show(int mode)
    {
        show(mode, null);
    }

    public void show(int mode, IHideListener hideListener)
    {
        listener = hideListener;
        if (dialog == null)
        {
            dialog = createDialog(parent == null ? null : parent instanceof Window ? (Window) parent
                : SwingUtilities.getWindowAncestor(parent));
            if (title != null)
                dialog.setTitle(title);
            dialog.addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentHidden(ComponentEvent e)
                {
                    hidden();
                }
            });
        }
        dialog.setModalityType(hideListener == null ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        open.add(this);
        dialog.setVisible(true);
    }

    private void hidden()
    {
        open.remove(this);
        if (listener != null)
            listener.hidden(this);
    }

    public void hide()
    {
        if (dialog != null)
            dialog.setVisible(false);
    }

    public boolean isVisible()
    {
        return dialog != null && dialog.isVisible();
    }

    public void setTitle(String title)
    {
        this.title = title;
        if (dialog != null)
            dialog.setTitle(title);
    }

    public void dispose()
    {
        open.remove(this);
        if (dialog != null)
            dialog.dispose();
    }

    /** Hides every open dialog over the parent (all when the parent is null). */
    public static void hideAll(Component parent)
    {
        for (AbstractShowable s : new ArrayList<>(open))
            if (parent == null || s.parent == parent)
                s.hide();
    }
}

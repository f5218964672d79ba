package com.qnext.skin;

import java.awt.*;
import java.util.*;
import javax.swing.*;

/**
 * Stand-in for the host client: a paged wizard dialog. The current page's panel sits above a status
 * line and the Back, Next, Finish and Cancel buttons, which call the page's {@link WizardPane} hooks.
 */
public class Wizard
{
    private final SkinDialog dialog;
    private final JPanel page = new JPanel(new BorderLayout());
    private final JLabel status = new JLabel(" ");
    private final JButton back = new JButton("< Back"), next = new JButton("Next >"), finish = new JButton("Finish"),
        cancel = new JButton("Cancel");
    private final Map<String, Object> userObjects = new HashMap<>();
    private WizardPane pane;

    public Wizard(Skin skin, JFrame parent, String title, Dimension size)
    {
        dialog = new SkinDialog(skin, null, parent, null, false);
        dialog.setTitle(title);
        SkinWindow content = dialog.getSkinContentPane();
        content.setLayout(new BorderLayout());
        content.add(page, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton b : new JButton[] {back, next, finish, cancel})
            buttons.add(b);
        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        content.add(south, BorderLayout.SOUTH);
        back.addActionListener(e -> pane.processBack());
        next.addActionListener(e -> pane.processNext());
        finish.addActionListener(e -> pane.processFinish());
        cancel.addActionListener(e -> pane.processCancel());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new java.awt.event.WindowAdapter()
        {
            @Override
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                if (pane == null || pane.processClose())
                    hide();
            }
        });
        if (size != null)
            dialog.setSize(size);
    }

    public SkinFrame getSkinFrame()
    {
        return dialog;
    }

    /** Shows the panel as the current page, its buttons handled by the pane. */
    public void setWizardPane(JComponent panel, WizardPane pane)
    {
        this.pane = pane;
        page.removeAll();
        page.add(panel, BorderLayout.CENTER);
        page.revalidate();
        page.repaint();
    }

    public void setControlStates(boolean canBack, boolean canNext, boolean canFinish, boolean canCancel)
    {
        back.setEnabled(canBack);
        next.setEnabled(canNext);
        finish.setEnabled(canFinish);
        cancel.setEnabled(canCancel);
    }

    public void setStatus(String text)
    {
        status.setForeground(UIManager.getColor("Label.foreground"));
        status.setText(text);
    }

    public void setError(String text)
    {
        status.setForeground(Color.RED);
        status.setText(text);
    }

    public void show()
    {
        dialog.setVisible(true);
    }

    public void hide()
    {
        dialog.setVisible(false);
    }

    public void dispose()
    {
        dialog.dispose();
    }

    public Object getUserObject(String key)
    {
        return userObjects.get(key);
    }

    public void putUserObject(String key, Object value)
    {
        userObjects.put(key, value);
    }
}

package com.qnext.common.dialog.common;

import com.qnext.common.dialog.base.AbstractShowable;
import java.awt.*;
import javax.swing.*;
import qnext.services.api.SkinAPI;

/**
 * Stand-in for the host client: message and question dialogs (JOptionPane in a JDialog). Results:
 * {@link #YES} (also OK), {@link #NO}, {@link #CANCEL}, {@link #CLOSED}.
 */
public class CommonDialog extends AbstractShowable
{
    public static final int CLOSED = -1, YES = -2, NO = -3, CANCEL = -4;
    private final String title, message;
    private final int type;
    private final String[] options;
    private final int[] results;
    private int defaultIndex, result = CLOSED;
    private JCheckBox notShowAgain;

    private CommonDialog(Component parent, String title, String message, int type, String[] options, int[] results)
    {
        super(parent);
        this.title = title;
        this.message = message;
        this.type = type;
        this.options = options;
        this.results = results;
    }

    public static CommonDialog createConfirmationDialog(SkinAPI skin, Component parent, String title, String message)
    {
        return new CommonDialog(parent, title, message, JOptionPane.QUESTION_MESSAGE, new String[] {"Yes", "No"},
            new int[] {YES, NO});
    }

    public static CommonDialog createOkCancelDialog(SkinAPI skin, Component parent, String title, String message)
    {
        // An OK/Cancel dialog answers -4 for OK (as its callers test) and -5 for Cancel.
        return new CommonDialog(parent, title, message, JOptionPane.QUESTION_MESSAGE, new String[] {"OK", "Cancel"},
            new int[] {-4, -5});
    }

    public static CommonDialog createMessageDialog(SkinAPI skin, Component parent, String title, String message)
    {
        return new CommonDialog(parent, title, message, JOptionPane.INFORMATION_MESSAGE, new String[] {"OK"}, new int[] {YES});
    }

    private static int ask(Component parent, String title, String message, int type, String[] options, int[] results)
    {
        CommonDialog d = new CommonDialog(parent, title, message, type, options, results);
        d.show(0);
        d.dispose();
        return d.getResult();
    }

    public static void showMessageDialog(SkinAPI skin, Component parent, String title, String message, int mode)
    {
        ask(parent, title, message, JOptionPane.INFORMATION_MESSAGE, new String[] {"OK"}, new int[] {YES});
    }

    public static void showWarningDialog(SkinAPI skin, Component parent, String title, String message, int mode)
    {
        ask(parent, title, message, JOptionPane.WARNING_MESSAGE, new String[] {"OK"}, new int[] {YES});
    }

    public static void showErrorDialog(SkinAPI skin, Component parent, String title, String message, int mode)
    {
        ask(parent, title, message, JOptionPane.ERROR_MESSAGE, new String[] {"OK"}, new int[] {YES});
    }

    /** True when confirmed. */
    public static boolean showConfirmationDialog(SkinAPI skin, Component parent, String title, String message, int mode)
    {
        return YES == ask(parent, title, message, JOptionPane.QUESTION_MESSAGE, new String[] {"Yes", "No"}, new int[] {YES, NO});
    }

    public static int showYesNoCancelDialog(SkinAPI skin, Component parent, String title, String message, int mode)
    {
        return ask(parent, title, message, JOptionPane.QUESTION_MESSAGE, new String[] {"Yes", "No", "Cancel"},
            new int[] {YES, NO, CANCEL});
    }

    public void setDefaultButtonIndex(int index)
    {
        defaultIndex = index;
    }

    /** Adds a "do not show again" check box with the text. */
    public void setNotShowAgainMessage(String text)
    {
        notShowAgain = new JCheckBox(text);
    }

    public boolean isNotShowAgain()
    {
        return notShowAgain != null && notShowAgain.isSelected();
    }

    public int getResult()
    {
        return result;
    }

    @Override
    protected JDialog createDialog(Window owner)
    {
        Object body = notShowAgain == null ? message : new Object[] {message, notShowAgain};
        JOptionPane pane = new JOptionPane(body, type, JOptionPane.DEFAULT_OPTION, null, options, options[defaultIndex]);
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, e -> {
            for (int i = 0; i < options.length; i++)
                if (options[i].equals(e.getNewValue()))
                    result = results[i];
        });
        return pane.createDialog(owner, title);
    }
}

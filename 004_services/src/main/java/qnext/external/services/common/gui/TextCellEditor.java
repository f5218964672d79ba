package qnext.external.services.common.gui;

import com.qnext.skin.InstanceTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTextField;

import qnext.external.services.common.gui.skin.SkinContext;

/**
 * Abstracts the code for editing different kinds of data through
 * the assigned <code>JTextField</code> editor.
 */
public abstract class TextCellEditor extends DefaultCellEditor
        {
    /**
     * Editor component typed as the skin text field so subclasses can use it without casting
     * getComponent().
     */
    protected InstanceTextField textField;

    /**
     * Value of the cell when editing started.
     */
    protected String originalValue;
    public boolean delegateStopped;

    public TextCellEditor ( SkinContext skinContext ) {
        this( skinContext.getSkin().getUtility().createTemplateTextField() );
    }

    public TextCellEditor ( InstanceTextField textField ) {
        super(textField);
        this.textField = textField;
        // Three clicks are needed before a cell enters edit mode, so single and double clicks stay
        // free for selection and activation.
        setClickCountToStart(3);
        // delegate that keeps track of the original value
        delegate = new TextEditorDelegate();
    }

    /**
     * Installs the escape key and focus listeners.
     */
    public void bindListeners() {
        textField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelCellEditing();
                }
            }
        });

        getComponent().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) { }
            public void focusLost(FocusEvent e) {
                // If the delegate already stopped editing (for example on Enter), losing focus
                // must not stop it a second time and re-run acceptEdit.
                if(false == delegateStopped) {
                    stopCellEditing();
                }
                // The flag is reset here, so it only suppresses the single focus loss that follows
                // a delegate stop.
                delegateStopped = false;
            }
        });
    }

    /**
     * Hooks implemented by subclasses.
     */
    protected abstract boolean acceptEdit(String originalValue, String currentText );
    protected abstract void onEditRejected();
    protected abstract String readValue();

    /**
     * Keeps the original value of the cell and lets the subclass accept
     * or reject the entered text. Unchanged text is never reported as rejected.
     */
    protected class TextEditorDelegate extends DefaultCellEditor.EditorDelegate
    {
        protected TextEditorDelegate() {
            super();
        }

        /**
         * Stores the original value before editing starts.
         */
        public synchronized boolean startCellEditing(EventObject anEvent) {
            // Captured before the base class starts editing; stopCellEditing throws if this is
            // still null.
            originalValue = readValue();
            return super.startCellEditing(anEvent);
        }

        public boolean stopCellEditing() {
            delegateStopped = true;
            String currentValue = ((JTextField) editorComponent).getText();
            // originalValue is filled by setValue or startCellEditing; a null here means neither
            // ran for this edit.
            if(null == originalValue) {
                throw new NullPointerException("delegate.setValue() is not called properly!");
            }

            // Surrounding whitespace is dropped before comparing, so " abc " counts as unchanged
            // when the original is "abc".
            currentValue = currentValue.trim();
            if(false == acceptEdit(originalValue, currentValue) ) {
                // unchanged text: finish editing without rejecting
                if(0 == originalValue.compareTo(currentValue)) {
                    super.stopCellEditing();
                    return true;
                }
                onEditRejected();
                // A rejected edit still ends editing, but returns false so the caller sees the
                // stop failed.
                super.stopCellEditing();
                return false;
            }

            setValue(currentValue);
            return super.stopCellEditing();
        }

        public void cancelCellEditing() {
            // Restores the text captured at the start so the cancelled edit leaves the cell
            // unchanged.
            setValue(originalValue);
            super.cancelCellEditing();
        }

        public void setValue(Object value) {
            // For a JLabel the original value and the field both use its text.
            if(value instanceof JLabel) {
                originalValue = ((JLabel) value).getText();
            }
            else {
                originalValue = (null == value) ? "" : value.toString();
            }
            ((JTextField) editorComponent).setText(originalValue);
            super.setValue(value);
        }
    }
}

/*
 * Collects keyboard shortcuts declared in the "Accelerator" property of skinned components and
 * fires those components' action listeners when a matching key event is dispatched. The
 * constructor walks the component tree once and parses each property string into entries kept in a
 * list, so later changes to the tree are not seen. dispatchKeyEvent offers each event to the
 * entries in turn. A matching entry calls its component's listeners through reflection and
 * consumes the event.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class AcceleratorManager {

    private static final String acceleratorKey = "Accelerator";
    private static final String TOKEN_SEPARATOR = ";";

    /**
     * One parsed shortcut. Either keyCode is a KeyEvent VK_ code and keyChar is 0xFFFF, or keyCode
     * is -1 and keyChar is an upper-case character; modifiers holds old-style InputEvent masks.
     */
    protected class AcceleratorEntry {
        private char keyChar;
        private int keyCode;
        private int modifiers;
        private InstanceQuery query;

        public AcceleratorEntry(char keyChar, int keyCode,
                int modifiers, InstanceQuery query) {
            this.keyChar = keyChar;
            this.keyCode = keyCode;
            this.modifiers = modifiers;
            this.query = query;
        }

        protected boolean matches(KeyEvent e) {

            int eventModifiers = e.getModifiers();

            // A code entry compares the virtual key. A character entry compares the typed
            // character upper-cased, so 'x' and 'X' both match 'X'. In both cases the modifiers
            // must then equal the stored mask exactly, so CTRL+ALT does not fire a CTRL entry.
            if (keyCode != -1) {
                if (keyCode != e.getKeyCode()) {
                    return false;
                }
            } else {
                char eventChar = e.getKeyChar();
                if (keyChar != toUpperCase(eventChar)) {
                    return false;
                }
                // shift is ignored once the character has matched
                if (KeyEvent.SHIFT_MASK == (eventModifiers & KeyEvent.SHIFT_MASK)) {
                    // Example: "ALT+SHIFT+x" is stored as 'X' with ALT_MASK only; an event with
                    // ALT and SHIFT loses SHIFT here and so matches.
                    eventModifiers -= KeyEvent.SHIFT_MASK;
                }
            }

            if (eventModifiers != modifiers) {
                return false;
            }
            return true;
        }

        /**
         * Uses the query passed in, not the field, and does nothing while the base component is
         * disabled. getActionListeners is looked up by name on the query's class chain; every
         * listener receives one shared ACTION_PERFORMED event with the query as source and a null
         * command.
         */
        public void fireAction(InstanceQuery query) {
            JComponent comp = query.getBaseComponent();
            if (false == comp.isEnabled()) {
                return;
            }

            Object o = invokeMethodInHierarchy(query, ((Object) query).getClass(), "getActionListeners", null);

            ActionListener[] a = (ActionListener[]) o;

            ActionEvent event = new ActionEvent(query, ActionEvent.ACTION_PERFORMED, null);


            for (int i = 0; i < a.length; i++) {
                a[i].actionPerformed(event);
            }
        }

        public void handleKeyEvent(KeyEvent e) {
            if (false == matches(e)) {
                return;
            }

            // identified event, rise actions, consume and exit
            fireAction(query);
            // The event is consumed only after the listeners have run; consumption is not checked
            // before firing, so other entries still see the event.
            e.consume();
            return;
        }
    }

    private List accelerators = new LinkedList();

    /**
     * Skin type 2 takes the shortcuts from the context's content pane; any other type takes them
     * from the skin frame's content pane.
     */
    public AcceleratorManager(SkinControls skinContext) {

        JComponent container;

        if (2 == skinContext.getSkinType()) {
            container = skinContext.getSkinContext().getContentPane();
        } else {
            container = skinContext.getSkinFrame().getSkinContentPane();
        }

        collectAccelerators(container);
    }

    public AcceleratorManager(Container container) {
        if (null == container) {
            throw new IllegalArgumentException("Cannot construct accelerator for null conponent's container!");
        }
        collectAccelerators(container);
    }

    /**
     * Depth-first over the whole tree. Every InstanceQuery child with a non-null Accelerator
     * property adds entries, and every child that is a Container is searched too, so nested
     * components are found.
     */
    private void collectAccelerators(Container container) {

        Component[] components = container.getComponents();

        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof com.qnext.skin.InstanceQuery) {
                InstanceQuery iq = (InstanceQuery) components[i];
                String accString = iq.getFrameComponent().getProperty(acceleratorKey);
                // if null do not do anything
                if (null != accString) {
                    parseAccelerators(iq, accString);
                }
            }
            if (components[i] instanceof Container) {
                collectAccelerators((Container) components[i]);
            }
        }
    }

    /**
     * Each ';'-separated token becomes one entry, and CTRL, ALT and SHIFT are found as substrings
     * anywhere in it. Without a usable VK_ name the last character is the key. Under CTRL a letter
     * becomes a code: "CTRL+a" gives 'A', then "VK_A" is looked up, and the entry matches
     * KeyEvent.VK_A with CTRL_MASK.
     */
    private void parseAccelerators(InstanceQuery query, String s) {
        StringTokenizer st = new StringTokenizer(s, TOKEN_SEPARATOR);
        while (st.hasMoreTokens()) {
            String comboKey = st.nextToken();

            int modifiers = 0;
            // check modifiers
            if (-1 != comboKey.indexOf("CTRL")) {
                modifiers += KeyEvent.CTRL_MASK;
            }
            if (-1 != comboKey.indexOf("ALT")) {
                modifiers += KeyEvent.ALT_MASK;
            }
            if (-1 != comboKey.indexOf("SHIFT")) {
                modifiers += KeyEvent.SHIFT_MASK;
            }

            int keyCode = lookupKeyCode(comboKey);
            char keyChar = (char) 0xFFFF;

            if (-1 == keyCode) {
                keyChar = comboKey.charAt(comboKey.length() - 1);
                keyChar = toUpperCase(keyChar);

                if (KeyEvent.CTRL_MASK == (modifiers & KeyEvent.CTRL_MASK) && true == isLetter(keyChar)) {
                    keyCode = lookupKeyCode("VK_" + keyChar);
                    keyChar = 0xFFFF;
                }
                // shift is dropped for character keys
                if (-1 == keyCode && KeyEvent.SHIFT_MASK == (modifiers & KeyEvent.SHIFT_MASK)) {
                    modifiers -= KeyEvent.SHIFT_MASK;
                }
            }
            accelerators.add(new AcceleratorEntry(keyChar, keyCode, modifiers, query));
        }
    }

    /**
     * ASCII only: 'a' to 'z' are shifted by the fixed distance between the cases, and any other
     * char is returned unchanged.
     */
    private static final char toUpperCase(char keyChar) {
        boolean lowCase = keyChar >= 'a' & keyChar <= 'z';
        if (true == lowCase) {
            keyChar = (char) ((keyChar) + 'A' - 'a');
        }
        return keyChar;
    }

    private static final boolean isLetter(char keyChar) {

        return ((keyChar >= 'a'
                & keyChar <= 'z')
                |
                (keyChar >= 'A'
                & keyChar <= 'Z'));
    }

    /**
     * find the key code from string
     */
    private int lookupKeyCode(String comboKey) {
        int keyCode = -1;
        // Everything from the last "VK_" to the end is taken as a KeyEvent field name, so
        // "CTRL+VK_F5" looks up VK_F5. No VK_ gives -1; an unknown name prints the reflection
        // error and also gives -1.
        int vkLoc = comboKey.lastIndexOf("VK_");
        if (-1 == vkLoc) {
            return keyCode;
        }
        String virtualKey = comboKey.substring(vkLoc);
        try {
            Class c = KeyEvent.class;
            Field f = c.getField(virtualKey);
            keyCode = f.getInt(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return keyCode;
    }

    /**
     * dispatch the key event and take action if matching shortcut registered
     */
    public void dispatchKeyEvent(KeyEvent keyEvent) {

        // Every entry is offered the event, so two entries with the same key both fire.
        for (Iterator i = accelerators.iterator(); i.hasNext();) {
            AcceleratorEntry entry = (AcceleratorEntry) i.next();
            entry.handleKeyEvent(keyEvent);
        }
    }

    /**
     * invokeMethodInHierarchy() walks object hierarchy and calls the specified method with the specified name and object array of arguments
     */
    public static Object invokeMethodInHierarchy(Object o, Class c, String methodName, Object[] objectArray) {

        Object ret = null;

        if (null == c) {
            return ret;
        }
        boolean found = false;

        // Only methods declared on c itself are searched, and the first with that name is invoked
        // whatever its parameters. If none matches or the call throws, the search goes on in the
        // superclass; past Object, c is null and null is returned.
        Method[] ma = c.getDeclaredMethods();
        for (int i = 0; i < ma.length; i++) {
            if (0 == ma[i].getName().compareTo(methodName)) {
                try {
                    ret = ma[i].invoke(o, objectArray);
                    found = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if (false == found) {
            ret = invokeMethodInHierarchy(o, c.getSuperclass(), methodName, objectArray);
        }


        return ret;
    }
}

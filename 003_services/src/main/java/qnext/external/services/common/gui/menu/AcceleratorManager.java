/*
 * Builds keyboard shortcuts from the "Accelerator" property of skin components and fires those
 * components' action listeners when a matching key event is dispatched. A constructor walks the
 * component tree once, parses each property value into AcceleratorBinding entries and stores them
 * in a list; dispatchKeyEvent then offers each event to every binding in order. A binding matches
 * either by virtual key code with exact modifiers or by uppercase character with shift ignored.
 * Components added after construction get no bindings.
 */
package qnext.external.services.common.gui.menu;

import com.qnext.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class AcceleratorManager {
  
  private static final String ACCELERATOR_KEY = "Accelerator";
  private static final String SEPARATOR = ";";
  
  /**
   * Bindings in registration order; filled only during construction and never cleared.
   */
  private List bindings = new LinkedList();
  
  /**
   * Pane needs to be ready to calculate accelerators for all buttons.
   */
  public AcceleratorManager(PaneProvider pane) {
    // The content pane must already be built here, because the tree is scanned only once.
    final JComponent component;
    // Layout mode 2 keeps its content pane in the skin context.
    if (PaneProvider.LAYOUT_EMBEDDED == pane.getLayoutMode()) {
      component = pane.getSkinContext().getContentPane();
    } else {
      component = pane.getSkinFrame().getSkinContentPane();
    }
    registerAccelerators(component);
  }

  /**
   * Needs to be ready to calculate accelerators for all buttons.
   */
  public AcceleratorManager(Container component) {
    if (null == component) { 
      throw new IllegalArgumentException("Cannot construct accelerator for null conponent's container!");
    }
    registerAccelerators(component);
  }
  
  /**
   * Depth-first walk; a component that is both an InstanceQuery and a Container is parsed and then
   * searched for nested components.
   */
  private void registerAccelerators(Container component) {
    final Component[] components = component.getComponents();
    for (int i = 0; i < components.length; i++) {
      
      if (components[i] instanceof InstanceQuery) {
        InstanceQuery query = (InstanceQuery) components[i];
        final String value = query.getFrameComponent().getProperty(ACCELERATOR_KEY);
        if (null != value) {
          parseAccelerators(query, value);
        }
      }
      
      if (components[i] instanceof Container) {
        registerAccelerators((Container)components[i]);
      }
    }
  }
  
  /**
   * Each ';'-separated token is one shortcut; modifiers come from the substrings CTRL, ALT and
   * SHIFT anywhere in the token, and the key from a VK_ constant or else from the token's last
   * character.
   */
  private void parseAccelerators(InstanceQuery query, String value) {
    final StringTokenizer tokenizer = new StringTokenizer(value, SEPARATOR);
    
    while (tokenizer.hasMoreTokens()) {
      
      final String token = tokenizer.nextToken();
      int modMask = 0;
      
      if (-1 != token.indexOf("CTRL")) {
        modMask += InputEvent.CTRL_MASK;
      }
      
      if (-1 != token.indexOf("ALT")) {
        modMask += InputEvent.ALT_MASK;
      }
      
      if (-1 != token.indexOf("SHIFT")) {
        modMask += InputEvent.SHIFT_MASK;
      }
      
      int keyCode = lookupKeyCode(token); 
      char keyChar = KeyEvent.CHAR_UNDEFINED;
      
      // Example: a token ending in "a" with CTRL gives keyChar 'A', then VK_A is looked up, so the
      // binding matches by key code with CTRL_MASK; without CTRL it stays a character binding.
      if (-1 == keyCode) {
        keyChar = toUpperCaseAscii(token.charAt(token.length() - 1));
        
        if (InputEvent.CTRL_MASK == (modMask & InputEvent.CTRL_MASK) && true == isAsciiLetter(keyChar)) {
          keyCode = lookupKeyCode("VK_" + keyChar);
          keyChar = KeyEvent.CHAR_UNDEFINED;
        }
        
        // SHIFT_MASK is the lowest bit and was just added, so decrementing clears it; character
        // bindings ignore shift because matches strips it from the event as well.
        if (-1 == keyCode && InputEvent.SHIFT_MASK == (modMask & InputEvent.SHIFT_MASK)) {
          modMask--;
        }
      }
      bindings.add(new AcceleratorBinding(keyChar, keyCode, modMask, query));
    }
  }
  
  private static final char toUpperCaseAscii(char chr) {
    if ((chr >= 'a') & (chr <= 'z')) {
      return (char)(chr + 'A' - 'a');
    }
    return chr; 
  }
  
  private static final boolean isAsciiLetter(char chr) {
    if ((chr >= 'a') & (chr <= 'z')) {
      return true;
    }
    if ((chr >= 'A') & (chr <= 'Z')) {
      return true;
    }
    return false; 
  }

  /**
   * @return key code or -1 on error
   */
  private int lookupKeyCode(String token) {
    // The constant name runs from the last "VK_" to the end of the token and is read by reflection
    // from KeyEvent's public static fields; an unknown name prints a stack trace and yields -1.
    int result = -1;
    int index = token.lastIndexOf("VK_");
    if (-1 == index) {
      return -1;
    }
    
    final String keyConstant = token.substring(index);
    try {
      Class kevEventClass = KeyEvent.class;
      Field keyCode = kevEventClass.getField(keyConstant);
      result = keyCode.getInt(null);
  
    } catch (Exception e) {
      e.printStackTrace();
      result = -1;
    }
    return result;
  }
  
  /**
   * Interface, use this one.
   */
  public void dispatchKeyEvent(KeyEvent e) {
    // Every binding sees the event, so several components sharing a shortcut all fire; consuming
    // the event does not stop later bindings.
    for (Iterator it = bindings.iterator(); it.hasNext(); ) {
      AcceleratorBinding binding = (AcceleratorBinding) it.next();
      binding.handleKeyEvent(e);
    }
  }
  
  protected class AcceleratorBinding {
    private char keyChar;
    private int keyCode;
    private int modifierMask;
    private InstanceQuery query;

    
    public AcceleratorBinding(char keyChar, int keyCode, int modifierMask, InstanceQuery query) {
      super();
      this.keyChar = keyChar;
      this.keyCode = keyCode;
      this.modifierMask = modifierMask;
      this.query = query;
    }
    
    /**
     * Modifiers must be equal, so an extra modifier such as ALT prevents a match.
     */
    protected boolean matches(KeyEvent e) {
      
      int modMask = e.getModifiers();
      char keyCharLocal;
      
      if (-1 != keyCode) {
        
        if (keyCode != e.getKeyCode()) {
          return false;
        }
      } else {
        
        // Uppercasing lets 'a' and shifted 'A' both match a binding stored as 'A'.
        keyCharLocal = toUpperCaseAscii(e.getKeyChar());
        
        if (keyChar != keyCharLocal) {
          return false;
        }
        
        if (InputEvent.SHIFT_MASK == (modMask & InputEvent.SHIFT_MASK)) {
          modMask--;
        }
      }
      
      if (modMask != modifierMask) {
        return false;
      }
      return true;
    }
    
    /**
     * Disabled components are skipped; listeners come from getActionListeners found reflectively
     * up the class hierarchy, and the event has the component as source and a null command.
     */
    public void fireActions(InstanceQuery query) {
      if (false == query.getBaseComponent().isEnabled()) {
        return;
      }
      ActionListener[] listeners = (ActionListener[])invokeMethodUp(query, query.getClass(), "getActionListeners", null); 
      ActionEvent event = new ActionEvent(query, ActionEvent.ACTION_PERFORMED, null);
      
      for (int i = 0; i < listeners.length; i++) {
        listeners[i].actionPerformed(event);
      }
    }

    public void handleKeyEvent(KeyEvent  e) {
      if (false == matches(e)) {
        return;
      }
      
      fireActions(query);
      // Consumed only after a match and after the listeners have run.
      e.consume();
    }
  }
  
  /**
   * Invokes the first declared method with the given name, searching up the
   * class hierarchy while no invocation succeeded.
   */
  public static Object invokeMethodUp(Object instance, Class who, String byName, Object[] args) {
    // Null args suits zero-argument methods. Returns null when no class up to Object declares the
    // name; if the first method with that name throws, the search moves to the superclass instead
    // of trying other overloads.
    Object result = null;
    
    if (who == null) {
        return result;
    }
    
    boolean found = false;
    Method[] methods = who.getDeclaredMethods();
    for(int i = 0; i < methods.length; i++) {
        if(methods[i].getName().compareTo(byName) == 0) {        
            try {
                result = methods[i].invoke(instance, args);
                found = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }
    if(!found) {
        result = invokeMethodUp(instance, who.getSuperclass(), byName, args);
    }
    return result;
}

 
}

package qnext.external.services.common.gui.menu;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Abstract base class for ApplicationCallback. Dispatches action tags of the
 * form "application.[actionName]" to handleAction with the remaining tokens,
 * if the component belongs to the content pane.
 */
public abstract class AbstractApplicationCallback implements ApplicationCallback {

    private static final boolean DEBUG = false;
    
    // constants for readability
    private static final int MIN_TOKEN_COUNT = 3;
    private static final int HEADER_TOKEN_COUNT = 2;
    public static final String APPLICATION = "application";

    protected ApplicationModel model;
    protected JComponent contentPane;

    /**
     * tokenCount, not the array length, limits how many tokens are read; e.g.
     * "application.save.all" with count 3 passes ["all"].
     */
    public void parseAction(final InstanceQuery component, final String[] tokens, int tokenCount) {
        if(!isValidAction(tokens)) {
            return;
        }
        int extraCount = tokenCount - HEADER_TOKEN_COUNT;
        if(tokenCount < MIN_TOKEN_COUNT || extraCount < 1) {
            return;
        }
        Collection extraTokens = new Vector(extraCount);
        for(int i = 0; i < extraCount; ++i) {
            extraTokens.add(tokens[i + HEADER_TOKEN_COUNT]);
        }
        // Actions from components outside this callback's content pane are ignored; the content
        // pane must be set first or this throws.
        if(false == contentPane.isAncestorOf(component.getBaseComponent())) {
            return;
        }
        handleAction(component, extraTokens);
    }

    protected abstract void handleAction(InstanceQuery component, Collection extraTokens);
    
    /**
     * This routine verifies if a certain action is applicable.
     * @param tokens
     * @return - true if the action is applicable false otherwise.
     */
    private boolean isValidAction(final String[] tokens) {
        // Tokens must start with "application" and this callback's action name, else the action is
        // not for it.
        if(tokens != null && tokens.length >= MIN_TOKEN_COUNT &&
            APPLICATION.equals(tokens[0]) && getActionName().equals(tokens[1])) {
        	return true;
        } else {
        	return false;
        }
    }

    /**
     * This method is called to obtain the name of the action from which the callback
     * was instantiated. To be implemented by extended classes.
     * @return The name of the action.
     */
    protected abstract String getActionName();
    
    public void setModel(final ApplicationModel model) {
        this.model = model;
    }

    public ApplicationModel getModel() {
        return this.model;
    }

    protected void setContentPane(JComponent contentPane) {
        this.contentPane = contentPane;
    }
    
    /**
     * Debug output of the extra tokens to standard error, one line per token with its position.
     */
    protected void printTokens(InstanceQuery component, Collection extraTokens) {
    	// The component is not used.
    	
    	int index = 0;
    	for (Iterator it = extraTokens.iterator(); it.hasNext(); ) {
    		String token = (String)it.next();
    		System.err.println(toString()
    				+ "token[" + index + "]=" + token);
    		++index;
    	}
    	
    }
    
} // class AbstractApplicationCallback

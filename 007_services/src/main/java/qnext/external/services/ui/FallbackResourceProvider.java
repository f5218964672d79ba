package qnext.external.services.ui;

import javax.swing.Icon;

import qnext.external.services.ui.tree.CellValue;

/**
An implementation of the ResourceProvider that provides default data values.
It is action as fallback provider when fetching the data from another source fails.
Each method implemented does not provide any data related to Qnext resources.
Just the basic and property dynamic data is returned.
{@see DefaultResources}
*/

public class FallbackResourceProvider extends DefaultResources implements ResourceProvider {

    /**
     * There is no skin or api behind this provider; it is built entirely from the DefaultResources
     * tables.
     */
    public FallbackResourceProvider(boolean debug) {
	super(debug);
	//-----------------------
    }

    //----------------------------------------
    // UserDisplayProvider
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public String getDisplayName(CellValue item) {
	// This mirrors ApiResourceProvider so that names look the same whichever provider is active.
	return(item.getName());
    }

    /**
    {@inheritDoc}
    */
    public String getToolTip(CellValue item) {
	// Without an api there is no peer tooltip, so the cell's toString() is used instead.
	return(item.toString());
    }

    /**
    {@inheritDoc}
    */
    public Icon getAvatar(CellValue item, int size) {
	// Always returns null, so callers must tolerate a missing avatar.
	if(debug)
	    logDebug("Default provider does not provide avatars");
	//-----------------------
	return(null);
    }

    //----------------------------------------
    // EmoticonProvider
    //----------------------------------------

    /**
    {@inheritDoc}
    */
    public Icon getEmoticonIcon(String key) {
	// Always returns null for every key, so no emoticon replacement ever happens through this
	// provider.
	if(debug)
	    logDebug("Default provider does not provide emoticons");
	//-----------------------
	return(null);
    }

    /**
    {@inheritDoc}
    */
    public String getEmoticonFilename(String key) {
	// Always returns null, whether or not the key length lies within the tag length range.
	if(debug)
	    logDebug("Default provider does not provide emoticons");
	//-----------------------
	return(null);
    }
}

/*
 * Routes actions from the configurator skin to the current PlaylistController, reading only the
 * first parameter: the add, remove and save action names call addSelected, removeSelected and
 * savePlaylist, and any other value is ignored.
 */
package qnext.external.services.jukebox.configurator.genre;

import com.qnext.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public class ConfiguratorHandler extends SkinActionHandler {

    private static final boolean DEBUG = false;

    @Override
    protected void dispatchAction( InstanceQuery instanceQuery , Collection parameters ) {
        // With no controller set the action is dropped.
        if ( null == getController() ) return;
        final PlaylistController cntrl = ( PlaylistController )getController();
        String activeMWItem = "";
        final Iterator it = parameters.iterator();
        try {
            // An empty parameter collection throws here and is caught below, so nothing happens.
            final Object obj = it.next();
            if ( obj.equals( ConfiguratorSkin.ADD_GENRE_ACTION ) ) cntrl.addSelected();
            else if ( obj.equals( ConfiguratorSkin.REMOVE_GENRE_ACTION ) ) cntrl.removeSelected();
            else if ( obj.equals( ConfiguratorSkin.SAVE_ACTION ) ) cntrl.savePlaylist();
        } catch ( NoSuchElementException e ) {
        }
    }

    @Override
    protected String getSkinKey() {
        return ConfiguratorSkin.SKIN_ID;
    }
}

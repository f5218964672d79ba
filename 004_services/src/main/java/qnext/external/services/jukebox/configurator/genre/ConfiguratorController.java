/*
 * Skin controller for the configurator menu, offering two actions, add genre and remove genre,
 * whose full ids come from the ConfiguratorSkin singleton. The base class gets the ids, their
 * count and their listeners through the overridden accessors. Each listener hands off to the
 * PlaylistController returned by the panel's getController(), calling addSelected or
 * removeSelected.
 */
package qnext.external.services.jukebox.configurator.genre;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import qnext.external.services.common.gui.skin.SkinController;
import qnext.services.api.SkinAPI;

public class ConfiguratorController extends SkinController {

    /**
     * Same singleton the ACTIONS ids are built from; getActionIndex compares against its add id.
     */
    private ConfiguratorSkin skin = ConfiguratorSkin.getInstance();

    static final int FIRST_INDEX = 0;

    /**
     * Элементы меню.
     */
    private static final String[] ACTIONS = {
            ConfiguratorSkin.getInstance().ADD_GENRE_FULL_ID,
            ConfiguratorSkin.getInstance().REMOVE_GENRE_FULL_ID
    };

    /**
     * Индексы действий добавления и удаления жанров.
     */
    private static final int ADD_ACTION_INDEX = 1;
    private static final int REMOVE_ACTION_INDEX = 2;

    /**
     * Массив обработчиков элементов меню.
     */
    private ArrayList listeners;

    public ConfiguratorController( SkinAPI skinAPI , ConfiguratorPanel configuratorPanel ) {
        super( skinAPI, false );
        this.actionIds = ACTIONS;
        this.panel = configuratorPanel;

        listeners = new ArrayList( 2 );
        listeners.add( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                onAddGenre();
            }
        });
        listeners.add( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                onRemoveGenre();
            }
        });

        // Called last, after actionIds, panel and both listeners are assigned, so the accessors
        // return filled values.
        init();
    }

    private void onRemoveGenre() {
        // Assumes the panel's controller is a PlaylistController; otherwise the cast
        // throws ClassCastException.
        PlaylistController controller = ( PlaylistController )panel.getController();
        controller.removeSelected();
    }

    private void onAddGenre() {
        PlaylistController controller = ( PlaylistController )panel.getController();
        controller.addSelected();
    }

    @Override
    protected int getActionCount() {
        return ACTIONS.length;
    }

    @Override
    protected String getActionId( int actionIndex ) {
        // ACTIONS is read by position, and its order, add then remove, matches the listeners list;
        // an index outside it throws ArrayIndexOutOfBoundsException.
        return ACTIONS[actionIndex];
    }

    @Override
    public int getActionIndex( String actionId ) {
        // Only the add id maps to 1; every other id, the remove id or an unknown one, gives 2, and
        // a null id throws NullPointerException.
        if ( actionId.equals( skin.ADD_GENRE_FULL_ID ) ) return 1;
        return 2;
    }

    @Override
    protected ActionListener getActionListener( int actionIndex ) {
        // Index 0 yields the add listener and 1 the remove listener; any other index throws
        // IndexOutOfBoundsException.
        return ( ActionListener )listeners.get( actionIndex );
    }
}

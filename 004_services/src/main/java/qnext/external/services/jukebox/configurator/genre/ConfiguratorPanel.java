/*
 * Skinned panel for the genre configurator: it creates a ConfiguratorSkin, names the skin and its
 * description file, and after binding keeps typed references to the station name field and the
 * available and chosen genre lists. Controllers read those lists through the getters, switch the
 * save, add, remove and loading flags in the skin, and keep the station being created or edited
 * here.
 */
package qnext.external.services.jukebox.configurator.genre;

import com.qnext.skin.InstanceList;
import com.qnext.skin.InstanceTextPane;

import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.common.gui.skin.SkinPanel;

public class ConfiguratorPanel extends SkinPanel {
    /**
     * Имя файла, содержащего описание инстантов.
     */
    private static final String CONFIG_FILE_NAME = "PLJBMyRadio.xml";
    private InstanceList genresList;
    private InstanceList chosenList;
    private InstanceTextPane stationNameField;
    private RadioStation radioStation; //созданная/отредактированная станция

    @Override
    protected SkinBase createSkin() {
        return new ConfiguratorSkin();
    }

    /**
     * Привязывает компоненты с интерфейаса в поля.
     */
    @Override
    protected void bindComponents() {
        // Base binding runs first; the lookups below then cast each instance found by id, so an id
        // bound to another component type throws ClassCastException.
        super.bindComponents();
        stationNameField = ( InstanceTextPane )findInstance( ConfiguratorSkin.STATION_NAME_ID );
        genresList = (( InstanceList ) findInstance( ConfiguratorSkin.GENRES_LIST_ID ));
        chosenList = (( InstanceList ) findInstance( ConfiguratorSkin.CHOSEN_LIST_ID  ));
    }

    public InstanceList getGenresList() {
        return genresList;
    }

    public InstanceList getChosenList() {
        return chosenList;
    }

    public InstanceTextPane getStationNameField() {
        return stationNameField;
    }

    @Override
    public String getSkinName() {
        return ConfiguratorSkin.SKIN_ID;
    }

    @Override
    public String getSkinFileName() {
        return CONFIG_FILE_NAME;
    }

    public void setSaveEnabled(boolean yn) {
        // The flag is stored as the text "true" or "false", and the panel refreshes only when
        // setSkinProperty returns true; the three setters below follow the same pattern.
        if (setSkinProperty(ConfiguratorSkin.SAVE_ENABLED_PROPERTY, String.valueOf(yn)))
            refresh();
    }

    public void setShowLoading(boolean yn) {
        if (setSkinProperty(ConfiguratorSkin.SHOW_LOADING_PROPERTY, String.valueOf(yn)))
            refresh();
    }

    public void setAddEnabled(boolean yn) {
        if (setSkinProperty(ConfiguratorSkin.ADD_ENABLED_PROPERTY, String.valueOf(yn)))
            refresh();
    }

    public void setRemoveEnabled(boolean yn) {
        if (setSkinProperty(ConfiguratorSkin.REMOVE_ENABLED_PROPERTY, String.valueOf(yn)))
            refresh();
    }

    public RadioStation getRadioStation() {
        return radioStation;
    }

    /**
     * Keeps the given reference as is; null is accepted.
     */
    public void setRadioStation(RadioStation radioStation) {
        this.radioStation = radioStation;
    }
}

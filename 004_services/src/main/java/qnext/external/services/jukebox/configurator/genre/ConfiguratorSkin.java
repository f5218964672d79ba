package qnext.external.services.jukebox.configurator.genre;

import qnext.external.services.common.ExtensionConstants;
import qnext.external.services.common.gui.skin.SkinBase;
import qnext.external.services.jukebox.common.JukeboxModule;

/**
 * Skin of the configurator; constructed through getInstance so that one shared instance is used.
 */
public class ConfiguratorSkin extends SkinBase {

    /**
     * Экземпляр этого класса.
     */
    private static ConfiguratorSkin instance;

    /**
     * Имя скина - основной идентификатор инстанта.
     */
    public final String skinName;

    /**
     * Идентификатор скина конфигуратора.
     */
    public static final String SKIN_ID = "PLJBMyRadio";

    /**
     * Идентификтор списка жанров.
     */
    public static final String GENRES_LIST_ID = SKIN_ID + ".List.Genres";

    /**
     * Идентификтор списка выбраных жанров.
     */
    public static final String CHOSEN_LIST_ID = SKIN_ID + ".List.Chosen";

    /**
     * Идентификтор действия - добавление жанров в выбраные.
     */
    public static final String ADD_GENRE_ACTION = "AddGenre";

    /**
     * Идентификтор действия - удаление жанров из выбраных.
     */
    public static final String REMOVE_GENRE_ACTION = "RemoveGenre";

    /**
     * Идентификтор действия - сохранение списка и станции.
     */
    public static final String SAVE_ACTION = "Save";

    public static final String STATION_NAME_ID = "PLJBMyRadio.TextEdit.StationName";

    /**
     * These are instance fields because the prefix comes from getMenuItemPrefix, so they are read
     * through an instance.
     */
    public final String ADD_GENRE_FULL_ID = getMenuItemPrefix() + ADD_GENRE_ACTION;
    public final String REMOVE_GENRE_FULL_ID = getMenuItemPrefix() + REMOVE_GENRE_ACTION;

    public static final String SAVE_ENABLED_PROPERTY = "SaveEnabled";
    public static final String SHOW_LOADING_PROPERTY = "ShowLoading";
    public static final String ADD_ENABLED_PROPERTY = "AddEnabled";
    public static final String REMOVE_ENABLED_PROPERTY = "RemoveEnabled";

    public ConfiguratorSkin() {
        super( KIND_DEFAULT );

        /*
         * Получить имя скина.
         */
        skinName = getBaseKey();
    }

    @Override
    protected ExtensionConstants getSkinProvider() {
        return JukeboxModule.getInstance();
    }

    /**
     * Прификс для свойств или имени класса.
     */
    @Override
    public String getKeyPrefix() {
        return skinName;
    }

    /**
     * Возвращает екземпляр соответсвующего соответсвующего скина.
     */
    public static synchronized ConfiguratorSkin getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if( null == instance )
            instance = new ConfiguratorSkin();
        return instance;
    }
}

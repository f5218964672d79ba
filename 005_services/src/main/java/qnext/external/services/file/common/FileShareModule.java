/*
 * Describes the file-sharing service to the AbstractService base: its prefix, directory names,
 * display name, default and skin-based window sizes, location names and URL keys. Only one
 * instance exists, and it is obtained through getInstance. Most methods return fixed strings.
 * Location ids change the result in three places: id 1 is the only one that reads a size from the
 * skin table, and id 6 gets its own location name and, at index 1, its own URL key. Every other id
 * falls back to the base class or to the default size.
 */
package qnext.external.services.file.common;

import com.qnext.skin.Skin;

import java.awt.Dimension;

import qnext.external.services.common.AbstractService;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.logging.DebugLog;

public final class FileShareModule extends AbstractService {
    private static final Dimension DEFAULT_SIZE = new Dimension(350, 200);
    private static final String CONFIG_PROPERTIES_NAME = "FileShare.Config.Properties";
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still produce a
     * single instance.
     */
    private static FileShareModule instance;

    /**
     * Private, so getInstance is the only way to obtain the module.
     */
    private FileShareModule() {
        super();
    }

    public static synchronized FileShareModule getInstance() {
        if (null == instance) {
            instance = new FileShareModule();
        }
        return instance;
    }

    @Override
    public String getPrefix() {
        return "PLFT";
    }

    @Override
    public String getSubdirectory() {
        return "filetransfer";
    }

    @Override
    public String getDirectory() {
        return "file";
    }

    @Override
    public String getDisplayName() {
        return "File";
    }

    @Override
    public Dimension getSkinSize(Skin skin, int locationId, int column) {
        // The 580x380 value is passed to SkinTableUtil together with the config property name; for
        // any id other than 1 it is returned as is, after an error is logged.
        Dimension result = new Dimension(580, 380);
        switch (locationId) {
            case 1:
                result = SkinTableUtil.getDimension(skin, CONFIG_PROPERTIES_NAME, column, result);
                break;
            default:
                DebugLog.log("Invalid location id: " + locationId, DebugLog.Level.ERROR,
                    true);
        }
        return result;
    }

    @Override
    public String getLocationBase() {
        return "Files";
    }

    @Override
    public String getLocationName(int locationId) {
        // Only location 6 builds its name from "File" plus the location suffix; every other id
        // uses the base naming.
        if (6 == locationId) {
            return appendLocationSuffix("File", locationId);
        }
        return super.getLocationName(locationId);
    }

    @Override
    public Dimension getDefaultSize() {
        return DEFAULT_SIZE;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    protected String getUrlKey(int locationId, int index) {
        // Only index 1 at location 6 maps to "URLHFS"; for example, index 1 at location 5 or index
        // 2 at location 6 uses the base key.
        if (index == 1 && locationId
            == 6) {
            return "URLHFS";
        }
        return super.getUrlKey(locationId, index);
    }
}

/*
 * Supplies progress text for folder scans, taken from skin strings when a skin is given and from
 * the superclass otherwise. The constructor reads both name tables once. getMessage and
 * getTimeUnitName then look names up by key. dispatch reshapes or drops some progress events
 * before they reach the superclass.
 */
package qnext.external.services.jukebox.configurator.settings.folders;

import com.qnext.skin.Skin;

import java.io.File;

import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.lib.progress.TimeEstimatingProgressTracker;
import qnext.external.services.lib.io.file.StatsCollector;

/**
 * Skinnable time estimatig progress tracker for scan progress reports.
 */
public class FolderLabels extends TimeEstimatingProgressTracker {

    /**
     * Use skins for progress item names
     */
    private static final boolean USE_SKIN = true;

    /**
     * Skin keys of the progress messages, in message index order.
     */
    private static final Object[] SKIN_ITEM_KEYS = {
        SkinLocale.progressStartId,
        SkinLocale.progressEstimatingId,
        SkinLocale.progressEstimatedId,
        SkinLocale.progressProcessingNotEnoughId,
        SkinLocale.progressProcessingId,
        SkinLocale.progressEndId,
        SkinLocale.progressCancelledId,
        SkinLocale.progressErrorId,        
    };

    /**
     * Skin keys of the time unit labels, in index order.
     */
    private static final Object[] SKIN_LABEL_KEYS = {
        SkinLocale.timeUnitLabelId,
        SkinLocale.folderLabelId,
        SkinLocale.intervalLabelId,
    };

    @Override
    protected String getMessage(int msgKey) {
        // A null skin leaves itemNames null, so the default text is used. msgKey indexes the
        // SKIN_ITEM_KEYS order, and a key outside 0..7 throws ArrayIndexOutOfBoundsException.
        if (null == itemNames) {
            return super.getMessage(msgKey);
        } else {
            return itemNames[msgKey];
        }
    }

    @Override
    protected String getTimeUnitName(int key) {
        // Same fallback as getMessage. Here the key indexes SKIN_LABEL_KEYS and must be in 0..2.
        if (null == labelNames) {
            return super.getTimeUnitName(key);
        } else {
            return labelNames[key];
        }
    }

    @Override
    public void dispatch(int msgKey, Object message) {
        // Key 2 carrying a StatsCollector is replaced by its file count as a Long, so listeners
        // get a plain number. Other events pass through unless the message is a File whose
        // isFile() is false, such as a folder; those are dropped.
        if (msgKey == 2 && message instanceof StatsCollector) {
            long count = ((StatsCollector)message).getFileCount();
            super.dispatch(msgKey, new Long(count));
        } else if (!(message instanceof File) || ((File)message).isFile()) {
            // Do not notify about folders.
            super.dispatch(msgKey, message);
        }
    }

    private static String lookupSkinText(Skin skin, Object key) {
        // The cast assumes every entry of both key tables is an Integer; any other type throws
        // ClassCastException.
        Integer labelKey = (Integer)key;

        return SkinLocale.getString(skin, labelKey);
    }

    private static String[] readItemNames(Skin skin) {
        if (null != skin) {
            // The size 8 must equal the number of entries in SKIN_ITEM_KEYS; a shorter table makes
            // the loop throw.
            String[] itemNames = new String[8];
            for (int i = 0; i < itemNames.length; i++) {
                itemNames[i] = lookupSkinText(skin, SKIN_ITEM_KEYS[i]);
            }
            return itemNames;
        } else {
            return null;
        }
    }

    private static String[] readLabelNames(Skin skin) {
        if (null != skin) {
            // The size 3 must equal the number of entries in SKIN_LABEL_KEYS.
            String[] labelNames = new String[3];
            for (int i = 0; i < labelNames.length; i++) {
                labelNames[i] = lookupSkinText(skin, SKIN_LABEL_KEYS[i]);
            }
            return labelNames;
        } else {
            return null;
        }
    }
    
    public FolderLabels(Skin skin) {
        if (USE_SKIN) {
            // With a null skin both arrays end up null, which sends both getters to the superclass
            // text.
            itemNames = readItemNames(skin);
            labelNames = readLabelNames(skin);
        }
    }

    private final String[] itemNames;

    private final String[] labelNames;

}

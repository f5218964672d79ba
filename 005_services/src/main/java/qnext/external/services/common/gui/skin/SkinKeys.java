package qnext.external.services.common.gui.skin;

import com.qnext.skin.Skin;

import java.util.Hashtable;
import java.util.Map;

import qnext.services.api.SkinAPI;

/**
 * Table of the skin's string keys: each key gets an integer id, and texts are looked up by id in
 * the skin's string table.
 */
public class SkinKeys {

    /** Whether loading the keys is logged. */
    protected static final boolean debugEnabled = false;

    /** String keys by id. */
    protected static final Map resources = new Hashtable();

    /**
     * Gives the key at the index its id.
     *
     * @return the id of the key
     */
    protected static synchronized Integer keyId(String[] keys, int index) {
        Integer id = Integer.valueOf(resources.size() + 1);
        resources.put(id, keys[index]);
        return id;
    }

    /** Text of the id in the skin's string table; the key when the table lacks it. */
    public static String getString(Skin skin, Integer id) {
        String key = (String) resources.get(id);
        if (null == key) {
            return String.valueOf(id);
        }
        String text = (null == skin) ? null : skin.findStringTableEntry(key);
        return (null == text) ? key : text;
    }

    public static String getString(SkinAPI skinApi, Integer id) {
        return getString((null == skinApi) ? null : skinApi.getSkin(), id);
    }
}

package qnext.external.services.ui.dialog;

import java.util.ArrayList;
import java.util.List;

import qnext.services.api.SkinAPI;

/** 
 * Registry of skin string keys: each key gets an id, and the id looks up the skin's string.
 */
public class SkinStrings {
  private static final List<String> keys = new ArrayList<String>();

  /**
   * Registers keys[index] and returns its id.
   */
  protected static synchronized Integer registerKey(String[] keys, int index) {
    SkinStrings.keys.add(keys[index]);
    // Ids are list positions starting at 0; a key registered twice gets two ids.
    return Integer.valueOf(SkinStrings.keys.size() - 1);
  }

  /**
   * The skin's string of the id; the key itself when the skin has none.
   */
  public static String getString(SkinAPI api, Integer id) {
    String key;
    synchronized (SkinStrings.class) {
      // An id not returned by registerKey throws IndexOutOfBoundsException.
      key = keys.get(id.intValue());
    }
    String text = null;
    if (null != api && null != api.getSkin()) {
      text = api.getSkin().findStringTableEntry(key, false);
    }
    return null == text ? key : text;
  }
}

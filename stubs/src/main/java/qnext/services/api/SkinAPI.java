package qnext.services.api;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinApplication;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinUtility;
import com.qnext.skin.SkinWindow;

/**
 * Stand-in for the host client: the skin engine's entry point. One skin serves the whole client.
 */
public class SkinAPI
{
  private static Skin skin;

  private static final Map<Integer, SkinApplication> frames = new HashMap<Integer, SkinApplication>();

  public Skin getSkin()
  {
    synchronized (SkinAPI.class) {
      if (null == skin) skin = new Skin();
      return skin;
    }
  }

  public SkinUtility getUtility()
  {
    return getSkin().utility;
  }

  /**
   * Loads the skin file of the path (beside the classes of the base path) into the skin.
   */
  public Skin loadSkinExtension(Object owner, String path, String basePath)
  {
    return getSkin().loadSkinExtension(owner, path, basePath);
  }

  /**
   * The client's skin window of the index (0 and 1 the main window, 2 the zone window), made on
   * first use and not shown.
   */
  public SkinFrame getSkinFrame(int index)
  {
    synchronized (frames) {
      SkinApplication frame = frames.get(index <= 1 ? 1 : index);
      if (null == frame) {
        frame = new SkinApplication();
        frames.put(index <= 1 ? 1 : index, frame);
      }
      return frame;
    }
  }

  public JFrame getFrame(int index)
  {
    return getSkinFrame(index).getFrame();
  }

  /** The string of the key in the skin's string table; else the key itself. */
  public String getString(String key)
  {
    return getSkin().findStringTableEntry(key);
  }

  /** The content pane of the main window. */
  public SkinWindow getSkinContentPane()
  {
    return getSkinFrame(1).getSkinContentPane();
  }
}

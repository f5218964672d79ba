/*
 * Edits chat settings in a skinned dialog. showDialog shows the frame, then pushes a ChatSettings
 * snapshot into both the skin widgets and a KGTCProperties store. Skin actions come into
 * parseAction as command arrays and are routed by key to setters. Each setter updates the skin
 * state or combo selection, stores the value, and calls the listener given to the constructor when
 * the stored value changed. The close actions only record closeState for callers to read through
 * getCloseState. The skin XML is loaded only when its frame does not exist yet.
 */
package qnext.external.services.gtc.client.gui.properties;

import com.qnext.common.dialog.base.BasicSkinDialog;
import com.qnext.common.dialog.base.IHideListener;
import com.qnext.skin.FrameItem;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.ClientGui;
import qnext.services.api.SkinAPI;

public final class PropertiesDialog
    extends BasicSkinDialog
{
    private final static boolean enabled = true;

    /**
     * Frame identifier used for several things: checking whether the skin extension is loaded,
     * matching cmd[1] in parseAction, and prefixing state actions and component paths.
     */
    private final static String frameId = "PLCHTCLNTProperties";

    /**
     * Resource directory, joined with xmlFile to form the skin path and also passed to
     * loadSkinExtension as the base.
     */
    private final static String basePath = "qnext/external/services/gtc";

    private final static String xmlFile = "PLCHTCLNTProperties.xml";

    /**
     * Action keys are matched case-insensitively against cmd[2]. The same names are used as item
     * names in fired state actions.
     */
    private static final String closeCancelKey = "CloseCancel";

    private static final String closeOkKey = "CloseOk";

    private static final String soundMessageKey = "SoundMessage";

    private static final String soundUserKey = "SoundUser";

    private static final String timestampsKey = "Timestamps";

    private static final String loggingKey = "Logging";

    private static final String formattedHistoryKey = "FormattedHistory";

    private static final String historyWrapKey = "HistoryWrap";

    private static final String emoticonsKey = "Emoticons";

    /**
     * Component names under frameId, resolved by findSkinComponent to reach the two combo boxes.
     */
    private static final String timestampComboKey = "ComboBox.Timestamp";

    private static final String loggingComboKey = "ComboBox.Logging";

    public final static int STATE_CANCEL = 0;

    public final static int STATE_OK = 1;

    private final KGTCProperties properties;

    private PropertyChangeListener changeListener;

    /**
     * Starts at cancel, so closing without a CloseOk action reports STATE_CANCEL. showDialog does
     * not reset it.
     */
    private int closeState = STATE_CANCEL;

    public PropertiesDialog(final ClientGui bean,
                            final Component parent,
                            final PropertyChangeListener listener)
    {
        super(bean.getSkinContext().skin, parent);

        this.properties = new KGTCProperties();
        // May be null, in which case change notifications are skipped.
        this.changeListener = listener;
    }

    protected String getXMLFile()
    {
        return xmlFile;
    }

    protected String getFrameID()
    {
        return frameId;
    }

    protected void loadSkinExtension(String name)
    {
        SkinAPI skinAPI = getSkinAPI();
        if (false == skinAPI.getUtility().frameExists(frameId))
        {
            // With basePath having no trailing slash, this gives
            // "qnext/external/services/gtc/PLCHTCLNTProperties.xml".
            String p = basePath + (basePath.endsWith("/") ? "" : "/") + xmlFile;
            // A null result from the skin API is treated as a load failure.
            if (null == skinAPI.loadSkinExtension(this, p, basePath))
            {
                throw new IllegalStateException("Cannot load skin file: " + p);
            }
        }
    }

    protected Dimension getDefaultSize()
    {
        return null;
    }

    protected void parseAction(InstanceQuery instanceQuery,
                               String[] cmd,
                               int inx)
    {
        // cmd[1] must hold the frame id and cmd[2] the key. Both inx and the array length must be
        // at least 3, otherwise the action is ignored.
        if ((inx < 3) || cmd.length < 3)
        {
            //- do nothing
            return;
        }

        // Actions that arrive before the skin dialog exists are dropped.
        SkinDialog skinDialog = super.getSkinDialog();
        if (skinDialog == null)
        {
            return;
        }

        // Actions aimed at another frame, or carrying no key, are ignored.
        if ((false == frameId.equalsIgnoreCase(cmd[1])) || (null == cmd[2]))
        {
            return;
        }

        String key = cmd[2];
        GtcLog.log(8, "cmd: " + key);

        if (closeCancelKey.equalsIgnoreCase(key))
        {
            closeState = STATE_CANCEL;
        }
        else if (closeOkKey.equalsIgnoreCase(key))
        {
            closeState = STATE_OK;
        }
        else if (soundMessageKey.equalsIgnoreCase(key))
        {
            // For toggle keys the action source is cast to AbstractButton and its selection state
            // becomes the new value.
            setSoundMessage(((AbstractButton) instanceQuery).isSelected());
        }
        else if (soundUserKey.equalsIgnoreCase(key))
        {
            setSoundUser(((AbstractButton) instanceQuery).isSelected());
        }
        else if (timestampsKey.equalsIgnoreCase(key))
        {
            if (instanceQuery instanceof JComboBox)
            {
                // The FrameItem value is an index. It is turned into a format string here, and
                // setTimestampsFormat maps it back to an index to select the combo entry.
                int v = getSelectedFrameValue((JComboBox) instanceQuery);
                // A value of -1 means no FrameItem was selected, so nothing changes.
                if (-1 != v)
                {
                    setTimestampsFormat(KGTCProperties.getTimestampFormat(v));
                }
            }
            else
            {
                GtcLog.logWarning(8, "Unknown timestamp component: " + instanceQuery, false);
            }
        }
        else if (formattedHistoryKey.equalsIgnoreCase(key))
        {
            setFormattedHistory(((AbstractButton) instanceQuery).isSelected());
        }
        else if (historyWrapKey.equalsIgnoreCase(key))
        {
            setHistoryWrap(((AbstractButton) instanceQuery).isSelected());
        }
        else if (emoticonsKey.equalsIgnoreCase(key))
        {
            setEmoticons(((AbstractButton) instanceQuery).isSelected());
        }
        else if (loggingKey.equalsIgnoreCase(key))
        {
            if (instanceQuery instanceof JComboBox)
            {
                // Same index-to-string path as timestamps, using the log history mapping.
                int v = getSelectedFrameValue((JComboBox) instanceQuery);
                if (-1 != v)
                {
                    setLogHistory(KGTCProperties.getLogHistory(v));
                }
            }
            else
            {
                GtcLog.logWarning(8, "Unknown timestamp component: " + instanceQuery, false);
            }
        }
    }

    private int getSelectedFrameValue(JComboBox comboBox)
    {
        // Returns -1 when the selection is null or is not a FrameItem.
        Object selected = comboBox.getSelectedItem();
        if (selected instanceof FrameItem)
        {
            return ((FrameItem) selected).getValue();
        }

        return -1;
    }

    private final void notifyPropertyChanged(String name, Object oldValue, Object newValue)
    {
        // Events fire only when the values differ by equals, so re-applying identical settings
        // produces no events.
        if ((null != changeListener) && (false == oldValue.equals(newValue)))
        {
            PropertyChangeEvent pce = new PropertyChangeEvent(this, name, oldValue, newValue);
            changeListener.propertyChange(pce);
        }
    }

    private void setPropertyAndNotify(String name, Object value)
    {
        // The value returned by setProperty is used as the previous value for the change event.
        Object oldValue = properties.setProperty(name, value);
        notifyPropertyChanged(name, oldValue, value);
    }

    /**
     * Updates the skin state of the given item and stores the property value.
     */
    private void setStateProperty(String key, String name, Object value)
    {
        // Rejects null before anything reaches the skin or the store.
        if (null == value)
        {
            throw new NullPointerException("property value");
        }

        // Skin state is updated first, then the value is stored and listeners are notified.
        fireStateAction(key, String.valueOf(value));
        setPropertyAndNotify(name, value);
    }

    private void setSoundMessage(boolean value)
    {
        // The skin key SoundMessage maps to the property name PlaySound. The other toggles use
        // matching names.
        setStateProperty(soundMessageKey, "PlaySound", value);
    }

    private void setSoundUser(boolean value)
    {
        setStateProperty(soundUserKey, "SoundUser", value);
    }

    private void setFormattedHistory(boolean value)
    {
        setStateProperty(formattedHistoryKey, "FormattedHistory", value);
    }

    private void setHistoryWrap(boolean value)
    {
        setStateProperty(historyWrapKey, "HistoryWrap", value);
    }

    private void setEmoticons(boolean value)
    {
        setStateProperty(emoticonsKey, "Emoticons", value);
    }

    private void setTimestampsFormat(String value)
    {
        int index = KGTCProperties.getTimestampIndex(value);
        // Strings with no known index are ignored: no selection, no store and no notification.
        if (-1 == index)
        {
            return;
        }

        InstanceComboBox cbTimestamp = (InstanceComboBox) findSkinComponent(timestampComboKey);
        cbTimestamp.setFrameItemSelected(index);
        // A failed selection is only logged. The string value is still stored below.
        if (index != getSelectedFrameValue(cbTimestamp))
        {
            GtcLog.logMessage(8, "Cannot select value " + value + "; real: " + cbTimestamp.getSelectedItem(), false);
        }

        // The format string is stored, not the combo index.
        setPropertyAndNotify("TimestampsFormat", value);
    }

    private void setLogHistory(String value)
    {
        // Unknown log history strings are ignored, the same as unknown timestamp formats.
        int index = KGTCProperties.getLogHistoryIndex(value);
        if (-1 == index)
        {
            return;
        }

        InstanceComboBox cbTimestamp = (InstanceComboBox) findSkinComponent(loggingComboKey);
        cbTimestamp.setFrameItemSelected(index);
        if (index != getSelectedFrameValue(cbTimestamp))
        {
            GtcLog.logMessage(8, "Cannot select value " + value + "; real: " + cbTimestamp.getSelectedItem(), false);
        }

        setPropertyAndNotify("LogHistory", value);
    }

    private void applySettings(ChatSettings settings)
    {
        // Each setter updates its widget as well as the store, so a value that differs from the
        // store also fires a change event here.
        setSoundMessage(settings.getBoolean("PlaySound"));
        setSoundUser(settings.getBoolean("SoundUser"));
        setTimestampsFormat(settings.getString("TimestampsFormat"));
        setFormattedHistory(settings.getBoolean("FormattedHistory"));
        setHistoryWrap(settings.getBoolean("HistoryWrap"));
        setEmoticons(settings.getBoolean("Emoticons"));
        setLogHistory(settings.getString("LogHistory"));
    }

    private void fireStateAction(String item, String value)
    {
        // For item SoundUser and value true this builds "PLCHTCLNTProperties.SoundUser=true".
        String e = frameId + "." + item + "=" + value;
        GtcLog.log(8, "Fire state: " + e);
        SkinDialog skinDialog = super.getSkinDialog();
        // Requires the skin dialog to exist, which showDialog ensures by showing the frame before
        // settings are applied.
        skinDialog.getSkin().performStateAction(skinDialog, e);
    }

    private InstanceQuery findSkinComponent(String component)
    {
        if (null == component)
        {
            throw new NullPointerException();
        }
        SkinWindow skinWindow = getSkinDialog().getSkinContentPane();
        // For the timestamp combo the path is "PLCHTCLNTProperties.ComboBox.Timestamp".
        String path = frameId + "." + component;
        InstanceQuery result = skinWindow.findComponent(path);
        if (null == result)
        {
            // A missing component is an error here, not a silent skip, because callers cast and
            // use the result directly.
            throw new IllegalStateException("Cannot find skin component: " + path);
        }
        return result;
    }

    public int getCloseState()
    {
        return closeState;
    }

    public void showDialog(int eventType, IHideListener hideListener, ChatSettings settings)
    {
        // Showing first makes the skin dialog and its components available before applySettings
        // fires states and looks up the combos.
        super.show(eventType, hideListener);
        applySettings(settings);
    }
}

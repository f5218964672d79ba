package qnext.external.services.common.gui;

import com.qnext.skin.SkinWindow;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinTableUtil;

/**
 * The status lines of a skinned window, found by their keys. A line shows a text between a
 * prefix and a suffix, for some seconds or (0) until the next text; its detail is its tool tip.
 */
public class StatusLines {

    protected final SkinContext owner;

    private final Map lines = new HashMap();

    private final Map timers = new HashMap();

    public StatusLines(SkinContext owner, String[] lineIds) {
        this.owner = owner;
        SkinWindow window = (SkinWindow) owner.getSkinPane();
        // Without a skin window no line is looked up, so every later text or detail call on any id
        // finds nothing and does nothing.
        for (int i = 0; i < lineIds.length && null != window; i++) {
            lines.put(lineIds[i], window.findComponent(lineIds[i]));
        }
    }

    /** The skin's text of the key. */
    public String getText(Integer key) {
        return SkinKeys.getString(owner.getSkin(), key);
    }

    public void showText(final String lineId, String text, String prefix, String suffix, final int seconds) {
        // String concatenation turns a null text, prefix or suffix into "null" rather than
        // failing.
        final String shown = prefix + text + suffix;
        SkinTableUtil.runInGui(new Runnable() {
            public void run() {
                setLineText(lineId, shown);
                // A newer text cancels the pending clear of the older one; without this the old
                // timer would blank the new text early.
                Timer old = (Timer) timers.remove(lineId);
                if (null != old) {
                    old.stop();
                }
                if (seconds > 0) {
                    // The delay is in milliseconds, so 5 seconds gives 5000; the Swing timer fires
                    // on the event thread, as does the rest of this runnable.
                    Timer timer = new Timer(seconds * 1000, e -> {
                        timers.remove(lineId);
                        setLineText(lineId, "");
                    });
                    // Fires once: the line is cleared a single time, not every few seconds.
                    timer.setRepeats(false);
                    timers.put(lineId, timer);
                    timer.start();
                }
            }
        });
    }

    public void showKey(String lineId, Integer key, int seconds) {
        showText(lineId, getText(key), "", "", seconds);
    }

    public void showKeyWithText(String lineId, Integer key, String prefix, String suffix, int seconds) {
        showText(lineId, getText(key), prefix, suffix, seconds);
    }

    /**
     * Shows the text of the key with its placeholder replaced by the value: a text, or the key
     * (Integer) of one.
     */
    public void showFormatted(String lineId, Integer key, String placeholder, Object value,
            String prefix, String suffix, int seconds) {
        // An Integer value is read as a skin key, so a plain number meant to be shown as is must
        // be passed as a String.
        String valueText = (value instanceof Integer) ? getText((Integer) value) : String.valueOf(value);
        showText(lineId, getText(key).replace(placeholder, valueText), prefix, suffix, seconds);
    }

    public void setDetail(final String lineId, final String detail) {
        SkinTableUtil.runInGui(new Runnable() {
            public void run() {
                Object line = lines.get(lineId);
                if (line instanceof JComponent) {
                    ((JComponent) line).setToolTipText(detail);
                }
            }
        });
    }

    /**
     * Ids never found and components other than text components and labels are ignored; called
     * only from runnables on the GUI thread.
     */
    private void setLineText(String lineId, String text) {
        Object line = lines.get(lineId);
        if (line instanceof JTextComponent) {
            ((JTextComponent) line).setText(text);
        } else if (line instanceof JLabel) {
            ((JLabel) line).setText(text);
        }
    }

    public void dispose() {
        SkinTableUtil.runInGui(new Runnable() {
            public void run() {
                // Stopping the timers keeps pending clears from firing on lines after they are let
                // go.
                for (Object timer : timers.values()) {
                    ((Timer) timer).stop();
                }
                timers.clear();
                lines.clear();
            }
        });
    }
}

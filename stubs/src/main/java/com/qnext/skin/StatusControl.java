package com.qnext.skin;

import java.awt.Color;
import java.util.*;
import javax.swing.Timer;

/**
 * Stand-in for the host client: shows status messages in a label; a timed message shows in its
 * identity's colour for a few seconds, then the plain status comes back.
 */
public class StatusControl
{
    private final InstanceLabel label;
    private final Color plain;
    private final Map<Integer, Color> colors = new HashMap<>();
    private String status = "";
    private Timer timer;

    public StatusControl(InstanceLabel label)
    {
        this.label = label;
        plain = label.getForeground();
    }

    public void registerIdentity(int identity, String name, Color color)
    {
        colors.put(identity, color);
    }

    public void setStatus(String text)
    {
        status = text;
        if (timer == null || !timer.isRunning())
            show(text, plain);
    }

    public void setTimedStatus(int identity, String text)
    {
        show(text, colors.getOrDefault(identity, plain));
        if (timer != null)
            timer.stop();
        timer = new Timer(5000, e -> show(status, plain));
        timer.setRepeats(false);
        timer.start();
    }

    private void show(String text, Color color)
    {
        label.setForeground(color);
        label.setText(text);
    }
}

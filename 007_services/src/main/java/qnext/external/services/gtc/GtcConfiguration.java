package qnext.external.services.gtc;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import qnext.services.DefaultConfiguration;

/**
 * Configuration of the group text chat zone: the chat has no settings of its own, so the page
 * names the feature and the address where web guests join.
 */
public final class GtcConfiguration extends DefaultConfiguration
{
    @Override
    public boolean initializeConfiguration(JPanel panel, String data, String serverData)
    {
        super.initializeConfiguration(panel, data, serverData);
        // The title names the feature and also keys the web address given by api.getURL.
        String title = GtcFeature.getInstance().getTitle();
        // NORTH places the label only when the panel uses a BorderLayout.
        panel.add(new JLabel("<html><b>" + title + "</b><br>Web guests join at " + api.getURL(title) + "</html>"),
            BorderLayout.NORTH);
        return true;
    }

    @Override
    public String getShortDescription()
    {
        return GtcFeature.getInstance().getTitle();
    }
}

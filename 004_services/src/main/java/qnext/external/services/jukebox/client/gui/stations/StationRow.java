/*
 * A single panel that paints one station row and, when used by the editor, also takes its clicks.
 * It shows a play button on the left, the station name and an edit link in the middle, and a
 * delete button on the right. renderCell points the panel at a station, recolours each part for
 * selection, focus and odd rows, and sets a tooltip with the name and genres. Because of this, one
 * instance serves every cell. Button and edit link actions go through fireAction, which hands the
 * command and the current station to the StationActionListener given at construction.
 */
package qnext.external.services.jukebox.client.gui.stations;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import qnext.external.services.common.gui.border.InsetBorders;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.external.services.jukebox.configurator.genre.RadioStation;
import qnext.external.services.lib.ui.widgets.LinkLabel;

/**
 * Internal row utility class.
 */
final class StationRow extends JPanel implements ActionListener
{
    private static final String TOOL_ICON_KEY
            = "Player.ToolIcon";
    private static final String LABEL_STYLE_KEY
            = "Default.Label.Large";
    private static final String PLAY_ICON_KEY
            = "Jukebox.ToolIcon.Radio.Play";
    private static final String DELETE_ICON_KEY
            = "Jukebox.ToolIcon.Radio.Delete";
    /**
     * Once the genre description grows past this many characters, describeGenres stops adding
     * names.
     */
    private static final int MAX_LABEL_LENGTH
            = 60;
    /**
     * Shown while the cell has focus; PLAIN_BORDER is used otherwise.
     */
    private static final Border SELECTED_BORDER = InsetBorders.createDefaultBorder();
    private static final Border PLAIN_BORDER = InsetBorders.createEmptyDefaultBorder();
    private final StationActionListener listener;
    private final AbstractButton playButton;
    private final InstanceLabel nameLabel;
    private final LinkLabel descriptionField;
    private final AbstractButton deleteButton;
    private final Color alternateColor;
    private final String detailFormat;
    /**
     * The station from the last renderCell call; it is null until the first one, and every fired
     * action refers to it.
     */
    private RadioStation station;

    public StationRow(final Skin skin, final StationActionListener listener)
    {
        super(new BorderLayout(0, 0));

        this.listener = listener;

        JComponent me = this;

        // Focusable so that, as the in-place editor, the row can take focus, and opaque so it
        // paints its own background colour.
        me.setFocusable(true);
        me.setOpaque(true);

        playButton = skin.utility.createTemplateToolIcon(TOOL_ICON_KEY);
        playButton.setIcon(loadIcon(PLAY_ICON_KEY));
        playButton.setOpaque(false);
        playButton.setBorder(new EmptyBorder(2, 2, 2, 2));
        me.add(playButton, BorderLayout.WEST);

        nameLabel = skin.utility.createTemplateLabel(LABEL_STYLE_KEY);
        nameLabel.setOpaque(false);
        nameLabel.setBorder(null);

        JPanel panel = new JPanel(new BorderLayout(0, 2));

        panel.setOpaque(false);
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        panel.add(nameLabel, BorderLayout.NORTH);

        String editText = SkinLocale.getString(skin, SkinLocale.myRadioRenderEditId);

        // Falls back to built-in English text when the skin has no string for the edit link.
        if (null == editText)
            editText = "edit this station";

        // template label whose font and background the edit link copies
        InstanceLabel template = skin.utility.createTemplateLabel();
        JPanel clearPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        clearPanel.setOpaque(false);
        panel.add(clearPanel);

        descriptionField = new LinkLabel((editText));
        // only activate the editing label
        descriptionField.setOpaque(false);
        descriptionField.setFont(template.getFont());
        descriptionField.setBackground(template.getBackground());
        // Only the ActionListener side of EditTriggerListener is registered here, so a link action
        // fires the Edit command.
        descriptionField.addActionListener(
            new EditTriggerListener());
        clearPanel.add(descriptionField);
        me.add(panel, BorderLayout.CENTER);

        deleteButton = skin.utility.createTemplateToolIcon();
        deleteButton.setIcon(loadIcon(DELETE_ICON_KEY));
        deleteButton.setOpaque(false);
        deleteButton.setBorder(new EmptyBorder(2, 2, 2, 2));
        // naturally align with description disclosure
        deleteButton.setVerticalAlignment(SwingConstants.TOP);
        me.add(deleteButton, BorderLayout.EAST);
        alternateColor = skin.resolveColor("Service.Color.List.Alternate",
                                           Color.WHITE);

        String dfStr = SkinLocale.getString(skin, SkinLocale.myRadioRenderTooltipId);

        // The fallback format takes the name as {0}, the genre count as {1} and the genre
        // description as {2}, matching the arguments renderCell passes.
        if (null == dfStr)
            detailFormat = "Name: {0}\n;Genres {1}:\n{2}";
        else
            detailFormat = dfStr;

        // Buttons are wired only when a listener is given, so a row made just for painting, such
        // as the renderer's, has buttons that send nothing.
        if (null != listener)
        {
            playButton.setActionCommand(StationActionListener.PLAY_COMMAND);
            playButton.addActionListener(this);
            deleteButton.setActionCommand(StationActionListener.DELETE_COMMAND);
            deleteButton.addActionListener(this);
        }
    }

    private static final Icon loadIcon(final String key)
    {
        ImageIcon icon = Skin.findImage(key);

        // A missing icon is logged at INFO level and null is returned, so the button simply shows
        // no icon.
        if (null == icon)
            Debug.printMessage("Cannot find skin icon: " +key,
                               Debug.ErrorLevel.INFO, false);
        return icon;
    }

    public Component renderCell(final JTable parent, final Object value,
                                final boolean isSelected, final boolean hasFocus,
                                final int vRowIdx, final int vColIdx)
    {
        // The value must be a RadioStation; StationTableModel returns one for every cell.
        RadioStation station = (RadioStation)value;
        JComponent me = this;

        this.station = station;

        Color fg, bg;

        if (isSelected)
        {
            bg = parent.getSelectionBackground();
            fg = parent.getSelectionForeground();
        }
        else
        {
            // Unselected odd rows take the skin's alternate colour: row 3 gives 3 & 1 = 1 and is
            // shaded, while row 4 gives 0 and uses the table background.
            if ((0 != (vRowIdx & 1)) && (null != alternateColor))
                bg = alternateColor; // alternate the row color
            else
                bg = parent.getBackground();
            fg = parent.getForeground();
        }

        String name = station.getName();
        Set genres = station.getGenres();
        // For a station named Night Mix with genres Jazz and Blues, the format gets Night Mix, 2
        // and "[2]: Jazz,Blues", with the genre order following the set's iteration.
        String tooltip = MessageFormat.format(detailFormat, name, new Integer(genres.size()),
                                              describeGenres(genres));
        styleComponent(me, parent.isEnabled(), fg, bg, tooltip);
        // The inset border marks the focused cell; the editor passes hasFocus as true, so a row
        // being edited always shows it.
        me.setBorder(hasFocus ? SELECTED_BORDER : PLAIN_BORDER);
        styleComponent(nameLabel, parent.isEnabled(), fg, bg, tooltip);
        nameLabel.setText(name);
        // The edit link gets a null tooltip, which styleComponent skips, so its tooltip is never
        // set here.
        styleComponent(descriptionField, parent.isEnabled(), fg, bg, null);
        styleComponent(playButton, parent.isEnabled(), fg, bg, tooltip);
        styleComponent(deleteButton, parent.isEnabled(), fg, bg, tooltip);

        return me;
    }

    private static void styleComponent(final JComponent component, final boolean enabled,
                                       final Color fg, final Color bg, final String tooltip)
    {
        component.setEnabled(enabled);
        component.setForeground(fg);
        component.setBackground(bg);
        if (null != tooltip) component.setToolTipText(tooltip);
    }

    /**
     * Describe the genres as a comma separated list, cut short once it grows
     * past the maximum label length.
     *
     * @param inGenres the genres to describe
     *
     * @return the description, or null if there are no genres
     */
    private static String describeGenres(final Set inGenres)
    {
        // An empty set gives null, which MessageFormat then writes as the text null in the
        // tooltip.
        if (inGenres.size() <= 0)
            return null;

        StringBuilder working = new StringBuilder(MAX_LABEL_LENGTH + 30);

        working.append('[').append(inGenres.size()).append("]: ");
        Iterator iter = inGenres.iterator();
        while (iter.hasNext())
        {
            String label = (String)iter.next();

            working.append(label);

            // The check comes after each append, so the text can pass the limit by up to one name.
            // With names of 25 characters, "[4]: " gives 5, the first name 30 and a comma 31, the
            // second 56 and a comma 57, and the third 82. That is over 60, so the loop stops and
            // "..." follows for the fourth.
            if (working.length() > MAX_LABEL_LENGTH)
                break;
            else if (iter.hasNext())
                working.append(',');
        }
        if (iter.hasNext())
            working.append("...");

        return working.toString();
    }

    //--- ActionListener SPI method

    /**
     * An action, such as a button click, has happened.
     *
     * @param aevt the source action event
     */
    public void actionPerformed(final ActionEvent aevt)
    {
        fireAction(aevt.getActionCommand());
    }

    /**
     * Returns true once the command is handed on. Before any renderCell the station is null, so a
     * warning is logged and false is returned.
     */
    public boolean fireAction(final String actionCmd)
    {
        boolean delegated = false;

        if (null != station)
        {
            delegated = true;
            listener.onAction(actionCmd, station);
        }
        else
        {
            Debug.printMessage("Station is not initialized yet",
                               Debug.ErrorLevel.WARNING, true);
        }
        return delegated;
    }

    RadioStation getStation()
    {
        return station;
    }

    private final class EditTriggerListener
            extends MouseAdapter implements ActionListener
    {
        //--- MouseAdapter extension method

        /**
         * A left click requests editing of the station.
         *
         * @param mevt the mouse activity event
         */
        @Override
        public void mouseClicked(final MouseEvent mevt)
        {
            // Left clicks only; the event is marked consumed once the Edit command has been fired.
            if (true == SwingUtilities.isLeftMouseButton(mevt))
            {
                fireAction(StationActionListener.EDIT_COMMAND);
                mevt.consume();
            }
            return;
        }

        //--- ActionListener SPI method

        public void actionPerformed(final java.awt.event.ActionEvent aevt)
        {
            fireAction(StationActionListener.EDIT_COMMAND);
        }
    }
}

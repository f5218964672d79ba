/*
 * Shows text as a blue, link-styled label with a hand cursor and reports left-button mouse events
 * to registered ActionListeners. setText keeps the plain text and wraps it in an HTML anchor for
 * display. A shared ClickHandler finds the label from each event's source and builds an
 * ActionEvent that carries the label's action command.
 */
package qnext.external.services.lib.ui.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

public class LinkLabel extends JLabel
{
	private final List listeners = new LinkedList();
	private final String actionCommand;
	private String linkText;

	public LinkLabel(final String text)
	{
		// With no command given, ActionEvents from this label carry a null action command.
		this(text, /*action_command:*/null);
	}

	public LinkLabel(final String text, final String actionCommand)
	{
		setText(text);
		setForeground(Color.BLUE);
		this.actionCommand = actionCommand;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new ClickHandler());
	}

	@Override
	public void setText(final String text)
	{
		// The plain text is stored separately because the displayed text is the HTML wrapper, and
		// getLinkText returns the unwrapped value.
		linkText = text;
		updateHtml();
	}

	public String getLinkText()
	{
		return linkText;
	}

	private void updateHtml()
	{
		// Null or empty text shows nothing rather than an empty link.
		if ((null != linkText) && (linkText.length() > 0))
		{
			super
					.setText("<html><head></head><body><a href=\"\">" + linkText
							+ "</a></body></html>");
		} else
		{
			super.setText("");
		}
	}

	public void addActionListener(final ActionListener listener)
	{
		if (null == listener)
		{
			throw new NullPointerException("listener");
		}
		listeners.add(listener);
	}

	public void removeActionListener(final ActionListener listener)
	{
		if (null == listener)
		{
			throw new NullPointerException("listener");
		}
		listeners.remove(listener);
	}

	/**
	 * The handler is static and holds no label. fireAction gets the label by casting the event
	 * source, which works because the handler is only added to a LinkLabel, in its constructor.
	 */
	private static final class ClickHandler extends MouseAdapter
	{
		@Override
		public void mouseClicked(final MouseEvent event)
		{
			if (event.getButton() == MouseEvent.BUTTON1)
			{
				fireAction(event);
			}
		}

		@Override
		public void mouseReleased(final MouseEvent event)
		{
			if (event.getButton() == MouseEvent.BUTTON1)
			{
				fireAction(event);
			}
		}

		private void fireAction(final MouseEvent event)
		{
			final LinkLabel label = (LinkLabel)event.getSource();

			// Short path in case nobody is listening
			if (label.listeners.size() <= 0)
			{
				return;
			}

			final ActionEvent action_event = new ActionEvent(label,
					ActionEvent.ACTION_PERFORMED, label.actionCommand, event.getWhen(),
					event.getModifiers());

			// Listeners are called in the order they were added, and an exception from one is
			// printed without stopping the rest.
			for (int i = 0; i < label.listeners.size(); ++i)
			{
				final ActionListener listener = (ActionListener)label.listeners.get(i);
				try
				{
					listener.actionPerformed(action_event);
				} catch (final Exception exception)
				{
					exception.printStackTrace();
				}
			}
		}

		// MouseListener
		@Override
		public void mouseEntered(final MouseEvent event)
		{
			event.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}
}

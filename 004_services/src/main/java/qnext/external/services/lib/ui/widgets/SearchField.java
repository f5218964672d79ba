/*
 * Gives a text component placeholder behaviour: while it has no non-blank content and no focus, it
 * shows the placeholder in the placeholder color. Document and focus events go to one
 * FieldListener. Document changes recompute the empty flag and pass the trimmed text to the
 * PairConsumer as UPDATE_TEXT_EVENT, and focus changes swap between placeholder and blank text.
 * The updating flag marks the placeholder's own writes so they are not taken for user input.
 */
package qnext.external.services.lib.ui.widgets;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import qnext.external.services.lib.core.PairConsumer;

/**
 * The SearchField class is a helper class which handles the case of a
 * text field which keeps some default text when focus lost (if empty)
 *
 */
public class SearchField
{
	public static final String UPDATE_TEXT_EVENT = "UpdateText";
	public static final String REQUEST_SEARCH_EVENT = "RequestSearch";

	private final JTextComponent textComponent;
	private final String placeholder;
	private final PairConsumer listener;
	private final Color foregroundColor;
	private final Color placeholderColor;
	private boolean empty = true;
	private boolean updating = false;

	public SearchField(final JTextComponent textComponent, final String placeholder,
			final PairConsumer listener)
	{
		// The placeholder color defaults to the component's disabled text color.
		this(textComponent, placeholder, listener, /*placeholder_color:*/textComponent.getDisabledTextColor());
	}

	public SearchField(final JTextComponent textComponent, final String placeholder,
			final PairConsumer listener, final Color placeholderColor)
	{
		this.textComponent = textComponent;
		this.placeholder = placeholder;
		this.listener = listener;
		this.placeholderColor = placeholderColor;

		// Captured once here, this is the color restored whenever real text is shown or the field
		// has focus.
		foregroundColor = textComponent.getForeground();

		final FieldListener l = new FieldListener();
		textComponent.getDocument().addDocumentListener(l);
		textComponent.addFocusListener(l);

		updatePlaceholder(this.textComponent.isFocusOwner());
	}

	private void updatePlaceholder(final boolean focused)
	{
		// Text is rewritten only while empty, so typed content is never replaced, and a focused
		// empty field is cleared so typing starts blank.
		if (empty)
		{
			updating = true;
			final String text = focused ? "" : placeholder;
			textComponent.setText(text);
			updating = false;
		}
		final Color foreground = (empty && !focused) ? placeholderColor
				: foregroundColor;
		textComponent.setForeground(foreground);
	}

	public String getText()
	{
		// Returns "" while empty, so the placeholder is never reported as content.
		return empty ? "" : textComponent.getText();
	}

	public void setText(final String value)
	{
		// This write fires document events that recompute empty and notify the listener before the
		// placeholder is applied. For example, setText("") on an unfocused field ends with the
		// placeholder shown in the placeholder color.
		textComponent.setText(value);
		updatePlaceholder(textComponent.isFocusOwner());
	}

	private final class FieldListener extends KeyAdapter
			implements DocumentListener, FocusListener
	{
		@Override
		public void keyReleased(final KeyEvent event)
		{
			if ((null != listener) && (event.getKeyCode() == KeyEvent.VK_ENTER))
			{
				final String s = textComponent.getText().trim();
				if (s.length() > 0)
				{
					listener.accept(UPDATE_TEXT_EVENT, s);
				}
			}
		}

		@Override
		public void insertUpdate(final DocumentEvent event)
		{
			notifyChanged();
		}

		@Override
		public void removeUpdate(final DocumentEvent event)
		{
			notifyChanged();
		}

		@Override
		public void changedUpdate(final DocumentEvent event)
		{
			notifyChanged();
		}

		private void notifyChanged()
		{
			// Skipped while updatePlaceholder writes text, since otherwise inserting the
			// placeholder would set empty to false.
			if (false == updating)
			{
				final String s = textComponent.getText().trim();
				empty = (s.length() <= 0);
				if (null != listener)
				{
					listener.accept(UPDATE_TEXT_EVENT, s);
				}
			}
		}

		@Override
		public void focusGained(FocusEvent e)
		{
			updatePlaceholder(/*focused:*/true);
			// Selecting real content lets the next keystroke replace it.
			if (false == empty)
			{
				textComponent.selectAll();
			}
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			updatePlaceholder(/*focused:*/false);
		}
	}
}

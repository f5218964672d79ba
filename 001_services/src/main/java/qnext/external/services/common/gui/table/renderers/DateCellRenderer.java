/*
 * Renders DateValue cells as text on top of the shared styling from StyledCellRenderer. The
 * superclass call first applies font, border, background and alignment, and this class then
 * replaces the text with the time, the date or both, formatted in GMT according to the value's
 * kind. The three formats and the one Calendar are static, so every instance of this renderer
 * reuses the same objects. Null cells and the EMPTY marker show no text.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.values.DateValue;

public class DateCellRenderer extends StyledCellRenderer
{
	// Static fields
	protected static final SimpleDateFormat timeFormat;
	protected static final SimpleDateFormat dateFormat;
	protected static final SimpleDateFormat dateTimeFormat;
	protected static final Calendar calendar;
	static
	{
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		dateFormat = new SimpleDateFormat("d MMM yyyy, EEE");
		dateTimeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		calendar = Calendar.getInstance();
		
		// Formatting in GMT shows the UTC fields of the stored milliseconds whatever the machine's
		// zone; time 0 with KIND_DATE_TIME becomes 01.01.1970 00:00.
		String timeZoneID = "GMT";
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);
		timeFormat.setTimeZone(timeZone);
		dateFormat.setTimeZone(timeZone);
		dateTimeFormat.setTimeZone(timeZone);
	}

	// Constructors and initialization
	public DateCellRenderer()
	{
		super();
	}

	// Public methods
	public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, object, isSelected, hasFocus, row, column);

		// A null object is not a DateValue, so it skips the block below and keeps this blank text.
		if (null == object)
		{
			setText(null);
		}
		if (object instanceof DateValue)
		{
			DateValue dateValue = (DateValue)object;
			// Identity check: only the shared EMPTY instance takes this shortcut; another value
			// with KIND_NONE still reaches the switch and ends blank there.
			if (DateValue.EMPTY == dateValue)
			{
				setText(null);
				return this;
			}

			// Set value
			if (null != dateValue)
			{
				String dateText = null;
				// A kind that matches no case leaves dateText null, as KIND_NONE does, so the cell
				// is blank.
				switch (dateValue.getKind())
				{
					case DateValue.KIND_TIME:
						calendar.setTimeInMillis(dateValue.getTime());
						dateText = timeFormat.format(calendar.getTime());
						break;

					case DateValue.KIND_DATE:
						calendar.setTimeInMillis(dateValue.getTime());
						dateText = dateFormat.format(calendar.getTime());
						break;

					case DateValue.KIND_DATE_TIME:
						calendar.setTimeInMillis(dateValue.getTime());
						dateText = dateTimeFormat.format(calendar.getTime());
						break;

					case DateValue.KIND_NONE:
						;
						break;
				}
				setText(dateText);
			}
		}

		return this;
	}
}

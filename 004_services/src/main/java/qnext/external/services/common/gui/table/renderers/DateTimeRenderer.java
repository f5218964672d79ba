/*
 * Formats TimeValue cells as text in one of three fixed GMT patterns, chosen by the value's type
 * code. A null value, the EMPTY instance or an unknown type shows as a blank cell.
 */
package qnext.external.services.common.gui.table.renderers;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.values.TimeValue;

public class DateTimeRenderer extends BaseCellRenderer
{
    /**
     * The three formats and the calendar are static, so every instance of this renderer shares
     * them and the state each call leaves in the calendar.
     */
    protected final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    protected final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("d MMM yyyy, EEE");
    protected final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    protected final static Calendar calendar = Calendar.getInstance();

    static
    {
        // With GMT fixed, the same millisecond count gives the same text whatever the machine's
        // time zone is.
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
        String text;

        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The default renderer has already set an empty string for null; setText(null) also leaves
        // no text. The instanceof test below is false for null, so control falls through to the
        // return.
        if (null == value)
        {
            this.setText(null);
        }
        if (value instanceof TimeValue)
        {
            TimeValue tv = (TimeValue)value;

            // don't show times that are empty
            if (TimeValue.EMPTY == tv)
            {
                this.setText(null);
                return (this);
            }

            if (null != tv)
            {
                text = null;
                // Any type other than the three shown, NONE included, leaves text null, so the
                // cell is blank. For example, millis 0 with DATE_TIME gives "01.01.1970 00:00",
                // and 3,600,000 with TIME gives "01:00:00".
                switch (tv.getType())
                {
                    case TimeValue.DATE_TIME:
                        calendar.setTimeInMillis(tv.getMillis());
                        text = DATE_TIME_FORMAT.format(calendar.getTime());
                        break;
                    case TimeValue.DATE:
                        calendar.setTimeInMillis(tv.getMillis());
                        text = DATE_FORMAT.format(calendar.getTime());
                        break;
                    case TimeValue.TIME:
                        calendar.setTimeInMillis(tv.getMillis());
                        text = TIME_FORMAT.format(calendar.getTime());
                        break;
                    default:
                        break;
                }

                this.setText(text);
            }
        }

        return (this);
    }
}

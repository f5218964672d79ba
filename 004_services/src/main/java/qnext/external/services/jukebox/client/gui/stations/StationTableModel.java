package qnext.external.services.jukebox.client.gui.stations;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.data.RadioStationList;
import qnext.external.services.jukebox.configurator.genre.RadioStation;

/**
 * Table model that supports station list manipulations.  The data is
 * packaged into an object of class <code>RadioStation</code>.
 */
public final class StationTableModel extends AbstractTableModel
{
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Kept separate from the station list, so the two must be changed together by callers.
     */
    private final LinkedList stations;
    private final String [] columnNames;

    /**
     * Construct the model with the given data.
     *
     * @param columnNames the names of the columns
     * @param stationList the data which will make up the list
     *
     * @throws IllegalArgumentException if there is more than one column name
     *                                  supplied
     * @throws NullPointerException if no column names are given
     */
    public StationTableModel(final String [] columnNames, RadioStationList stationList)
    {
        // Assigned before the checks; an invalid array still throws, so no model is built.
        this.columnNames = columnNames;

        if (null == columnNames)
            throw new NullPointerException("column names");
        else if (1 != columnNames.length)
            throw new IllegalArgumentException("column names length");

        stations = new LinkedList();

        // The model starts with a copy of the stations; a zone with no live configuration yet
        // gives no station list and starts empty.
        if (null != stationList)
            for (RadioStation station : (List<RadioStation>)stationList.getStations())
                stations.add(station);
    }

    /**
     * Retrieve the current number of stations in the model.
     *
     * @return the number of rows in the model
     */
    public int getRowCount()
    {
        return stations.size();
    }

    /**
     * Retrieve the number of columns in the table.
     *
     * @return the column count
     */
    public int getColumnCount()
    {
        // Fixed at one, which matches the single column name the constructor demands.
        return 1;
    }

    /**
     * Retrieve the name of the given column.
     *
     * @param column the index of the column
     *
     * @return its corresponding heading name
     */
    @Override
    public String getColumnName(final int column)
    {
        return columnNames[column];
    }

    /**
     * Retrieve the station at the given coordinates.
     *
     * @param row the target row
     * @param column the target column
     *
     * @return the station in the cell
     */
    public Object getValueAt(final int row, final int column)
    {
        // The column is ignored, and every cell of a row holds the whole station.
        return (RadioStation)stations.get(row);
    }

    /**
     * Retrieve the station at the given coordinate in a list.
     *
     * @param row the target row
     *
     * @return the station at that entry in the list
     *
     * @see #getValueAt
     */
    RadioStation getStationAt(final int row)
    {
        return (RadioStation)getValueAt(row, 0);
    }

    /**
     * Every cell is editable.
     *
     * @param row the target row
     * @param column the target column
     *
     * @return always true
     */
    @Override
    public boolean isCellEditable(final int row, final int column)
    {
        // Editing must be allowed so the cell editor's buttons and link receive clicks.
        return true;
    }

    /**
     * Add a station to end of list.
     *
     * @param station the added station
     *
     * @return true if added; false if otherwise (e.g., it already exists)
     *
     * @throws NullPointerException if the station is null
     */
    public boolean appendStation(final RadioStation station)
    {
        return insertStation(stations.size(), station);
    }

    /**
     * Replace the old station with a new station, preserving list position.
     *
     * @param oldStation the old station
     * @param newStation the new station
     *
     * @return true if replaced; false if otherwise (e.g., it didn't exist)
     *
     * @throws NullPointerException if either station is null
     */
    public boolean replaceStation(final RadioStation oldStation, final RadioStation newStation)
    {
        if (oldStation == null)
            throw new NullPointerException("Old MRS");
        if (newStation == null)
            throw new NullPointerException("New MRS");

        // The old entry is removed and its deletion fired before the insert; if the new station is
        // already listed as another entry, nothing is changed and false is returned.
        if (!oldStation.equals(newStation) && stations.contains(newStation))
            return false;

        int index = removeStationIndex(oldStation);

        return (-1 != index) && insertStation(index, newStation);
    }

    /**
     * Remove the given station from the station list.
     *
     * @param doomedStation the station to remove
     *
     * @return true if removed; false if otherwise (i.e., it wasn't in
     *         the list)
     */
    public boolean removeStation(final RadioStation doomedStation)
    {
        return -1 != removeStationIndex(doomedStation);
    }

    /**
     * Remove the rows at the given indices.
     *
     * @param rows the indices of the rows to remove
     */
    void removeRows(int rows [])
    {
        // An empty array returns with no event fired.
        if (rows.length <= 0) return;

        // fix the order
        Arrays.sort(rows);

        // remove from the highest index down so the lower indices stay valid
        for (int ii = rows.length - 1; ii >= 0; ii--)
        {
            // The int overload removes by index, not by object.
            stations.remove(rows[ii]);
        }

        // A single event spans the lowest to highest removed index, even when the rows were not
        // contiguous.
        fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
    }

    /**
     * Set the value of the cell at the given coordinates.
     *
     * @param value the new data
     * @param row the target row
     * @param column the target column
     */
    @Override
    public void setValueAt(final Object value, final int row, final int column)
    {
        Debug.printMessage("Incorrect to set " +row + 'x' +column+ ": " +value,
                           Debug.ErrorLevel.INFO, true);

        // Callers must pass a RadioStation, or the cast throws.
        stations.set(row, (RadioStation)value); // ignore column
        fireTableRowsUpdated(row, row);
    }

    private boolean insertStation(final int index, final RadioStation station)
    {
        boolean added = false;

        if (null == station)
            throw new NullPointerException("Added MRS");
        else if (stations.contains(station))
            added = false;
        else
        {
            stations.add(index, station);
            fireTableRowsInserted(index, index);
            added = true;
        }
        return added;
    }

    private int removeStationIndex(final RadioStation doomedStation)
    {
        if (null == doomedStation)
            throw new NullPointerException("Removed MRS");

        // Only the first equal entry is removed.
        int index = stations.indexOf(doomedStation);

        if (-1 != index)
        {
            RadioStation removed = (RadioStation)stations.remove(index);

            fireTableRowsDeleted(index, index);
        }
        return index;
    }
}

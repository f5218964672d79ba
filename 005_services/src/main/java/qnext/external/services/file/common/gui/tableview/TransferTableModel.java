/*
 * Table model for the transfer list. It adds rows coloured by transfer type, updates their
 * progress and state in place, and sorts with a comparator that ranks rows by how the controller
 * classes each transfer. applySkin must run before addTransfer, or the colours are null.
 * setController must run before any sort, because the sort and the comparator both use the
 * controller. After each sort, command 89 goes to the controller with the ids that were selected
 * before it.
 */
package qnext.external.services.file.common.gui.tableview;

import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileRow;
import qnext.external.services.common.gui.filetransferdialog.filetablemodel.FileTableModel;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.table.model.TableRow;
import qnext.external.services.common.gui.table.model.TableException;
import qnext.external.services.common.gui.table.sort.SortComparator;
import qnext.external.services.logging.DebugLog;
import qnext.external.services.file.client.gui.TransferPanelHandler;
import qnext.external.services.file.client.gui.TransferTablePanel;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.transferqueue.KFSGuiTransferInfo;
import qnext.external.services.file.common.gui.TransferSkinKeys;
import qnext.external.services.lib.external.util.lifecycle.ListStateListener;
import qnext.services.api.SkinAPI;

public class TransferTableModel extends FileTableModel implements ListStateListener
{
    /**
     * Besides receiving commands, this is cast to TransferPanelHandler in the comparator, so when
     * sorting it must be that type.
     */
    private CommandHandler controller;
    private String typeOneColor, typeTwoColor, otherColor;
    private TransferTablePanel view;

    public TransferTableModel(SkinAPI skinAPI, TransferTablePanel view)
    {
        super(skinAPI);

        // Replaces the parent's comparator, so the parent's sort uses the running/waiting ordering
        // below.
        comparator = new TransferRowComparator();
        this.view = view;
    }

    @Override
    public void sortByColumn(int column)
    {
        // Only the comparator-based sort may be used on this model; any call throws.
        throw new IllegalStateException("Incorrect usage");
    }

    @Override
    public void sortByColumn(int column, boolean sortDescending)
    {
        // The selected ids are read before the parent sorts the rows; command 89 makes the queue
        // follow the new row order and selects these ids again.
        Long[] ids = view.getSelectedIds();
        super.sortByColumn(column, sortDescending);
        // controller must be set through setController before any sort, or this throws
        // NullPointerException.
        controller.execute(89, ids);
    }

    public void addTransfer(KFSGuiTransferInfo transfer)
    {
        String color;

        // Type 1 uses typeOneColor and type 2 uses typeTwoColor. Every other value uses
        // otherColor.
        switch(transfer.getTypeOfTransfer()) {
            case 1:
                color = typeOneColor;
                break;
            case 2:
                color = typeTwoColor;
                break;
            default: color = otherColor;
        }

        try {
            // Passing getRowCount() as the position puts a new row after the last one. A
            // TableException is only printed, so the caller is not told when the row fails.
            replaceFile(transfer.getID(), transfer.getFileName(), 0,
                color, transfer.getSize(), transfer.getSpeedKBps(), transfer.getProgress(),
                getRowCount(), transfer.getState(), null);
        } catch (TableException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload()
    {
        super.reload();
    }

    public void setController(CommandHandler controller)
    {
        this.controller = controller;
    }

    /**
     * The target index is counted after the removal. With rows A,B,C,D, row 1 and distance 1
     * remove B, then insert it at 2, giving A,C,B,D. If the insert throws, B stays removed and the
     * error is logged as a warning.
     */
    public void moveRowDown(int row, int distance)
    {
        // Rows that are not TableRow objects are left where they are.
        Object obj = getRowRecord(row);

        if (obj instanceof TableRow) {

            TableRow modelRow = ((TableRow)obj);

            try {
                removeRow(row);
                insertRowWithId(modelRow.getId(), modelRow, row+distance);
            }
            catch (TableException e) {
                DebugLog.logException(e, DebugLog.Level.WARNING);
            }
        }
    }

    /**
     * With rows A,B,C,D, row 2 and distance 1 remove C, then insert it at 1, giving A,C,B,D.
     */
    public void moveRowUp(int row, int distance)
    {
        Object obj = getRowRecord(row);

        if (obj instanceof TableRow) {

            TableRow modelRow = ((TableRow)obj);

            try {
                removeRow(row);
                insertRowWithId(modelRow.getId(), modelRow, row-distance);
            }
            catch (TableException e) {
                DebugLog.logException(e, DebugLog.Level.WARNING);
            }
        }
    }

    public void applySkin(SkinContext skinContext)
    {
        // Colours are read only here, so rows added earlier keep the colour they were given.
        typeOneColor = skinContext.getSkin().getString(TransferSkinKeys.TYPE_ONE_COLOR);
        typeTwoColor = skinContext.getSkin().getString(TransferSkinKeys.TYPE_TWO_COLOR);
        otherColor = skinContext.getSkin().getString(TransferSkinKeys.OTHER_COLOR);
    }

    public void updateTransfers(KFSGuiTransferInfo[] transfers)
    {
        for (int i = 0; i < transfers.length; i++)
        {
            KFSGuiTransferInfo t = transfers[i];

            int state = t.getState();

            // a transfer at 100% still in state 12 is shown as state 11
            if (t.getProgress() == 100 && state == 12) {
                state = 11;
            }

            // Progress, state and speed are set by id, so the order of transfers does not matter.
            updateProgressById(t.getID(), t.getProgress(), state, t.getSpeedKBps());
        }
    }

    public void updateStates(KFSGuiTransferInfo[] transfers)
    {
        for (int i = 0; i < transfers.length; i++) {
            KFSGuiTransferInfo t = transfers[i];
            // Only the state changes here; progress and speed keep their old values.
            setProgressStatusById(t.getID(), t.getState());
        }
    }

    /**
     * A running row ranks before a row that is not running. Next, a waiting row ranks before one
     * that is not waiting. Only rows that match on both flags are compared by the sorted column.
     */
    private class TransferRowComparator extends SortComparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            int itemCompVal = 0;

            TransferPanelHandler handler = (TransferPanelHandler) controller;
            FileRow fRow1 = (FileRow)o1;
            boolean firstWaiting = handler.isWaiting(fRow1.getId());
            boolean firstRunning = handler.isRunning(fRow1.getId());

            FileRow fRow2 = (FileRow)o2;
            boolean secondWaiting = handler.isWaiting(fRow2.getId());
            boolean secondRunning = handler.isRunning(fRow2.getId());

            // For example, two rows that are both waiting and not running fall through to the
            // column comparison.
            if ( firstWaiting == secondWaiting && firstRunning == secondRunning)
            {
                int column = getSortColumn();

                Object obj1, obj2;

                // Columns 0 to 5 map to name, action, size, date, speed and progress. Any other
                // index falls back to the name and logs a warning.
                switch (column)
                {
                    case 0:
                        obj1 = fRow1.getFileName();
                        obj2 = fRow2.getFileName();
                        break;

                    case 1:
                        obj1 = fRow1.getAction();
                        obj2 = fRow2.getAction();
                        break;

                    case 2:
                        obj1 = fRow1.getFileSize();
                        obj2 = fRow2.getFileSize();
                        break;

                    case 3:
                        obj1 = fRow1.getDateTime();
                        obj2 = fRow2.getDateTime();
                        break;

                    case 4:
                        obj1 = fRow1.getSpeed();
                        obj2 = fRow2.getSpeed();
                        break;

                    case 5:
                        obj1 = fRow1.getProgress();
                        obj2 = fRow2.getProgress();
                        break;

                    default:
                        DebugLog.log("Unknown sort column index: "+column, DebugLog.Level.WARNING, true);
                        obj1 = fRow1.getFileName();
                        obj2 = fRow2.getFileName();
                        break;
                }

                itemCompVal = compareValues(obj1, obj2);
                // Only the column comparison is flipped for descending order. A running row stays
                // first in both directions.
                itemCompVal = isAscending() ? itemCompVal : -itemCompVal;

            }
            else if (firstRunning != secondRunning)
            {
                // running items come first
                itemCompVal = firstRunning == true ? -1 : 1;
            }
            else // must differ on waiting status
            {
                // waiting items come first
                itemCompVal = firstWaiting == true ? -1 : 1;
            }

            // Writes a debug line for every comparison, so one sort can log many lines.
            DebugLog.println("Compare "+isAscending()+": "+fRow1.getFileName()+" ["+firstWaiting+'/'+firstRunning+"] | "+
                fRow2.getFileName()+" ["+secondWaiting+'/'+secondRunning+"] returns: "+itemCompVal);

            return itemCompVal;
        }
    }
}

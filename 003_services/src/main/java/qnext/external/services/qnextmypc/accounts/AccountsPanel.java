/*
 * Dialog panel that lists MyPC accounts, or in client mode the connected clients, in a
 * three-column table whose rows wrap the model's items. Whenever notifyListener fires, the table
 * is rebuilt from the model's selected items and the previous row selection is restored by index.
 * User actions arrive as tokens from the skin, the popup menu, keyboard shortcuts, double-clicks
 * and contact drops. applyToken routes them to handlers that send changes to the EmailSender model
 * rather than editing the table directly. Selection changes refresh skin state values and popup
 * items through updateCounts, and onDispose detaches the panel's listeners and closes the table.
 */
package qnext.external.services.qnextmypc.accounts;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.gui.menu.MenuController;
import qnext.external.services.common.gui.table.combo.ComboCellEditor;
import qnext.external.services.common.gui.table.render.ComboBoxCellRenderer;
import qnext.external.services.common.gui.table.render.ObjectCellRenderer;
import qnext.external.services.common.gui.transfer.PeerNodeTransferHandler;
import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.Client;
import qnext.external.services.qnextmypc.auth.ControlRights;
import qnext.external.services.qnextmypc.auth.CredentialException;
import qnext.external.services.qnextmypc.auth.PermissionException;
import qnext.external.services.qnextmypc.auth.SharedApplication;
import qnext.external.services.qnextmypc.auth.SharedItemSet;
import qnext.external.services.qnextmypc.auth.UserId;
import qnext.external.services.qnextmypc.dialogs.BaseDialog;
import qnext.external.services.qnextmypc.dialogs.EmailSender;
import qnext.external.services.qnextmypc.dialogs.UserPropertiesController;
import qnext.services.api.SkinAPI;

public final class AccountsPanel extends BaseDialog {
    private static final String TABLE_ID = "TableAccounts";
    
    /**
     * Action tokens dispatched by applyToken. The popup menu keys end with the same text after
     * their last dot.
     */
    public static final String ADD_TOKEN = "AccountAdd";
    private static final String REMOVE_TOKEN = "AccountRemove";
    private static final String MODIFY_TOKEN = "AccountModify";
    private static final String DISCONNECT_TOKEN = "AccountDisconnect";
    private static final String DISCONNECT_ALL_TOKEN = "AccountDisconnectAll";
    
    /**
     * Skin state keys set by updateCounts. The value is the selected row count, or N when more
     * than one row is selected.
     */
    private static final String COUNT_SEL_USER_TOKEN = "CountSelU";
    private static final String COUNT_SEL_CLIENT_TOKEN = "CountSelC";
    
    /**
     * Skin state key whose value is No, Every or OnlyAll, set by updateCounts.
     */
    private static final String CAN_DISCONNECT_TOKEN = "CanDisconnect";
    
    public static final int MODE_ACCOUNT = 1;
    public static final int MODE_CLIENT = 2;
    
    /**
     * Fixed at construction to MODE_ACCOUNT or MODE_CLIENT. It picks the row type, the model item
     * set that is read and which actions are allowed.
     */
    private final int mode;
    
    private InstanceTable table;
    private AccountPopupMenu popupMenu = null;
    private AccountTableModel tableModel = null;
    private UserPropertiesController propertiesController;
    
    /**
     * Tooltip shown when the pointer is over no row, resolved once in initComponents.
     */
    private String defaultToolTip;
    
    /**
     * Listeners are kept in fields so onDispose can remove them again.
     */
    private KeyAdapter keyListener;
    private MouseAdapter mouseListener;
    private ListSelectionListener selectionListener;
    private MouseMotionListener mouseMotionListener;
    
    
    public static final AccountsPanel createAccountPanel(final SkinAPI skinApi, final BaseDialog parent,
                                                         final EmailSender model) throws SkinException {
        return new AccountsPanel(skinApi, parent, model, MODE_ACCOUNT);
    }
    
    public static final AccountsPanel createClientPanel(final SkinAPI skinApi, final BaseDialog parent,
                                                        final EmailSender model) throws SkinException {
        return new AccountsPanel(skinApi, parent, model, MODE_CLIENT);
    }
    
    /**
     * These variants embed the panel in an existing frame and panel instead of creating a frame
     * (createFrame false), and they have no parent dialog.
     */
    public static final AccountsPanel createAccountPanel(final SkinAPI skinApi, final EmailSender model,
                                                         final SkinFrame frame, final JPanel panel) throws SkinException {
        return new AccountsPanel(skinApi, null, model, frame, panel, false, MODE_ACCOUNT);
    }
    
    public static final AccountsPanel createClientPanel(final SkinAPI skinApi, final EmailSender model,
                                                        final SkinFrame frame, final JPanel panel) throws SkinException {
        return new AccountsPanel(skinApi, null, model, frame, panel, false, MODE_CLIENT);
    }
    
    private AccountsPanel(final SkinAPI skinApi, final BaseDialog parent, final EmailSender model,
                          final SkinFrame frame, final JPanel panel, final boolean createFrame, final int mode) throws SkinException {
        super(skinApi, parent, model, frame, panel, createFrame);
        
        this.mode = mode;
        // Mode is checked after the super constructor has run, since the super call must be the
        // first statement.
        if ((MODE_ACCOUNT != mode) && (MODE_CLIENT != mode)) {
            throw new IllegalArgumentException("Invalid mode:" + mode);
        }
        
        // initComponents dereferences table, which only init() assigns, so init must have been
        // called by this point.
        initComponents();
        
        onEvent(1, null);
        
        // The EditUser flag is true only in account mode.
        setBooleanFlag("EditUser", (MODE_ACCOUNT == mode));
    }
    
    private AccountsPanel(final SkinAPI skinApi, final BaseDialog parent, final EmailSender model,
                          final int mode) throws SkinException, NullPointerException {
        this(skinApi, parent, model, null, null, true, mode);
    }
    
    
    @Override
    protected String getDialogName() {
        return "PLHTTPMYPCCFGEditUser";
    }
    @Override
    protected void init() throws SkinException {
        // Sole assignment of table; the skin lookup by TABLE_ID may throw SkinException.
        this.table = findTable(TABLE_ID);
    }
    
    
    private void initComponents() {
        tableModel = new AccountTableModel();
        table.setModel(tableModel);
        
        // The header renderer is shared by all columns, so the name column's alignment applies to
        // every header.
        final TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
        if (defaultRenderer instanceof JLabel) {
            JLabel headerLabel = (JLabel)defaultRenderer;
            headerLabel.setHorizontalAlignment(AccountTableModel.COLUMN_ALIGNMENTS[AccountTableModel.COL_NAME]);
        }
        
        int maxY = 0;
        // Columns are configured by index 0 to 2, so the model must already be set for
        // getColumn(i) to exist.
        for (int i = 0; i < AccountTableModel.COLUMN_WIDTHS.length; i++) {
            final TableColumn tColumn = table.getColumnModel().getColumn(i);
            tColumn.setMinWidth(AccountTableModel.COLUMN_WIDTHS[i]);
            
            TableCellRenderer cellRenderer = null;
            ComboCellEditor cellEditor = null;
            if ((i == AccountTableModel.COL_NAME)
                    || (i == AccountTableModel.COL_GROUPS)) {
                cellRenderer = new ObjectCellRenderer(skinApi.getUtility(), AccountTableModel.COLUMN_ALIGNMENTS[i]);
            } else if (i == AccountTableModel.COL_STATE) {
                final Border renderBorder = BorderFactory.createEmptyBorder(1, 2, 1, 1);
                cellRenderer = new ComboBoxCellRenderer(skinApi.getUtility(), AccountTableModel.COLUMN_ALIGNMENTS[i], renderBorder);
                // The combo renderer is taller than a text cell; its preferred height sets the row
                // height below.
                maxY = ((ComboBoxCellRenderer)cellRenderer).getPreferredHeight();
                
                final JComboBox editorComboBox = skinApi.getUtility().createTemplateComboBox();
                // Only these two rights can be picked in the editor.
                editorComboBox.addItem(ControlRights.viewOnly);
                editorComboBox.addItem(ControlRights.full);
                cellEditor = new ComboCellEditor(editorComboBox, renderBorder);
            }
            
            if (null != cellRenderer) {
                tColumn.setCellRenderer(cellRenderer);
            }
            if (null != cellEditor) {
                tColumn.setCellEditor(cellEditor);
            }
        }
        // Adds one pixel to the combo's preferred height, so a preferred height of 20 gives rows
        // of 21. If maxY stays 0, the default row height remains.
        if (maxY > 0) {
            table.setRowHeight(maxY + 1);
        }
        
        
        // Fallback order for the tooltip: first the table's own, then the frame component's, then
        // the string table entry.
        defaultToolTip = table.getToolTipText();
        if ((null == defaultToolTip) || (defaultToolTip.length() <= 0)) {
            defaultToolTip = table.getFrameComponent().getToolTip();
            if ((null == defaultToolTip) || (defaultToolTip.length() <= 0)) {
                AppLogger.log("Cannot get original tooltip", AppLogger.LogLevel.WARNING, false);
                // as a last resort use the TT_MYPC string
                defaultToolTip = skinApi.getSkin().findStringTableEntry("IDS_TT_MYPC_EDITUSER_TABLE");
            }
        }
        
        
        
        keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent keyEvent) {
                // The content panel sees the key first so the dialog buttons keep their shortcuts.
                // Only events it leaves unconsumed reach the Alt handling.
                getContentPanel().dispatchKeyEvent(keyEvent); // base dialog buttons
                if (false == keyEvent.isConsumed()) { // try own keys: Alt+V / Alt+O set the rights of the selection
                    if ((true == keyEvent.isAltDown()) && ((keyEvent.getKeyCode() == KeyEvent.VK_V)
                            || (keyEvent.getKeyCode() == KeyEvent.VK_O))) {
                        // Alt+O grants full rights and Alt+V view-only. Each selected row applies
                        // the change through its own setState.
                        final ControlRights control = (keyEvent.getKeyCode() == KeyEvent.VK_O) ? ControlRights.full : ControlRights.viewOnly;
                        final int[] rows = table.getSelectedRows();
                        if ((null != rows) && (rows.length > 0)) {
                            for (int i = 0; i < rows.length; i++) {
                                tableModel.getRowAt(rows[i]).setState(control);
                            }
                        }
                        // The event is consumed even when nothing is selected, so Alt+V and Alt+O
                        // never reach other handlers.
                        keyEvent.consume();
                    }
                }
            }
        };
        table.addKeyListener(keyListener);
        
        
        mouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent mouseEvent) {
                // The same listener is registered on the viewport, so a press below the last row
                // drops the selection and moves focus to the table.
                if (mouseEvent.getSource() != table) {
                    table.requestFocusInWindow();
                    table.clearSelection(); // only clicks on the table should set selection
                }
                // Popup triggers are checked on both press and release because platforms raise
                // them on different events.
                if (mouseEvent.isPopupTrigger()) {
                    showPopupMenu(mouseEvent.getX(), mouseEvent.getY());
                }
            }
            
            @Override
            public void mouseClicked(final MouseEvent mouseEvent) { // double-click to edit selection
                if (mouseEvent.getSource() == table) {
                    // A double-click on the table opens the properties of the first selected row.
                    if (mouseEvent.getClickCount() > 1) {
                        modifySelectedAccount();
                    }
                }
            }
            
            @Override
            public void mouseReleased(final MouseEvent mouseEvent) { // show the popup menu on release
                if (mouseEvent.isPopupTrigger()) {
                    showPopupMenu(mouseEvent.getX(), mouseEvent.getY());
                }
            }
        };
        table.addMouseListener(mouseListener);
        // Also registered on the parent so that clicks in the empty viewport area are seen.
        table.getParent().addMouseListener(mouseListener);
        
        
        mouseMotionListener = new MouseMotionAdapter() {
            // Last row under the pointer. The tooltip is rebuilt only when the pointer enters a
            // different row or leaves the rows (-1).
            private int lastRow = -1;
            
            @Override
            public void mouseMoved(final MouseEvent e) {
                if (e.getSource() == table) {
                    final int currentRow = table.rowAtPoint(e.getPoint());
                    if (lastRow != currentRow) {
                        updateTooltip(currentRow);
                        lastRow = currentRow;
                    }
                }
            }
        };
        // The table's parent is cast to JViewport next, so the table must sit directly in a
        // viewport.
        table.addMouseMotionListener(mouseMotionListener);
        ((JViewport)table.getParent()).setToolTipText(defaultToolTip);
        table.getTableHeader().setToolTipText(defaultToolTip);
        
        
        final ListSelectionModel selectionModel = table.getSelectionModel();
        selectionListener = new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // Every selection change refreshes the count states and the popup items.
                updateCounts();
            }
        };
        selectionModel.addListSelectionListener(selectionListener);
        
        
        // Only account mode accepts dropped contacts, and each one opens a new-account dialog.
        if (MODE_ACCOUNT == mode) {
            final AccountTransferHandler transferHandler = new AccountTransferHandler();
            table.setTransferHandler(transferHandler);
            final Container parent = table.getParent();
            if (parent instanceof JViewport) {
                ((JComponent)parent).setTransferHandler(transferHandler);
            }
        }
    }
    
    @Override
    protected void applyToken(final InstanceQuery query, final String token) throws IllegalArgumentException {
        // Tokens match case-insensitively. An unknown token throws, so menu and skin tokens must
        // equal these constants.
        if (ADD_TOKEN.equalsIgnoreCase(token)) {
            addAccount();
        } else if (MODIFY_TOKEN.equalsIgnoreCase(token)) {
            modifySelectedAccount();
        } else if (REMOVE_TOKEN.equalsIgnoreCase(token)) {
            removeSelected();
        } else if (DISCONNECT_TOKEN.equalsIgnoreCase(token)) {
            disconnectSelected();
        } else if (DISCONNECT_ALL_TOKEN.equalsIgnoreCase(token)) {
            disconnectAll();
        } else {
            throw new IllegalArgumentException("Unknown token: " + token);
        }
    }
    
    
    private void addAccount() { // ADD
        showAccountDialog(true, null);
    }
    
    private void modifySelectedAccount() { // MODIFY or double-click
        final int selectedRow = table.getSelectedRow();
        // With no selection the index is -1 and nothing happens.
        if (selectedRow >= 0) {
            showAccountDialog(false, getAccountAt(selectedRow));
        }
    }
    
    private void disconnectSelected() { // DISCONNECT
        final int[] selectedRows = table.getSelectedRows();
        // An empty selection is only logged. Each selected row is then disconnected on its own;
        // getClientAt needs ClientEntry rows, so this applies to client mode.
        if (selectedRows.length <= 0) {
            AppLogger.log("No selected rows for disconnetion!", AppLogger.LogLevel.WARNING, false);
            return;
        }
        for (int i = 0; i < selectedRows.length; i++) {
            final Client selectedClient = getClientAt(selectedRows[i]);
            disconnectClient(selectedClient);
        }
    }
    
    private void disconnectAll() { // DISCONNECT_ALL
        // A null client stands for all clients; disconnectClient picks the action type from that.
        disconnectClient(null);
    }
    
    private void removeSelected() { // REMOVE (Remove all selected)
        final int[] selectedRows = table.getSelectedRows();
        // The indices are adjusted after each removal. For example, selection [1, 3] removes row
        // 1, then 3 becomes 2 and that index is removed.
        if ((null != selectedRows) && (selectedRows.length > 0)) {
            for (int i = 0; i < selectedRows.length; i++) {
                removeAccountAt(selectedRows[i]);
                for (int j = i + 1; j < selectedRows.length; j++) {
                    // later rows move up by one after each removal
                    selectedRows[j] -= 1;
                }
            }
        }
    }
    
    private void disconnectClient(final Client client) {
        // Clients exist only in client mode; account mode throws IllegalStateException.
        if (MODE_CLIENT != mode) {
            throw new IllegalStateException("Cannot change client in a account mode: " + mode);
        }
        try {
            // Action type 5 is used for a null (all) client and 4 for a single one. Both go to
            // model.addEntry with no rights.
            final int actionType = (null == client) ? 5 : 4;
            // Permission failures are logged and not rethrown, so a caller's loop goes on with the
            // next client.
            model.addEntry(client, null, null, actionType);
        } catch (final PermissionException pe) {
            AppLogger.log(pe, AppLogger.LogLevel.ERROR);
        }
    }
    
    private void removeAccountAt(final int selectedRow) {
        if (MODE_ACCOUNT != mode) {
            throw new IllegalStateException("Cannot remove clients in mode: " + mode);
        }
        // The account is read before the swap, while the row index still refers to it.
        final Account removeAccount = getAccountAt(selectedRow);
        try {
            // The account is swapped for null with type 2. Only the model is called here; the
            // table is not edited directly.
            model.swapEntries(removeAccount, null, 2);
            // Selects the same index afterwards, clamped by selectRowSafely.
            selectRowSafely(selectedRow, false);
        } catch (final PermissionException pe) {
            AppLogger.log(pe, pe.getMessage());
        }
    }
    
    /**
     * Clamps the index into the current rows; add true extends the selection and false replaces
     * it. For example, with 3 rows index 5 selects row 2, and an empty table selects nothing.
     */
    private void selectRowSafely(final int selectRow, final boolean add) {
        final int rowCount = table.getRowCount();
        if (0 >= rowCount) {
            return;
        }
        
        int r = selectRow;
        if (r >= rowCount) {
            r = rowCount - 1;
        } else if (r < 0) {
            r = 0;
        }
        
        if (true == add) {
            table.addRowSelectionInterval(r, r);
        } else {
            table.setRowSelectionInterval(r, r);
        }
    }
    
    
    private void showAccountDialog(final boolean createMode, final Account account) {
        // Only one properties controller exists at a time; the previous one is disposed before a
        // new one is shown.
        if (null != propertiesController) {
            propertiesController.dispose();
            propertiesController = null;
        }
        propertiesController = new UserPropertiesController(skinApi, this.model, this.dialog);
        propertiesController.showEntry(createMode, account);
    }
    
    
    private void showPopupMenu(final int x, final int y) {
        // The menu is built on first use and reused afterwards.
        if (null == popupMenu) {
            popupMenu = new AccountPopupMenu(skinApi, this);
        }
        // Counts are refreshed first so the menu items match the current selection.
        updateCounts();
        popupMenu.showPopup(table, x, y);
    }
    
    
    @Override
    protected final void notifyListener(final int msg, final Object argument) {
        // The base class is notified first, then the table is rebuilt from the model.
        super.notifyListener(msg, argument);
        // Selected indices are captured before setRows replaces the rows and are re-added after
        // the rebuild. Selection therefore follows row positions, not accounts.
        final int[] selectedRows = table.getSelectedRows();
        final Collection list = new Vector();
        // Item set 1 is read in client mode and set 2 in account mode. findAccountOf also reads
        // set 2 as accounts.
        for (final Iterator items = model.getSelectedItems((MODE_CLIENT == mode)
                                                           ? 1 : 2).iterator(); items.hasNext();) {
            AccountRow accountRow = null;
            if (MODE_CLIENT == mode) {
                final Client client = (Client)items.next();
                final Account owner = findAccountOf(client);
                if (null == owner) { // client does not have an account anymore
                    // The client is disconnected through the model and skipped, so each client row
                    // had an owning account when the table was built.
                    disconnectClient(client);
                    continue;
                }
                accountRow = new ClientEntry(client);
            } else {
                final Account account = (Account)items.next();
                accountRow = new AccountEntry(account);
            }
            list.add(accountRow);
        }
        // A single data-changed event covers the whole new list.
        tableModel.setRows(list);
        for (int i = 0; i < selectedRows.length; i++) {
            selectRowSafely(selectedRows[i], true);
        }
        // Counts are refreshed because the row set and the selection may both have changed.
        updateCounts();
    }
    
    private void updateCounts() {
        final int selectedCount = table.getSelectedRowCount();
        // Zero or one selected rows show the exact count; two or more show N. For example, 3
        // selected rows give N.
        String usersCount = (selectedCount <= 1) ? String.valueOf(selectedCount) : "N";
        setState((MODE_ACCOUNT == mode) ? COUNT_SEL_USER_TOKEN : COUNT_SEL_CLIENT_TOKEN, usersCount);
        
        // The value is No in account mode or when the table is empty. In client mode it is Every
        // with a selection and OnlyAll without one.
        String canDisconnect = "No";
        if ((MODE_CLIENT == mode) && (table.getRowCount() > 0)) {
            if (selectedCount > 0) {
                canDisconnect = "Every";
            } else {
                canDisconnect = "OnlyAll";
            }
        }
        
        setState(CAN_DISCONNECT_TOKEN, canDisconnect);
        
        if (null != popupMenu) {
            // Arguments in order: account mode, exactly one row selected, account rows selected,
            // client rows selected.
            popupMenu.updateMenuState((MODE_ACCOUNT == mode), (1 == selectedCount),
                                      ((MODE_ACCOUNT == mode) && (selectedCount > 0)),
                                      ((MODE_CLIENT == mode) && (selectedCount > 0)));
        }
    }
    
    private Account getAccountAt(final int index) {
        // Works in both modes, since each AccountRow returns an account.
        return tableModel.getRowAt(index).getAccount();
    }
    
    private Client getClientAt(final int index) {
        // The cast requires a ClientEntry row, and those are only built in client mode.
        return ((ClientEntry)tableModel.getRowAt(index)).getClient();
    }
    
    
    /**
     * Joins the display names of the account's shared items with a comma and space. Items A and B
     * give "A, B", and an empty list gives an empty string. Each item must be a SharedApplication
     * or the cast fails.
     */
    private static String joinGroupNames(final Account account) {
        String groupsText = "";
        final List sharedItems = account.getSharedItemList();
        for (int i = 0; i < sharedItems.size(); i++) {
            final SharedApplication group = (SharedApplication)sharedItems.get(i);
            groupsText += group.getDisplayName();
            if (i < (sharedItems.size() - 1)) {
                groupsText += ", ";
            }
        }
        return groupsText;
    }
    
    
    private void updateTooltip(final int rowAt) {
        String tooltipText;
        // -1 means the pointer is over no row, and the default tooltip is then restored.
        if (-1 != rowAt) {
            final AccountRow accountRow = tableModel.getRowAt(rowAt);
            final TableModel tm = table.getModel();
            // Builds three lines, one per column, each prefixed by that column's header name.
            tooltipText = tm.getColumnName(AccountTableModel.COL_NAME) + ": " + accountRow.getName();
            tooltipText += "\n" + tm.getColumnName(AccountTableModel.COL_GROUPS) + ": " + accountRow.getGroupsText();
            tooltipText += "\n" + tm.getColumnName(AccountTableModel.COL_STATE) + ": " + accountRow.getState();
        } else {
            tooltipText = defaultToolTip;
        }
        table.setToolTipText(tooltipText);
    }
    
    
    @Override
    protected void onDispose() {
        // Order: dispose the open controller, empty the model, detach the listeners from the table
        // and its parent, then close the table.
        if (null != propertiesController) {
            propertiesController.dispose();
        }
        if (null != tableModel) {
            tableModel.clearRows();
        }
        if (null != table) {
            table.removeKeyListener(keyListener);
            table.removeMouseListener(mouseListener);
            table.getParent().removeMouseListener(mouseListener);
            table.removeMouseMotionListener(mouseMotionListener);
            table.getSelectionModel().removeListSelectionListener(selectionListener);
            table.close();
        }
        // References are cleared, and the base class dispose runs last.
        propertiesController = null;
        tableModel = null;
        popupMenu = null;
        table = null;
        keyListener = null;
        mouseListener = null;
        selectionListener = null;
        super.onDispose();
    }
    
    
    
    private Account findAccountOf(final Client client) {
        // Linear search of the model's accounts for the one whose owner equals the client's
        // account id; the first match wins.
        final Collection accountsList = model.getSelectedItems(2);
        Account owner = null;
        final UserId clientAccountId = client.getAccount();
        for (final Account account: (Collection<Account>)accountsList) {
            if (true == account.getOwner().equals(clientAccountId)) {
                owner = account;
                break;
            }
        }
        // No match is logged as an error and null is returned, so callers must handle null.
        if (null == owner) {
            AppLogger.log("Could not find account of client: " + client,
                          AppLogger.LogLevel.ERROR, true);
        }
        return owner;
    }
    
    
    /**
     * Turns a contact dropped on the table or viewport into a prefilled create-account dialog.
     */
    final private class AccountTransferHandler extends PeerNodeTransferHandler {
        @Override
        protected void importContact(final JComponent peerNodeTable, final ContactInfo contactInfo) {
            final String userName = contactInfo.getName().trim();
            // A name that is empty after trimming is rejected with a warning.
            if (userName.length() <= 0) {
                AppLogger.log("Invalid user: " + contactInfo, AppLogger.LogLevel.WARNING, false);
                return;
            }
            try {
                // The id is derived from the trimmed name with Account.encodePassword. A
                // CredentialException from it or from the constructor is logged as a warning, and
                // no dialog opens.
                final String id = Account.encodePassword(userName);
                final List groups = Collections.singletonList(SharedApplication.DEFAULT);
                // The new account starts with view-only rights, the contact's email, the default
                // group and masked password fields. It is shown in create mode so the user can
                // complete it.
                final Account newAccount = new Account(id, "******", "******", ControlRights.viewOnly, contactInfo.getEmail(), groups);
                showAccountDialog(true, newAccount);
            } catch (CredentialException ce) {
                AppLogger.log(ce.toString(), AppLogger.LogLevel.WARNING, false);
            }
        }
    }
    
    private static class AccountPopupMenu extends MenuController {
        private static final String ACCOUNT_MENU_PREFIX = "MyPC.MenuItem.Config.Account";
        private static final String ADD_ITEM = ACCOUNT_MENU_PREFIX + "Add";
        private static final String REMOVE_ITEM = ACCOUNT_MENU_PREFIX + "Remove";
        private static final String MODIFY_ITEM = ACCOUNT_MENU_PREFIX + "Modify";
        private static final String DISCONNECT_ITEM = ACCOUNT_MENU_PREFIX + "Disconnect";
        
        /**
         * Bit flags combined by updateMenuState. For example, account mode with one selected
         * account gives 0x1 | 0x4 | 0x2 = 0x7.
         */
        private static final int FLAG_ACCOUNT_MODE = 0x1;
        private static final int FLAG_ACCOUNT_SELECTED = 0x2;
        private static final int FLAG_SINGLE_SELECTION = 0x4;
        private static final int FLAG_CLIENT_SELECTED = 0x8;
        
        /**
         * The order of this array defines the item indices that getItemName uses.
         */
        private static final String[] ITEM_KEYS = {
            ADD_ITEM, REMOVE_ITEM, MODIFY_ITEM, DISCONNECT_ITEM
        };
        
        private ActionListener actionListener;
        private AccountsPanel owner;
        
        public AccountPopupMenu(final SkinAPI skinAPI, final AccountsPanel owner) {
            super(skinAPI);
            this.owner = owner;
        }
        
        @Override
        protected int getItemCount() {
            return ITEM_KEYS.length;
        }
        
        @Override
        protected String getItemName(final int itemIndex) {
            return ITEM_KEYS[itemIndex];
        }
        
        
        public void updateMenuState(final boolean isAccountMode, final boolean isSingleSelected,
                                    final boolean isAccountSelected, final boolean isClientSelected) {
            int mask = 0;
            if (true == isAccountMode) {
                mask |= FLAG_ACCOUNT_MODE;
            }
            if (true == isSingleSelected) {
                mask |= FLAG_SINGLE_SELECTION;
            }
            if (true == isAccountSelected) {
                mask |= FLAG_ACCOUNT_SELECTED;
            }
            if (true == isClientSelected) {
                mask |= FLAG_CLIENT_SELECTED;
            }
            applyMask(mask);
        }
        
        
        @Override
        protected ActionListener getActionListener(final int itemIndex) {
            // One listener is created lazily and shared by every item; it tells the items apart by
            // their action command.
            if (null == actionListener) {
                actionListener = new ActionListener() {
                    public void actionPerformed(final ActionEvent actionEvent) {
                        final String actionCommand = actionEvent.getActionCommand();
                        if ((true == actionCommand.equals(ADD_ITEM)) || (true == actionCommand.equals(REMOVE_ITEM))
                                || (true == actionCommand.equals(MODIFY_ITEM)) || (true == actionCommand.equals(DISCONNECT_ITEM))) {
                            // The token is the text after the last dot. For example,
                            // MyPC.MenuItem.Config.AccountAdd yields AccountAdd, which matches
                            // ADD_TOKEN in applyToken.
                            final int pos = actionCommand.lastIndexOf('.');
                            if ((-1 == pos) || (pos == actionCommand.length())) {
                                AppLogger.log("MyPC: Invalid action menu token: " + actionCommand, AppLogger.LogLevel.WARNING, false);
                                return;
                            }
                            final String actionToken = actionCommand.substring(pos + 1);
                            // No query is passed; applyToken does not read it.
                            owner.applyToken(null, actionToken);
                        }
                    }
                };
            }
            return actionListener;
        }
    }
    
    
    private class ClientEntry implements AccountRow {
        private final Client client;
        
        public ClientEntry(final Client client) {
            this.client = client;
        }
        
        public String getName() {
            // The name is the owning account's owner id, plus the client's display name in
            // parentheses when one is present. For example, owner u1 with name Laptop gives "u1
            // (Laptop)".
            String clientName = getAccount().getOwnerId();
            final String clientDisplayName = client.getProperties().getName();
            if ((null != clientDisplayName) && (clientDisplayName.length() > 0)) {
                clientName += " (" + clientDisplayName + ")";
            }
            return clientName;
        }
        
        public String getGroupsText() {
            // Groups come from the owning account, which is looked up again on each call.
            return joinGroupNames(getAccount());
        }
        
        public ControlRights getState() {
            // The state is the control value of the client's current rights.
            return client.getRights().getControl();
        }
        
        public void setState(final ControlRights state) {
            // Works on the clone() result of the client's rights, sets the control on it and sends
            // it to model.addEntry with type 3. This code never changes the client's own rights
            // object, and failures are only logged.
            final SharedItemSet newRights = (SharedItemSet)client.getRights().clone();
            newRights.setControl(state);
            try {
                model.addEntry(client, newRights, null, 3);
            } catch (final PermissionException pe) {
                AppLogger.log(pe, AppLogger.LogLevel.ERROR);
            }
        }
        
        public Client getClient() {
            return client;
        }
        
        public Account getAccount() {
            // Searched on every call; returns null when the client's account is no longer among
            // the model's accounts.
            return findAccountOf(client);
        }
    }
    
    private class AccountEntry implements AccountRow {
        private static final boolean UNUSED_FLAG = false;
        protected final Account account;
        
        public AccountEntry(final Account account) {
            this.account = account;
        }
        
        /**
         * Account rows show only the owner id.
         */
        public String getName() {
            return account.getOwnerId();
        }
        
        public String getGroupsText() {
            return AccountsPanel.joinGroupNames(account);
        }
        
        public ControlRights getState() {
            return account.getControl();
        }
        
        public void setState(final ControlRights state) {
            try {
                // Only the new control rights are passed to copyAccount, with the other arguments
                // null. The copy then replaces the old account in the model with type 3.
                final Account newAccount = Account.copyAccount(account, null, state, null, null);
                model.swapEntries(account, newAccount, 3);
            } catch (final CredentialException ce) {
                // Failures are only logged; the table is not changed here either way.
                AppLogger.log(ce, AppLogger.LogLevel.ERROR);
            } catch (final PermissionException pe) {
                AppLogger.log(pe, AppLogger.LogLevel.ERROR);
            }
        }
        
        public Account getAccount() {
            return account;
        }
    }
}

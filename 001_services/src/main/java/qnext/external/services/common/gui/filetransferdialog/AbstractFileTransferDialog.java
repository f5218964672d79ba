package qnext.external.services.common.gui.filetransferdialog;

import com.qnext.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.filetransferdialog.skin.FileTransferDialogLayout;
import qnext.external.services.common.gui.filetransferdialog.listener.TableHeaderListener;
import qnext.external.services.common.gui.filetransferdialog.listener.TableListener;
import qnext.external.services.common.gui.filetransferdialog.model.FileTransferTableModel;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinDialog;

/**
 * Base class of file transfer dialogs.
 */
public abstract class AbstractFileTransferDialog extends SkinDialog
    implements ComponentListener,
               FileTransferActions {
  
  // Buttons mask
  protected boolean[] buttonMask = new boolean[8];
  
  // FileTransfer listener
  protected FileTransferListener listener;
  
  // Columns listener
  protected TableHeaderListener columnListener;
  
  // Table listener
  protected TableListener tableListener;
  
  // Dialog's layout
  protected FileTransferDialogLayout view;
  
  // View's model
  protected FileTransferTableModel model;
  
  // Destroy state
  private int destroyState = 0;
  
  /** 
   * Constructor.
   * 
   * @param ns skin context.
   * @throws SkinException in case of problem with SKIN integration.
   */
  public AbstractFileTransferDialog(SkinContext ns) throws SkinException {
    // The order matters. The view must exist before createModel, and initButtonMask runs last so
    // that subclasses fill a mask that is already allocated.
    super(ns);
    
    // Create view.
    view = (FileTransferDialogLayout) getSkinLayout();
    
    // Create model.
    createModel(ns);
    
    // Initialize button mask.
    initButtonMask();
  }
  
  /** 
   * Create a model for this dialog.
   * 
   * @param ns skin context.
   */
  protected void createModel(SkinContext ns) {
    // Overridable hook. It is called from the constructor, so an override must not rely on
    // subclass fields, which are not yet initialised at that point.
    model = new FileTransferTableModel(ns.getSkin());
  }
  
  /**
   * Called when the dialog is resized.
   * 
   * @param e ComponentEvent.
   */
  public void componentResized(ComponentEvent e) {
  }
  
  /**
   * Called when the dialog is moved.
   * 
   * @param e ComponentEvent.
   */
  public void componentMoved(ComponentEvent e) {
  }
  
  /**
   * Called when the dialog becomes visible.
   * 
   * @param e ComponentEvent.
   */
  public void componentShown(ComponentEvent e) {
  }
  
  /**
   * Called when transfer dialog hidden.
   * 
   * @param e ComponentEvent.
   */
  public void componentHidden(ComponentEvent e) {
    // Remove finished files by listener.
    long[] fileIds = model.getFinishedIds();
    // Hiding the dialog drops finished rows. The listener gets their IDs with withFile false, then
    // the model removes the same rows.
    if (listener != null && fileIds != null && fileIds.length > 0) {
      listener.removeFiles(fileIds, false);
    }
    // Remove finished
    model.removeFinished();
    
    // The close notice is sent on every hide, even when nothing was finished.
    if (listener != null) {
      listener.onDialogClosed();
    }
  }
  
  /**
   * Initialize by listener.
   * 
   * @param l listener.
   * @return true as success.
   */
  public boolean initialize(FileTransferListener l) {
    // Must run after construction. It applies the button mask, so initButtonMask must already have
    // filled the mask.
    listener = l;
    
    // Add self as listener for hiding action.
    addComponentListener(this);
    
    // Apply table component mask.
    applyButtonMask();
    
    // Set model and listener for table.
    view.setFilesModel(model);
    // Icon 0 of the name cells is the dialog's file icon.
    Vector icons = new Vector(1);
    icons.add(view.getIcon());
    model.setIcons(icons);
    // Replaces the model's listener list with the single view listener.
    Vector vector = new Vector(1);
    vector.add(view.getFilesTable());
    model.setModelListeners(vector);
    
    // Set columns reordering allowed
    JTableHeader tableHeader = view.getFilesTable().getTableHeader();
    // The user may reorder columns. Model column indices stay fixed, since only the view order
    // changes.
    tableHeader.setReorderingAllowed(true);
    columnListener = new TableHeaderListener(this);
    tableListener = new TableListener(this);
    tableHeader.getColumnModel().addColumnModelListener(columnListener);
    tableHeader.addMouseListener(columnListener);
    view.getFilesTable().addComponentListener(tableListener);
    view.getFilesTable().addKeyListener(tableListener);
    view.getFilesTable().addMouseListener(tableListener);
    view.getFilesTable().addMouseMotionListener(tableListener);
    view.getFilesTable().addMouseWheelListener(tableListener);
    view.getFilesTable().getSelectionModel().addListSelectionListener(tableListener);
    
    // Initialize table buttons.
    initButtons();
    
    // Close button hides the dialog.
    view.getCloseButton().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Close only hides the dialog. Cleanup happens in componentHidden; destroy is separate.
        setVisible(false);
      }
    });
    
    // Set table selection properties.
    view.getFilesTable().setRowSelectionAllowed(true);
    view.getFilesTable().setColumnSelectionAllowed(false);
    // Several rows may be selected, and every button handler acts on the whole selection.
    view.getFilesTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // Attach the table to the model.
    model.attachTable(view.getFilesTable());
    
    // Buttons update.
    onSelectionChanged();
    
    // Always returns true. Failures surface only as exceptions.
    return true;
  }
  
  /**
   * Initialize table action buttons.
   */
  protected abstract void initButtons();
  
  /**
   * Initialize buttons mask.
   */
  protected abstract void initButtonMask();
  
  /**
   * Called when selection changed.
   */
  public void onSelectionChanged() {
    // Get selected rows
    JTable ft = view.getFilesTable();
    // View needs exactly one selected, resumable row. Remove needs at least one selected row.
    // Accept is always disabled here.
    int sc = ft.getSelectedRowCount();
    
    // Check selected rows
    boolean resume = sc == 1 && model.canResumeSelected(ft.getSelectedRows());
    view.getViewButton().setEnabled(resume);
    view.getRemoveButton().setEnabled(sc > 0);
    view.getAcceptButton().setEnabled(false);
  }
  
  /**
   * Destroy all memory allocated.
   */
  @Override
  public void destroy() {
    // Lock by objects instances.
    if (destroyState == 0) {
      // The state is checked again inside the lock so that only one caller moves it from 0 to 1.
      synchronized (this) {
        if (destroyState == 0) {
          destroyState = 1;
        }
      }
    } else if (destroyState == 1) {
      // Only a call that arrives with the state already at 1 returns early. A caller that just set
      // it continues to tear down.
      return;
    }
    
    // Remove listeners
    removeComponentListener(this);
    
    setVisible(false);
    
    // Call to parent destroy
    super.destroy();
  }
  
  /**
   * Apply mask previously reconfigured by button mask.
   */
  private void applyButtonMask() {
    // Set buttons visible.
    for (int i = 0; i < buttonMask.length; i++) {
      // Only masked-in buttons get their bounds adjusted. Visibility itself is set in initButtons.
      if (buttonMask[i] == true) {
        view.adjustComponentBounds(i);
      } 
    }
  }
  
  /**
   * Return model.
   * 
   * @return model.
   */
  public FileTransferTableModel getModel() {
    return model;
  }
  
  /**
   * Start
   */
  public void onStart() {
  }
  
  /**
   * Stop
   */
  public void onStop() {
    
  }
  
  /**
   * Pause
   */
  public void onPause() {
    
  }
  
  /**
   * Resume
   */
  public void onResume() {
    
  }
  
  /**
   * Retry
   */
  public void onRetry() {
    
  }
  
  /**
   * onCancel
   */
  public void onCancel() {
    
  }
  
  /**
   * onRefresh
   */
  public void onRefresh() {
    
  }
  
  /**
   * Remove
   */
  public void onClear() {
    
  }
  
  /**
   * Details
   */
  public void onDetails() {
    
  }
  
  /**
   * returns share button
   * 
   * @return share button.
   */
  public AbstractButton getShareButton(){
    // The share button is the view button.
    return view.getViewButton();
  }
  
  /**
   * returns table view
   * 
   * @return table view.
   */
  public JTable getTableView(){
    return view.getFilesTable();
  }
  
  /**
   * returns table header view
   * 
   * @return table header view.
   */
  public JTableHeader getTableHeaderView(){
    return getTableView().getTableHeader();
  }
  
}

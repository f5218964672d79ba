/*
 * Shows a skinned dialog with a two-column key/value table: the first column names each row and
 * only the second can be edited, either as text or through a combo box when options are registered
 * for that row. createDialog builds the dialog through a DialogBuilder. initialize then takes the
 * builder's content panel, installs the model, renderers and editor, runs the afterInit and
 * afterLoad hooks, and wires keys and the OK button to onConfirm. Subclasses fill rows through
 * setRowValue, setRowHighlighted and setRowOptions, each of which finds its row by key through
 * indexOfKey. The editable and enabled flags are read by the model, renderer and editor to decide
 * what the user can change and how it looks.
 */
package qnext.external.services.common.gui.tabledialog;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.InstanceButton;
import com.qnext.skin.InstanceComboBox;
import com.qnext.skin.InstanceTable;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;
import com.qnext.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.gui.TextCellEditor;
import qnext.external.services.common.gui.skin.SkinContext;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinWindowContext;
import qnext.external.services.common.gui.tabledialog.builder.DialogBuilder;
import qnext.services.api.SkinAPI;

public class KeyValueTableDialog extends SkinDialogBase {
	/**
	 * The builder's content panel, assigned in initialize and set to null in release; the cell
	 * editor reads it when it is constructed and when it creates its combo box.
	 */
	protected DialogBuilder layout;
	private Icon rowIcon; //图标
	private boolean editable;
	private boolean enabled;
	private InstanceTable table;
	protected DefaultTableModel model;
	private KeyHandler keyHandler;
	/**
	 * Maps a row index (Integer) to that row's option list; created lazily, so null means no row
	 * has options yet.
	 */
	private HashMap comboModels;
	/**
	 * Row indexes whose key cell the renderer draws with the highlight font.
	 */
	private HashSet highlightedRows = new HashSet(); //高亮显示
	/**
	 * Captured in initialize before setEnabled can change the table colour, so enabling again
	 * restores the original background.
	 */
	private Color defaultBackground;
	/**
	 * Once destroy sets this to 1, setLocked does nothing and later destroy calls return early.
	 */
	private int destroyState = 0; //0：未销毁；1：正在销毁

	public KeyValueTableDialog(SkinWindowContext ctx, boolean modal) throws SkinException{
		super(ctx, modal);
	}

	public KeyValueTableDialog(SkinWindowContext ctx) throws SkinException{
		super(ctx);
	}


	/**
	 * The builder gets the skin API and the owning frame from the context's skin pane, and also
	 * gets that frame as a parent dialog when it is a SkinDialog. The cast throws
	 * ClassCastException unless dialogClass produces a KeyValueTableDialog.
	 */
	public static KeyValueTableDialog createDialog(SkinContext ctx, boolean modal, Class dialogClass){
		DialogBuilder ub = new DialogBuilder();
		ub.setModal(modal);
		ub.getSkinLoader().setSkinAPI(ctx.getSkin());
		ub.getSkinLoader().setFrame(SkinWindow.getSkinFrame(ctx.getSkinPane()).getFrame());
		SkinFrame frame = SkinWindow.getSkinFrame(ctx.getSkinPane());
		if (frame instanceof SkinDialog) {
			ub.getSkinLoader().setDialog((JDialog)(SkinDialog)frame);
		}
		return (KeyValueTableDialog)ub.createDialog(dialogClass);
	}

	public void initialize() {
		layout = (DialogBuilder)getSkinContentPanel();
		rowIcon = layout.getRowIcon();

		table = ((DialogBuilder)getSkinContentPanel()).getTable();
		defaultBackground = table.getBackground();
		// With this Swing client property false, typing a character does not start editing, so
		// editing begins only through F2 or a click.
		table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE); //单元格被编辑的属性
		//表格样式相关设置
		table.setCellSelectionEnabled(false);//不允许单元格选择
		table.setColumnSelectionAllowed(false); //不允许列选择
		table.setRowSelectionAllowed(true); //允许行选择
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //只能选择一行

		model = new EditableTableModel(); //可编辑的表格模型
		table.setModel(model); //告诉表格，某个模型可以填充

		 //定义表格的列
		model.addColumn(localize(SkinKeys.KEY_COLUMN_TITLE));
		model.addColumn(localize(SkinKeys.VALUE_COLUMN_TITLE));


		// give the first column a fixed width; the second column takes the remaining space
		TableColumnModel cm = table.getColumnModel();
		TableColumn col = cm.getColumn(0);
		col.setCellRenderer(new CellRenderer());
		col.setWidth(115);

		// Setting the width alone would be overridden by the table's auto-resize; marking this as
		// the resizing column during doLayout keeps its width and gives the rest to the other
		// column.
		table.getTableHeader().setResizingColumn(col);
		table.doLayout();
		table.getTableHeader().setResizingColumn(null);

		col = cm.getColumn(1);
		col.setCellRenderer(new CellRenderer());

		// A single click on a value cell starts editing.
		ComboCellEditor editor = new ComboCellEditor();
		editor.setClickCountToStart(1);
		col.setCellEditor(editor);

		// The hooks run once the table is fully set up, so subclasses can call setRowValue and the
		// other row methods from them.
		afterInit();
		afterLoad();

		keyHandler = new KeyHandler();
		addKeyListener(keyHandler);
		// Assumes the table sits in a viewport inside a scroll pane. The same handler goes on the
		// dialog, the scroll pane and the table, so Escape and F2 work wherever focus is.
		table.getParent().getParent().addKeyListener(keyHandler); //滚动面板
		table.addKeyListener(keyHandler);
		layout.getOkButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onConfirm();
			}
		});

		table.setRowHeight(18); //表格行高
		getSkinContentPane().resizeComponents();//重置
	}

	/**
	 * ESC 关闭窗口，F2 编辑选中行
	 */
	private class KeyHandler extends KeyAdapter{
		@Override
		public void keyPressed(KeyEvent e){
			switch (e.getKeyCode()) {
			// Escape closes the dialog only when no cell is being edited, so an Escape meant for
			// the editor does not close it.
			case KeyEvent.VK_ESCAPE:
				if (false == table.isEditing()) {
					setVisible(false);
				}
				break;
			case KeyEvent.VK_F2:
				// Consuming the event stops the table's own F2 key binding from also acting on it.
				e.consume();
				editSelectedRow(); //编辑单元格
				break;
			}
		}
	}

	/**
	 * 设置消息
	 */
	public void setMessage(String msg){
		// Wraps the text in [b]…[/b] tags before handing it to the skin's message label.
		layout.getMessageLabel().setText("[b]" + msg + "[/b]");
	}

	/**
	 * 设置锁表是否可以编辑 ，禁用用户操作
	 */
	protected void setLocked(boolean locked){
		// Once destroy has started, lock changes are ignored. Locking clears editable, greys the
		// table through setEnabled and disables OK.
		if (1 == destroyState) {
			return;
		}
		editable = !locked;
		setEnabled(editable);
		layout.getOkButton().setEnabled(editable);
	}

	//在编辑模式和单行模式之间切换
	public void setEditMode(boolean editMode){
		// Only editable changes here, not enabled. Close shows outside edit mode, while OK and
		// Publish show inside it, with Publish as the default button.
		editable = editMode;

		InstanceButton button = layout.getCloseButton();
		InstanceButton buttonOK = layout.getOkButton();
		InstanceButton buttonPublish = layout.getPublishButton();

		button.setVisible(!editMode);
		buttonOK.setVisible(editMode);
		buttonPublish.setVisible(editMode);

		if (true == editMode) {
			button.setDefault(false);
			buttonPublish.setDefault(true); //处于编辑模式下，默认选上发布按钮
		}

		// Lays the content out again because the set of visible buttons changed.
		getSkinContentPane().resizeComponents();
	}

	@Override
	public void setEnabled(boolean state){
		enabled = state;
		// A disabled table takes the content pane's colour. The scroll pane is made opaque in the
		// same colour so the empty area below the rows matches.
		table.setBackground(state ? defaultBackground : getSkinContentPane().getBackground());
		Container c = table.getParent().getParent(); //table.getParent 指的是JViewPort ; table.getParent.getParent()  指的是JScrollPane
		if (c instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane)c;
			scrollPane.setOpaque(true);
			scrollPane.setBackground(table.getBackground());
		}
	}


	/**
	 * 初始化表格后的钩子方法
	 */
	protected void afterInit() {}

	/**
	 * 初始化表格后的第二个钩子方法
	 */
	protected void afterLoad() {}

	/**
	 * 确认触发的操作
	 */
	protected void onConfirm() {}

	/**
	 * 表格添加/更新一行，并且第一列应该做为该行的标识，不作编辑
	 */
	protected void setRowValue(String key, String value){//设置行值
		// Updates the value column of an existing key, or appends a row. For example, with keys
		// "a","b", ("b","2") rewrites row 1, while ("c","3") adds row 2.
		int row = indexOfKey(key);//表格的行号
		if (-1 != row) {
			//修改指定行的值
			model.setValueAt(value, row, 1);
		}
		else{
			//表格添加一行
			Vector data = new Vector();
			data.add(key);
			data.add(value);
			model.addRow(data);		//添加一行
		}
	}

	/**
	 *设置某行的高亮显示
	 */
	protected void setRowHighlighted(String key, boolean state) {
		int row = indexOfKey(key);
		if (-1 == row) {
			return;
		}
		// Stores the row index, not the key, so the mark follows the position.
		Integer tmp = new Integer(row);
		if (true == state) {
			highlightedRows.add(tmp);
		}else {
			highlightedRows.remove(tmp);
		}
	}

	/**
	 * 设置某行的可选项
	 */
	protected void setRowOptions(String key, String[] options) {
		int row = indexOfKey(key);
		if (-1 == row) {
			return;
		}
		if (null == comboModels) {
			comboModels = new HashMap();
		}
		// A later call for the same row replaces its earlier option list.
		comboModels.put(new Integer(row), new DefaultComboBoxModel(options));
	}

	@Override
	protected void release() {
		layout.destroy();
		layout = null;
		// Detaches the combo editor from the value column before the base class releases the
		// dialog.
		table.getColumnModel().getColumn(1).setCellEditor(null);
		super.release();
	}


	private DefaultComboBoxModel getComboModel(int row){
		// Returns null when no options exist for the row; callers then fall back to plain text.
		return null == comboModels ? null : (DefaultComboBoxModel)comboModels.get(new Integer(row));
	}

	protected int indexOfKey(String key) {//key 代表的数据表格中的第一列,并且遍历表格中所有第一列的值和参数值比较，得到等该key的index
		// Linear scan that returns the first match, so with duplicate keys the earlier row wins. A
		// null key throws NullPointerException.
		for (int row = 0; row < model.getRowCount(); ++row) {
			if (key.equals(model.getValueAt(row, 0))) {
				return row;
			}
		}
		return -1;
	}

	protected String formatSize(long size) {
		return Toolbox.bytesToDisplay(size, " bytes", " KB", " MB");
	}


	/**
	 * 选中行，并进入编辑模式
	 */
	public void editSelectedRow(){
		// With no selection getSelectedRow is -1, so editCellAt refuses and nothing is edited.
		startEditing(table.getSelectedRow());
	}

	/**
	 * 第二列单元格进入可编辑状态
	 * */
	private void startEditing(int row) {
		//开始编辑指定单元格的值
		table.editCellAt(row, 1);//编辑指定的单元格（row，col），如果cell可编辑,返回true，否则false
		// This is null when editing did not start, for example on a read-only cell, and then
		// neither branch below runs.
		Component comp = table.getEditorComponent();//获得当前编辑组件

		//选中当前输入框或者组合框中所有文本
		if (comp instanceof JTextField) {
			((JTextField)comp).selectAll();
			comp.requestFocus();//请求焦点
		}else if (comp instanceof JComboBox) {
			ComboBoxEditor cbe = ((JComboBox)comp).getEditor();
			cbe.selectAll();//选中组合框编辑器中的文本
			cbe.getEditorComponent().requestFocus();
		}
	}

	/**
	 * 默认第一列不可编辑
	 */
	protected boolean canEditCell(int row, int col) {
		// The key column is never editable, and other cells are editable only while editable is
		// true. Subclasses may narrow this.
		if (false == editable) {
			return false;
		}
		if (0 == col) {
			return false;
		}
		return true;
	}


	protected InstanceComboBox createComboBox(SkinAPI api){
		InstanceComboBox box = api.getUtility().createTemplateComboBox();
		// The flag is read only at creation, and the renderer and editor each keep the box they
		// create, so later changes to editable do not reach boxes that already exist.
		box.setEditable(editable);
		return box;
	}


	/**
	 * 表格单元格渲染
	 */
	protected class CellRenderer extends DefaultTableCellRenderer {
		private Border border = new EmptyBorder(0, 4, 0, 0); //左边留出一些空间
		private InstanceComboBox comboBox;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// A disabled table shows no selection or focus highlight.
			if (false == enabled) {
				isSelected = false;
				hasFocus = false;
			}

			ComponentAttributes settings = SkinContext.getDefaultAttributes();

			if (0 == column) {
				// The key column is always drawn unselected and unfocused.
				super.getTableCellRendererComponent(table, value, false, false, row, column);
				setForeground(settings.getForeground());

				if (highlightedRows.contains(new Integer(row))) {
					setFont(SkinContext.getHighlightAttributes().getFont());
				}else{
					setFont(settings.getFont());
				}

				if (null != rowIcon) {
					setIcon(rowIcon);
				}

				return this;
			}
			DefaultComboBoxModel model = getComboModel(row);
			// The value cell is drawn as a combo only when the table is editable and the row has
			// options. One box is reused for every such cell and gets the current model's value.
			if (false != editable && null != model) {
				if (null == comboBox) {
					comboBox = createComboBox(layout.getSkinApi()); //创建一个新的组合框
					//表格禁用时组合框也禁用
					if (false == enabled) {
						comboBox.setEnabled(false);
					}
				}

				if (isSelected) {
					comboBox.setForeground(settings.getForeground());
					comboBox.setBackground(table.getSelectionBackground());
				}else{
					comboBox.setForeground(settings.getForeground());
					comboBox.setBackground(table.getBackground());
				}
				comboBox.setFont(settings.getFont());
				comboBox.setSelectedItem(value);
				return comboBox;
			}

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setForeground(settings.getForeground());//输入文本的前景色
			if(null == getIcon()){
				// Set after the super call because DefaultTableCellRenderer sets its own border on
				// every call. This padding applies only when no icon is shown.
				setBorder(border);
			}
			return this;
		}
	}


	/**
	 * 表格模型，单元格是否可编辑由 canEditCell 决定
	 */
	private class EditableTableModel extends DefaultTableModel {
		@Override
		public boolean isCellEditable(int row, int column) {
			// Delegating here lets subclasses change editability by overriding canEditCell.
			return canEditCell(row, column);
		}
	}


	/**
	 * 第二列的编辑器：有可选项时使用组合框，否则使用输入框
	 */
	protected class ComboCellEditor extends TextCellEditor {
		private InstanceComboBox comboBox;
		private EditorDelegate editorDelegate; //代理
		/**
		 * Field initializers run after the superclass constructor, so this holds the delegate in
		 * place at that point, which is restored for rows without options.
		 */
		private final EditorDelegate initialDelegate = delegate; //表格的默认代理编辑器


		public ComboCellEditor() {
			// Needs layout already assigned, which holds because initialize creates this editor
			// after setting layout.
			super(layout);
			bindListeners();
			textField.setBorder(new EmptyBorder(0, 4, 0, 2));
		}


		@Override
		protected String readValue() {
			// Reads the value column of the selected row, not necessarily the row passed to the
			// editor.
			int row = table.getSelectedRow();
			return (String)model.getValueAt(row, 1);
		}

		@Override
		protected boolean acceptEdit(String oldValue, String newValue) {
			// Every edit is accepted, so the rejection hook has nothing to do.
			return true;
		}

		@Override
		protected void onEditRejected() {
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			//获得当前条目的模型
			DefaultComboBoxModel model = getComboModel(row);

			// One editor serves both kinds of row, so the delegate is switched on every call to
			// match the row.
			if (null == model) { //没有选项，则为输入框使用初始的代理编辑器
				delegate = initialDelegate;//输入框的代理编辑器
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}

			// The combo box is built once and reused; only its model changes from row to row.
			if (null == comboBox) {
				comboBox = createComboBox(layout.getSkinApi()); //组合框
				comboBox.setMaximumRowCount(5);

				JComponent editorComp = (JComponent) comboBox.getEditor().getEditorComponent(); //获得组合框的输入框

				//组合框中的输入框丢失焦点则结束编辑
				editorComp.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						// Moving focus out of the combo's text field commits the edit.
						stopCellEditing();
					}
				});
				editorComp.setNextFocusableComponent(table);

				editorDelegate = new EditorDelegate() {
					@Override
					public void setValue(Object value) {
						comboBox.setSelectedItem(value);
					}

					@Override
					public Object getCellEditorValue() {
						Object value = comboBox.getSelectedItem();
						return null == value ? null : value.toString().trim();
					}

					@Override
					public boolean stopCellEditing() {
						// JComboBox.actionPerformed copies the editor's text into the selection,
						// so typed text is read as the cell value.
						comboBox.actionPerformed(new ActionEvent(ComboCellEditor.this, 0, ""));
						return super.stopCellEditing();
					}
				};

				comboBox.addActionListener(this.delegate);
			}

			comboBox.setModel(model);

			// The value is set after the model so it is selected within the new row's options.
			delegate = editorDelegate;//此时修改编辑器的代理为组合框的代理
			delegate.setValue(value);

			return comboBox;
		}


	}


	/**
	 * 继承关闭的方法
	 */
	@Override
	public void destroy() {
		// The state is checked again inside the lock. A call that finds the state already at 1 on
		// entry returns without reaching super.destroy.
		if (0 == destroyState) {
			synchronized (this) {
				if (0 == destroyState) {
					destroyState = 1;
				}
			}
		}else if (1 == destroyState) {
			return;
		}
		super.destroy();
	}
}

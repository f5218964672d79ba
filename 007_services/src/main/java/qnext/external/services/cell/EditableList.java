/*
 * A skinned list that edits one row in place by laying an editor component from its
 * CellRendererFactory over that row's cell bounds. Mouse presses, the startEditing key action and
 * triggerStartEditing all go through startEditingAt. That method stops any running edit, checks
 * the row, renders the editor, adds it as a child and registers the list as the factory's editor
 * listener. editingStopped writes the editor value into the EditableListModel. editingCanceled,
 * the cancel action and a focus loss end the edit without writing. Every one of these paths ends
 * in clearEditor, which removes the editor and resets the state.
 */
package qnext.external.services.cell;

import com.qnext.skin.ComponentList;
import com.qnext.skin.FrameComponent;
import com.qnext.skin.FrameList;
import com.qnext.skin.InstanceList;
import com.qnext.skin.InstanceScrollPane;
import com.qnext.skin.Skin;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class EditableList extends InstanceList implements CellEditorListener {
	/**
	 * Watches permanent focus changes while an edit runs and climbs from the new focus owner
	 * through its parents. Reaching the editor component means focus is still inside the editor,
	 * and a move onto the list itself with no previous owner is also allowed. The climb stops at a
	 * Window or at a parentless Applet, and only then is the edit stopped, or cancelled if
	 * stopping is refused. Focus moving to no component, or a chain that ends at a detached
	 * component, leaves the edit running.
	 */
	class FocusLostListener implements PropertyChangeListener {
		KeyboardFocusManager focusManager;

		public FocusLostListener(KeyboardFocusManager focusManager) {
			this.focusManager = focusManager;
		}

		public void propertyChange(PropertyChangeEvent e) {
			if (!isEditing() || (getClientProperty(ClientPropertyKey_terminateEditOnFocusLost) != Boolean.TRUE)) {
				return;
			}

			Component newValue = (Component) e.getNewValue();
			Component oldValue = (Component) e.getOldValue();

			while (null != newValue) {
				if ((null != editorComponent) && (newValue == editorComponent)) {
					return;
				} else if ((null == oldValue) && (newValue == EditableList.this)) {
					return;
				}

				if (false == (newValue instanceof Window) && (false == (newValue instanceof Applet) || newValue.getParent() != null)) {
					newValue = newValue.getParent();
					continue;
				}

				if (false == getRendererFactory().stopCellEditing())
					getRendererFactory().cancelCellEditing();

				break;
			}
		}
	}

	/**
	 * Turns a mouse press on a row into an edit start and passes the press and its release on to
	 * the component under the pointer inside the editor, such as its text field. pressed is true
	 * only after a press that was not consumed, so a release without such a press is handled as a
	 * press.
	 */
	private class MouseHandler extends MouseAdapter {
		private Component targetComponent;
		private boolean pressed;

		private void findTarget(MouseEvent e) {
			Component root = getEditorComponent();
			Point p = e.getPoint();

			// The point is converted from list coordinates into the editor's, because the editor
			// is a child placed at the row's cell bounds.
			p = SwingUtilities.convertPoint(EditableList.this, p, root);
			this.targetComponent = SwingUtilities.getDeepestComponentAt(root,
					p.x, p.y);
		}

		private boolean forwardEvent(MouseEvent e) {
			if ((null != this.targetComponent) && isEditing()) {
				MouseEvent me;
				me = SwingUtilities.convertMouseEvent(EditableList.this, e,
						this.targetComponent);

				this.targetComponent.dispatchEvent(me);

				return true;
			}

			return false;
		}

		private boolean shouldIgnore(MouseEvent e) {
			return (e.isConsumed() || !isEnabled());
		}

		public void mousePressed(MouseEvent e) {
			if (e.isConsumed()) {
				this.pressed = false;
				return;
			}

			this.pressed = true;
			handlePress(e);
		}

		void handlePress(MouseEvent e) {
			if (shouldIgnore(e)) {
				return;
			}

			final Point p = e.getPoint();
			final int index = locationToIndex(p);

			if (index == -1) {
				return;
			}

			// The MouseEvent goes to startEditingAt so that the factory can apply its click-count
			// rule; a press that does not start an edit only takes focus.
			if (startEditingAt(index, e)) {
				findTarget(e);
				forwardEvent(e);
			} else if (isRequestFocusEnabled()) {
				requestFocus();
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (this.pressed) {
				if (shouldIgnore(e)) {
					return;
				}

				forwardEvent(e);
				this.targetComponent = null;
				setValueIsAdjusting(false);
			} else {
				handlePress(e);
			}
		}
	}

	private static class StartEditingAction extends AbstractAction {
		public void actionPerformed(ActionEvent event) {
			EditableList editableList = (EditableList) event.getSource();

			// When the list lacks focus, the running edit is stopped first and the list takes
			// focus. Only the "symulated" command from triggerStartEditing goes on to start a new
			// edit in the same call.
			if (false == editableList.hasFocus()) {
				CellEditor editor = editableList.getRendererFactory();

				if ((null != editor) && !editor.stopCellEditing()) {
					return;
				}

				editableList.requestFocus();

				if (false == (ActionEvent_symulated.equals(event.getActionCommand()))) {
					return;
				}
			}

			int anchorIndex = editableList.getSelectionModel()
					.getAnchorSelectionIndex();

			// ClickCellEditor treats a null event as editable, and an anchor of -1 is rejected by
			// the index check in startEditingAt.
			editableList.startEditingAt(anchorIndex, null);
		}
	}

	private class CancelAction extends AbstractAction {
		public void actionPerformed(ActionEvent actionevent) {
			EditableList editableList = (EditableList) actionevent.getSource();

			editableList.clearEditor();
		}

		/**
		 * Enabled only while an edit runs. It is registered in the
		 * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so it also fires while the editor child holds
		 * focus.
		 */
		public boolean isEnabled() {
			return EditableList.this.isEditing();
		}
	}

	private static final String ActionEvent_symulated = "symulated";
	private static final String ClientPropertyKey_terminateEditOnFocusLost = "terminateEditOnFocusLost";

	/**
	 * Null when no edit is running; isEditing tests this field.
	 */
	protected Component editorComponent;
	/**
	 * The row being edited, or -1 when no edit is running.
	 */
	protected int editingIndex;
	protected CellRendererFactory rendererFactory;
	private PropertyChangeListener focusListener;

	protected EditableList(Skin skin, ComponentList template,
			FrameList frameListComponent, Insets borderSize) {
		super(skin, template, frameListComponent, borderSize);

		this.editorComponent = null;
		this.editingIndex = -1;
		this.rendererFactory = null;
		this.focusListener = null;

		installBindings();
	}

	public EditableList(Skin skin, InstanceList baseElement) {
		super(skin, (ComponentList) baseElement.getComponentTemplate(),
				new FrameList(), baseElement.getInsets());

		this.editorComponent = null;
		this.editingIndex = -1;
		this.rendererFactory = null;
		this.focusListener = null;

		attachToList(baseElement, this);
		installBindings();
	}

	private void installBindings() {
		MouseHandler handler = new MouseHandler();

		addMouseListener(handler);

		getActionMap().put("startEditing", new StartEditingAction());
		// Neither key binding uses modifiers. The start action is in the focused-component input
		// map and the cancel action is in the ancestor map.
		getInputMap().put(KeyStroke.getKeyStroke(113, 0), "startEditing");

		getActionMap().put("cancel", new CancelAction());
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(27, 0), "cancel");

		// Any value other than Boolean.TRUE turns off FocusLostListener's stop-on-focus-loss
		// handling.
		putClientProperty(ClientPropertyKey_terminateEditOnFocusLost, Boolean.TRUE);
	}

	public void triggerStartEditing() {
		final int command = ActionEvent.ACTION_PERFORMED;
		ActionEvent startEditingEvent = new ActionEvent(this, command,
				ActionEvent_symulated);
		Action action = getActionMap().get("startEditing");

		action.actionPerformed(startEditingEvent);
	}

	public void setRendererFactory(CellRendererFactory renderer) {
		this.rendererFactory = renderer;
	}

	public CellRendererFactory getRendererFactory() {
		return this.rendererFactory;
	}

	public boolean isEditing() {
		return (null != this.editorComponent);
	}

	public Component getEditorComponent() {
		return editorComponent;
	}

	public int getEditingIndex() {
		return editingIndex;
	}

	public Component getEditorRoot() {
		final Component parent = this.getParent();

		if ((parent instanceof JViewport)
				&& (parent.getParent() instanceof InstanceScrollPane)) {
			return parent.getParent();
		}

		return this;
	}

	/**
	 * Requires a non-null rendererFactory, which startEditingAt checks before calling this method.
	 */
	public Component renderCell(int index) {
		ListModel model = getModel();
		Object value = model.getElementAt(index);
		boolean selected = isSelectedIndex(index);
		Component component = rendererFactory.getListComponent(this, value,
				selected, index);

		return component;
	}

	public void clearEditor() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removePropertyChangeListener("permanentFocusOwner",
						this.focusListener);
		this.focusListener = null;

		// Without a factory, the method returns before the editor and the index are reset.
		if (null == rendererFactory) {
			return;
		}

		rendererFactory.removeCellEditorListener(this);

		if (null != this.editorComponent) {
			this.remove(editorComponent);
		}

		// Repainting the old cell bounds redraws the row once the editor child is gone.
		if (-1 != this.editingIndex) {
			Rectangle cellBounds = this.getCellBounds(editingIndex,
					editingIndex);

			if (null != cellBounds) {
				this.repaint(cellBounds);
			}
		}

		this.editingIndex = -1;
		this.editorComponent = null;
	}

	public boolean startEditingAt(int index, EventObject event) {
		// Stopping the current edit first fires editingStopped, which writes that row's value back
		// and clears the old editor before a new one is placed. If the editor refuses to stop,
		// nothing changes.
		if ((null != this.rendererFactory) && !rendererFactory.stopCellEditing()) {
			return false;
		}

		// Validate index.
		if ((index < 0) || (index >= getModel().getSize())) {
			return false;
		}

		// Verify if cell is editable.
		if (false == isCellEditableAt(index)) {
			return false;
		}

		// A new focus listener is registered whenever none is held, and clearEditor unregisters it
		// and drops it at the end of each edit.
		if (null == focusListener) {
			KeyboardFocusManager focusManager;

			focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			focusListener = new FocusLostListener(focusManager);
			focusManager.addPropertyChangeListener("permanentFocusOwner",
					focusListener);
		}

		// Find out if editor can be used.
		if ((null == rendererFactory) || !rendererFactory.isCellEditable(event)) {
			return false;
		}

		// Render cell editor
		this.editorComponent = renderCell(index);

		// A null editor component counts as a failed start and goes through clearEditor.
		if (null == editorComponent) {
			clearEditor();
			return false;
		}

		// Configure and add cell editor to component tree.
		editorComponent.setBounds(this.getCellBounds(index, index));
		// The editor becomes a child of the list, placed at the row's cell bounds, so it covers
		// that row.
		this.add(editorComponent);
		editorComponent.validate();

		// Set editing state.
		this.editingIndex = index;

		// Add itself as editor listener.
		rendererFactory.addCellEditorListener(this);

		// Start cell editing.
		rendererFactory.startCellEditing(event);

		return true;
	}

	public void removeNotify() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.removePropertyChangeListener("permanentFocusOwner",
						this.focusListener);

		super.removeNotify();
	}

	public boolean isCellEditableAt(int index) {
		final ListModel model = this.getModel();

		return (model instanceof EditableListModel) ? ((EditableListModel) model).isCellEditable(index)
				: false;
	}

	public void setItemAt(Object object, int index) {
		// Requires the model to be an EditableListModel; any other model throws ClassCastException
		// here.
		EditableListModel model = (EditableListModel) getModel();

		model.setItem(object, index);
	}

	public void editingStopped(ChangeEvent arg0) {
		if (null != this.rendererFactory) {
			Object newValue = rendererFactory.getCellEditorValue();

			// The value is written before clearEditor resets editingIndex to -1.
			setItemAt(newValue, editingIndex);

			clearEditor();
		}
	}

	public void editingCanceled(ChangeEvent arg0) {
		clearEditor();
	}

	public static EditableList wrap(Skin skin, InstanceList component) {
		return new EditableList(skin, component);
	}

	public static EditableList attachToList(InstanceList sourceList,
			EditableList editableList) {
		// The source list's parent must be a JViewport. Its view is swapped for the editable list,
		// which then copies the source frame's tag, ID, text and tooltip.
		JViewport viewport = (JViewport) sourceList.getParent();
		viewport.setView(editableList);

		editableList.setFocusable(true);

		FrameComponent destination = editableList.getFrameComponent();
		FrameComponent source = sourceList.getFrameComponent();

		destination.setTag(source.getTag());
		destination.setID(source.getID());
		destination.setText(source.getText());
		destination.setToolTip(source.getToolTip());

		return editableList;
	}

	public static EditableList createDefault(Skin skin, boolean wrappedInScrollPane) {
		final String LIST_TEMPLATE = "Default.List";
		ComponentList template = (ComponentList) skin.findTemplate(LIST_TEMPLATE);
		FrameList frame = new FrameList();
		Insets contentInsets;

		contentInsets = frame.getBorderInsets(skin, template);

		EditableList editableList;
		editableList = new EditableList(skin, template, frame, contentInsets);
		// When wrapped, the skinned frame is realized on the scroll pane instead of on the list.
		if (wrappedInScrollPane) {
			final String SCROLL_PANE_TEMPLATE = "Default.ScrollPane";
			final boolean SCROLL_PANE_EMBEDED = false;

			InstanceScrollPane instanceScrollPane;
			instanceScrollPane = skin.utility.createTemplateScrollPane(
					SCROLL_PANE_TEMPLATE, SCROLL_PANE_EMBEDED);

			instanceScrollPane.setViewportView(editableList.getBaseComponent());
			instanceScrollPane.setBorder(null);

			frame.realizeComponent(skin, instanceScrollPane, template);
		} else {
			frame.realizeComponent(skin, editableList, template);
		}

		return editableList;
	}
}

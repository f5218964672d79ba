package qnext.external.services.common.gui.menu;

import com.qnext.skin.ComponentAttributes;
import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinUtility;

import javax.swing.JComponent;

/**
 * Base of the skinned panes: a skin frame (or a template of one placed in a container) named by
 * getSkinId, its components found by key, and the context it runs in.
 */
public abstract class PaneProvider {

	/** Layout modes: the pane owns a skin window, or is a template inside a container. */
	public static final int LAYOUT_WINDOW = 1;
	public static final int LAYOUT_EMBEDDED = 2;

	/**
	 * Shared by all panes; until setUtility runs, cell looks fall back to a new template's
	 * defaults.
	 */
	private static SkinUtility utility = null;

	private final SkinContext context = new SkinContext();

	private AcceleratorManager keyHandler = null;

	protected PaneProvider() {
		// The context points back to this pane.
		context.setLayout(this);
	}

	/** Skin utility shared by all panes, set once by the service. */
	public static void setUtility(SkinUtility skinUtility) {
		utility = skinUtility;
	}

	/** Look of table cells from the skin's "Table.Cell" template. */
	public static ComponentAttributes getCellAttributes() {
		return findAttributes("Table.Cell");
	}

	/** Look of selected table cells from the skin's "Table.Cell.Selected" template. */
	public static ComponentAttributes getSelectedCellAttributes() {
		return findAttributes("Table.Cell.Selected");
	}

	private static ComponentAttributes findAttributes(String key) {
		ComponentTemplate template = (null == utility) ? null : utility.getSkin().findTemplate(key);
		// Never null: a missing utility or template gives the attributes of a new template.
		return (null == template) ? new ComponentTemplate().getAttributes() : template.getAttributes();
	}

	/** Key set of this pane. */
	public abstract MenuBase getSkinModel();

	/** Frame (template) id of this pane in the skin. */
	public abstract String getSkinId();

	public SkinContext getSkinContext() {
		return context;
	}

	public JComponent getContentPane() {
		return context.getContentPane();
	}

	public SkinFrame getSkinFrame() {
		return context.getSkinFrame();
	}

	/** The skin frame of a pane built as its own window. */
	public SkinFrame getWindow() {
		return context.getSkinFrame();
	}

	public String getTemplateName() {
		return getSkinId();
	}

	/** The component holding the pane, as a wizard page shows it. */
	public JComponent getWizardPane() {
		// Needs a content pane or a skin frame, so it works only after build or attach.
		return (null != context.getContentPane()) ? context.getContentPane() : getSkinFrame().getSkinContentPane();
	}

	public int getLayoutMode() {
		// Derived, not stored: attach makes a pane embedded, build alone leaves it a window.
		return (null != context.getContentPane()) ? LAYOUT_EMBEDDED : LAYOUT_WINDOW;
	}

	/**
	 * Builds the pane as its own skin dialog, owned by the context's frame and reporting to its
	 * callback, then finds its components.
	 */
	public void build() {
		SkinDialog dialog = context.getSkinApi().getUtility().createSkinDialog(context.getCallback(),
				context.getFrame(), getSkinId(), false, null);
		// The dialog serves as both the skin frame and the dialog of the context.
		context.setSkinFrame(dialog);
		context.setDialog(dialog);
		init();
	}

	/**
	 * Places the pane's template in the container of the frame, then finds its components.
	 */
	public void attach(SkinFrame frame, JComponent container) {
		// A frame set earlier is kept; attach only fills one in.
		if (null == context.getSkinFrame()) {
			context.setSkinFrame(frame);
		}
		// The container is set before the template is added, and init runs last so the components
		// exist when it looks them up.
		context.setContentPane(container);
		context.getSkinApi().getUtility().addChildTemplate(frame, context.getCallback(), getSkinId(), container, 0);
		if (null != context.getCallback()) {
			// the callback takes the actions of the components in this container only
			context.getCallback().setContentPane(container);
		}
		init();
	}

	/** Finds the pane's components; runs once the frame is known. */
	protected void init() {
		initComponents();
	}

	protected void initComponents() {
	}

	/** Component of the key in the pane's frame; null when the skin does not define it. */
	public Object findComponent(String key) {
		// Needs the skin frame, so it works only after build or attach.
		return getSkinFrame().getSkinContentPane().findTaggedComponent(key);
	}

	/** Lays the pane out again after its properties changed. */
	public void refreshSkin() {
		JComponent pane = getWizardPane();
		// A pane with no skin frame is only revalidated and repainted.
		if (null != getSkinFrame()) {
			getSkinFrame().getSkinContentPane().resizeComponents();
		}
		pane.revalidate();
		pane.repaint();
	}

	public void onActivate() {
	}

	/** Keyboard accelerators of the pane's components. */
	public AcceleratorManager getKeyHandler() {
		// Made on first use, then one per pane.
		if (null == keyHandler) {
			keyHandler = new AcceleratorManager(this);
		}
		return keyHandler;
	}
}

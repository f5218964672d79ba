package qnext.external.services.common.gui.skin;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import qnext.external.services.develop.log.ErrorLog;
import qnext.services.api.SkinAPI;

/**
 * A panel laid out by the skin: initialize loads the skin file named by getBasePackage and
 * getPropertiesFile, lays out the frame named by getDialogName and binds the controls, which are
 * then looked up by key with findControl.
 */
public class SkinContainer extends JPanel implements SkinComponent, SkinContext
{
	/**
	 * One shared font for all containers; Font cannot be changed, so sharing it is harmless.
	 */
	private static final Font DEFAULT_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);

	protected SkinAPI skinApi;
	private SkinWindow window;
	private JComponent skinPane;
	private final LayoutContainer layoutContainer = new LayoutContainer();
	private LayoutHelper layoutHelper;

	public SkinContainer()
	{
		super(new BorderLayout());
	}

	public static Font getDefaultFont()
	{
		return DEFAULT_FONT;
	}

	/**
	 * The resource folder of the skin file, slash-separated.
	 */
	public String getBasePackage()
	{
		// The three names below are null here; a subclass that is laid out must override
		// getDialogName at least.
		return null;
	}

	/**
	 * The frame of the skin file that this container shows.
	 */
	public String getDialogName()
	{
		return null;
	}

	/**
	 * The skin file, or null when the frame is in a file that is already loaded.
	 */
	public String getPropertiesFile()
	{
		return null;
	}

	public SkinKeys getKeys()
	{
		return null;
	}

	/**
	 * True when the container holds changes not yet saved; never, unless a subclass says so.
	 */
	public boolean isDirty()
	{
		return false;
	}

	public SkinAPI getSkinApi()
	{
		return skinApi;
	}

	public SkinFrame getSkinFrame()
	{
		return SkinWindow.getSkinFrame(this);
	}

	public void initialize(SkinAPI api)
	{
		skinApi = api;
		// The skin file is loaded before the window is built, so the frame named by getDialogName
		// is already in the skin. With no file, the frame must already be loaded.
		if(null != getPropertiesFile())
		{
			api.loadSkinExtension(getClass(), getPropertiesFile(), getBasePackage());
		}
		window = new SkinWindow(api.getSkin(), getDialogName(), getCallback());
		add(window, BorderLayout.CENTER);
		// The order matters: the window is in the panel first, then initComponents builds the
		// extra parts, then bindControls looks them up.
		initComponents();
		bindControls();
	}

	/**
	 * Where the actions of the frame's components go; nowhere unless a subclass takes them.
	 */
	protected ApplicationCallback getCallback()
	{
		return null;
	}

	/**
	 * Releases the skin window; initialize lays it out again.
	 */
	public void destroy()
	{
		// Calling destroy twice does nothing the second time. Afterwards findControl,
		// getSkinContentPane and getContentComponent return null until initialize runs again.
		if(null != window)
		{
			remove(window);
			window = null;
		}
	}

	/**
	 * Builds what the skin does not hold; runs before bindControls.
	 */
	protected void initComponents()
	{
	}

	/**
	 * Looks up the controls the container uses.
	 */
	protected void bindControls()
	{
	}

	/**
	 * The control of the key, made by the skin on first use; null before initialize.
	 */
	public Object findControl(String key)
	{
		// Null before initialize and after destroy.
		return null == window ? null : window.findComponent(key);
	}

	public SkinWindow getSkinContentPane()
	{
		return window;
	}

	public SkinAPI getSkin()
	{
		return skinApi;
	}

	public void setSkin(SkinAPI skin)
	{
		skinApi = skin;
	}

	/**
	 * The panel the skin is laid out in: this container, unless another was set.
	 */
	public JComponent getSkinPane()
	{
		return null == skinPane ? this : skinPane;
	}

	public void setSkinPane(JComponent skinPane)
	{
		this.skinPane = skinPane;
	}

	/**
	 * Builds a dialog of the class, whose constructor takes the DialogKernel of this container;
	 * null when it cannot be built.
	 */
	public Object createDialog(Class dialogClass)
	{
		try
		{
			// The class needs a public constructor that takes exactly one DialogKernel. A missing
			// constructor, or an exception thrown inside it, is logged and gives null.
			return dialogClass.getConstructor(DialogKernel.class).newInstance(new DialogKernel(this));
		}
		catch(Exception e)
		{
			ErrorLog.log(e);
			return null;
		}
	}

	/**
	 * The look of the container; none unless a subclass has one.
	 */
	public SkinStyle getStyle()
	{
		return null;
	}

	public LayoutContainer getLayoutContainer()
	{
		return layoutContainer;
	}

	public LayoutHelper getLayoutHelper()
	{
		// Made on first use and kept for the container's life.
		if(null == layoutHelper)
		{
			layoutHelper = new LayoutHelper(this);
		}
		return layoutHelper;
	}

	/**
	 * The component that shows the content: the skin window.
	 */
	public JComponent getContentComponent()
	{
		// Null before initialize and after destroy.
		return window;
	}

	/**
	 * The controller of the items shown; none unless a subclass has one.
	 */
	public ItemController getItemController()
	{
		return null;
	}

	/**
	 * The button locking the view; none unless the subclass's skin has one.
	 */
	public AbstractButton getLockButton()
	{
		return null;
	}

	/**
	 * The button opening the view's menu; none unless the subclass's skin has one.
	 */
	public AbstractButton getPopupButton()
	{
		return null;
	}
}

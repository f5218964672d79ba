package qnext.external.services.common.gui.configuration;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.InstanceQuery;
import com.qnext.skin.Wizard;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.external.services.common.MenuContext;
import qnext.external.services.common.gui.configuration.panel.ConfigPanel;
import qnext.external.services.common.gui.configuration.panel.PanelContainerKeys;
import qnext.external.services.common.gui.configuration.tree.ConfigTreeModel;
import qnext.external.services.common.gui.menu.BusyHandler;
import qnext.external.services.common.logging.AppLogger;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Container of the pages of a configuration window: shows the page the window selects inside the
 * panel container template and, in a wizard, checks and moves between pages on Back, Next and
 * Finish.
 */
public class ConfigurationPanel extends ConfigurationPane
{
	/** Value of a page's getCustomTarget when the page ends the wizard. */
	private static final int TARGET_FINISH = 7;

	protected final ConfigurationHost host;

	protected final CreateWizard wizard;

	protected final ConfigTreeModel model;

	protected final BusyHandler handler;

	/** 2: the window shows one page at a time with its own title. */
	protected final int mode;

	protected final SkinAPI skinApi;

	protected final MenuContext context;

	protected final int gap;

	private PageContainer container;

	private ConfigurationSection current;

	private final Vector shown = new Vector();

	public ConfigurationPanel(ConfigurationHost host, CreateWizard wizard, ConfigTreeModel model, int mode,
	                          SkinAPI skinApi, MenuContext context, int gap)
	{
		this(host, wizard, model, null, mode, skinApi, context, gap);
	}

	public ConfigurationPanel(ConfigurationHost host, CreateWizard wizard, ConfigTreeModel model,
	                          BusyHandler handler, int mode, SkinAPI skinApi, MenuContext context)
	{
		this(host, wizard, model, handler, mode, skinApi, context, 0);
	}

	public ConfigurationPanel(ConfigurationHost host, CreateWizard wizard, ConfigTreeModel model,
	                          BusyHandler handler, int mode, SkinAPI skinApi, MenuContext context, int gap)
	{
		// A CreateWizard that is not a Wizard gives the pane no wizard. The field below still
		// keeps it for headers.
		super((wizard instanceof Wizard) ? (Wizard) wizard : null);
		this.host = host;
		this.wizard = wizard;
		this.model = model;
		this.handler = handler;
		this.mode = mode;
		this.skinApi = skinApi;
		this.context = context;
		this.gap = gap;
	}

	/** Joins the pages to this container and the container to the window. */
	public void initialize()
	{
		// Every page gets its parent before any is shown.
		for (ConfigurationSection s = model.getFirstPanel(); null != s; s = model.nextPanel(s.getId()))
		{
			s.setParentPanel(this);
		}
		container = new PageContainer();
		container.getSkinContext().setSkinApi(skinApi);
		// The container is attached to the frame before the host receives it.
		container.attach(host.getFrame(), new JPanel(new BorderLayout()));
		host.attachContent(container, this);
		// a window (no wizard) names its tabs or tree nodes by the headers of its pages: built first
		if (null == wizard)
		{
			model.loadPanels();
		}
		host.setTree(model);
	}

	public ConfigurationHost getHost()
	{
		return host;
	}

	public ConfigurationSection getCurrentPanel()
	{
		return current;
	}

	public ConfigTreeModel getTree()
	{
		return model;
	}

	public void activate()
	{
	}

	/** Closes every page that was shown. */
	public void deactivate()
	{
		// After this, current is null, so Back, Next and Finish do nothing until a page is shown
		// again.
		for (int i = 0; i < shown.size(); i++)
		{
			((ConfigurationSection) shown.get(i)).close();
		}
		shown.clear();
		current = null;
	}

	public boolean navigateTo(String name)
	{
		return selectPanel(name, false);
	}

	/**
	 * Shows the named page; with <code>validate</code> the current page is checked first and kept
	 * when its values are not valid.
	 */
	public boolean selectPanel(String name, boolean validate)
	{
		// An unknown name returns false without validating.
		final ConfigurationSection next = findSection(name);
		if (null == next)
		{
			return false;
		}
		// Validation happens only when asked for; navigateTo never validates.
		if (validate && null != current && false == validateCurrent())
		{
			return false;
		}
		show(next);
		return true;
	}

	private ConfigurationSection findSection(String name)
	{
		for (ConfigurationSection s = model.getFirstPanel(); null != s; s = model.nextPanel(s.getId()))
		{
			if (s.getId().equals(name))
			{
				return s;
			}
		}
		return null;
	}

	private void show(ConfigurationSection section)
	{
		try
		{
			// The page is loaded every time it is shown. On failure the previous page stays
			// current and visible.
			section.load();
		}
		catch (Exception e)
		{
			AppLogger.logException(e, AppLogger.LogLevel.ERROR);
			host.showMessage(e.getMessage());
			return;
		}
		if (false == shown.contains(section))
		{
			// Each page is listed once and gets its state only on first show, so the state lasts
			// across revisits.
			shown.add(section);
			section.setConfigurationState(new ConfigurationState(host));
		}
		current = section;
		final JComponent wrapper = container.getWrapper();
		wrapper.removeAll();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(section.getPanel(), BorderLayout.CENTER);
		// Revalidate and repaint are needed because the wrapper's children changed after layout.
		wrapper.revalidate();
		wrapper.repaint();
		configureHeader(section);
		// The step is taken once the page is current.
		host.setStep(getStep(section));
	}

	/** Shows the page's header in the wizard and its status message in the status line. */
	protected void configureHeader(ConfigurationSection s)
	{
		if (null != wizard)
		{
			wizard.setHeader(s.getHeaderText());
			wizard.setHeaderIcon(s.getIcon());
		}
		try
		{
			final String status = s.getStatusMessage();
			// A null status leaves the previous description in place.
			if (null != status)
			{
				host.setDescription(status);
			}
		}
		catch (ConfigurationException e)
		{
			host.showMessage(e.getMessage());
		}
	}

	/** Buttons step of the page, from its place in the tree unless it sets its own. */
	private int getStep(ConfigurationSection s)
	{
		// A custom target overrides the tree place. A page with neither a previous nor a next page
		// gives 4; a middle page gives 2.
		if (s.hasCustomTarget())
		{
			return s.getCustomTarget();
		}
		final boolean first = (null == model.previousPanel(s.getId()));
		final boolean last = (null == model.nextPanel(s.getId()));
		if (first)
		{
			return last ? 4 : 1;
		}
		return last ? 3 : 2;
	}

	/** Checks the current page; a refusal is shown in the status line. */
	private boolean validateCurrent()
	{
		try
		{
			// A data exception is shown in the status line, while isComplete false refuses without
			// a message.
			current.runValidation();
			return current.isComplete();
		}
		catch (ConfigurationDataException e)
		{
			host.showMessage(e.getMessage());
			return false;
		}
	}

	public void processBack()
	{
		if (null == current)
		{
			return;
		}
		// onBack runs even on the first page, and going back never validates.
		current.onBack();
		final ConfigurationSection previous = model.previousPanel(current.getId());
		if (null != previous)
		{
			show(previous);
		}
	}

	public void processNext()
	{
		if (null == current || false == validateCurrent())
		{
			return;
		}
		// A page with target 7 applies everything instead of moving on.
		if (current.hasCustomTarget() && TARGET_FINISH == current.getCustomTarget())
		{
			finish();
			return;
		}
		final ConfigurationSection next = model.nextPanel(current.getId());
		// On the last page Next does nothing.
		if (null != next)
		{
			show(next);
		}
	}

	public void processFinish()
	{
		if (null != current && validateCurrent())
		{
			finish();
		}
	}

	/** Applies every page that was shown and hides the window. */
	private void finish()
	{
		// Pages are applied in the order first shown. The first failure stops the loop, leaving
		// later pages unapplied and the window open.
		for (int i = 0; i < shown.size(); i++)
		{
			try
			{
				((ConfigurationSection) shown.get(i)).applyConfiguration();
			}
			catch (Exception e)
			{
				AppLogger.logException(e, AppLogger.LogLevel.ERROR);
				host.showMessage(e.getMessage());
				return;
			}
		}
		// Reached only when every shown page was applied.
		host.clearContent();
	}

	public boolean processCancel()
	{
		// Nothing is applied, and cancel is never refused.
		host.clearContent();
		return true;
	}

	public boolean processClose()
	{
		return processCancel();
	}

	/** Actions of the container's components go to the current page's callback. */
	public void parseAction(InstanceQuery component, String[] tokens, int tokenCount)
	{
		// Actions are dropped when no page is shown or the page has no panel or callback.
		if (null != current && null != current.panel)
		{
			final ApplicationCallback callback = current.panel.getCallback();
			if (null != callback)
			{
				callback.parseAction(component, tokens, tokenCount);
			}
		}
	}

	/** The panel container template, with access to the panel that holds the page. */
	private static final class PageContainer extends ConfigPanel
	{
		/** The wrapper panel of the template as the window placed it last, else the pane itself. */
		JComponent getWrapper()
		{
			// The template's skin is expected to be PanelContainerKeys.
			final Object wrapper = findComponent(((PanelContainerKeys) skin).wrapperKey);
			return (null != wrapper) ? (JComponent) wrapper : getWizardPane();
		}
	}
}

package qnext.external.services.sphoto.core.image;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import qnext.external.services.lib.graph.build.BuildGraph;
import qnext.external.services.lib.view.control.ViewContext;
import qnext.external.services.sphoto.ui.loader.image.ImageLoaderThread;

/**
 * The graph of the configuration views: their context, registered so the views built in the
 * graph find it, and the loader that decodes their pictures in the background.
 */
public class ImageManager extends BuildGraph
{
	private final ViewContext context = new ViewContext();
	private ImageLoaderThread loader;

	public ImageManager()
	{
		// Registered in the constructor, so views built in the graph later can find the context.
		getRegistry().register(context);
	}

	public ViewContext getContext()
	{
		return context;
	}

	/**
	 * Readies the context's panel for the views laid out in it.
	 */
	public void initPanels()
	{
		JPanel panel = context.getPanel();
		if(null != panel)
		{
			// Does nothing while the context has no panel.
			panel.setLayout(new BorderLayout());
		}
	}

	/**
	 * Starts the background loader and registers it for the views; once only.
	 */
	public synchronized void startLoading()
	{
		// Later calls keep the running loader instead of starting a second one.
		if(null == loader)
		{
			loader = new ImageLoaderThread();
			getRegistry().register(loader);
		}
	}

	/**
	 * Stops the loader; the pictures not yet decoded are dropped.
	 */
	public synchronized void release()
	{
		if(null != loader)
		{
			// Unregistered before it is stopped, so views looking it up no longer find it.
			getRegistry().unregister(loader);
			loader.stop();
			// Cleared so that startLoading can start a new loader after a release.
			loader = null;
		}
	}
}

package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinException;

import javax.swing.SwingUtilities;

/**
 * Dialog showing a skin layout: the layout given as context fills the dialog and is laid out
 * with the skin of the context.
 */
public abstract class SkinDialog extends com.qnext.skin.SkinDialog
{
	private final SkinLayout layout;

	public SkinDialog(SkinContext context) throws SkinException
	{
		// The frame of the layout gives the dialog its title and size.
		super(context.getSkin().getSkin(), null, null, ((SkinLayout) context).getDialogName(), false);
		// The context must be a SkinLayout; the cast in the super call throws ClassCastException
		// otherwise.
		layout = (SkinLayout) context;
		setContentPane(layout);
		// The layout is laid out only after it is the dialog's content pane.
		layout.initialize(context.getSkin());
	}

	public SkinLayout getSkinLayout()
	{
		return layout;
	}

	/**
	 * Disposes the dialog on the Swing thread.
	 */
	@Override
	public void destroy()
	{
		// Off the event thread the dispose is queued, so destroy returns before the dialog is
		// gone.
		if (SwingUtilities.isEventDispatchThread())
		{
			doDisposeInSwingThread();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					doDisposeInSwingThread();
				}
			});
		}
	}

	protected void doDisposeInSwingThread()
	{
		super.destroy();
	}
}

package qnext.external.services.common.gui.skin;

import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinException;

/**
 * A dialog that shows a skin panel (the context object of its context) in the frame of the
 * panel's skin descriptor; the actions of its components go to the panel's handler.
 */
public abstract class SkinDialogBase extends SkinDialog
{
	/** Context the dialog was made in; its context object is the panel shown **/
	protected final SkinWindowContext dialogContext;

	public SkinDialogBase(SkinWindowContext context) throws SkinException
	{
		this(context, false);
	}

	public SkinDialogBase(SkinWindowContext context, boolean modal) throws SkinException
	{
		// The constructor arguments come from static helpers because the instance cannot be used
		// before super. The context must be a SkinParent.SkinLoader whose context object is a
		// SkinParent, or construction fails.
		super(context.getSkinAPI().getSkin(), handlerOf(context), ownerOf(context), frameOf(context), modal);
		dialogContext = context;
	}

	private static SkinParent.SkinLoader loaderOf(SkinWindowContext context) throws SkinException
	{
		if (false == context instanceof SkinParent.SkinLoader) {
			throw new SkinException("No skin panel for the dialog");
		}
		return (SkinParent.SkinLoader) context;
	}

	private static com.qnext.skin.ApplicationCallback handlerOf(SkinWindowContext context) throws SkinException
	{
		return loaderOf(context).getPropertiesHandler();
	}

	private static java.awt.Frame ownerOf(SkinWindowContext context) throws SkinException
	{
		return loaderOf(context).getOwnerFrame();
	}

	private static String frameOf(SkinWindowContext context) throws SkinException
	{
		return ((SkinParent) context.getContextObject()).getSkinName();
	}

	/** The text of the id in the skin's string table **/
	public String localize(Integer id)
	{
		return SkinKeys.getString(dialogContext.getSkinAPI(), id);
	}

	/** Releases what the dialog holds; destroy calls it before the dialog goes **/
	protected void release()
	{
	}

	public void destroy()
	{
		release();
		// The subclass releases its parts while the dialog still exists.
		super.destroy();
	}

	/** The panel the dialog shows **/
	public SkinContext getSkinContentPanel()
	{
		// The context object is the SkinParent given to the loader, which implements SkinContext.
		return (SkinContext) dialogContext.getContextObject();
	}
}

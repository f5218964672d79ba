/*
 * Provides the queue's popup menu of eight fixed entries. Each index ties a key in menuKeys to a
 * listener in actionListeners, and each listener sends a fixed command number to CommandHandler
 * with a null argument. updateMenuState turns queue and selection state into a bitmask of the flag
 * constants and passes it to updateVisibleItems, which runs the base update on the GUI thread.
 * createEntry and addMenuItem form a pair: the first packs an invoker and two ints into an opaque
 * object, and the second unpacks it into showPopup.
 */
package qnext.external.services.file.common.gui.queue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.SkinMenuController;
import qnext.external.services.common.gui.skin.SkinTableUtil;
import qnext.external.services.file.client.logic.CommandHandler;
import qnext.services.api.SkinAPI;

/**
 * Popup menu of the queue view.
 */
public class QueueMenu extends SkinMenuController
{
	private static final String menuPrefix = "FileShare.MenuItem.Queue.";
	/**
	 * The order must match the index constants below, because getItemName, getListener and
	 * getItemCount all index into this array and actionListeners in parallel.
	 */
	private static final String[] menuKeys =
	{
		"FileShare.MenuItem.Queue.PauseSelected",
		"FileShare.MenuItem.Queue.ResumeSelected",
		"FileShare.MenuItem.Queue.RemoveSelected",
		"FileShare.MenuItem.Queue.PauseAll",
		"FileShare.MenuItem.Queue.ResumeAll",
		"FileShare.MenuItem.Queue.RemoveAll",
		"FileShare.MenuItem.ViewFile",
		"FileShare.MenuItem.Queue.RetryAgain"
	};
	private static final int pauseSelectedIndex = 0;
	private static final int resumeSelectedIndex = 1;
	private static final int removeSelectedIndex = 2;
	private static final int pauseAllIndex = 3;
	private static final int resumeAllIndex = 4;
	private static final int removeAllIndex = 5;
	private static final int viewFileIndex = 6;
	private static final int retryAgainIndex = 7;

	private ActionListener[] actionListeners = null;

	/**
	 * Each flag is a distinct power of two, so they combine with | into one mask.
	 */
	private static final int flagSingle = 1;
	private static final int flagMulti = 2;
	private static final int flagHasItems = 4;
	private static final int flagFileSelected = 8;
	private static final int flagFolderSelected = 16;
	private static final int flagBase = 32;
	private static final int flagSingleItem = 64;
	private static final int flagWritable = 128;

	private CommandHandler logic;


	public QueueMenu(SkinAPI skinAPI_, CommandHandler logic_)
	{
		super(skinAPI_, false);
		logic = logic_;
		// Listeners must exist before loadItems, which looks them up through getListener.
		initListeners();
		loadItems();
	}


	/**
	 * For example, not parked, fcount_=1, selectedFlags_=1, globalFlags_=0 and writable gives
	 * 32|4|1|64|128 = 229.
	 */
	public void updateMenuState(boolean isParked_, int fcount_,
			boolean isMultiSelected_,
			int selectedFlags_, int globalFlags_,
			boolean isWritable_)
	{
		if (isParked_)
		{
			// A parked queue shows the mask 0, with not even flagBase set.
			updateVisibleItems(0);
		}
		else
		{
			int flags = flagBase;

			if (fcount_ > 0)
			{
				flags |= flagHasItems;
				// The caller's bit 1 and bit 2 are mapped to this menu's own flagSingle and
				// flagMulti. They count only when the queue has items, whereas globalFlags_ below
				// is mapped regardless of item count.
				if ((selectedFlags_ & 1) != 0)
					flags |= flagSingle;
				if ((selectedFlags_ & 2) != 0)
					flags |= flagMulti;
				if (fcount_ == 1)
					flags |= flagSingleItem;
			}

			if ((globalFlags_ & 1) != 0)
				flags |= flagFileSelected;
			if ((globalFlags_ & 2) != 0)
				flags |= flagFolderSelected;

			if (false != isWritable_)
				flags |= flagWritable;


			updateVisibleItems(flags);
		}
	}


	@Override
	public void updateVisibleItems(final int flags)
	{
		// QueueMenu.super is needed to reach the base method from inside the anonymous Runnable.
		// flags is final so the Runnable can capture it.
		SkinTableUtil.runInGui(new Runnable()
		{
			public void run()
			{
				QueueMenu.super.updateVisibleItems(flags);
			}
		});
	}


	public static Object createEntry(JComponent popupInvoker_, int  x_, int  y_)
	{
		// Returns Object so callers need not know MenuItemEntry. addMenuItem casts it back, and
		// any other object fails with a ClassCastException.
		return new MenuItemEntry(popupInvoker_, x_, y_);
	}


	public void addMenuItem(Object obj_)
	{
		MenuItemEntry item = (MenuItemEntry)obj_;
		showPopup((Component) item.getComponent(), item.getState(), item.getFlags());
	}


	@Override
	protected final int getItemCount()
	{
		return menuKeys.length;
	}


	@Override
	protected final ActionListener getListener(int  index_)
	{
		// An index outside 0..7 throws ArrayIndexOutOfBoundsException.
		return actionListeners[index_];
	}


	@Override
	protected String getItemName(int  index_)
	{
		return menuKeys[index_];
	}


	protected void initListeners()
	{
		// Repeated calls keep the first set of listeners instead of replacing them.
		if (null == actionListeners)
		{
			actionListeners = new ActionListener[menuKeys.length];

			actionListeners[pauseSelectedIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(54, null);
				}
			};

			actionListeners[resumeSelectedIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(33, null);
				}
			};

			actionListeners[removeSelectedIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(32, null);
				}
			};

			actionListeners[pauseAllIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(1301, null);
				}
			};

			actionListeners[resumeAllIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(1300, null);
				}
			};

			actionListeners[removeAllIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(34, null);
				}
			};

			actionListeners[viewFileIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(50, null);
				}
			};

			actionListeners[retryAgainIndex] = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					logic.execute(52, null);
				}
			};
		}
	}


	@Override
	protected boolean isSeparatorAfter(String key_)
	{
		// Separators follow the two remove entries. This splits the menu into the selected-item
		// group, the all-items group, and the view and retry entries.
		return key_.equals(menuKeys[removeSelectedIndex])
		||	   key_.equals(menuKeys[removeAllIndex]);
	}

	/////////////////////////////////////////////////////////////////
	// PRIVATE
	/////////////////////////////////////////////////////////////////

	private static class MenuItemEntry
	{
		/**
		 * Holds the values captured by createEntry until addMenuItem reads them back. The fields
		 * are set only in the constructor.
		 */
		private JComponent component;
		private int state;
		private int flags;

		public MenuItemEntry(JComponent component_, int  state_, int  flags_)
		{
			component = component_;
			state = state_;
			flags = flags_;
		}


		public JComponent getComponent() { return component; }
		public int getState() { return state; }
		public int getFlags() { return flags; }
	}
}

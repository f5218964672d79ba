/*
 * Builds a skinned wizard dialog from a Skin and parent frame. It grows the requested content size
 * by the dialog's decorations, sets the title, and can then apply modality and resize limits. The
 * constructors chain: the six-argument form supplies limits of 200x200 to 2048x2048, and the
 * eight-argument form runs the four-argument one before applying modality and sizing. centerOn
 * places the dialog over a parent component or the usable screen area. The CreateWizard data and
 * navigation hooks keep no state: getters return null, and the setters and step calls do nothing
 * beyond logging.
 */
package qnext.external.services.common.gui.configuration.wizard;

import com.qnext.skin.Skin;
import com.qnext.skin.SkinDialog;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.Wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import qnext.external.services.common.logging.AppLogger;
import qnext.external.services.common.gui.menu.SkinUtil;
import qnext.wizard.newzone.CreateWizard;

/**
 * Wizard container.
 * 
 */

public class KWizard extends Wizard implements CreateWizard {
	private static final Dimension MIN_SIZE = new Dimension(200, 200);

	private static final Dimension MAX_SIZE = new Dimension(2048, 2048);

	public KWizard(Skin skin, JFrame parentFrame, String title, Dimension size, boolean isModal, boolean isResizable) {
		this(skin, parentFrame, title, size, MIN_SIZE, MAX_SIZE, isModal, isResizable);
	}

	/**
	 * Packs the dialog with its content pane at the requested size, then adds the gap between
	 * dialog and content to size. For example, 400x300 content packed into a 410x330 dialog yields
	 * 410x330. The caller's Dimension object is changed in place. The frame must be a SkinDialog
	 * for the final prepareWindow call.
	 */
	public KWizard(Skin skin, JFrame parentFrame, String title, Dimension size) {
		super(skin, parentFrame, "", size);

		SkinFrame skinFrame = super.getSkinFrame();
		if (skinFrame instanceof SkinDialog) {
			getSkinFrame().getSkinContentPane().setSize(size);

			final SkinDialog skinDialog = (SkinDialog) skinFrame;
			skinDialog.pack();

			final Dimension dlgSize = skinDialog.getSize();
			final Dimension contentSize = skinDialog.getContentPane().getSize();
			size.width += dlgSize.width - contentSize.width;
			size.height += dlgSize.height - contentSize.height;
			skinDialog.setSize(size);
		}
		skinFrame.setTitle(title);

		SkinUtil.prepareWindow((SkinDialog) getSkinFrame());
	}

	/**
	 * Modality and sizing are applied only after the four-argument constructor has sized and
	 * titled the dialog.
	 */
	public KWizard(Skin skin, JFrame parentFrame, String title, Dimension size, Dimension minSize, Dimension maxSize, boolean isModal, boolean isResizable) {
		this(skin, parentFrame, title, size);

		applyModal(isModal);
		applySizing(isResizable, minSize, maxSize);
	}

	/*
	 * Setup modal behaviour for dialog
	 */
	private void applyModal(boolean isModal) {
		((SkinDialog) getSkinFrame()).setModal(isModal);
	}

	/*
	 * Setup resize behaviour for dialog
	 */
	private void applySizing(boolean isResizable, Dimension minSize, Dimension maxSize) {
		getSkinFrame().getSkinContentPane().setSizeable(isResizable, (int) minSize.getWidth(), (int) minSize.getHeight(), (int) maxSize.getWidth(),
				(int) maxSize.getHeight());

		((SkinDialog) getSkinFrame()).setResizable(isResizable);
	}

	public String getData() {
		return null;
	}

	public void changeTitle(String title) {
		super.getSkinFrame().setTitle(title);
	}

	public void setData(String data) {
	}

	public String getServerData() {
		return null;
	}

	public void setServerData(String data) {
	}

	public void performNext() {
	}

	public void performBack() {
	}

	public void setHeader(String header) {
		AppLogger.debug("KWizard::setHeader: " + header);
	}

	public void setHeaderIcon(ImageIcon header) {
		AppLogger.debug("KWizard::setHeaderIcon: " + header);

	}

	/**
	 * With a parent, centers over the parent's bounds: a parent at (100,50) sized 800x600 and a
	 * 400x300 dialog give (300,200). Without a parent, centers within the width and height of the
	 * maximum window bounds, ignoring their origin: 1920x1040 gives (760,370). A dialog larger
	 * than that area gets a negative coordinate.
	 */
	public void centerOn(Component parent) {
		Dimension skinSize = ((SkinDialog) getSkinFrame()).getSize();

		int width = (int) skinSize.getWidth();
		int height = (int) skinSize.getHeight();

		int x = 0, y = 0;
		if (null != parent) {
			// attempt to detect parent bounds
			Rectangle pb = parent.getBounds();
			x = (int) (pb.getX() + (pb.getWidth() - skinSize.getWidth()) / 2.0);
			y = (int) (pb.getY() + (pb.getHeight() - skinSize.getHeight()) / 2.0);
		} else {
			// no parent detected, use graphics bounds
			GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
			Rectangle gBounds = gEnv.getMaximumWindowBounds();
			x = ((int) (gBounds.getWidth() - skinSize.getWidth())) / 2;
			y = ((int) (gBounds.getHeight() - skinSize.getHeight())) / 2;
		}

		((SkinDialog) getSkinFrame()).setBounds(x, y, width, height);
	}
}

package qnext.external.services.common.gui.skin;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstancePanel;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinUtility;

import javax.swing.JComponent;

/**
 * Makes skin components from the skin's templates and puts them in skin panels.
 */
public final class SkinComponents
{
	private SkinComponents()
	{
	}

	/**
	 * @param templateKey Template of the panel, null for the default one
	 * @param tag Key the panel is found by, null for none
	 */
	public static InstancePanel createPanel(SkinUtility utility, String templateKey, String tag)
	{
		InstancePanel panel = (null == templateKey) ? utility.createTemplatePanel() : utility.createTemplatePanel(templateKey);
		if (null != tag) {
			// The tag is set on the frame component, where lookups by key find it.
			panel.getFrameComponent().setTag(tag);
		}
		return panel;
	}

	/**
	 * @param templateKey Template of the label, null for the default one
	 * @param tag Key the label is found by, null for none
	 */
	public static InstanceLabel createLabel(SkinUtility utility, String templateKey, String tag)
	{
		InstanceLabel label = (null == templateKey) ? utility.createTemplateLabel() : utility.createTemplateLabel(templateKey);
		if (null != tag) {
			label.getFrameComponent().setTag(tag);
		}
		return label;
	}

	/**
	 * Puts the component in the panel, where the skin lays it out by its bounds.
	 */
	public static void attach(Skin skin, JComponent parent, JComponent component)
	{
		parent.add(component);
		// Revalidated, so the parent lays out the component just added.
		parent.revalidate();
	}
}

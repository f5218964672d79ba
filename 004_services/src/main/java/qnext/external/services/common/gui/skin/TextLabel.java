package qnext.external.services.common.gui.skin;

import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;

import java.awt.Insets;

/**
 * A skinned label of a template, whose text is aligned within its bounds.
 */
public class TextLabel extends InstanceLabel
{
	/**
	 * @param owner The Skin or SkinFrame of the label
	 */
	public TextLabel(Object owner, ComponentTemplate template, FrameLabel frame, Insets insets)
	{
		// The owner is typed as Object, so a Skin and a SkinFrame are both accepted without a
		// cast.
		super(owner, template, frame, insets);
	}

	/**
	 * @param alignment SwingConstants.LEFT, CENTER or RIGHT
	 */
	public void setTextAlignment(int alignment)
	{
		setHorizontalAlignment(alignment);
	}
}

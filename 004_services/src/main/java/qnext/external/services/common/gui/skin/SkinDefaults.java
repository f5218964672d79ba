/*
 * Keeps one process-wide default font, selection colour, border, text colour and focus colour for
 * skinned components. Each starts at a fixed fallback and is replaced from a skin the first time
 * initialize runs. Every getter except the no-argument getForeground calls initialize with its
 * skin argument before returning the cached field. The no-argument getters pass null, so they rely
 * on an earlier call with a real skin.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.FrameBorder;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinBorder;
import com.qnext.skin.SkinConstants;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;

/**
 * This class is used to retrieve various default skin values.
 */
public class SkinDefaults
{
	/**
	 * Set once and never cleared, so the defaults are loaded at most one time per process.
	 */
	private static volatile boolean initialized = false;

	/** font, used in skin */
	private static Font font = SkinConstants.font;
	/** selection color, used by skin */
	private static Color selectionColor = Color.BLUE;
	/** border, used by skin */
	private static Border border = new SkinBorder(new FrameBorder());
	/** text color, used by skin */
	private static Color foreground = Color.BLACK;
	/** focus color, used by skin */
	private static Color focusColor = Color.BLUE;

	public final static void initialize(Skin skin)
	{
		if (initialized)
			return;
		// Set before the null check and before the lookups, so later calls return at once even if
		// this first call throws or some lookups fail.
		initialized = true;

		if(null == skin)
		{
			// A null skin on the first call throws here and leaves every fallback in place,
			// because the flag is already set.
			throw new NullPointerException("Constant should be initilize with correct skin instance");
		}

        // Each value is read in its own try block, so one failure keeps only that default at its
        // fallback while the rest still load.
        try
        {
            InstanceLabel newLabel = skin.utility.createTemplateLabel();
            // Cache all required defaults
            font = newLabel.getFont();
            foreground = newLabel.getForeground();
        }
        catch (Exception ex)
        {
            Debug.logException(ex, ErrorLevel.WARNING);
        }
        
        try
        {
            // Cache all required defaults
            selectionColor = skin.utility.createTemplateTextField().getSelectionColor();
        }
        catch (Exception ex)
        {
            Debug.logException(ex, ErrorLevel.WARNING);
        }

		try
		{
			focusColor = skin.getFocusColor();
		}
       	catch (Exception ex)
		{
			Debug.logException(ex, ErrorLevel.WARNING);
		}
		
		try
		{
			FrameBorder frameBorder = skin.findBorder("Border.Simple");
			// The border is replaced only when the skin has "Border.Simple"; otherwise the wrapped
			// FrameBorder fallback stays.
			if (null != frameBorder)
				border = new SkinBorder(frameBorder);
		}
       	catch (Exception ex)
		{
			Debug.logException(ex, ErrorLevel.WARNING);
		}
	}
	
	public final static Color getSelectionColor(Skin skin)
	{
		initialize(skin);
		return selectionColor;
	}
	
	/**
	 * Passes null, which works only after an earlier initialize with a real skin; as the first
	 * call it throws.
	 */
	public final static Color getSelectionColor() { return getSelectionColor(null); }
	
	public final static Font getFont(Skin skin)
	{
		initialize(skin);
		return font;
	}
	
	public final static Font getFont() { return getFont(null); }
	
	public final static Border getBorder(Skin skin)
	{
		initialize(skin);
		return border;
	}
	
	public final static Border getBorder() { return getBorder(null); }

	public final static Color getForeground(Skin skin)
	{
		initialize(skin);
		return foreground;
	}
	
	/**
	 * Skips initialize and returns the field as it is, so before any initialization it gives
	 * Color.BLACK.
	 */
	public final static Color getForeground() { return foreground; }

	public final static Color getFocusColor(Skin skin)
	{
		initialize(skin);
		return focusColor;
	}
	
	public final static Color getFocusColor() { return getFocusColor(null); }


}

package qnext.external.services.common.gui;

import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.FrameLabel;
import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceTextPane;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinFrame;

import java.awt.Font;
import java.awt.Insets;

import qnext.external.services.common.gui.menu.SkinUtil;

/**
 * Class providing simple html support.
 */
public class HtmlLabel extends InstanceLabel{
	
	/** The skin object. */
	private Skin skin;

	/** The label text pane. */
	private InstanceTextPane textPane;

	/** The text color of label. */
	private String textColor;

	/** The label font. */
	private Font font;

	/**
	 * Creates a label using the skin of the specified frame and showing its text in the specified pane.
	 */
	public HtmlLabel(SkinFrame skinFrame, ComponentTemplate compt, FrameLabel frameLabel, Insets insets, InstanceTextPane pane) {
		super(skinFrame, compt, frameLabel, insets);
		this.textPane = pane;
		this.skin = skinFrame.getSkin();
		// Both constructors need textPane and skin set before configuring the pane.
		configureTextPane();
	}

	/**
	 * Creates a label using the specified skin and showing its text in the specified pane.
	 */
	public HtmlLabel(Skin skin, ComponentTemplate compt, FrameLabel frameLabel, Insets insets, InstanceTextPane pane) {
		super(skin, compt, frameLabel, insets);
		this.textPane = pane;
		this.skin = skin;
		configureTextPane();
	}

	/**
	 * Sets the text color to the specified value.
	 * @param textColor the text color to set.
	 */
	public void setTextColor(String textColor){
		this.textColor = textColor;
	}

	/**
	 * Sets the label font to the specified value.
	 * @param font the font to set.
	 */
	public void setLabelFont(Font font){
		this.font = font;
	}

	/**
	 * Sets the text of the label and sets it, wrapped in html with the text color and font, to the pane.
	 */
	@Override
	public void setText(String aTxt){
		super.setText(aTxt);
		// The Swing label sets its (empty) text while it is constructed, before the pane is known.
		if (null == textPane) {
			return;
		}
		// The text is placed into the html without escaping, so markup in it is interpreted by the
		// pane; textColor is a hex value without the leading '#'.
		Font labelFont = (null != font) ? font : getFont();
		String txt = new StringBuilder()
					.append("<html><body text='#")
					.append(textColor)
					.append("'>")
					.append("<font style=\"font-size: ")
					.append(labelFont.getSize())
					.append(";")
					.append(" font-family: ")
					.append(labelFont.getFamily())
					.append(";\">")
					.append(aTxt)
					.append("</font>")
					.append("</body></html>")
					.toString();

		textPane.setText(txt);
	}

	/**
	 * Configures the text pane with the proper styles and content type.
	 */
	private void configureTextPane(){
		// The content type is set first so later html text is rendered, not shown literally.
		textPane.setContentType("text/html");
		SkinUtil.applySkin(skin, textPane);
		textPane.setBorder(null);
	}
}

/*
 * Holds the skin API, frames, dialog, content pane, layout and application callback of one skinned
 * window. Each setter except setContextObject accepts a value only while its field is still null
 * and throws IllegalStateException otherwise, so these values are written once during setup.
 * Storing null leaves the field open for another set.
 */
package qnext.external.services.common.gui.skin;

import com.qnext.skin.ApplicationCallback;
import com.qnext.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class SkinWindowContext {

    // general gui assistance
    private SkinAPI skinAPI;
    private SkinFrame skinFrame;
    private JFrame frame;
    private JDialog dialog;
    private JComponent contentPane;
    private SkinContext skinLayout;
    private ApplicationCallback callback;

    public SkinAPI getSkinAPI() {
        return skinAPI;
    }

	// general gui assistance
    
	public String getLocalizedString(Integer key) {
        // Delegates with this context's API, which is null until setSkinAPI has been called.
        return(SkinResources.getString(getSkinAPI(), key));
    }
    
    public SkinFrame getSkinFrame() {
        return(skinFrame);
    }

    public JFrame getFrame() {
        return(frame);
    }

    public JDialog getDialog() {
        return(dialog);
    }

    public JComponent getContentPane() {
        return(contentPane);
    }
    
    public SkinContext getSkinLayout() {
        return skinLayout;
    }

    public ApplicationCallback getCallback() {
        return(callback);
    }

    /** The object the dialog of this context shows, such as its settings panel. */
    private Object contextObject;

    public Object getContextObject() {
        return contextObject;
    }

    /**
     * Unlike the other setters, this one may be called any number of times.
     */
    public void setContextObject(Object contextObject) {
        this.contextObject = contextObject;
    }

    /**
     * Example: a second setSkinAPI call with any API throws and keeps the first.
     */
    public void setSkinAPI(SkinAPI api) throws IllegalStateException {
		if (null != skinAPI) {
			throw(new IllegalStateException("SkinAPI is set alredy"));
		}
		skinAPI = api;
	}
    
    public void setSkinFrame(SkinFrame frame) {
		if (null != skinFrame) {
			throw(new IllegalStateException("SkinFrame is set alredy"));
		}
		skinFrame = frame;
	}

    public void setFrame(JFrame frame) throws IllegalStateException {
		if (null != this.frame) {
			throw(new IllegalStateException("Frame is set alredy"));
		}
		this.frame = frame;
	}

    public void setDialog(JDialog dialog) {
		if (null != this.dialog) {
			throw(new IllegalStateException("Frame is set alredy"));
		}
		this.dialog = dialog;
	}
    
    public void setContentPane(JComponent content) {
		if (null != contentPane) {
			throw(new IllegalStateException("ContentPane is set alredy"));
		}
		contentPane = content;
	}

	/**
	 * Package-private, so only classes in this package can bind the layout.
	 */
	void setSkinLayout(SkinContext layout) throws IllegalStateException {
		if (null != skinLayout) {
			throw(new IllegalStateException("SkinLayout is set alredy"));
		}
		skinLayout = layout;
	}
	
	public void setCallback(ApplicationCallback callback) throws IllegalStateException {
		if (null != this.callback) {
			throw(new IllegalStateException("ApplicationCallback is set alredy"));
		}
		this.callback = callback;
	}
}

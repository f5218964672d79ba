/*
 * Abstract viewer page: it keeps the host it was made for, loads one page model, returns that
 * model and makes the panel UI that draws it.
 */
package qnext.external.services.sphoto.viewer;

import javax.swing.plaf.PanelUI;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public abstract class PageView implements Destroyable {

    protected ViewerHost host = null;

    public PageView(ViewerHost host) {
        this.host = host;
    }

    public abstract void load(PageModel photo);

    public abstract PageModel getModel();

    public abstract PanelUI createPanelUi();

}

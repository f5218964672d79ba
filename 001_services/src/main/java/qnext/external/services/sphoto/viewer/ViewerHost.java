package qnext.external.services.sphoto.viewer;

import java.awt.Dimension;

import qnext.external.services.lib.media.info.ViewInfo;

/**
 * Callback surface a page view uses to reach the viewer that owns it.
 */
public interface ViewerHost {
    Dimension getPanelSize();

    ViewInfo getInfo();

    void updateCaption();
}

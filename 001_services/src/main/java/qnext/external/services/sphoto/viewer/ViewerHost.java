/*
 * What a page view may ask of its viewer: panel size, build info and caption refresh.
 */
package qnext.external.services.sphoto.viewer;

import java.awt.Dimension;

import qnext.external.services.lib.graph.build.BuildGraph;

public interface ViewerHost {
    Dimension getPanelSize();

    BuildGraph getInfo();

    void updateCaption();
}

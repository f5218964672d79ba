/*
 * A ViewerState that also keeps the picture it was built from as its layout, plus an ImageFrame
 * that stays null until setFrame is called.
 */
package qnext.external.services.sphoto.view;

import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageFrame;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.Picture;

public class ViewerLayoutState extends ViewerState {
    private Picture layout;
    private ImageFrame frame;


    public ViewerLayoutState(Picture inLayout, ImageRegion region, EncodedImage encoded) {
        super(inLayout, region, encoded);
        // The same picture is passed to the base and kept here.
        this.layout = inLayout;
    }

    public Picture getLayout() {
        return this.layout;
    }

    public ImageFrame getFrame() {
        return this.frame;
    }

    public void setFrame(ImageFrame frame) {
        this.frame = frame;
    }
}

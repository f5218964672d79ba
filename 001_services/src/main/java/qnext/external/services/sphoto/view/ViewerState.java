/*
 * A decoded image that also carries viewer bookkeeping: the photo it shows, an optional overlay,
 * and an index that is 0 until set.
 */
package qnext.external.services.sphoto.view;

import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.image.DecodedImage;
import qnext.external.services.lib.image.EncodedImage;
import qnext.external.services.lib.image.ImageRegion;
import qnext.external.services.lib.image.Picture;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.core.photo.PhotoOverlay;

public class ViewerState extends DecodedImage implements Destroyable {
    private Photo photo;
    private PhotoOverlay overlay;
    private int index;

    public ViewerState(Picture picture, ImageRegion region, EncodedImage encoded) {
        super(picture, region, encoded);
    }

    public Photo getPhoto() {
        return this.photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public PhotoOverlay getOverlay() {
        return this.overlay;
    }

    public void setOverlay(PhotoOverlay overlay) {
        this.overlay = overlay;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public void destroy() {
        this.photo = null;
        this.overlay = null;

        super.destroy();
    }


}

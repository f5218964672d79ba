/*
 * Holds two resizeable GUI configurations, one for thumbnails and one for captions, along with
 * shared size constants. Each holder starts with its own new configurations. The setters replace
 * them outright, and the getters return the stored objects themselves, so changes made through a
 * returned object show up in this holder.
 */
package qnext.external.services.sphoto.cell;

import java.awt.Dimension;

import qnext.external.services.common.gui.skin.ResizeableGuiConfiguration;
import qnext.external.services.common.gui.skin.GuiConfiguration;

public abstract class GuiConfigHolder implements GuiConfiguration {
    
    public static final int WIDTH_LIMIT = 330;
    public static final int HEIGHT_LIMIT = 100;
    public static final Dimension DEFAULT_SIZE = new Dimension(300, 250);
    
    private ResizeableGuiConfiguration thumbnailConfig = new ResizeableGuiConfiguration();
    private ResizeableGuiConfiguration captionConfig = new ResizeableGuiConfiguration();
    
    /**
     * Returns a shallow copy of this holder.
     * @throws CloneNotSupportedException if the object cannot be cloned
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the clone and this holder share the same
        // thumbnail and caption configuration objects until a setter replaces one.
        return super.clone();
    }

    public ResizeableGuiConfiguration getThumbnailConfig() {
        return thumbnailConfig;
    }

    public void setThumbnailConfig(ResizeableGuiConfiguration thumbnailConfig) {
        this.thumbnailConfig = thumbnailConfig;
    }

    public ResizeableGuiConfiguration getCaptionConfig() {
        return captionConfig;
    }

    public void setCaptionConfig(ResizeableGuiConfiguration captionConfig) {
        this.captionConfig = captionConfig;
    }
}

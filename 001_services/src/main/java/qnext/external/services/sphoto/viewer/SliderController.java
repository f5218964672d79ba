/*
 * Binds the skin's slide-delay slider and builds the toolbar. Slider positions become a delay
 * level from 1 to 15, and each new level goes to the abstract onLevelChanged. The start level
 * comes from the constructor when in range, else 5. The SlideshowPanel skin has no slider or
 * label, so only the toolbar is built there.
 */
package qnext.external.services.sphoto.viewer;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.InstanceSlider;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;
import qnext.external.services.sphoto.client.gui.skin.SlideshowPanel;

public abstract class SliderController implements ToolbarListener, Destroyable {
    /**
     * Null for SlideshowPanel skins.
     */
    InstanceSlider slider;

    protected ToolbarController toolbarController;

    private ChangeListener sliderListener;

    private static final int MAX_LEVEL = 15;

    private static final int MIN_LEVEL = 1;

    private static final int DEFAULT_LEVEL = 5;

    private static final int LEVEL_SPAN = MAX_LEVEL - MIN_LEVEL;

    protected AbstractButton button;

    private SkinComponent skin;

    private int level = DEFAULT_LEVEL;

    /**
     * Errors in initComponents are printed, not thrown, which can leave the slider or
     * toolbarController unset.
     */
    public SliderController(SkinComponent skin, int level) {
        this.skin = skin;
        if (MIN_LEVEL <= level && level <= MAX_LEVEL) {
            this.level = level;
        }
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() {
        slider = createSlider();
        bindSlider();

        toolbarController = createToolbar();
    }

    /**
     * Sets the slider and label before the listener is added, so that first setValue fires nothing
     * here. Afterwards only real level changes reach updateLabel.
     */
    private void bindSlider() {
        if (slider != null) {
            setLevel(level);
            updateLabel(level);

            sliderListener = new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    if (event.getSource() instanceof InstanceSlider) {
                        int btnTop = slider.getValue();
                        int level = levelOf(btnTop, slider.getMaximum());
                        if (SliderController.this.level != level) {
                            updateLabel(level);
                            SliderController.this.level = level;
                        }
                    }
                }
            };
            slider.addChangeListener(sliderListener);
        }
    }

    /**
     * Maps a tick from 0 to max linearly onto 1 to 15. Example: max 100, tick 50: 50 / 100 * 14 +
     * 1 = 8.
     */
    private int levelOf(int tick, int max) {
        return (int) Math.round((double) tick / max * LEVEL_SPAN + 1);
    }

    public void setLevel(int level) {
        if (slider != null) {
            // Inverse of levelOf. Level 8 with max 100 gives round(100 * 7 / 14.0) = 50. Once the
            // listener is bound, the resulting change event updates level and the label.
            int tick = (int) Math.round((slider.getMaximum() * (level - 1) / (double) LEVEL_SPAN));
            slider.setValue(tick);
        }
    }

    public int getLevel() {
        return level;
    }

    /**
     * Other skins throw IllegalStateException.
     */
    private InstanceLabel getLabel() {
        if (skin instanceof PhotoViewerSkin) {
            return ((PhotoViewerSkin) skin).getDelaySliderLabel();
        }
        else if (skin instanceof SlideshowPanel) {
            // this skin has no label for the slider
            return null;
        }
        else {
            throw new IllegalStateException();
        }
    }

    /**
     * Other skins throw IllegalArgumentException.
     */
    private InstanceSlider createSlider() {
        InstanceSlider slider;
        if (skin instanceof PhotoViewerSkin) {
            slider = ((PhotoViewerSkin) skin).getDelaySlider();
        }
        else if (skin instanceof SlideshowPanel) {
            slider = null;
        }
        else {
            throw new IllegalArgumentException();
        }
        return slider;
    }

    /**
     * Notifies the subclass first, then shows the number and lays out the label's parent again.
     */
    private void updateLabel(int level) {
        onLevelChanged(level);
        InstanceLabel label = getLabel();
        if (label != null) {
            label.setText(String.valueOf(level));
            skin.getSkinFrame().getSkinContentPane().resizeComponents(
                    label.getParent());
        }
    }

    private ToolbarController createToolbar() {
        return new ToolbarController(skin, this);
    }

    public abstract void onLevelChanged(int level);

    /**
     * Does nothing unless overridden.
     */
    public void setCaption(String title) {
    }

    public ToolbarController getToolbar() {
        return toolbarController;
    }

    public void setSliderEnabled(boolean enable) {
        if (slider != null) {
            slider.setEnabled(enable);
        }
    }

    private int destroyState = 0;

    /**
     * Runs once: unhooks the slider listener and destroys the toolbar.
     */
    public void destroy() {
        if (0 == destroyState) {
            synchronized (this) {
                if (0 == destroyState) {
                    destroyState = 1;
                }
            }
        }
        else if (1 == destroyState) {
            return;
        }

        if (null != slider) {
            slider.removeChangeListener(sliderListener);
        }
        toolbarController.destroy();
    }
}

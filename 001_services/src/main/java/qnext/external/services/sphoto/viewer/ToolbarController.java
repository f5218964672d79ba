/*
 * Finds the play, pause, previous, next and share buttons in the skin, connects them to one action
 * listener and forwards clicks to a ToolbarListener. PhotoViewerSkin supplies play, pause,
 * previous and next. SlideshowPanel supplies previous, next and a share button that is routed to
 * onDelete. Binding ends by calling onPlay, so a new toolbar starts in the playing state. selected
 * tracks that state.
 */
package qnext.external.services.sphoto.viewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.viewer3.PhotoViewerSkin;
import qnext.external.services.sphoto.client.gui.skin.SlideshowPanel;

public class ToolbarController implements Destroyable {

    private SkinComponent skin;

    protected AbstractButton toggleOnButton = null;

    protected AbstractButton toggleOffButton = null;

    protected AbstractButton prevButton;

    protected AbstractButton nextButton;

    protected AbstractButton deleteButton = null;

    protected boolean selected = false;

    private ActionListener actionListener;

    protected ToolbarListener listener;

    public ToolbarController(SkinComponent skin, ToolbarListener listener) {
        this.skin = skin;
        this.listener = listener;
        // Any failure while finding or binding buttons is swallowed, leaving the remaining buttons
        // unbound.
        try {
            createListener();
        } catch (Exception e) {
        }
    }

    /**
     * Runs after all buttons are bound. It calls onPlay, marks the pause button selected and sets
     * the skin's play state.
     */
    private void activate() {
        listener.onPlay();
        selected = true;
        if (toggleOffButton != null) {
            toggleOffButton.setSelected(true);
        }
        if (skin instanceof PhotoViewerSkin) {
            ((PhotoViewerSkin) skin).setPlayState(true);
        }
    }

    /**
     * The event source's identity decides which callback runs.
     */
    private void createListener() {
        actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (toggleOnButton == event.getSource()) {
                    // A play click while already playing only reselects the play button and skips
                    // onPlay.
                    if (!selected) {
                        listener.onPlay();
                        selected = true;
                    }
                    else {
                        toggleOnButton.setSelected(true);
                    }
                    if (skin instanceof PhotoViewerSkin) {
                        ((PhotoViewerSkin) skin).setPlayState(true);
                    }
                }
                else if (toggleOffButton == event.getSource()) {
                    // Each pause click calls onPause, even when already paused.
                    if (toggleOnButton != null) {
                        toggleOnButton.setSelected(false);
                    }
                    selected = false;
                    listener.onPause();
                    if (skin instanceof PhotoViewerSkin) {
                        ((PhotoViewerSkin) skin).setPlayState(false);
                    }
                }
                else if (prevButton == event.getSource()) {
                    listener.onPrevious();
                }
                else if (nextButton == event.getSource()) {
                    listener.onNext();
                }
                else if (deleteButton == event.getSource()) {
                    listener.onDelete();
                }
            }
        };

        bindButtons();
    }

    /**
     * Only buttons not yet set are bound, and activate runs last so every listener is attached
     * first.
     */
    private void bindButtons() {
        if (null == nextButton) {
            bindNextButton();
        }
        if (null == prevButton) {
            bindPrevButton();
        }
        if (null == toggleOnButton) {
            bindOnButton();
        }
        if (null == toggleOffButton) {
            bindOffButton();
        }
        if (null == deleteButton) {
            bindDeleteButton();
        }
        activate();
    }

    /**
     * Only PhotoViewerSkin has this button.
     */
    private void bindOnButton() {
        if (skin instanceof PhotoViewerSkin) {
            toggleOnButton = ((PhotoViewerSkin) skin).getSlideshowPlayButton();
            toggleOnButton.addActionListener(actionListener);
        }
    }

    private void bindOffButton() {
        if (skin instanceof PhotoViewerSkin) {
            toggleOffButton = ((PhotoViewerSkin) skin).getSlideshowPauseButton(); 
            toggleOffButton.addActionListener(actionListener);
        }
    }

    /**
     * Any skin other than PhotoViewerSkin is cast to SlideshowPanel, so other skin types throw
     * ClassCastException.
     */
    private void bindPrevButton() {
        if (skin instanceof PhotoViewerSkin) {
            prevButton = ((PhotoViewerSkin) skin).getPreviousPhotoButton();
        }
        else {
            prevButton = ((SlideshowPanel) skin).getPreviousButton();
        }
        prevButton.addActionListener(actionListener);
    }

    private void bindNextButton() {
        if (skin instanceof PhotoViewerSkin) {
            nextButton = ((PhotoViewerSkin) skin).getNextPhotoButton();
        }
        else {
            nextButton = ((SlideshowPanel) skin).getNextButton();
        }
        nextButton.addActionListener(actionListener);
    }

    /**
     * The share button of SlideshowPanel acts as delete.
     */
    private void bindDeleteButton() {
        if (skin instanceof SlideshowPanel) {
            deleteButton = ((SlideshowPanel) skin).getShareButton();
            deleteButton.addActionListener(actionListener);
        }
    }

    /**
     * Clears the play state without calling onPause.
     */
    public void deactivate() {
        selected = false;
        if (skin instanceof PhotoViewerSkin) {
            ((PhotoViewerSkin) skin).setPlayState(false);
        }
    }

    /**
     * prevButton and nextButton must be bound here. Play and pause are optional.
     */
    public void setButtonsEnabled(boolean enable) {
        prevButton.setEnabled(enable);
        if (toggleOnButton != null) {
            toggleOnButton.setEnabled(enable);
        }
        if (toggleOffButton != null) {
            toggleOffButton.setEnabled(enable);
        }
        nextButton.setEnabled(enable);
    }

    /**
     * Only the SlideshowPanel skin has this button. An item already shared shows the unshare text
     * from the skin's string table, otherwise the share text, and the layout is redone for the new
     * width.
     */
    public void setShareLabel(boolean shared) {
        if (deleteButton != null) {
            String buttonText; 
            if (shared) {
                buttonText = skin.getSkinApi().getSkin().findStringTableEntry(
                        "IDS_PH_COM_SH_BUTTON_UNSHARE");
            }
            else {
                buttonText = skin.getSkinApi().getSkin().findStringTableEntry(
                        "IDS_PH_COM_SH_BUTTON_SHARE");
            }
            deleteButton.setText(buttonText);
            skin.getSkinFrame().getSkinContentPane().resizeComponents();
        }
    }

    private int destroyState = 0;

    /**
     * Runs once and removes the action listener from every bound button.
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

        if (toggleOnButton != null) {
            toggleOnButton.removeActionListener(actionListener);
        }
        if (toggleOffButton != null) {
            toggleOffButton.removeActionListener(actionListener);
        }
        prevButton.removeActionListener(actionListener);
        nextButton.removeActionListener(actionListener);
        if (deleteButton != null) {
            deleteButton.removeActionListener(actionListener);
        }
    }
}

/*
 * Loads a zipped skin of bitmap sheets and turns it into the player's face: it sizes the applet to
 * the main bitmap, makes an offscreen buffer the same size, crops each control's sprites out of
 * its sheet and adds them as components at fixed pixel spots under a null layout. loadSkin drives
 * the whole path: loadSkinFromArchive opens the archive, loads the images, builds the buffer and
 * fonts, removes components from any earlier load, then crops sprites and creates each control
 * group. The buffer's Graphics and the fonts are shared with drawTime and drawTrackInfo, and the
 * position arrays are shared with the getters, updateSeek and setVolumeLevel. So a skin must be
 * loaded before any drawing, seeking or button access, since until then those fields are null.
 */
package qnext.external.services.lib.audio.applet.jlgui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.io.InputStream;

import qnext.external.services.lib.audio.applet.jlgui.config.PlayerConfig;
import qnext.external.services.lib.audio.applet.jlgui.skin.SkinArchive;
import qnext.external.services.lib.audio.applet.jlgui.skin.SkinButton;
import qnext.external.services.lib.audio.applet.jlgui.skin.SkinControl;
import qnext.external.services.lib.audio.applet.jlgui.skin.SkinVolumeSlider;

/**
 * Player Skin.
 */
public class PlayerSkin
{
    /**
     * Offscreen image sized to the main bitmap; the main bitmap is painted into it once per load,
     * and the draw methods add text through graphics.
     */
    private Image mainBuffer;

    /**
     * Graphics of mainBuffer, replaced on every load; drawTime and drawTrackInfo change its font
     * and restore only its colour.
     */
    private Graphics graphics;

    // Winamp Skin size
    private int width;

    private int height;

    /**
     * Applied through applet.setLocation only while a skin loads, so setPosX and setPosY take
     * effect on the next load.
     */
    private int posX = 0;

    private int posY = 0;

    // ------------------------------
    // Main 
    // ------------------------------

    private String mainImageName = "main.bmp";

    /**
     * Rebuilt by createFonts on each load, which replaces any font given to setTitleFont or
     * setTimeFont earlier.
     */
    private Font titleFont;

    private Font timeFont;

    // ------------------------------
    // Transport 
    // ------------------------------

    private String buttonsImageName = "cbuttons.bmp";

    private Image mainImage;

    private Image buttonsImage;

    private SkinButton previousButton;

    private SkinButton playButton;

    /**
     * Made hidden and placed at the same spot as playButton.
     */
    private SkinButton pauseButton;

    private SkinButton nextButton;

    /**
     * Sprite slots filled by cropImages, in the order previous, play, pause, next; the pressed and
     * disabled arrays use the same order.
     */
    private Image[] transportNormalImages = new Image[4];

    private Image[] transportPressedImages = new Image[4];

    private Image[] transportDisabledImages = new Image[4];

    /**
     * Four ints per slot: x, y, width, height in the buttons sheet. All four sprites are 27 by 28;
     * the last slot is read from x 108, so the sheet column at x 81 is not used.
     */
    private int[] transportNormalRects =
    {
            0,
            0,
            27,
            28,
            27,
            0,
            27,
            28,
            54,
            0,
            27,
            28,
            108,
            0,
            27,
            28
    };

    /**
     * Same columns as the normal row, moved down one sprite height to y 28.
     */
    private int[] transportPressedRects =
    {
            0,
            28,
            27,
            28,
            27,
            28,
            27,
            28,
            54,
            28,
            27,
            28,
            108,
            28,
            27,
            28
    };

    /**
     * Third sprite row of the sheet, at y 56.
     */
    private int[] transportDisabledRects =
    {
            0,
            56,
            27,
            28,
            27,
            56,
            27,
            28,
            54,
            56,
            27,
            28,
            108,
            56,
            27,
            28
    };

    /**
     * x,y pairs read two at a time by createTransportButtons; the second and third pairs, play and
     * pause, are both (58, 4).
     */
    private int[] transportPositions =
    {
            31,
            4,
            58,
            4,
            58,
            4,
            85,
            4
    };

    // ------------------------------
    // Common
    // ------------------------------

    private String volumeThumbImageName = "thumb.bmp";

    private Image volumeThumbImage;

    private SkinControl volumeControl;

    /**
     * A single slot, so cropImages reads only the first four ints of the matching rect array.
     */
    private Image[] volumeNormalImages =
    {
        null
    };

    private Image[] volumePressedImages =
    {
        null
    };

    /**
     * The height entry is replaced by the thumb bitmap's height whenever that height is known and
     * positive.
     */
    private int[] volumeNormalRects =
    {
        0,
        0,
        28,
        10
    };

    /**
     * The pressed thumb sits to the right of the normal one, at x 28 in the same bitmap.
     */
    private int[] volumePressedRects =
    {
        28,
        0,
        28,
        10
    };

    /**
     * Pixels per volume level used by setVolumeLevel, and the gap between the two values of
     * auxPosition.
     */
    private int volumeSpacing = 52;

    /**
     * setVolumeLevel rewrites the x entry, while createVolumeControl reads both entries only when
     * the control is made.
     */
    private int[] volumePosition =
    {
            60,
            41
    };

    /**
     * Field initializers run in textual order, so volumeSpacing is already 52 here and the second
     * value is 88.
     */
    private int[] auxPosition =
    {
            36,
            36 + volumeSpacing
    };

    // ------------------------------
    // Mute
    // ------------------------------

    private String muteImageName = "mute.bmp";

    private Image muteImage;

    private SkinButton muteButton;

    private Image[] muteNormalImages = new Image[1];

    private Image[] mutePressedImages = new Image[1];

    private Image[] muteDisabledImages = new Image[1];

    /**
     * Mute sprites are 10 by 9 and stacked in one column: normal at y 0, pressed at y 9, disabled
     * at y 18.
     */
    private int[] muteNormalRects =
    {
            0,
            0,
            10,
            9
    };

    private int[] mutePressedRects =
    {
            0,
            9,
            10,
            9
    };

    private int[] muteDisabledRects =
    {
            0,
            18,
            10,
            9
    };

    private int[] mutePosition =
    {
            25,
            42
    };

    // ------------------------------
    // Seek
    // ------------------------------

    private String seekThumbImageName = "thumb.bmp";

    /**
     * Uses the same file name as the volume thumb but is loaded and cropped as its own image.
     */
    private Image seekThumbImage;

    private SkinButton seekButton;

    private Image[] seekNormalImages =
    {
        null
    };

    private Image[] seekPressedImages =
    {
        null
    };

    private int[] seekNormalRects =
    {
        0,
        0,
        28,
        10
    };

    private int[] seekPressedRects =
    {
        28,
        0,
        28,
        10
    };

    /**
     * The reference is final but the contents are not: updateSeek rewrites the x entry as playback
     * moves.
     */
    private final int[] seekPosition =
    {
            186,
            41
    };

    private static final int INITIAL_OFFSET = 0;

    /**
     * Equals seekRange[1] minus seekRange[0], 416 minus 186, so a full fraction maps exactly onto
     * the range.
     */
    private static final int SEEK_WIDTH = 230;

    /**
     * Left and right bounds for the seek thumb's x; updateSeek clamps to them.
     */
    private final int[] seekRange =
    {
            186 + INITIAL_OFFSET,
            416
    };

    // ------------------------------
    // Shuffle/Repeat
    // ------------------------------

    private String shuffleRepeatImageName = "shufrep.bmp";

    private Image shuffleRepeatImage;

    private SkinButton shuffleButton;

    /**
     * Of the three repeat buttons, only the one held here is added to the applet.
     */
    private SkinButton currentRepeatButton;
    
    /**
     * Index 0 sends RepeatAll, 1 RepeatOnce, 2 NoRepeat.
     */
    private SkinButton repeatButtons[] = new SkinButton[3];

    /**
     * Slot 0 is the shuffle sprite and slot 1 the repeat sprite.
     */
    private Image[] shuffleRepeatNormalImages = new Image[2];

    private Image[] shuffleRepeatPressedImages = new Image[2];

    private Image[] shuffleRepeatDisabledImages = new Image[2];

    private Image[] shuffleRepeatSelectedImages = new Image[2];

    /**
     * Shuffle is cut from x 33 and repeat from x 0, each 33 by 18; the normal, pressed, disabled
     * and selected rows lie at y 0, 18, 36 and 54.
     */
    private int[] shuffleRepeatNormalRects =
    {
            33,
            0,
            33,
            18,
            0,
            0,
            33,
            18
    };

    private int[] shuffleRepeatPressedRects =
    {
            33,
            18,
            33,
            18,
            0,
            18,
            33,
            18
    };

    private int[] shuffleRepeatDisabledRects =
    {
            33,
            36,
            33,
            18,
            0,
            36,
            33,
            18
    };

    private int[] shuffleRepeatSelectedRects =
    {
            33,
            54,
            33,
            18,
            0,
            54,
            33,
            18
    };

    /**
     * Shuffle goes to (497, 33) and the repeat button above it at (497, 8).
     */
    private int[] shuffleRepeatPositions =
    {
            497,
            33,
            497,
            8
    };

    private PlayerApplet applet;

    /**
     * Fixed to DEFAULT, so the VERDANA checks in the draw methods keep y at 43 and createFonts
     * takes the base font from the buffer.
     */
    private static final SkinFont fontSpec = SkinFont.DEFAULT;

    private static final String ELLIPSIS = "...";

    /**
     * Only stores the applet; no image, component or font exists until a skin is loaded.
     */
    public PlayerSkin(PlayerApplet skin)
    {
        super();
        this.applet = skin;
    }

    public SkinButton getPlayButton()
    {
        return playButton;
    }

    public SkinButton getPreviousButton()
    {
        return previousButton;
    }
    
    public SkinButton getPauseButton()
    {
        return pauseButton;
    }

    public SkinButton getNextButton()
    {
        return nextButton;
    }

    public SkinButton getMuteButton()
    {
        return muteButton;
    }

    public SkinButton getShuffleButton()
    {
        return shuffleButton;
    }

    public SkinButton getCurrentRepeatButton()
    {
        return currentRepeatButton;
    }

    /**
     * Swaps the reference only; it neither adds nor removes any component on the applet.
     */
    public void setCurrentRepeatButton(SkinButton currentRepeatButton)
    {
        this.currentRepeatButton = currentRepeatButton;
    }

    public SkinButton getSeekButton()
    {
        return seekButton;
    }

    public SkinControl getVolumeControl()
    {
        return volumeControl;
    }

    public Image getMainBuffer()
    {
        return mainBuffer;
    }

    public Image getMainImage()
    {
        return mainImage;
    }

    public Graphics getBufferGraphics()
    {
        return graphics;
    }

    /**
     * Valid numbers are 0 to 2; the entries stay null until createShuffleRepeatButtons has run.
     */
    public SkinButton getRepeatButton(int no)
    {
        return repeatButtons[no];
    }

    /**
     * Returns the live array, so a caller's changes are seen here too; the other position getters
     * behave the same way.
     */
    public int[] getAuxPosition()
    {
        return auxPosition;
    }

    public int[] getVolumePosition()
    {
        return volumePosition;
    }

    public int[] getSeekPosition()
    {
        return seekPosition;
    }

    public int[] getSeekRange()
    {
        return seekRange;
    }

    protected void loadSkinFromArchive(SkinArchive zipSkinArchive) throws Exception
    {
        // The archive is opened before any loadImage call reads from it.
        zipSkinArchive.open();

        mainImage = zipSkinArchive.loadImage(mainImageName);
        buttonsImage = zipSkinArchive.loadImage(buttonsImageName);
        volumeThumbImage = zipSkinArchive.loadImage(volumeThumbImageName);
        seekThumbImage = zipSkinArchive.loadImage(seekThumbImageName);
        shuffleRepeatImage = zipSkinArchive.loadImage(shuffleRepeatImageName);
        muteImage = zipSkinArchive.loadImage(muteImageName);

        // Image.getHeight returns -1 while the height is not yet known, and then the crop rects
        // keep their default height of 10.
        int volumeThumbHeight = volumeThumbImage.getHeight(null);

        if(volumeThumbHeight > 0)
        {
            // Makes the cropped sprite as tall as the thumb bitmap instead of the default 10.
            volumeNormalRects[3] = volumeThumbHeight;
            volumePressedRects[3] = volumeThumbHeight;
        }

        int seekThumbHeight = seekThumbImage.getHeight(null);

        if(seekThumbHeight > 0)
        {
            seekNormalRects[3] = seekThumbHeight;
            seekPressedRects[3] = seekThumbHeight;
        }

        // The applet takes the main bitmap's size, which also fixes the size of the offscreen
        // buffer.
        height = mainImage.getHeight(applet);
        width = mainImage.getWidth(applet);

        applet.setSize(width, height);
        applet.setLocation(posX, posY);
        // The applet is shown while the buffer and fonts are made, hidden while the components are
        // rebuilt, and shown again once all are in place.
        applet.setVisible(true);

        mainBuffer = applet.createImage(width, height);
        graphics = mainBuffer.getGraphics();

        // Must follow the buffer setup, since the default font spec reads its base font from
        // graphics.
        createFonts();

        applet.setVisible(false);

        // Draw main player
        graphics.drawImage(mainImage, 0, 0, applet);

        // Removes the components of an earlier load so a reload does not stack a second set; of
        // the repeat buttons only the one that was added is removed.
        if(previousButton != null)
            applet.remove(previousButton);

        if(playButton != null)
            applet.remove(playButton);

        if(pauseButton != null)
            applet.remove(pauseButton);
        
        if(nextButton != null)
            applet.remove(nextButton);

        if(volumeControl != null)
            applet.remove((Component) volumeControl);

        if(seekButton != null)
            applet.remove(seekButton);

        if(currentRepeatButton != null)
            applet.remove(currentRepeatButton);

        if(shuffleButton != null)
            applet.remove(shuffleButton);

        if(muteButton != null)
            applet.remove(muteButton);

        // Transport buttons
        createSkinImages(
            transportNormalImages,
            transportNormalRects,
            transportPressedImages,
            transportPressedRects,
            transportDisabledImages,
            transportDisabledRects,
            buttonsImage);

        // Needs the transport sprites just cropped; each later group likewise crops its sprites
        // before its create call.
        createTransportButtons();

        // Mute button
        createSkinImages(
        	muteNormalImages,
            muteNormalRects,
            mutePressedImages,
            mutePressedRects,
            muteDisabledImages,
            muteDisabledRects,
            muteImage);

        createMuteButton();

        // Volume
        createSkinImages(
        		volumeNormalImages,
            volumeNormalRects,
            volumePressedImages,
            volumePressedRects,
            null,
            null,
            volumeThumbImage);

        // Both arguments are the volume thumb height; the first one chooses a button when positive
        // and a slider when it is zero or -1.
        createVolumeControl(volumeThumbHeight, volumeThumbHeight);

        // Seek
        createSkinImages(
            seekNormalImages,
            seekNormalRects,
            seekPressedImages,
            seekPressedRects,
            null,
            null,
            seekThumbImage);

        createSeekButton();

        // Shuffle/Repeat
        createSkinImages(
            shuffleRepeatNormalImages,
            shuffleRepeatNormalRects,
            shuffleRepeatPressedImages,
            shuffleRepeatPressedRects,
            shuffleRepeatSelectedImages,
            shuffleRepeatSelectedRects,
            shuffleRepeatImage);

        // The disabled row is cropped by passing its arrays in the first slot and nulls for the
        // rest.
        createSkinImages(
            shuffleRepeatDisabledImages,
            shuffleRepeatDisabledRects,
            null,
            null,
            null,
            null,
            shuffleRepeatImage);

        createShuffleRepeatButtons();

        // Show player
        applet.setVisible(true);
        // Reached only when no step above threw, so a failed load leaves this flag unset.
        applet.setSkinLoaded(true);
    }

    protected void createTransportButtons()
    {
        // Walks transportPositions two ints per button; Java evaluates arguments left to right, so
        // each pair gives x then y.
        int index = 0;
    	
        // A null layout keeps each setLocation; a layout manager would move the buttons.
        applet.setLayout(null);

        // Previous
        previousButton =
            new SkinButton(
                transportNormalImages[0],
                transportPressedImages[0],
                transportDisabledImages[0],
                16);

        previousButton.setLocation(
            transportPositions[index++],
            transportPositions[index++]);
        applet.add(previousButton);
        previousButton.setActionCommand("Previous");

        // Play
        playButton =
            new SkinButton(
                transportNormalImages[1],
                transportPressedImages[1],
                transportDisabledImages[1],
                16);
        playButton.setLocation(
            transportPositions[index++],
            transportPositions[index++]);
        applet.add(playButton);
        playButton.setActionCommand("Play");

        // Pause
        pauseButton =
            new SkinButton(
                transportNormalImages[2],
                transportPressedImages[2],
                transportDisabledImages[2],
                16);
        pauseButton.setLocation(
            transportPositions[index++],
            transportPositions[index++]);
        // Play and pause share one spot, and only play is visible at first.
        pauseButton.setVisible(false);
        applet.add(pauseButton);
        pauseButton.setActionCommand("Pause");

        // Next
        nextButton =
            new SkinButton(
                transportNormalImages[3],
                transportPressedImages[3],
                transportDisabledImages[3],
                16);
        nextButton.setLocation(
            transportPositions[index++],
            transportPositions[index++]);
        applet.add(nextButton);
        nextButton.setActionCommand("Next");
    }

    /**
     * Placed at mutePosition, (25, 42), with the single cropped mute sprite for each state.
     */
    protected void createMuteButton()
    {
        // Mute Button
        muteButton = new SkinButton(
            muteNormalImages[0],
            mutePressedImages[0],
            muteDisabledImages[0],
            16,
            true,
            false);

        muteButton.setLocation(mutePosition[0], mutePosition[1]);
        applet.add(muteButton);
        muteButton.setActionCommand("Mute");
    }

    /**
     * The seek thumb has no disabled sprite; updateSeek and resetSeekButton move it along the bar.
     */
    protected void createSeekButton()
    {
        int index = 0;

        // Seek thumb
        seekButton = new SkinButton(
            seekNormalImages[0],
            seekPressedImages[0],
            null,
            48);

        seekButton.setLocation(
            seekPosition[index++],
            seekPosition[index++]);
        applet.add(seekButton);
        seekButton.setActionCommand("Seek");
    }

    protected void createVolumeControl(
        int seekThumbHeight,
        int volumeThumbHeight)
    {
        // Steps through volumePosition as an x,y pair.
        int index = 0;

        // a thumb image gives a button, otherwise a slider is used
        if(seekThumbHeight > 0)
            volumeControl = new SkinButton(
                volumeNormalImages[0],
                volumePressedImages[0],
                null,
                48);
        else
            volumeControl = new SkinVolumeSlider(
                volumeNormalImages[0],
                volumePressedImages[0],
                48);

        volumeControl.setLocation(
            volumePosition[index++],
            volumePosition[index++]);
        // The control is held as SkinControl, so it is cast to Component for add.
        applet.add((Component) volumeControl);
        volumeControl.setActionCommand("Volume");
    }

    /**
     * Reads the starting shuffle state and repeat mode from the PlayerConfig singleton.
     */
    protected void createShuffleRepeatButtons()
    {
        int index = 0;

        applet.setLayout(null);

        PlayerConfig config = PlayerConfig.getInstance();
        // Only the three repeat buttons get this listener here; shuffle gets none in this method.
        ActionListener actionListener = applet.getActionListener();

        // Shffle Mode
        shuffleButton = new SkinButton(
            shuffleRepeatNormalImages[0],
            shuffleRepeatPressedImages[0],
            shuffleRepeatSelectedImages[0],
            16,
            true,
            config.isShuffle());

        shuffleButton.setLocation(
            shuffleRepeatPositions[index++],
            shuffleRepeatPositions[index++]);
        applet.add(shuffleButton);
        shuffleButton.setActionCommand("Shuffle");

        // Repeat All
        currentRepeatButton = new SkinButton(
            shuffleRepeatNormalImages[1],
            shuffleRepeatNormalImages[1],
            shuffleRepeatSelectedImages[1],
            16,
            false,
            false);

        // All three repeat buttons share the one repeat spot, so only the added one can be seen.
        currentRepeatButton.setLocation(
            shuffleRepeatPositions[2],
            shuffleRepeatPositions[3]);
        currentRepeatButton.setActionCommand("RepeatAll");
        currentRepeatButton.addActionListener(actionListener);
        // RepeatAll shows the normal repeat sprite in both states, RepeatOnce the pressed sprite
        // and NoRepeat the disabled sprite.
        repeatButtons[0] = currentRepeatButton;

        // Repeat One
        currentRepeatButton = new SkinButton(
            shuffleRepeatPressedImages[1],
            shuffleRepeatPressedImages[1],
            shuffleRepeatSelectedImages[1],
            16,
            false,
            false);

        currentRepeatButton.setLocation(
            shuffleRepeatPositions[2],
            shuffleRepeatPositions[3]);
        currentRepeatButton.setActionCommand("RepeatOnce");
        currentRepeatButton.addActionListener(actionListener);
        repeatButtons[1] = currentRepeatButton;

        // No Repeat
        currentRepeatButton = new SkinButton(
            shuffleRepeatDisabledImages[1],
            shuffleRepeatDisabledImages[1],
            shuffleRepeatSelectedImages[1],
            16,
            false,
            false);
        currentRepeatButton.setLocation(
            shuffleRepeatPositions[2],
            shuffleRepeatPositions[3]);
        currentRepeatButton.setActionCommand("NoRepeat");
        currentRepeatButton.addActionListener(actionListener);
        repeatButtons[2] = currentRepeatButton;

        // Set default repeat button: the one shown leads to the next mode
        if(config.getRepeatMode() == "RepeatOnce")
        {
            currentRepeatButton = repeatButtons[2];
        }
        else if (config.getRepeatMode() == "RepeatAll")
        {
            currentRepeatButton = repeatButtons[1];
        }
        else if (config.getRepeatMode() == "NoRepeat")
        {
            currentRepeatButton = repeatButtons[0];
        }
        // When the mode matches none of the three strings, the field still holds the last one
        // built, repeatButtons[2].
        applet.add(currentRepeatButton);
    }

    /**
     * Any image array passed as null is skipped, so one call can crop one to three rows.
     */
    public void createSkinImages(
    		Image[] normalImages,
        int[] normalRects,
        Image[] pressedImages,
        int[] pressedRects,
        Image[] selectedImages,
        int[] selectedRects,
        Image coditionedImage)
    {
        cropImages(normalImages, normalRects, coditionedImage);
        cropImages(pressedImages, pressedRects, coditionedImage);
        cropImages(selectedImages, selectedRects, coditionedImage);
    }

    /**
     * rect must hold four ints per slot of img; a null img skips the crop.
     */
    private void cropImages(Image[] img, int[] rect, Image coditionedImage)
    {
        int sx1, sx2;
        int sy1, sy2;
        int index = 0;

        if(img != null)
        {          
            for(int i = 0; i < img.length; i++)
            {
                // A blank image as large as the sprite, drawn into below.
                img[i] =
                    applet.createImage(
                        rect[index+2],
                        rect[index+3]);

                sx1 = rect[index];
                sy1 = rect[index + 1];
                sx2 = rect[index] + rect[index + 2];
                sy2 = rect[index + 1] + rect[index + 3];

                // Source and destination are the same size, so the copy is one to one; transport
                // slot 3 reads 108, 0, 27, 28 and copies the sheet from (108, 0) to (135, 28).
                img[i].getGraphics().drawImage(
                        coditionedImage,
                        0,
                        0,
                        rect[index + 2],
                        rect[index + 3],
                        sx1,
                        sy1,
                        sx2,
                        sy2,
                        null);
                index += 4;
            }
        }
    }

    // Setters & getters
    public void setPosX(int posX)
    {
        // Used only when a skin is next loaded; components already placed do not move.
        this.posX = posX;
    }

    public void setPosY(int posY)
    {
        this.posY = posY;
    }

    public int getPosX()
    {
        return posX;
    }

    public int getPosY()
    {
        return posY;
    }

    public void setTitleFont(Font font)
    {
        // createFonts replaces this on the next load.
        this.titleFont = font;
    }

    public void setTimeFont(Font font)
    {
        this.timeFont = font;
    }
    
    /*
     * Public methods
     */
    public void setVolumeLevel(int level)
    {
        // Level 0 gives x 60 and level 2 gives x 164; only the stored array changes, the volume
        // control is not moved.
        volumePosition[0] = 60 + volumeSpacing*level;
    }
    
    public void loadSkin(InputStream in)
    {
        // Wraps the stream; open and the image loads run inside loadSkinFromArchive.
        SkinArchive zipSkinArchive = new SkinArchive(in);

        try
        {
            loadSkinFromArchive(zipSkinArchive);
        }
        catch(Exception ex)
        {
            // Fields set before the failure, such as images or the buffer, stay in place until the
            // fallback load replaces them.
            System.err.println("Can't load skin : " + in + "  " + ex);
            ex.printStackTrace();
            // On any load failure the bundled skin is loaded instead, once: its own failure ends here.
            try
            {
                // getResourceAsStream returns null when the bundled skin is absent, and the second
                // failure is then printed only.
                loadSkinFromArchive(new SkinArchive(getClass().getClassLoader().getResourceAsStream("qnext/external/services/lib/audio/applet/jlgui/qnext.wsz")));
            }
            catch(Exception ex2)
            {
                System.err.println("Can't load default skin : " + ex2);
            }
        }
    }    
    
    public void loadDefaultSkin()
    {
        // Goes through the same fallback as any stream, so a failing bundled skin is tried twice.
        this.loadSkin(applet.getClass().getClassLoader().getResourceAsStream("qnext/external/services/lib/audio/applet/jlgui/qnext.wsz"));
    }

    /**
     * The thumb x is numerator/denominator of SEEK_WIDTH past the left bound: 1 of 2 gives 115 +
     * 186 = 301.
     */
    public void updateSeek(boolean seeking, long numerator, long denominator)
    {
        if(seeking)
        {
            // The int cast binds to the rounded value before adding; a zero denominator gives NaN
            // or infinity, which rounds and casts to -1 or 0, so the sum ends at or below 186 and
            // is clamped to 186.
            int seekPos =(int)
                Math.round(
                    (double)numerator
                        *(double)SEEK_WIDTH
                        /(double) denominator)
                        + seekRange[0];

            if(seekPos < seekRange[0])
                seekPos = seekRange[0];
            else if (seekPos > seekRange[1])
                seekPos = seekRange[1];

            // The button moves and repaints only when the pixel x really changes.
            if(seekPosition[0] != seekPos)
            {
                seekPosition[0] = seekPos;
                seekButton.setLocation(seekPosition[0], seekPosition[1]);
                seekButton.repaint();
            }
        }
        else
        {
            // Resets only the stored x; resetSeekButton is what moves the button back.
            seekPosition[0] = seekRange[0];
        }
    }

    public void resetSeekButton()
    {
        // Puts the thumb at the left bound, 186, and keeps its row.
        seekButton.setLocation(seekRange[0], seekPosition[1]);
    }

    public void drawTime(String time)
    {
        // Needs timeFont from a loaded skin.
        int h = applet.getFontMetrics(timeFont).getHeight();

        Color foreground = graphics.getColor();
        graphics.setColor(Color.white);

        graphics.setFont(timeFont);

        // The text baseline is y plus half the font height, so a height of 14 draws at 50.
        int y = 43;

        if(fontSpec == SkinFont.VERDANA)
        {
            y = 45;
        }

        // Drawn in white at x 141; the saved colour is restored after and the font is left as
        // timeFont.
        graphics.drawString(
            time,
            141,
            y + h / 2);

        graphics.setColor(foreground);
    }

    public void drawTrackInfo(String title, String title1, String time, boolean truncate)
    {
        FontMetrics titleMetrics = applet.getFontMetrics(titleFont);
        int titleHeight = titleMetrics.getHeight();
        
        // Both lines are cut to 340 pixels so they fit the 350 wide area that starts at x 140.
        String truncatedTitle = fitText(titleMetrics, title, 340);

        int titleWidth = titleMetrics.stringWidth(truncatedTitle);        
        String truncatedTitle1 = fitText(titleMetrics, title1, 340);

        int titleWidth1 = titleMetrics.stringWidth(truncatedTitle1);

        Color foreground = graphics.getColor();
        graphics.setColor(Color.white);

        graphics.setFont(titleFont);

        // truncate puts the first line at a fixed x of 265; otherwise it is centred, so a width of
        // 150 gives 140 + 100 = 240.
        if(truncate)
        {
            graphics.drawString(
                truncatedTitle,
                140 + 5 + 120,
                4 + titleHeight);
        }
        else
        {
            graphics.drawString(
                truncatedTitle,
                140
                + (350 - titleWidth) / 2,                
                4 + titleHeight);            
        }
        // The second line is always centred, 15 pixels below the first.
        graphics.drawString(
            truncatedTitle1, 
            140 
             + (350-titleWidth1) / 2,            
            19 + titleHeight);
        
        // Draw time        
        FontMetrics timeMetrics = applet.getFontMetrics(timeFont);        
        int timeHeight = timeMetrics.getHeight();
        int timeWidth = timeMetrics.stringWidth(time);

        graphics.setFont(timeFont);

        int y = 43;

        if(fontSpec == SkinFont.VERDANA)
        {
            y = 45;
        }

        // The time is right-aligned to end at x 493, so a width of 40 starts it at 453.
        graphics.drawString(
            time,
            (493 - timeWidth),
            y + timeHeight / 2);

        graphics.setColor(foreground);
    }

    private void createFonts()
    {
        Font baseFont;

        // DEFAULT has no family and takes the buffer's current font; any other spec starts from a
        // size 1 font of its family.
        if (SkinFont.DEFAULT == fontSpec)
        {
            baseFont = graphics.getFont();
        }
        else
        {
            baseFont =
                new Font(fontSpec.getFamily(), Font.PLAIN, 1);
        }

        // deriveFont with a float sets only the size: 12 for titles and 11 for times with DEFAULT.
        titleFont = baseFont.deriveFont(fontSpec.getSize());
        timeFont = baseFont.deriveFont(fontSpec.getSmallSize());
    }
    
    private static String fitText(FontMetrics metric, String text, int textWidth)
    {
        // Null or empty text gives an empty string; text within the width is returned as it is.
        if (text == null || text.length() == 0)
            return "";
        else if (metric.stringWidth(text) > textWidth)
            return truncateText(metric, text, textWidth);
        else
            return text;
    }
    
    /**
     * Counts the ellipsis first, then adds one character at a time and stops at the first one that
     * overflows; that character is dropped. With an ellipsis 10 wide, 8 wide characters and a
     * limit of 340, the 42nd character would reach 346, so 41 characters plus the ellipsis are
     * kept.
     */
    public static String truncateText(FontMetrics metric, String text, int textWidth)
    {
        int textLength, i = 0, w;
        
        w = metric.stringWidth(ELLIPSIS);
        textLength = text.length();
        for ( i = 0; i < textLength; i++)
        {
            w = w + metric.charWidth(text.charAt(i));
            if (w > textWidth)
                break;
        }
        // If the loop ends with no overflow, the whole text still gets the ellipsis.
        return text.substring(0, i) + ELLIPSIS;        
    }
    
    /**
     * A font family with a title size and a smaller time size, in points.
     */
    private static class SkinFont
    {
        /**
         * These constants are compared by reference, and a null family means the buffer's own
         * font.
         */
        public static SkinFont DEFAULT = new SkinFont(null, 12, 11);
        public static SkinFont VERDANA = new SkinFont("Verdana", 10, 9);
        public static SkinFont TAHOMA = new SkinFont("Tahoma", 13, 11);
        public static SkinFont SANS_SERIF = new SkinFont("SansSerif", 13, 11);
        
        private final String family;
        private final float size;
        private final float smallSize;

        public SkinFont(String family, float size, float smallSize)
        {
            this.family = family;
            this.size = size;
            this.smallSize = smallSize;
        }
        
        public String getFamily()
        {
            return family;
        }

        public float getSize()
        {
            return size;
        }
        
        public float getSmallSize()
        {
            return smallSize;
        }
    }
}

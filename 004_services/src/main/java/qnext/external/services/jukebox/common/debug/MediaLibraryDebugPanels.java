package qnext.external.services.jukebox.common.debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.MediaLibraryConfig;
import qnext.services.api.SkinAPI;

/**
 * Controls debug elements of the MediaLibrary.
 */
final class MediaLibraryDebugPanels {

    //
    // Constants
    //

    // Button initial commands and sizing
    // The debug dialog title
    private static String dialogTitle;

    // Default dialog size
    private static Dimension panelSize;

    private static Dimension buttonSize;

    private static String[][] buttonSpecs;

    // The Combo Box model of available libraries
    private static DefaultComboBoxModel comboModel;

    //
    // Backing Variables
    //

    // Key processor for the debug shortcuts
    private static KeyEventPostProcessor keyProcessor;

    // Skin API
    private static SkinAPI skinApi;

    // The corresponding debug dialog
    private static JDialog dialog;

    // The panel holding the library query UI
    private static JPanel libraryPanel;

    //
    // Static block
    //
    static {
        if (MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            dialogTitle = "Debug Media Libraries";
            panelSize = new Dimension(580, 600);
            buttonSize = new Dimension(90, 18);

            buttonSpecs = new String[][]{{"Button.Trace", "Trace"}, {"Button.Refresh", "Refresh"}, {"Button.Export", "Export"},};

            comboModel = new DefaultComboBoxModel();
        }
        else {
            buttonSpecs = null;
            comboModel = null;
        }

        dialog = null;
        libraryPanel = null;
    }

    /**
     * Installs the debug key processor and keeps the skin API.
     *
     * @param api skin to keep reference to
     */
    static synchronized void install(SkinAPI api) {
        // All of this class's state is created only when media library debugging is on; otherwise
        // comboModel and buttonSpecs stay null.
        if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            // Install skin API if needed
            if (null != api && null == skinApi) {
                skinApi = api;
            }

            // Check if we already run
            if (null != keyProcessor)
                return;

            keyProcessor = new KeyPostProcessor();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyProcessor);
        }
    }

    /**
     * Shows debug media library dialog and brings it on top.
     *
     * @param library library to show dialog for
     * @param panel   container of dialog components
     */
    static synchronized void show(final JPanel panel, final MediaLibrary2 library) {
        if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            // Check if we are on GUI thread
            if (false == SwingUtilities.isEventDispatchThread()) {
                // Delegate to the event dispatch thread
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        show(panel, library);
                    }
                });
                return;
            }// if not on GUI thread

            try {
                // The dialog is always rebuilt before the library check, so an old standalone
                // dialog is disposed even when nothing is then shown.
                resetDialog(panel);

                if (null == library) {
                    Debug.log("No JB Media library selected...");
                }// if null
                else if (-1 == comboModel.getIndexOf(library)) {
                    Debug.log("This JB Media library is not registered...");
                }// if not listed
                else {
                    comboModel.setSelectedItem(library);

                    // dialog is set only when no external panel was given; with an external panel
                    // the caller shows it.
                    if (null != dialog) {
                        libraryPanel.removeAll();
                        libraryPanel.add(MediaLibraryQueryDialog.createPanel(library), BorderLayout.CENTER);
                        libraryPanel.revalidate();

                        dialog.setVisible(true);
                    }
                }// else
            }// try
            catch (Exception e) {
                Debug.logException(e, Debug.ErrorLevel.WARNING);
            }// catch
        }// if debug enabled
    }// show

    /**
     * Update list of the media library.
     *
     * @param library library to update
     * @param remove  true if this library is removed, false if it is added
     */
    private static void updateList(final MediaLibrary2 library, final boolean remove) {
        if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            TextMeasure.runOnSkinThread(new Runnable() {
                public void run() {
                    // Check if removed or added
                    if (remove) {
                        // Combo model changes run on the skin thread through TextMeasure rather
                        // than on the caller's thread.
                        comboModel.removeElement(library);
                    }// if remove
                    else {
                        comboModel.addElement(library);
                    }// if adding
                }// run
            });
        }// if debug
    }// updateList

    /**
     * Removes media library from the list.
     *
     * @param library library to remove
     */
    static synchronized void removeLibrary(MediaLibrary2 library) {
        if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            updateList(library, true);
        }// if debug enabled
    }

    /**
     * Adds library to the list.
     *
     * @param library library to add
     */
    static void addLibrary(MediaLibrary2 library) {
        if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            updateList(library, false);
        }// if debug enabled
    }

    /**
     * Resets dialog in preparation to new change.
     *
     * @param panel panel to reset
     */
    private static void resetDialog(final JPanel panel) {
        if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            if (null != dialog) {
                dialog.dispose();
                dialog = null;
            }

            buildDialog(panel);
        }// if debug enabled
    }

    /**
     * Builds the dialog.
     *
     * @param externalPanel panel for this dialog
     */
    private static void buildDialog(final JPanel externalPanel) {
        if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
            JDialog localDialog = null;
            JPanel panel;

            if (null == externalPanel) {
                // A null external panel means a standalone non-modal dialog is built and its
                // content pane used as the host panel.
                localDialog = new JDialog((JFrame) null, dialogTitle, false);
                localDialog.setSize(panelSize);
                panel = (JPanel) localDialog.getContentPane();
                panel.setLayout(new BorderLayout());
            }// if need dialog
            else {
                panel = externalPanel;
            }// if need dialog else
            JPanel mainPanel = new JPanel(new BorderLayout());
            panel.add(mainPanel);

            // Add buttons
            JPanel buttonPanel = new JPanel();

            // The list of libraries
            JComboBox libList = new JComboBox(comboModel);
            libList.setRenderer(new DefaultListCellRenderer() {
                /* (non-Javadoc)
                * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
                */
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    if (null != value) {
                        value = ((MediaLibrary2) value).getId();
                    }// if not null

                    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                }// getListCellRendererComponent
            });
            buttonPanel.add(libList);

            // the buttons listener
            final ButtonListener buttonListener = new ButtonListener();

            // Add buttons
            for (int iter = 0; iter < buttonSpecs.length; ++iter) {
                JButton button = new JButton(buttonSpecs[iter][1]);
                button.setActionCommand(buttonSpecs[iter][0]);
                button.addActionListener(buttonListener);

                button.setPreferredSize(buttonSize);
                button.setMargin(new Insets(1, 1, 1, 1));

                buttonPanel.add(button);
            }// for all buttons

            // Add buttons to main panel
            mainPanel.add(buttonPanel, BorderLayout.NORTH);

            // Create center panel and add its content
            libraryPanel = new JPanel(new BorderLayout());
            mainPanel.add(libraryPanel);

            // Activate local changes
            if (null != localDialog) {
                // The new dialog is published only after all components are built.
                dialog = localDialog;
            }// if need dialog
        }// if debug enabled
    }// buildDialog

    //
    // Embedded classes
    //

    /*
    * Key event post processor reacting on ctrl-alt-shift key combinations:
    * T traces the selected library, Q shows the query dialog for it,
    * L calls onStarted on a MediaLibrary.
    */
    private static class KeyPostProcessor implements KeyEventPostProcessor {
        /*
        * @see java.awt.KeyEventPostProcessor#postProcessKeyEvent(java.awt.event.KeyEvent)
        */
        public boolean postProcessKeyEvent(KeyEvent evt) {
            if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
                if (KeyEvent.KEY_PRESSED == evt.getID()) {
                    // Check for right combination
                    if (evt.isAltDown() && evt.isControlDown() && evt.isShiftDown()) {
                        final MediaLibrary2 lib = (MediaLibrary2) comboModel.getSelectedItem();
                        if (null == lib) {
                            Debug.log("No JB Media library selected...");
                        }// if null
                        // Supported debug key = 't' for trace
                        else if (KeyEvent.VK_T == evt.getKeyCode()) {
                            Debug.printLn("JB Media library state: " + lib);
                        }// if trace key pressed
                        // Supported debug key = 'q' for query
                        else if (KeyEvent.VK_Q == evt.getKeyCode()) {
                            // Shows dialog for the library
                            MediaLibraryDebugPanels.show(null, lib);
                        }// if query key pressed
                        else if (KeyEvent.VK_L == evt.getKeyCode()) {
                            if (lib instanceof MediaLibrary) {
                                ((MediaLibrary) lib).onStarted();
                            }
                        }// if 'l' pressed
                    }// alt shift cntrl
                }// key pressed event
            }// if debug enabled

            // Returning false lets other post processors still see the key event.
            return false;
        }// PostProcessKeyEvent
    }// KeyPostProcessor

    /**
     * Listens for clicks.
     */
    private static class ButtonListener implements ActionListener {

        /* (non-Javadoc)
        * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
        */
        public void actionPerformed(ActionEvent evt) {
            if (true == MediaLibraryConfig.DEBUG_MEDIA_LIBRARY) {
                final MediaLibrary2 lib = (MediaLibrary2) comboModel.getSelectedItem();
                if (null == lib) {
                    Debug.log("No JB Media library selected...");
                }// if null
                else {
                    // Check command first
                    final String cmd = evt.getActionCommand();
                    // Commands are matched against buttonSpecs by position: 0 is Trace, 1 is
                    // Refresh, 2 is Export.
                    if (buttonSpecs[0][0].equals(cmd)) {
                        // "Button.Trace"
                        Debug.printLn("JB Media Library: " + lib);
                    }// if trace
                    else if (buttonSpecs[1][0].equals(cmd)) {
                        // "Button.Refresh"
                        // Removes any previous content
                        libraryPanel.removeAll();
                        libraryPanel.add(MediaLibraryQueryDialog.createPanel(lib), BorderLayout.CENTER);
                        libraryPanel.revalidate();
                    }// if refresh
                    else if (buttonSpecs[2][0].equals(cmd)) {
                        // "Button.Export"
                        try {
                            // The Export button calls clear on the library; failures are only
                            // logged.
                            lib.clear();
                        }// try
                        catch (Exception e) {
                            Debug.logException(e, Debug.ErrorLevel.INFO);
                        }// catch
                    }// if export
                }// if not null
            }// if debug enabled
        }// actionPerformed
    }// ButtonListener
}

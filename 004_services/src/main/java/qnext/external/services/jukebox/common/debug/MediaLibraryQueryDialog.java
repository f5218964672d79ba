package qnext.external.services.jukebox.common.debug;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;

/**
 * Implements query dialog that displays Media Library structure and allows execution of library query.
 */
final class MediaLibraryQueryDialog implements ActionListener {

    //
    // Constants
    //

    // Error codes
    private final static int ERR_EMPTY_COLLECTION = 0;
    private final static int ERR_NO_QUERY_ROOT = 1;
    private final static int ERR_MEDIA_LIBRARY = 2;
    private final static int ERR_INTERNAL = 3;

    // Error messages.
    private final static String[] ERROR_MESSAGES = new String[]{"Empty collection!",      // 0
            "No query root!",        // 1
            "Media library exception: ", // 2
            "Internal exception: ",   // 3
    };

    // Query types
    private final static String CATEGORY = "Category";
    private final static String RESOURCE = "Resource";

    // Trace types
    private final static String BY_UID = "By UID";
    private final static String BY_NAME = "By Name";
    private final static String WHOLE = "Whole";

    // Button public commands
    private final static String REQUEST = "Request";
    private final static String AS_STRING = "AsString";
    private final static String GET_SHARED = "GetShared";
    private final static String CLEAR = "Clear";

    //
    // Fields
    //

    // GUI components
    private JComboBox typeBox;

    private JTextField keyField;

    private JTextField countField;

    private JTextArea output;

    private JTree tree;

    private JComboBox traceBox;

    private JCheckBox shortTraceBox;

    private JCheckBox clearRequestBox;

    // Backing hidden variables
    // Media library
    private final MediaLibrary2 library;

    //
    // Construction / distribution.
    //

    /**
     * Constructor.
     *
     * @param lib library
     */
    public MediaLibraryQueryDialog(MediaLibrary2 lib) {
        library = lib;
    }

    /**
     * Creates fully built dialog for the debug Media Library.
     *
     * @param lib    The media library to debug
     * @param parent Parent frame for this dialog
     */
    public static JDialog createDialog(MediaLibrary2 lib, Frame parent) {
        MediaLibraryQueryDialog ins = new MediaLibraryQueryDialog(lib);

        JDialog res = new JDialog(parent);
        res.setSize(700, 450);
        res.setTitle("Enter query to the Media Library");
        res.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.out.println("Query Dlg Closed");
                super.windowClosed(e);
            }
        });

        Container c = res.getContentPane();
        c.setLayout(new BorderLayout());
        c.add(ins.buildMainPanel(), BorderLayout.CENTER);

        return res;
    }

    /**
     * Creates fully built panel for the debug Media Library.
     *
     * @param lib The media library to debug
     * @return created panel
     */
    public static Container createPanel(MediaLibrary2 lib) {
        return new MediaLibraryQueryDialog(lib).buildMainPanel();
    }

    /* (non-Javadoc)
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
    public void actionPerformed(ActionEvent e) {
        final String cmd = e.getActionCommand();
        try {
            // Any Throwable from a command, including runtime errors, is shown in the output and
            // logged instead of leaving the event thread.
            if (cmd.equals(CLEAR)) {
                // Clears output
                clearOutput();
            }// if Clear
            else if (cmd.equals(AS_STRING)) {
                // Shows contents as string
                traceContents();
            }// if AsString
            else if (cmd.equals(GET_SHARED)) {
                // Get all shared resources
                fetchShared(true);
            }// if GetShared
            else if (cmd.equals(REQUEST)) {
                // Request some info from the media library
                runRequest();
            }// if Request
            else {
                Debug.printMessage("Unknown cmd: " + cmd, Debug.ErrorLevel.INFO, true);
            }
        }// try
        catch (Throwable tw) {
            // Trace error and return
            printErrorMessage(ERR_INTERNAL, tw.getMessage());
            Debug.logException(tw, Debug.ErrorLevel.INFO);
        }
    }

    /**
     * Build main panel.
     *
     * @return built main panel
     */
    private JPanel buildMainPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(buildTracePanel(), BorderLayout.SOUTH);
        p.add(buildQueryPanel(), BorderLayout.NORTH);

        JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        p.add(sp, BorderLayout.CENTER);
        output = new JTextArea();
        output.setEditable(false);
        JScrollPane os = new JScrollPane(output);
        os.setAutoscrolls(true);
        sp.setRightComponent(os);

        tree = buildTree();
        sp.setLeftComponent(new JScrollPane(tree));

        return p;
    }// buildMainPanel

    /**
     * Adds a new button to the specified container. Listens in this dialog.
     *
     * @param text     button text
     * @param tip      button tip text
     * @param mnemonic button mnemonic character
     * @param cnt      container for button
     * @return created button
     */
    private JButton addButton(String text, String tip, char mnemonic, Container cnt) {
        // Adds buttons panel
        JButton res = new JButton(text);
        res.setToolTipText(tip);
        // The button text doubles as the action command, so actionPerformed matches on these
        // constant labels.
        res.setActionCommand(text);
        res.addActionListener(this);
        // A NUL character means no mnemonic.
        if ('\0' != mnemonic) {
            res.setMnemonic(mnemonic);
        }

        cnt.add(res);

        return res;
    }

    /**
     * Builds panel for tracing the whole media library.
     *
     * @return built trace panel
     */
    private JPanel buildTracePanel() {
        // Trace box panel
        JPanel res = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // The label
        res.add(new JLabel("Trace by:"));

        // Trace type
        traceBox = new JComboBox();
        traceBox.addItem(BY_UID);
        traceBox.addItem(BY_NAME);
        traceBox.addItem(WHOLE);
        res.add(traceBox);

        // Short/long trace
        shortTraceBox = new JCheckBox("Short trace");
        shortTraceBox.setToolTipText("Trace only general information, no exact resource");
        res.add(shortTraceBox);

        // Clear output before request
        clearRequestBox = new JCheckBox("Clear request");
        clearRequestBox.setToolTipText("Clear output window before each new request");
        res.add(clearRequestBox);

        // Clear button
        addButton(CLEAR, "Clear output trace window", 'C', res);

        return res;
    }// buildTracePanel

    /**
     * Builds query panel for question to dialog.
     *
     * @return built query panel
     */
    private JPanel buildQueryPanel() {
        // The UI panel
        JPanel res = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // The type
        res.add(new JLabel("Type:"));
        typeBox = new JComboBox();
        typeBox.setToolTipText("Type of requested query (for resources or for property)");
        typeBox.addItem(CATEGORY);
        typeBox.addItem(RESOURCE);
        res.add(typeBox);

        // The key string
        res.add(new JLabel("Key:"));
        keyField = new JTextField("", 20);
        keyField.setToolTipText("Resorce keyword. Used only when type is '" + RESOURCE + "'");
        res.add(keyField);

        // Adds buttons panel
        JButton btReq = addButton(REQUEST, "Request query from Media Library and print results", 'R', res);

        // Count label
        res.add(new JLabel("Count: "));
        countField = new JTextField("1");
        countField.setPreferredSize(new Dimension(30, 20));
        res.add(countField);

        addButton(AS_STRING, "Traces the contents of the Media Library as string", 'S', res);

        // The Get Shared button exists only when the library reports shared resources are enabled.
        if (library.isSharedEnabled()) {
            // It reuses mnemonic S, which the As String button also has.
            addButton(GET_SHARED, "Request the shared resources in the Media Library" + " and prints the resuts", 'S', res);
        }

        btReq.requestFocus();

        return res;

    }// buildQueryPanel


    /**
     * Builds tree for the contents.
     *
     * @return built tree
     */
    private JTree buildTree() {
        // Creates the tree
        JTree res = new JTree();
        res.setRootVisible(true);
        res.setModel(new MediaLibraryTreeModel(library.keys()));

        // Popupt
        JMenuItem buildItem = new JMenuItem("Build");
        buildItem.addActionListener(new ActionListener() {
            /* (non-Javadoc)
            * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
            */
            public void actionPerformed(ActionEvent evt) {
                TreePath tp = res.getSelectionPath();
                if (null != tp) {
                    MediaLibraryTreeNode btn = (MediaLibraryTreeNode) tp.getLastPathComponent();
                    // Only expandable nodes that have no loaded children yet are built, so a
                    // node's children are fetched from the library at most once through this menu.
                    if (btn.getAllowsChildren()) {
                        if (btn.isLeaf()) {
                            expandNode(btn);
                            res.expandPath(tp);
                        }
                    }
                }
            }
        });
        final JPopupMenu contextMenu = new JPopupMenu();
        contextMenu.add(buildItem);
        // Add mouse listener
        res.addMouseListener(new MouseAdapter() {
            /* (non-Javadoc)
            * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
            */
            public void mousePressed(MouseEvent e) {
                // Popup triggers come on press on some platforms and on release on others, so both
                // events are checked.
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            /* (non-Javadoc)
            * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
            */
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            private void showPopup(MouseEvent e) {
                // Detects corresponding treepath
                TreePath tp = res.getPathForLocation(e.getX(), e.getY());
                if (null != tp) {
                    MediaLibraryTreeNode btn = (MediaLibraryTreeNode) tp.getLastPathComponent();
                    if (btn.getAllowsChildren()) {
                        // The popup appears only over nodes that can still be built, and the node
                        // is selected first because the Build action reads the selection.
                        if (btn.isLeaf()) {
                            res.setSelectionPath(tp);
                            contextMenu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                }
            }
        });

        // Add tooltip and renderer
        res.setToolTipText("Media Library Tree");
        res.setCellRenderer(new DefaultTreeCellRenderer() {
            /* (non-Javadoc)
            * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
            */
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                                                          boolean hasFocus) {

                // Delegate to parent
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                // Set tooltip
                Entity lv = (Entity) ((MediaLibraryTreeNode) value).getUserObject();
                // The root holds a null user object and keeps the default rendering.
                if (null != lv) {
                    setToolTipText(lv.getUid().toString());
                    setText(lv.getName());
                }

                return this;
            }
        });

        return res;
    }// buildTree

    //
    // Implementation
    //

    /**
     * Runs the requested query.
     */
    private void runRequest() {
        final TreePath tp = tree.getLeadSelectionPath();
        if (null != tp) {
            MediaLibraryTreeNode btn = (MediaLibraryTreeNode) tp.getLastPathComponent();
            Entity lv = (Entity) btn.getUserObject();
            if (clearRequestBox.isSelected()) {
                // Clears output
                clearOutput();
            }
            String key = keyField.getText();
            // An empty key means list all entries rather than search.
            if (0 == key.length()) {
                key = null;
            }
            // Integer.valueOf throws NumberFormatException on a blank or non-numeric count;
            // actionPerformed catches it and prints it as an internal error.
            final int count = Integer.valueOf(countField.getText());
            long totalDuration = 0;
            // A count of zero or less runs no query and prints nothing.
            for (int iter = 0; iter < count; ++iter) {
                // Only the last iteration traces results, so with count 3 the first two runs are
                // timed silently and only the third prints its entries.
                totalDuration += query((String) typeBox.getSelectedItem(), key, lv.getUid(), iter >= (count - 1));
            }// for each iter

            if (count > 1) {
                println("All Requests took: " + totalDuration + " ms");
            }
        }// if something selected
        else {
            printError(ERR_NO_QUERY_ROOT);
        }
    }// runRequest

    /**
     * Runs the requested query.
     *
     * @param type  type of query
     * @param key   search string
     * @param uid   node uid that keeps query type
     * @param trace true if need trace results
     * @return request duration in milliseconds
     */
    private long query(String type, String key, Uid uid, boolean trace) {
        try {
            // The flag is true for every trace mode except By UID; then each returned uid is
            // turned into its info object so the name or whole value can be printed.
            boolean uidForTrace = false == BY_UID.equals(traceBox.getSelectedItem());
            Collection contents;
            long start = System.currentTimeMillis();
            if (type.equals(CATEGORY)) {
                contents = library.listChildren(uid);
            }// if type is Category
            else {
                if (!uidForTrace) {
                    // Just one call optimization
                    if (null == key) {
                        contents = library.listEntries(uid);
                    }// if no key
                    else {
                        contents = library.searchEntries(uid, key);
                    }// if key
                }// if UID
                else {
                    // Have to iterate by information
                    Collection uids;
                    if (null == key) {
                        uids = library.listEntries(uid);
                    }// if no key
                    else {
                        uids = library.searchEntries(uid, key);
                    }// if key
                    contents = new ArrayList(uids.size());
                    for (Iterator iter = uids.iterator(); iter.hasNext(); ) {
                        contents.add(library.getInfo((Uid) iter.next()));
                    }
                }
            }// if type is resource
            long duration = System.currentTimeMillis() - start;

            // Print results
            if (trace) {
                println("Request took: " + duration + " ms");
                // Traces results
                printResults(contents);
            }// if trace

            return duration;
        }// try
        catch (Exception e) {
            printErrorMessage(ERR_MEDIA_LIBRARY, e.getMessage());
            Debug.logException(e, Debug.ErrorLevel.INFO);
            // -1 is added into the total in runRequest, so a failed run lowers the reported sum by
            // one millisecond.
            return -1;
        }// catch
    }// query

    /**
     * Fetches the shared resources.
     *
     * @param shared flag passed to the library request
     */
    private void fetchShared(boolean shared) {
        try {
            boolean uidForTrace = false == BY_UID.equals(traceBox.getSelectedItem());
            Collection contents;
            long start = System.currentTimeMillis();
            if (!uidForTrace) {
                contents = library.listAll(shared, null);
            }// if UID
            else {
                // Have to iterate by information
                Collection uids = library.listAll(shared, null);
                contents = new ArrayList(uids.size());
                for (Iterator iter = uids.iterator(); iter.hasNext(); ) {
                    contents.add(library.getInfo((Uid) iter.next()));
                }
            }
            long duration = System.currentTimeMillis() - start;

            // Print results
            println("Request took: " + duration + " ms");
            // Traces results
            printResults(contents);
        }// try
        catch (Exception e) {
            printErrorMessage(ERR_MEDIA_LIBRARY, e.getMessage());
            Debug.logException(e, Debug.ErrorLevel.INFO);
        }// catch
    }// fetchShared

    /**
     * Print the contents of the MediaLibrary.
     */
    private void traceContents() {
        // Shows contents of the tree
        final StringBuffer buf = new StringBuffer();
        library.appendDescription(buf);
        println("Search contents: " + buf);
    }// traceContents


    /**
     * Traces the contents of the collection.
     *
     * @param col contents to trace
     */
    private void printResults(Collection col) {
        // A null collection and an empty one both print the empty-collection error.
        if (null != col && col.size() > 0) {
            println("Found: " + col.size());

            if (false == shortTraceBox.isSelected()) {
                // Past 200 entries a full trace asks for confirmation first; answering no returns
                // before the separator line is printed.
                if (col.size() > 200) {
                    if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(traceBox), "Found: "
                            + col.size() + ". ", "Are you sure for long trace?", JOptionPane.YES_NO_OPTION))
                        return;
                }

                int iter = 0;
                for (Iterator itr = col.iterator(); itr.hasNext(); ++iter) {
                    Object info = itr.next();
                    Object key = info;
                    // Entities and Resources print by name or uid depending on the trace mode; any
                    // other object, or the Whole mode, prints via its own toString.
                    Object traceType = traceBox.getSelectedItem();
                    if (info instanceof Entity) {
                        Entity lv = (Entity) info;
                        if (BY_NAME.equals(traceType)) {
                            key = lv.getName();
                        }// if BY_NAME
                        else if (BY_UID.equals(traceType)) {
                            key = lv.getUid();
                        }
                    }// if tracing for Entity
                    else if (info instanceof Resource) {
                        Resource res = (Resource) info;
                        if (BY_NAME.equals(traceType)) {
                            key = res.get("name");
                        }// if BY_NAME
                        else if (BY_UID.equals(traceType)) {
                            key = res.getUid();
                        }

                    }
                    // Prints it
                    println("\t" + iter + '=' + key);
                }// for each element
            }// if not short trace
            println("=========");
        }// if some data to trace
        else {
            printError(ERR_EMPTY_COLLECTION);
        }
    }// printResults

    /**
     * Prints error message.
     *
     * @param errorCode error identifier
     */
    private void printError(int errorCode) {
        // errorCode indexes ERROR_MESSAGES directly, so it must be one of the ERR_ constants 0 to
        // 3.
        printErrorMessage(errorCode, ERROR_MESSAGES[errorCode]);
    }// printError

    private void printErrorMessage(int errorCode, String errorMessage) {
        println("!" + errorCode + ": " + errorMessage);
    }// printErrorMessage

    /**
     * Prints specified text with newline.
     *
     * @param text text to print
     */
    private void println(String text) {
        append(text, true);
    }// println

    /**
     * Appends text to the output.
     *
     * @param text     text to append
     * @param lineFeed true if post line-feed should be added, false otherwise
     */
    private void append(String text, boolean lineFeed) {
        if (lineFeed) {
            output.append(text + '\n');
        }
        else {
            output.append(text);
        }
    }// append

    /**
     * Clears the output view.
     */
    private void clearOutput() {
        output.setText("");
    }// clearOutput

    /**
     * Loads the children of the given node from the library and inserts them into the tree.
     *
     * @param parentNode node to expand
     */
    private void expandNode(MediaLibraryTreeNode parentNode) {
        // Expand node
        final Entity parentValue = (Entity) parentNode.getUserObject();
        Collection childNames = library.listChildren(parentValue.getUid());
        int index = 0;
        for (Iterator iter = childNames.iterator(); iter.hasNext(); ++index) {
            Entity childValue = (Entity) iter.next();
            // Add the child
            MediaLibraryTreeNode child = new MediaLibraryTreeNode(childValue, parentNode.getTreeLevel() - 1);
            parentNode.insert(child, index);
            DefaultTreeModel treeModel = (DefaultTreeModel) tree.getModel();
            treeModel.nodeStructureChanged(parentNode);
        }// for each child
    }// expandNode

    //
    // Embedded classes
    //

    /**
     * Model wrapper for the Media Library.
     */
    private static class MediaLibraryTreeModel extends DefaultTreeModel {
        /**
         * Constructor.
         *
         * @param rootKeys keys for root
         */
        public MediaLibraryTreeModel(Enumeration rootKeys) {
            // Init tree
            super(null);

            // Build root
            final MediaLibraryTreeNode treeRoot = MediaLibraryTreeNode.createRoot();
            setRoot(treeRoot);

            // Build children
            while (rootKeys.hasMoreElements()) {
                treeRoot.add(MediaLibraryTreeNode.createNode((Entity) rootKeys.nextElement()));
            }// while rootKeys.hasMoreElements
        }// MediaLibraryTreeModel
    }// MediaLibraryTreeModel

    /**
     * Node for Media Library.
     */
    private static class MediaLibraryTreeNode extends DefaultMutableTreeNode {
        /**
         * Level assigned to the root node.
         */
        private final static int ROOT_LEVEL = 4;

        /**
         * Create root node
         *
         * @return created root node
         */
        public static MediaLibraryTreeNode createRoot() {
            // The root has no entity and starts at ROOT_LEVEL.
            return new MediaLibraryTreeNode(null, ROOT_LEVEL);
        }// createRoot

        /**
         * Creates node.
         *
         * @param value library value
         * @return node for the value
         */
        public static MediaLibraryTreeNode createNode(Entity value) {
            // The uid text is parsed as the depth level; a uid of "3" gives a node of level 2.
            final String tag = value.getUid().toString();
            int level = 0;
            try {
                level = Integer.parseInt(tag);
            }// try
            catch (NumberFormatException e) {
                Debug.logException(e, Debug.ErrorLevel.INFO);
            }// parseInt

            // A uid that is not an integer leaves level at 0, so the node gets level -1 and
            // getAllowsChildren makes it unexpandable.
            return new MediaLibraryTreeNode(value, level - 1);
        }// createNode

        public MediaLibraryTreeNode(Entity val, int level) {
            super(val);
            this.level = level;
        }// MediaLibraryTreeNode

        /**
         * Returns level of the node.
         */
        public int getTreeLevel() {
            return level;
        }

        /**
         * Tells if this node may have children.
         */
        public boolean getAllowsChildren() {
            // Nodes at level 0 or below are treated as leaves with no children allowed.
            return level > 0;
        }// getAllowsChildren

        // This node depth level
        private final int level;
    }// MediaLibraryTreeNode
}

package qnext.external.services.common.gui.config.tabbed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import qnext.external.services.common.ServiceConstant;
import qnext.external.services.common.gui.config.ConfigWindow;
import qnext.external.services.common.gui.config.ConfigurationPanel;
import qnext.external.services.common.gui.config.tree.PanelTreeModel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Configuration editor showing one tab per page, with OK and Close buttons in the properties
 * window and a Next button on the wizard page, which saves and moves the wizard on.
 */
public class TabbedConfigPanel extends ConfigurationPanel {

    private final JTabbedPane tabs = new JTabbedPane();

    public TabbedConfigPanel(ConfigWindow container, CreateWizard wizard, PanelTreeModel pageSet,
        GuiConfiguration configuration, int type, SkinAPI skinApi, ServiceConstant constant) {
        super(container, wizard, pageSet, configuration, type, skinApi, constant);
    }

    public void initialize() throws Exception {
        setLayout(new BorderLayout());
        for (Iterator it = pageSet.getPages().iterator(); it.hasNext();) {
            Page page = (Page) it.next();
            // The tab title is the page name, so selectPanel finds pages by getName; with two
            // pages of one name, only the first can be selected.
            tabs.addTab(page.getName(), page.getComponent());
        }
        add(tabs, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Every type other than 2 gets the Next button, not only type 3.
        if (2 == type) {
            buttons.add(button("OK", true));
            buttons.add(button("Close", false));
        }
        else buttons.add(button("Next", true));
        add(buttons, BorderLayout.SOUTH);

        // Placed in the centre of the content panel, which ConfigWindowImpl lays out with a
        // BorderLayout.
        container.getContainer().getContent().add(this, BorderLayout.CENTER);
    }

    private JButton button(String text, final boolean save) {
        JButton button = new JButton(text);
        // The label doubles as the component name, so the button can be found by its text.
        button.setName(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (false == save) fireClose();
                else {
                    // Both OK and Next fire save first; whenever a wizard was given, the wizard
                    // then moves on, whatever the type.
                    fireSave();
                    // On the wizard page the data is saved, then the wizard moves on.
                    if (null != wizard) wizard.performNext();
                }
            }
        });
        return button;
    }

    public boolean selectPanel(String name) {
        int index = tabs.indexOfTab(name);
        // indexOfTab gives -1 when no tab has the title.
        if (index < 0) return false;
        tabs.setSelectedIndex(index);
        return true;
    }
}

/*
 * Applies data-command messages to the jukebox GUI, always on the GUI thread through
 * TextMeasure.runInGui. A node-change message moves the GUI from the old duid to the new one. A
 * tag update result may show an error dialog and may locate the selected category again when the
 * update was incomplete. It then hides the details view and is passed on to the IDataCommandable
 * found in the GUI model's registry. Other message types are ignored, and setGui must be called
 * before handle.
 */
package qnext.external.services.jukebox.client.control;

import com.qnext.common.dialog.common.CommonDialog;

import java.util.List;

import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.TextMeasure;
import qnext.external.services.jukebox.client.gui.KJBClientGui;
import qnext.external.services.jukebox.common.library.message.TagUpdateResult;
import qnext.external.services.jukebox.common.library.message.NodeChangeMessage;
import qnext.external.services.jukebox.common.ui.locale.SkinLocale;
import qnext.services.api.SkinAPI;

public class JukeboxCommandHandler implements IDataCommandable {

    private KJBClientGui gui;

    public void setGui(KJBClientGui gui) {
        this.gui = gui;
    }

    public void handle(final NodeId nodeId, final Message message) {
        // nodeId and message are final so the deferred Runnable can read them.
        TextMeasure.runInGui(new Runnable() {
            public void run() {
                if (message instanceof NodeChangeMessage) {
                    NodeChangeMessage m = (NodeChangeMessage)message;
                    gui.onDuidChanged(m.getOldDuid(), m.getNewDuid());
                } else if (message instanceof TagUpdateResult) {
                    TagUpdateResult m = (TagUpdateResult)message;

                    if(m.hasError()) {
                        showErrorDialog();
                    }

                    // An incomplete result with a selected category releases the current session
                    // and asks the GUI to locate that same path again; with no selection nothing
                    // is located.
                    if (m.isIncomplete()) {
                        List path = gui.getSelectedCategoryPath();
                        if(path != null) {
                            gui.releaseSession();
                            gui.setCategoryToLocate(path);
                        }
                    }
                    gui.setShowDetails(false);
                    ((IDataCommandable)gui.getModel().getRegistry().lookup(IDataCommandable.class)).handle(nodeId, m);
                }
            }
        });
    }

    private void showErrorDialog() {
        // The title comes from the locale strings and the body text from the skin, and the dialog
        // is parented to the browser panel's skin panel.
        final SkinAPI skinAPI = gui.getSkinApi();
        String title = SkinLocale.getString(skinAPI, SkinLocale.propErrorId);
        String text =  SkinKeys.getString(skinAPI.getSkin(), SkinKeys.ERROR_TEXT);
        CommonDialog.showErrorDialog(skinAPI, gui.getBrowserPanel().getSkinPanel(), text, title, 1);
    }
}

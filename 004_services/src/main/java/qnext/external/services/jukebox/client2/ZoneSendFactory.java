/*
 * Send factory that adds a launched message node, wired to the context's listener, to each send
 * set. It always asks the base class for the non-client set, whatever flag it receives.
 */
package qnext.external.services.jukebox.client2;

import qnext.external.services.common.data.message.MessageNode;
import qnext.external.services.common.data.send.SendFactory;
import qnext.external.services.common.data.send.SendSet;

public class ZoneSendFactory extends SendFactory {
    public ZoneSendFactory(Class classref) {
        super(classref);
    }

    @Override
    protected SendSet createSendSet(boolean client) {
        SendSet set = super.createSendSet(false);

        MessageNode messages = new MessageNode();
        messages.setParent(this);
        messages.launch();

        messages.setListener(getContext().getListener());

        set.addNode(messages);

        return set;
    }
}

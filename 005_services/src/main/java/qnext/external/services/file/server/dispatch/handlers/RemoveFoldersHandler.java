/*
 * Removes the server's folder information from the file manager for this connection, reversing the
 * registration InitHandler makes. It reads no request data and sends no reply.
 */
package qnext.external.services.file.server.dispatch.handlers;

import qnext.external.services.file.dispatch.Dispatcher;
import qnext.external.services.file.dispatch.OperationContext;

public class RemoveFoldersHandler extends OperationHandler {
    
    public RemoveFoldersHandler(Dispatcher dispatcher) {
        super(dispatcher);        
    }

    @Override
    public void process(OperationContext context) {
        context.getIo().removeFolders(context.getClientData().getConnectionId(), dispatcher.getFileService().getServerInfo());
    }

}

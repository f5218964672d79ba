package qnext.external.services.file.common.net;

public interface MessageReceiver {
}

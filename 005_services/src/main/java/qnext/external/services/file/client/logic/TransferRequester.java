package qnext.external.services.file.client.logic;

public interface TransferRequester {
}

package qnext.external.services.file.client.logic;

public class TransferStatus {
}

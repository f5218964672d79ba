package qnext.external.services.file.common.transfer;

public interface TransferView {
}

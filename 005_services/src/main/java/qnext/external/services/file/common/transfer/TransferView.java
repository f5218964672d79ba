package qnext.external.services.file.common.transfer;

/**
 * A window that shows transfers.
 */
public interface TransferView {
}

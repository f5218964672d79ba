package qnext.external.services.file.common.gui;

public class TransferSkinKeys {
}

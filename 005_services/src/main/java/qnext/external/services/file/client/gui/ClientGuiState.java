package qnext.external.services.file.client.gui;

public class ClientGuiState {
}

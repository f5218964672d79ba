package qnext.external.services.file.common.connection;

public class CommandSender {
}

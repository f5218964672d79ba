package qnext.external.services.file.common.transport;

public class ResponseCallback {
}

package qnext.external.services.file.client;

public class UploadRequest {
}

package qnext.external.services.file.webshare;

public interface WebFileService {
}

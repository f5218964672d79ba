package qnext.external.services.file;

public class FileShareConfiguration {
}

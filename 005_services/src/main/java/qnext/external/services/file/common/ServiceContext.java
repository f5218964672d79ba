package qnext.external.services.file.common;

public class ServiceContext {
}

package qnext.external.services.file.common.listener;

public interface CommonListener {
}

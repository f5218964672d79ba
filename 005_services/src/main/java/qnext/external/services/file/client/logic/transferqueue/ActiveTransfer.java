package qnext.external.services.file.client.logic.transferqueue;

/**
 * A transfer that is running: its id and the bytes moved so far.
 */
class ActiveTransfer {

    private final Long id;
    private long bytes;

    ActiveTransfer(Long id) {
        this.id = id;
    }

    Long getId() {
        return id;
    }

    synchronized long getBytes() {
        return bytes;
    }

    /**
     * Synchronized because progress is set and read from different threads.
     */
    synchronized void setProgress(long bytes) {
        this.bytes = bytes;
    }
}

package qnext.external.services.file.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Unique ids for packets and transfers, increasing from the start time so ids of one run do not
 * repeat those of an earlier run.
 */
public final class IdGenerator {

    private static final AtomicLong last = new AtomicLong(System.currentTimeMillis());

    private IdGenerator() {
    }

    public static long next() {
        return last.incrementAndGet();
    }
}

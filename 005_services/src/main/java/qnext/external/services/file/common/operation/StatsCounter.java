/*
 * Adds one resource per call to the counters inherited from CounterBase. A file increments
 * fileCount and adds its size to totalSize, a directory increments directoryCount, and anything
 * else increments otherCount. data must be a BaseResource.
 */
package qnext.external.services.file.common.operation;

import qnext.external.services.file.common.data.resource.BaseResource;
import qnext.external.services.lib.io.file.CounterBase;

public class StatsCounter extends CounterBase {

    public void count(final Object data, final int max) {
        final BaseResource resource = (BaseResource)data;
        if (resource.isFile()) {
            fileCount += 1;
            totalSize += resource.getSize();
        } else if (resource.isDirectory()) {
            directoryCount += 1;
        } else {
            otherCount += 1;
        }
    }
}

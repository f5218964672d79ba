/*
 * Adds a way to fetch a result and to stop processing to a file collection.
 */
package qnext.external.services.jukebox.configurator.izone.view;

interface FileQueueTask extends FileCollection {

    Object getResult();

    void stop();
}

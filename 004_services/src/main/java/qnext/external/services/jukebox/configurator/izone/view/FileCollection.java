/*
 * Contract for a list of files that can be added to, removed from and read.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import java.util.List;

interface FileCollection {

    void removeFiles(List files);

    void addFiles(List files);

    List getFiles();

}

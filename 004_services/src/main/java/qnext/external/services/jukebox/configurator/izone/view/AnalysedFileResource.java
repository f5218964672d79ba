/*
 * Keys under which a resource item exposes an analysed file's name, song count, total size and
 * path.
 */
package qnext.external.services.jukebox.configurator.izone.view;

interface AnalysedFileResource extends ResourceItem {

    final static String FILE_NAME_KEY = "AnalysedFileName";
    /**
     * ViewItem.fromFile casts this value and SONGS_SIZE_KEY's to Long.
     */
    final static String SONGS_COUNT_KEY = "SongsCount";
    final static String SONGS_SIZE_KEY = "SongsSize";
    final static String FILE_PATH_KEY = "AnalysedFilePath";
}

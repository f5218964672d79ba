/*
 * Builds media resources for queued files and folders on a background thread and hands each one to
 * the ItemHandler. When the base class starts a batch, startTask runs an ExtractionTask on a new
 * named thread. For each path, that task either walks a folder into a FolderItem of statistics or
 * takes a regular file as it is, turns the result into a resource through ResourceCreator and
 * publishes it with factory.addItem. Entries replaced in the base list are withdrawn with
 * factory.removeItem by path. When a run ends, finishRun clears running and, unless the run was
 * cancelled, starts the next queued batch.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import java.io.File;
import java.util.List;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.debug.MediaLibraryRegistry;
import qnext.external.services.jukebox.common.debug.UidFactory;
import qnext.external.services.lib.core.Lifecycle;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.AbstractResource;
import qnext.external.services.lib.data.resource2.DataException;
import qnext.external.services.lib.data.resource2.UidSource;
import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.path.FilePath;
import qnext.external.services.lib.io.file.BaseProcessor;
import qnext.external.services.lib.io.file.FileWalker;
import qnext.external.services.lib.io.file.StatsCollector;

class MediaInfoLoader extends AbstractFileQueue {

    private final ResourceCreator resolver = new ResourceCreator();

    public MediaInfoLoader(ItemHandler handler) {
        super(handler);
    }

    @Override
    protected void onFilesChanged(List files) {
        for (File file : (List<File>) files) {
            factory.removeItem(file.getPath());
        }
    }

    @Override
    protected Lifecycle startTask(List files) {
        ExtractionTask task = new ExtractionTask(files);
        // The thread starts before the task is returned, so it may already be working before
        // processPending stores the task reference.
        new Thread(task, "JB IZone Media Info Extractor").start();
        return task;
    }

    private void publishResource(ResourceItem resource) {
        factory.addItem(resource);
    }

    /**
     * Runs on the worker thread. running is cleared first so that processPending can drain the
     * queue; when processNext is false, leftover queued paths wait until the next addFiles call.
     */
    private void finishRun(boolean processNext) {
        running = false;
        if (processNext) {
            processPending();
        }
    }

    /**
     * Exposes a folder's name, path, song count and total size, all taken from the statistics the
     * walk collected.
     */
    private static class AnalysedFolderResource extends AbstractResource implements AnalysedFileResource {

        public AnalysedFolderResource(Uid uid, FolderItem info) throws DataException {
            super(uid);
            fillAttributes(info);
        }

        private void fillAttributes(FolderItem info) throws DataException {
            putEntry("AnalysedFileName", info.getFolder().getName());
            putEntry("AnalysedFilePath", info.getFolder().getPath());
            putEntry("SongsCount", info.getFileCount());
            putEntry("SongsSize", info.getTotalSize());
        }

    }

    /**
     * The nested class has the same simple name as its library superclass, so the superclass is
     * written fully qualified.
     */
    private static class AudioFileResource extends qnext.external.services.lib.audio.resource.AudioFileResource implements SongResource {

        public AudioFileResource(Uid uid, File file) throws DataException {
            super(uid, file);
        }

    }

    /**
     * Builds a resource for a plain audio file or for an analysed folder.
     */
    private static class ResourceCreator {

        private final UidSource resourceFactory = new UidFactory();

        /**
         * A File that is a regular file and not a directory becomes an audio resource, and a
         * FolderItem becomes a folder resource. Anything else, such as a directory File, leaves
         * result null and leads to IllegalArgumentException, which is thrown after the try block
         * and so is not wrapped. A RuntimeException caused by interruption becomes
         * InterruptedException; every other failure is logged and rethrown as DataException with
         * code -4 and the input.
         */
        public ResourceItem create(Object data) throws DataException, InterruptedException {
            ResourceItem result = null;
            try {
                if (data instanceof File) {
                    File file = (File) data;
                    if (true == file.isFile() && false == FilePath.isDirectory(file)) {
                        result = new AudioFileResource(resourceFactory.create(), file);
                    }
                } else if (data instanceof FolderItem) {
                    result = new AnalysedFolderResource(resourceFactory.create(), (FolderItem) data);
                }
            } catch (RuntimeException e) {
                if (Desktop.isInterruptedCause(e)) {
                    throw new InterruptedException("Interrupted during creating resource");
                }
                Debug.logException(e, Debug.ErrorLevel.INFO);
                throw new DataException(-4, data);
            } catch (Exception e) {
                Debug.logException(e, Debug.ErrorLevel.INFO);
                throw new DataException(-4, data);
            }
            if (null == result) {
                throw new IllegalArgumentException("Illegal 'data' argument for creating a resource : " + data);
            }
            return result;
        }

    }

    /**
     * StatsCollector that also remembers the folder it describes; the counts read by
     * AnalysedFolderResource come from the collector.
     */
    private static class FolderItem extends StatsCollector {

        private final File folder;

        public FolderItem(File folder) {
            this.folder = folder;
        }

        public File getFolder() {
            return folder;
        }

    }

    /**
     * Walks the given files in the background and publishes a resource for each one.
     */
    private class ExtractionTask implements Runnable, Lifecycle {

        private final List files;

        /**
         * Set by reset and read by the worker thread. isReady returns this flag, so once cancelled
         * the task counts as ready and cancelPending no longer resets it.
         */
        private boolean cancelled = false;

        public ExtractionTask(List files) {
            this.files = files;
        }

        public void reset() {
            cancelled = true;
        }

        public boolean isReady() {
            return cancelled;
        }

        /**
         * Cancellation is checked before each path, so a reset takes effect at the next entry; the
         * task itself is also passed to BaseProcessor during a folder walk.
         */
        public void run() {
            try {
                if (false == cancelled) {
                    for (File file : (List<File>) files) {
                        if (cancelled) {
                            return;
                        }
                        Object data;
                        if (FilePath.isDirectory(file)) {
                            // collect statistics of the folder contents before creating the resource
                            FolderItem item = new FolderItem(file);
                            // Only files that pass the audio file filter are counted into the
                            // FolderItem.
                            FileWalker.walkReduce(file, new BaseProcessor(item, null, this),
                                    MediaLibraryRegistry.getAudioFileFilter(), Integer.MAX_VALUE);
                            data = item;
                        } else {
                            // A path that is neither a directory nor a regular file, for example
                            // one deleted after it was queued, is skipped.
                            if (!file.isFile()) {
                                continue;
                            }
                            data = file;
                        }
                        ResourceItem resource = null;
                        try {
                            resource = resolver.create(data);
                        } catch (InterruptedException e) {
                            Debug.printMessage(e.getMessage(), Debug.ErrorLevel.VERBOSE, false);
                            reset();
                        } catch (DataException e) {
                            Debug.printMessage(e.getMessage(), Debug.ErrorLevel.INFO, false);
                        } catch (Exception e) {
                            Debug.logException(e, Debug.ErrorLevel.WARNING);
                        }
                        if (null != resource) {
                            publishResource(resource);
                        }
                    }
                    // The finally block still runs after this return and after a caught Throwable.
                    return;
                }
            } catch (Throwable e) {
                Debug.logException(e, Debug.ErrorLevel.WARNING);
                return;
            } finally {
                // Every exit path clears running, but the next batch starts only if the task was
                // not cancelled.
                finishRun(false == cancelled);
            }
        }

    }

}

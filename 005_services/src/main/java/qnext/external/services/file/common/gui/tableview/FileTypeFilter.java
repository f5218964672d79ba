package qnext.external.services.file.common.gui.tableview;

import com.qnext.skin.Skin;

import java.util.regex.Pattern;

import qnext.external.services.file.common.io.PersistentFile;

/**
 * Object that accepts or rejects files on
 * file type in non case-sensitive fashion.
 */
public class FileTypeFilter {

    /**
     * Filter type codes. Any value outside 0 to 4, including TYPE_ALL, leaves the pattern null, so
     * every file is accepted.
     */
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_ARCHIVE = 3;
    public static final int TYPE_DOCUMENT = 4;
    public static final int TYPE_ALL = 5;

    /**
     * Extensions match regardless of case, including non-ASCII letters, so ".MP3" matches like
     * ".mp3".
     */
    private static final int PATTERN_FLAGS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

    /**
     * Each alternative must match the whole name, because matches() is used. The name must end
     * with one of the listed extensions; a name with the extension in the middle does not match.
     */
    private static final String audioPatternSource =
        ".*\\.wav|.*\\.mp3|.*\\.mp2|.*\\.aac|.*\\.au|.*\\.aiff|.*\\.ra|.*\\.mod" +
        "|.*\\.mpa|.*\\.pcm|.*\\.rmi|.*\\.wma|.*\\.ogg|.*\\.ac3|.*\\.mp1" +
        "|.*\\.mp4|.*\\.cmf|.*\\.xpl|.*\\.mid|.*\\.midi|.*\\.cda|.*\\.kar" +
        "|.*\\.miz|.*\\.mdz|.*\\.mid|.*\\.nst|.*\\.stm|.*\\.stz|.*\\.s3m" +
        "|.*\\.s3z|.*\\.it|.*\\.xm|.*\\.zmz|.*\\.mtm|.*\\.ult|.*\\.far" +
        "|.*\\.amf|.*\\.okt|.*\\.ptm|.*\\.apl|.*\\.m4a|.*\\.voc|.*\\.snd" +
        "|.*\\.aif|.*\\.m3u|.*\\.pls|.*\\.wpl";

    private static final Pattern audioPattern =
        Pattern.compile(audioPatternSource, PATTERN_FLAGS);

    /**
     * The image extensions. Like the other lists, they are compiled once into a static Pattern.
     */
    private static final String imagePatternSource =
        ".*\\.jpg|.*\\.jpeg|.*\\.tiff|.*\\.tif|.*\\.bmp|.*\\.gif|.*\\.pict" +
        "|.*\\.png|.*\\.mng|.*\\.psd|.*\\.pcd|.*\\.jfif|.*\\.wmf|.*\\.tga" +
        "|.*\\.cr2|.*\\.crw|.*\\.dcr|.*\\.emf|.*\\.eps|.*\\.fpx|.*\\.icl" +
        "|.*\\.icn|.*\\.ico|.*\\.ppm|.*\\.mrw|.*\\.nef|.*\\.pbm|.*\\.pcx" +
        "|.*\\.pef|.*\\.pgm|.*\\.pic|.*\\.pct|.*\\.pix|.*\\.psp|.*\\.raf" +
        "|.*\\.ras|.*\\.raw|.*\\.sgi|.*\\.srf|.*\\.wbm|.*\\.x3f|.*\\.xbm" +
        "|.*\\.xpm";

    private static final Pattern imagePattern =
        Pattern.compile(imagePatternSource, PATTERN_FLAGS);

    /**
     * rmi appears in both the audio and the video lists, so such a file passes either filter.
     */
    private static final String videoPatternSource =
        ".*\\.mpg|.*\\.mpeg|.*\\.asf|.*\\.mov|.*\\.rm|.*\\.divx|.*\\.avi" +
        "|.*\\.qt|.*\\.ram|.*\\.movie|.*\\.rmi|.*\\.xvid|.*\\.wmv|.*\\.ogm" +
        "|.*\\.omf|.*\\.swf|.*\\.vob|.*\\.dv|.*\\.m1v|.*\\.m2v|.*\\.mpv" +
        "|.*\\.fla|.*\\.nsv";

    private static final Pattern videoPattern =
        Pattern.compile(videoPatternSource, PATTERN_FLAGS);

    /**
     * The archive list also includes exe, bat and vb, and mid, which is also in the audio list. gz
     * is listed twice, which has no effect on matching.
     */
    private static final String archivePatternSource =
        ".*\\.zip|.*\\.rar|.*\\.ace|.*\\.tar|.*\\.gz|.*\\.arj|.*\\.bin|.*\\.arc" +
        "|.*\\.qzip|.*\\.hqx|.*\\.z|.*\\.sit|.*\\.exe|.*\\.bat|.*\\.vb|.*\\.bz2" +
        "|.*\\.cab|.*\\.gz|.*\\.sef|.*\\.mid|.*\\.tbz|.*\\.uue";

    private static final Pattern archivePattern =
        Pattern.compile(archivePatternSource, PATTERN_FLAGS);

    /**
     * The document list includes bak.
     */
    private static final String documentPatternSource =
        ".*\\.doc|.*\\.dot|.*\\.htm|.*\\.html|.*\\.rtf|.*\\.txt|.*\\.asc" +
        "|.*\\.ans|.*\\.msw|.*\\.wps|.*\\.xl|.*\\.xls|.*\\.xlt|.*\\.xml" +
        "|.*\\.xlc|.*\\.prn|.*\\.csv|.*\\.wq1|.*\\.wks|.*\\.xlw|.*\\.bak" +
        "|.*\\.pdf|.*\\.ppt|.*\\.vsd|.*\\.pps|.*\\.pot|.*\\.sh3|.*\\.ch3" +
        "|.*\\.pre|.*\\.vsw|.*\\.cfl|.*\\.ai";

    private static final Pattern documentPattern =
        Pattern.compile(documentPatternSource, PATTERN_FLAGS);

    private int filterType;

    /**
     * Returns a FileTypeFilter that filters all input files.
     *
     * <br><br>
     * Equivalent to <code>FileTypeFilter(FileTypeFilter.TYPE_ALL)</code>
     */
    public FileTypeFilter() {
        this(TYPE_ALL);
    }

    /**
     * Returns a new FileTypeFilter that filters files of
     * specified filterType.
     *
     * @param filterType the filtering filterType, as specified in
     * <code>FileTypeFilter</code>.
     * @see #setFilterType(int)
     */
    public FileTypeFilter(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Returns the filtering type currently set used by this <code>FileTypeFilter</code>.
     * @return the filtering type as specified in <code>FileTypeFilter</code>
     * @see #setFilterType(int)
     */
    public int getFilterType() {
        return filterType;
    }

    /**
     * Sets the filtering type to filter files on. Valid types are specified
     * in <code>FileTypeFilter</code>.
     *
     * @param filterType the filtering filterType.
     * @see #getFilterType()
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    /**
     * Returns <code>true</code> if the passed file is accepted by
     * this <code>FileTypeFilter</code>, <code>false</code> otherwise.
     *
     * <p>If the passed file is a directory this method <u>always</u> returns <code>true</code>.</p>
     *
     * @param file the file to be accepted or rejected.
     * @return <code>true</code> if this filter accepts the file, <code>false</code> otherwise.
     */
    public boolean accepts(PersistentFile file, Skin skin) {
        // Directories always pass so that they stay visible whatever the filter type is.
        if (file.isDirectory()) {
            return true;
        }

        Pattern pattern = null;

        switch (filterType) {
            case TYPE_AUDIO: {
                pattern = audioPattern;
                break;
            }
            case TYPE_IMAGE: {
                pattern = imagePattern;
                break;
            }
            case TYPE_VIDEO: {
                pattern = videoPattern;
                break;
            }
            case TYPE_ARCHIVE: {
                pattern = archivePattern;
                break;
            }
            case TYPE_DOCUMENT: {
                pattern = documentPattern;
                break;
            }

        }

        // The name matched is the display name for the given skin, not the file's path.
        return pattern == null || pattern.matcher(file.getDisplayName(skin)).matches();
    }
}

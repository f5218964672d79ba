/*
 * Reads a jukebox HTTP request. Most getters return a request parameter, and the uid, song id and
 * playlist flag fall back to parsing the request path with the patterns below when their parameter
 * is absent. Each path getter returns the whole request path when the path contains its pattern,
 * and null otherwise. Matching uses find, so a pattern may sit anywhere in the path unless it ends
 * with $.
 */
package qnext.external.services.jukebox.query;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.web.WebRequest;
import qnext.external.services.lib.external.util.text.TextUtils;

public class JukeboxQuery extends WebRequest {
    // Basic
    private static final String SONG_ID_KEY = "songId";
    private static final String ACTION_KEY = "action";
    public static final String GET_CATEGORIES_ACTION = "getCategories";
    public static final String GET_SONGS_ACTION = "getSongs";
    private static final String DATA_KEY = "data";
    private static final String PLAYLIST_KEY = "playlist";

    // Parameters
    private static final String UID_KEY = "uid";
    private static final String NODE_KEY = "node";
    private static final String PARENT_KEY = "parent";
    private static final String PARENT2_KEY = "parent2";
    private static final String PARENT3_KEY = "parent3";
    private static final String IS_PLAYLIST_KEY = "isPlaylist";
    private static final String QUALITY_KEY = "quality";
    private static final String SEARCH_KEY = "search";

    // RegEx
    public static final String CATEGORY_SONG_REGEX_TEXT = "/[0-9]+/(playlist)*(Categories|Songs)";
    public static final Pattern CATEGORY_SONG_PATTERN = Pattern.compile(CATEGORY_SONG_REGEX_TEXT);
    /**
     * Anchored at the end, so the number and .mp3 must close the path.
     */
    public static final String MP3_REGEX_TEXT = "/[0-9]+\\.mp3$";
    public static final Pattern MP3_PATTERN = Pattern.compile(MP3_REGEX_TEXT);
    /**
     * Group 1 holds the whole list name with its optional trailing number, e.g. playlistSongs7;
     * getUid uses its length to cut the zone number out.
     */
    public static final String PLAYLIST_REGEX_TEXT = "/[0-9]+/((playlist)*(Categories|Songs)([0-9]*))";
    public static final Pattern PLAYLIST_PATTERN = Pattern.compile(PLAYLIST_REGEX_TEXT);

    /** A zone folder: the number and a closing slash, e.g. "/42/". */
    public static final Pattern FOLDER_PATTERN = Pattern.compile("/[0-9]+/$");
    /** A category list with the id of one category after it, e.g. "/42/Categories7". */
    public static final Pattern CATEGORY_PATTERN = Pattern.compile("/[0-9]+/(playlist)*Categories[0-9]+");
    /**
     * These two also match the numbered forms, e.g. /42/Categories7, since they are not anchored
     * at the end.
     */
    public static final Pattern CATEGORIES_PATTERN = Pattern.compile("/[0-9]+/(playlist)*Categories");
    public static final Pattern SONGS_PATTERN = Pattern.compile("/[0-9]+/(playlist)*Songs");

    public JukeboxQuery(HTTPConnect connect) {
        super(connect);
    }

    public boolean isPlaylist() {
        String val = getParameter(IS_PLAYLIST_KEY);
        if(null != val) {
            // A present parameter decides alone: any value other than true, in any case, means no
            // playlist.
            return null != val && val.equalsIgnoreCase("true");
        }
        String testStr = getRequestPath();
        Matcher matcher = CATEGORY_SONG_PATTERN.matcher(testStr);
        if(true == matcher.find()) {
            if(0 < matcher.groupCount()) {
                String subGroup = matcher.group(1);
                if(null != subGroup) {
                    if(subGroup.equals("playlist")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getSongId() {
        String id = getParameter(SONG_ID_KEY);
        if (null == id) {
            String requestStr = getRequestPath();
            Matcher matcher = MP3_PATTERN.matcher(requestStr);
            if (true == matcher.find()) {
                int matchStart = matcher.start();
                // Takes the digits between the slash and ".mp3", e.g. "123" from "/123.mp3".
                id = requestStr.substring(matchStart + 1, matcher.end() - 4);
            }
        }
        return id;
    }

    public String getAction() {
        return getParameter(ACTION_KEY);
    }

    public String getData() {
        return getParameter(DATA_KEY);
    }

    public String getPlaylist() {
        return getParameter(PLAYLIST_KEY);
    }

    public String getQuality() {
        return getParameter(QUALITY_KEY);
    }

    public boolean isNotLowQuality() {
        String quality = getQuality();
        if(null == quality)
            return true;
        // A missing quality parameter counts as not low; only low, in any case, gives false.
        return false == quality.equalsIgnoreCase("low");
    }

    /**
     * Reads the uid parameter, or else the number in the request path.
     * Returns -1 if the parameter cannot be unescaped and 0 if no uid is found.
     */
    public long getUid() {
        String uid = null;
        String param;

        param = getParameter(UID_KEY);
        if (null != param) {
            uid = TextUtils.unescapeAll(param);
            if (null == uid)
                return -1;
        } else {
            // Path case, e.g. /42/playlistSongs7: the match starts at 0 and ends at 18, and group
            // 1 (playlistSongs7) has length 14. The substring therefore runs from 1 to 18 - 14 - 1
            // = 3 and gives 42, the zone number, not the trailing 7.
            String testStr = getRequestPath();
            Matcher matcher = PLAYLIST_PATTERN.matcher(testStr);
            if (true == matcher.find()) {
                int matchStart = matcher.start();
                int matchEnd = matcher.end();
                int matchLen = 0;
                if(0 < matcher.groupCount()) {
                    String subGroup = matcher.group(1);
                    if(null != subGroup) {
                        if(0 < subGroup.length()) {
                            matchLen = subGroup.length();
                        }
                    }
                }
                uid = testStr.substring(matchStart + 1, matchEnd - matchLen - 1);
            }
        }

        // An unescaped uid parameter that is not a number makes Long.parseLong throw
        // NumberFormatException.
        if (null == uid)
            return 0;
        else
            return Long.parseLong(uid);
    }

    /**
     * The unescaped node parameter; the parent getters read parent, parent2 and parent3 the same
     * way.
     */
    public String getNode() {
        return TextUtils.unescapeAll(getParameter(NODE_KEY));
    }

    public String getParent() {
        return TextUtils.unescapeAll(getParameter(PARENT_KEY));
    }

    public String getParent2() {
        return TextUtils.unescapeAll(getParameter(PARENT2_KEY));
    }

    public String getParent3() {
        return TextUtils.unescapeAll(getParameter(PARENT3_KEY));
    }

    public String getMp3Path() {
        return matchPath(MP3_PATTERN);
    }

    public String getFolderPath() {
        return matchPath(FOLDER_PATTERN);
    }

    /**
     * The path of a list of a playlist, e.g. "/42/playlistSongs7"; null for other paths.
     */
    public String getPlaylistPath() {
        return isPlaylist() ? matchPath(PLAYLIST_PATTERN) : null;
    }

    public String getCategoryPath() {
        return matchPath(CATEGORY_PATTERN);
    }

    public String getSongsPath() {
        return matchPath(SONGS_PATTERN);
    }

    public String getCategoriesPath() {
        return matchPath(CATEGORIES_PATTERN);
    }

    /**
     * The request path when it has the form of the pattern, else null.
     */
    private String matchPath(Pattern pattern) {
        String path = getRequestPath();
        if (null != path && pattern.matcher(path).find()) {
            return path;
        }
        return null;
    }

    public String getSearch() {
        return TextUtils.unescapeAll(getParameter(SEARCH_KEY));
    }
}

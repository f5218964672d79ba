/*
 * Song resource keys, each taken from a field of the TagKeys instance returned by getInstance.
 */
package qnext.external.services.jukebox.configurator.izone.view;

import qnext.external.services.lib.audio.tags.TagKeys;

interface SongResource extends ResourceItem {

    final static TagKeys SONG_FIELDS = TagKeys.getInstance();

    /**
     * ViewItem.fromSong turns this key's value into the view item's identifier through
     * String.valueOf.
     */
    final static String SONG_ID_KEY = SONG_FIELDS.fileKey;
    final static String TITLE_KEY = SONG_FIELDS.titleKey;
    final static String ARTIST_KEY = SONG_FIELDS.authorKey;
    final static String ALBUM_KEY = SONG_FIELDS.albumKey;
    final static String GENRE_KEY = SONG_FIELDS.genreKey;
}

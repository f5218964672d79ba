/*
 * List model that keeps its genres in a TreeSet instead of DefaultListModel's own storage, so they
 * stay unique and in natural string order. Positions are found by walking the set's iterator, and
 * adds and removals fire interval events at that position so attached lists repaint.
 */
package qnext.external.services.jukebox.configurator.genre;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;

/**
 * @description: модель списка любимых жанров
 */
public class GenreListModel extends DefaultListModel {
    private Set genres = new TreeSet();

    public void addGenre( final String genre ) {
        // A duplicate leaves the set unchanged but the event still fires at its position. Example:
        // {Jazz, Rock} plus Pop stops the loop at i = 1, firing (1, 1).
        genres.add( genre );
        Iterator iterator = genres.iterator();
        int i = 0;
        while ( iterator.hasNext() && !( ( String )iterator.next() ).equals( genre ) ) i++;
        fireIntervalAdded( genre, i, i );
    }

    public boolean removeGenre( final String genre ) {
        // Returns false only for an empty set; otherwise true.
        if ( genres.isEmpty() ) return false;
        // позицию удаляемого жанра нужно найти до его удаления
        Iterator iterator = genres.iterator();
        int i = 0;
        while ( iterator.hasNext() && !( ( String )iterator.next() ).equals( genre ) ) i++;
        genres.remove( genre );
        fireIntervalRemoved( genre, i, i );
        return true;
    }

    public String getElementAt( final int index ) {
        Iterator iterator = genres.iterator();
        int i = 0;
        // An empty set gives null; an index past the end gives the last element, e.g. {A, B, C} at
        // 5 gives C.
        if ( !iterator.hasNext() ) return null;
        String element_at = null;
        while ( iterator.hasNext() ) {
            element_at = ( String )iterator.next();
            if ( i == index ) break;
            i++;
        }
        return element_at;
    }

    public void removeElementAt( final int index ) {
        Iterator iterator = genres.iterator();
        int i = 0;
        if ( !iterator.hasNext() ) return;
        String to_remove = null;
        while ( iterator.hasNext() ) {
            to_remove = ( String )iterator.next();
            if ( i == index ) break;
            i++;
        }
        genres.remove( to_remove );
    }
    public boolean containsGenre( final String genre ) {
        boolean contains = false;
        if ( genres.contains( genre ) ) contains = true;
        return contains;
    }

    public int getSize() {
        return genres.size();
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set getGenres() {
        return genres;
    }

    public void setGenres( final Set genres ) {
        this.genres = genres;
    }
}

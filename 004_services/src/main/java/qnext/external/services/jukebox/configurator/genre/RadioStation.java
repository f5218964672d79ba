/*
 * Holds one station, a name with a set of genre strings, and reads or writes it as a radiostation
 * XML element whose genre attribute lists the genres joined by commas.
 */
package qnext.external.services.jukebox.configurator.genre;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * @description: Модель (режим, в рамках mvc) создаваемой/редактируемой "станции" - набора предпочитаемых музыкальных жанров пользователя.
 */
public final class RadioStation {
    private String name;
    private Set genres; //хранит список строк - жанров

    private final static boolean DEBUG = false;

    /**
     * Keeps the given set itself; fields are assigned before the checks, and a null name or set
     * throws NullPointerException.
     */
    public RadioStation(final String name, final Set listGenres) {
        this.name = name;
        this.genres = listGenres;
        if ( null == name ) throw new NullPointerException( "MRS name" );
        if ( null == listGenres ) throw new NullPointerException( "MRS list with genres" );
    }
    public RadioStation() {
        this.genres = new TreeSet();
        this.name = new String();
    }
    public String getName() { return name; }

    public void setName(String name) {
        this.name = name;
    }

    public void setGenres(Set genres) {
        this.genres = genres;
    }

    /**
     * Read-only view that still reflects later changes to the set.
     */
    public Set getGenres() {  return Collections.unmodifiableSet( genres ); }

    /**
     * Returns false when the genre is already present.
     */
    boolean addGenre(final String strGenre) { return genres.add( strGenre ); }

    public String toString() {
        return "name='" + name + Debug.describeCollection("', listGenres=", genres, 0);
    }

    public void writeXml( Element parent ) {
        Element me = LongParser.createChild( parent, "radiostation" );
        me.setAttribute( "name", name );
        Iterator it = genres.iterator();
        // Each genre is followed by a comma, so {Jazz, Rock} is written as "Jazz,Rock,".
        String s = new String();
        while ( it.hasNext() ) s+= ( String )it.next() + ",";
        me.setAttribute( "genre", s );
    }

    private void checkName(String name) {
    }
    public void readXml( Element element ) {
        name = element.getAttribute( "name" );
        final String s = element.getAttribute( "genre" );
        // split drops trailing empty strings, so "Jazz,Rock," reads back as Jazz and Rock; the
        // genres are added to the current set rather than replacing it.
        final String[] split = s.split( "," );
        for (int i = 0; i < split.length; i++) addGenre( split[i] );
    }
}

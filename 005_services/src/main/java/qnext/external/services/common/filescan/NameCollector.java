/*
 * Counts scanned entries only the first time their name is seen since the last reset, collecting
 * the names in a TreeSet so appendNames writes them sorted, one per line.
 */
package qnext.external.services.common.filescan;

import com.qnext.filescan.FileEntry;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class NameCollector extends FileCountIterator {
    private static final String NEWLINE = "\n";
    private final Set names;
    
    
    /**
     * Create a FileCountIterator that supports filtering of duplicate lines.
     */
    public NameCollector() {
        names = new TreeSet();
    }
        
    protected final boolean addName(String name) {
        return names.add(name);
    }
    
    @Override
    public void reset() {
        super.reset();
        names.clear();
    }
    
    @Override
    protected boolean shouldCount(FileEntry fe, int depth) {
        // Set.add returns false for a repeated name, so duplicates are not counted.
        return addName(fe.getName());
    }
    
    public final void appendNames(StringBuffer sb) {
        appendAll(names, sb);
    }
    
    
    
    public static final void appendAll(Set lines, StringBuffer sb) {
        Iterator it = lines.iterator();
        while (it.hasNext()) {
           appendLine((String) it.next(), sb);
           // Removing each written line empties the set, so a second appendNames writes nothing
           // until new names are counted.
           it.remove();
        }
    }
    
    public static final void appendLine(String line, StringBuffer sb) {
        sb.append(line);
        sb.append(NEWLINE);
    }
}

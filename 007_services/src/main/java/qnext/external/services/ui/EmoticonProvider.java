package qnext.external.services.ui;

import javax.swing.Icon;

/**
The interface for fetching emoticon specific data.
*/

public interface EmoticonProvider {

    /**
    The minimum required character sequence length to enable emoticon detection.
     */
    public static final int MIN_TAG_LENGTH = 2;
    /**
    The maximum supported character sequence length for emoticon detection.
     */
    public static final int MAX_TAG_LENGTH = 6;

    /**
     Returns the icon of the emoticon whose filename equals the passed one.
    @param filename the emoticon filename to search for.
    @return the related icon or NULL if no matching emoticon can be found.
     */
    public Icon getEmoticonIcon(String filename);

    /**
     Returns the filename of the emoticon whichs tag equals the passed one.<br>
     The tagName must be passed as the exact tag value without any characters left or right.
     
    @param tagName the exact emoticon tag value to search for.
    @return the related matching filename or NULL if no matching file can be found.
     */
    public String getEmoticonFilename(String tagName);
}

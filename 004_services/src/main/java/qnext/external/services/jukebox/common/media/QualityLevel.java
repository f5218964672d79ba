package qnext.external.services.jukebox.common.media;

import java.io.DataOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.xml.Keyed;
import qnext.external.services.lib.external.util.xml.LongParser;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;

/**
 * KJBQualityLevel class provedes capability to store audio quality values and load such values from byte array
 *
 */
public class QualityLevel
        implements
        Comparable,
        ByteStreamable,
            Keyed
{

    private static final String immutableMessage = "KJBQualityLevel class is immutable.";
    private static final String qualityTag = "Quality";
    private static final String valueAttr = "value";

    private static final String lowLabel = "Low";
    private static final String mediumLabel = "Medium";
    private static final String highLabel = "High";
    private static final String bestLabel = "Best";


    public static final QualityLevel LOW = new QualityLevel(64, "Low");
    public static final QualityLevel MEDIUM = new QualityLevel(96, "Medium");
    public static final QualityLevel HIGH = new QualityLevel(128, "High");
    /**
     * Best uses kbps 0, so it sorts lowest in compareTo even though it is listed last in levels.
     */
    public static final QualityLevel BEST = new QualityLevel(0, "Best");
    public static final QualityLevel defaultLevel = LOW;

    /**
     * The order here sets the indexes used by byIndex and indexOf: LOW is 0 and BEST is 3.
     */
    private static final QualityLevel[] levels =
            {
            LOW, MEDIUM, HIGH, BEST
    };

    /**
     * Quality level value (kbps). Zero for best quality
     */
    private int kbps;
    /**
     * Quality level label
     */
    private String label;

    private QualityLevel(int kbps, String label)
    {
        this.kbps = kbps;
        this.label = label;
    }

    /**
     * Gets quality value in kbps
     *
     * @return kbps value
     */
    public int getKbps()
    {
        return kbps;
    }

    /**
     * Gets quality label
     *
     * @return quality label string
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Overrides Object
     *
     * @see Object#equals
     */
    public boolean equals(Object ql)
    {
        // Any argument that is not a QualityLevel throws ClassCastException, and null throws
        // NullPointerException.
        return kbps == ((QualityLevel) ql).kbps;
    }

    /**
     * Overrides Object
     *
     * @see Object#hashCode
     */
    public int hashCode()
    {
        return kbps;
    }

    /**
     * Overrides Object
     *
     * @see Object#toString
     */
    public String toString()
    {
        return Integer.toString(kbps) + " kbps";
    }

    /**
     * Writes quality value to byte stream
     */
    public void toByteStream(DataOutputStream output) throws IOException
    {
        output.writeInt(kbps);
    }

    /**
     * KJBQualityLevel class is immutable. This method can not be used.
     *
     * @see #readFrom
     * @throws IllegalStateException
     */
    public void fromByteStream(DataReader input) throws IOException
    {
        // Instances cannot be filled in place; readFrom returns a new or predefined instance
        // instead.
        throw new IllegalStateException(immutableMessage);
    }

    /**
     * Gets new KJQualityLevel object based on the data stored in byte array
     */
    public QualityLevel readFrom(DataReader input) throws IOException
    {
        // Reads the 4-byte int written by toByteStream.
        return fromKbps(input.readInt());
    }

    /**
     * Gets KJQualityLevel object for the quality level value
     *
     * @param level Quality level value in kbps
     * @return KJQualityLevel object for a pre-defined quality value; if no pre-defined level matches
     * new KJQualityLevel object is created
     */
    public static QualityLevel fromKbps(int level)
    {
        // Predefined kbps values give back the shared singletons. Any other value gives a new
        // "Other" level that equals any instance with the same kbps.
        if (LOW.kbps == level)
        {
            return LOW;
        }
        else if (MEDIUM.kbps == level)
        {
            return MEDIUM;
        }
        else if (HIGH.kbps == level)
        {
            return HIGH;
        }
        else if (BEST.kbps == level)
        {
            return BEST;
        }
        else
        {
            Debug.printMessage("KJBQualityLevel level of non-predefined value is created: " + level,
                               Debug.ErrorLevel.INFO, false);
            return new QualityLevel(level, "Other");
        }
    }

    /**
     * Gets number of quality levels
     *
     * @see #byIndex
     * @see #indexOf
     * @return number of quality levels
     */
    public static int count()
    {
        return levels.length;
    }

    /**
     * Returns quality level object using zero-based index
     *
     * @see #indexOf
     * @see #count
     * @param idx Zero-based index to get quality level by
     * @return Quality level pre-defined object
     * @throws IndexOutOfBoundsException index is out of bounds
     */
    public static QualityLevel byIndex(int idx)
    {
        // Throws ArrayIndexOutOfBoundsException when idx is outside 0 to 3.
        return levels[idx];
    }

    /**
     * Returns index in pre-defined quality level list
     *
     * @param value Quality level to search for
     * @return Zero-based index to get quality level by. -1 if quality levet is not pre-defined
     */
    public static int indexOf(QualityLevel value)
    {
        for (int i = 0; i < levels.length; i++)
        {
            if (value.kbps == levels[i].kbps)
            {
                return i;
            }
        }

        return -1;
    }


    /**
     * Returns predefined quality level object based on provided label
     *
     * @param label String descriptor for quality level
     * @return Quality level object
     */
    public static QualityLevel fromLabel(String label)
    {
        // Matching is exact and case sensitive. An unknown label returns null, not the default
        // level.
        if (true == LOW.label.equals(label))
        {
            return LOW;
        }
        else if (true == MEDIUM.label.equals(label))
        {
            return MEDIUM;
        }
        else if (true == HIGH.label.equals(label))
        {
            return HIGH;
        }
        else if (true == BEST.label.equals(label))
        {
            return BEST;
        }
        else
        {
            return null;
        }
    }

    /**
     * Creates object out of XML data
     *
     * @param parent XML element to be used as data holder
     * @return KJBQualityLevelobject based on the provided XML data
     */
    public static QualityLevel fromXml(Element parent)
    {
        // Only the first Quality element is read. If there is none, item(0) is null and the next
        // line throws.
        Element qualityElement = (Element) parent.getElementsByTagName(qualityTag).item(0);
        String label = qualityElement.getAttribute(valueAttr);

        // A missing or empty value attribute falls back to LOW. An unknown value gives null
        // through fromLabel.
        if (null == label || 0 == label.length())
        {
            return defaultLevel;
        }

        return fromLabel(label);
    }

    public void writeXml(Element parent)
    {
        Element qualityElement = LongParser.createChild(parent, qualityTag);
        qualityElement.setAttribute(valueAttr, getLabel());
    }


    public int compareTo(Object ql)
    {
        // Subtraction is safe for the predefined range. For example, HIGH compared with LOW gives
        // 64.
        return (kbps - ((QualityLevel) ql).kbps);
    }
}

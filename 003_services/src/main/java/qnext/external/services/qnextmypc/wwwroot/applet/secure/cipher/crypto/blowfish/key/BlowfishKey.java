package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.blowfish.key;

import java.security.Key;

/**
 * Raw Blowfish key; keys longer than MAX_KEY_LENGTH bytes are cut down to that length.
 */
public class BlowfishKey
    implements Key
{
    public static final String VERSION_ID =
        "$Id: BlowfishKey.java,v 1.4 1998/10/26 01:46:27 devuser Exp $";

    private byte[]  key;
    /**
     * 56 bytes (448 bits) is the largest key Blowfish accepts. Any extra bytes are dropped without
     * an error.
     */
    private static int MAX_KEY_LENGTH=56;

    /**
     ** Constructor with client key data
     **
     ** @param keyData the 'raw' key data, as a byte array
     */
    public BlowfishKey(byte keyData[])
    {
        // For example, a 64-byte key keeps bytes 0 to 55; a 16-byte key is kept whole. A null
        // array throws NullPointerException.
        int len;
        if(keyData.length > MAX_KEY_LENGTH)
            len = MAX_KEY_LENGTH;
        else
            len = keyData.length;

        key = new byte[len];
        System.arraycopy(keyData, 0, key, 0, len);
    }

    /**
     ** Get the algorithm name
     **
     ** @return the name Blowfish
     */
    public String getAlgorithm()
    {
        return "Blowfish";
    }

    /**
     ** Get the key format name
     **
     ** @return the format name "RAW"
     */
    public String getFormat()
    {
        return "RAW";
    }

    /**
     ** Get a copy of the key data
     */
    public byte[] getEncoded()
    {
        // Returns a copy, so callers cannot change the stored key.
        byte[] rc = new byte[key.length];
        System.arraycopy(key, 0, rc, 0, key.length);
        return rc;
    }
}

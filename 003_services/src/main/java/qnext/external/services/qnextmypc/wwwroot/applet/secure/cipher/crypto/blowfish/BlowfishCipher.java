package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.blowfish;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.blowfish.key.BlowfishKey;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec.BlockCipher;

/**
 ** Blowfish block cipher (ECB, PKCS#5 padding) over the platform implementation; each message
 ** is one padded run of 8-byte blocks.
 */
public class BlowfishCipher
    implements BlockCipher
{
    private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";

    private static final int BLOCK_SIZE = 8;

    /**
     * Null until init succeeds; every operation checks it first.
     */
    private Cipher cipher = null;

    private int mode = 0;

    public String getAlgorithmName()
    {
        return "Blowfish";
    }

    public void init(byte[] key, int mode) throws InvalidKeyException
    {
        try
        {
            BlowfishKey bfKey = new BlowfishKey(key);
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(mode, new SecretKeySpec(bfKey.getEncoded(), "Blowfish"));
            // The fields change only after the platform init succeeds, so a failed init keeps the
            // earlier cipher and mode.
            this.cipher = c;
            this.mode = mode;
        }
        catch (InvalidKeyException e)
        {
            // An InvalidKeyException passes unchanged. Any other failure, such as an unknown
            // transformation, is turned into one.
            throw e;
        }
        catch (Exception e)
        {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }

    public int getOutputSize(int inputSize) throws IllegalStateException
    {
        if (null == cipher)
            throw new IllegalStateException("Cipher not initialised");
        // With PKCS#5 padding, encrypting 10 bytes gives 16 and encrypting 16 bytes gives 24.
        return cipher.getOutputSize(inputSize);
    }

    public byte[] encrypt(byte[] data) throws Exception
    {
        checkMode(Cipher.ENCRYPT_MODE);
        // doFinal leaves the cipher ready for the next message in the same mode.
        return cipher.doFinal(data);
    }

    public byte[] decrypt(byte[] data) throws Exception
    {
        checkMode(Cipher.DECRYPT_MODE);
        return cipher.doFinal(data);
    }

    public byte[] process(byte[] in, int inOffset, int inLength) throws Exception
    {
        // Unlike encrypt and decrypt, this works in whichever direction init chose.
        if (null == cipher)
            throw new IllegalStateException("Cipher not initialised");
        return cipher.doFinal(in, inOffset, inLength);
    }

    private void checkMode(int wanted)
    {
        if (null == cipher)
            throw new IllegalStateException("Cipher not initialised");
        if (mode != wanted)
            throw new IllegalStateException("Cipher initialised for the other direction");
    }
}

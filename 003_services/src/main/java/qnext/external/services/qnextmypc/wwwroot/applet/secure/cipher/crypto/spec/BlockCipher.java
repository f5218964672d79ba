package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec;

import java.security.InvalidKeyException;

/**
 ** a block cipher interface, for use with cipher modes
 */
public interface BlockCipher
{
    /**
     ** Get the cipher name
     **
     ** @return the name, as a string
     */
    String getAlgorithmName();

    /**
     ** Initialise the cipher with a key and a mode
     */
    void init(byte[] key,int mode) throws InvalidKeyException;

    /**
     ** Get the cipher block size
     **
     ** @return the block size, in bytes
     */
    int getBlockSize();

    /**
     ** Get the output size
     **
     ** @return the output size, in bytes.
     */
    int getOutputSize(int inputSize) throws IllegalStateException;

    /**
     ** Encrypt a block
     */
    byte[] encrypt(byte[] data) throws Exception;

    /**
     ** Decrypt a block
     **
     **/
    byte[] decrypt(byte[] data) throws Exception;    

    /**
     ** Encrypt or decrypt a block
     **
     ** @param in the input byte array
     ** @param inOffset the input offset
     ** @param inLength the input length
     */
    byte[] process(byte[] in, int inOffset, int inLength) throws Exception;    
}

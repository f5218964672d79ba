package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec;

import java.security.InvalidKeyException;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors.VerifyException;

/**
 ** interface specifying a key setup method
 */
public interface KeyInit
{
    /**
     ** Set a key for a cipher which allows it.
     **
     ** @param key the cipher key, as a byte array
     */
    void setKey(byte[] key) throws VerifyException, InvalidKeyException;
}

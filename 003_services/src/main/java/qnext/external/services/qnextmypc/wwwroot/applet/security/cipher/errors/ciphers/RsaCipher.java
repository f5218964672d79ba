package qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.ciphers;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA cipher of one transformation; uses the provider's implementation when it has one, else the
 * platform's.
 */
public class RsaCipher {

  private final Cipher cipher;

  public RsaCipher(Provider provider, String transformation) throws NoSuchAlgorithmException {
    try {
      // The provider is used only if it offers an RSA Cipher service; otherwise the platform's
      // cipher is taken.
      if (null != provider && null != provider.getService("Cipher", "RSA")) {
        cipher = Cipher.getInstance(transformation, provider);
      } else {
        cipher = Cipher.getInstance(transformation);
      }
    } catch (NoSuchPaddingException e) {
      // A padding the platform lacks is reported as NoSuchAlgorithmException, the only exception
      // the constructor declares.
      throw new NoSuchAlgorithmException(e.getMessage());
    }
  }

  /** Mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. */
  public void init(int mode, Key key) throws InvalidKeyException {
    cipher.init(mode, key);
  }

  /** Encrypts or decrypts one whole message. */
  public byte[] process(byte[] data) throws Exception {
    // One doFinal for each message, so nothing carries over between calls.
    return cipher.doFinal(data);
  }
}

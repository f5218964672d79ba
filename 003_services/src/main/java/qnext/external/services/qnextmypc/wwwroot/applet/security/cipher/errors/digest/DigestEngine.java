package qnext.external.services.qnextmypc.wwwroot.applet.security.cipher.errors.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 message digest (16 bytes), the hash stored for account passwords.
 */
public class DigestEngine {

  private final MessageDigest md5;

  public DigestEngine() {
    try {
      // A missing MD5 becomes an unchecked error, so callers of the constructor need no throws
      // clause.
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("MD5 is not available");
    }
  }

  public void reset() {
    md5.reset();
  }

  public void update(byte[] data) {
    md5.update(data);
  }

  /** Digest of what was given since the last reset; the engine is reset. */
  public byte[] digest() {
    return md5.digest();
  }
}
